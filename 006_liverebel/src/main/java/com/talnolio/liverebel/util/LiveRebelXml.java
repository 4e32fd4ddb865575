/*
 * Holds the three descriptor values, reads them from raw liverebel.xml bytes with NanoXML and
 * writes them back as text. Parsing scans only the root's direct children, and any element left
 * out stays null. equals, hashCode and toString cover all three values, so parsed and built
 * descriptors compare directly.
 */
package com.talnolio.liverebel.util;

import java.nio.charset.StandardCharsets;
import java.util.List;

import nanoxml.XMLElement;
import org.apache.commons.lang.ObjectUtils;

/**
 * The application descriptor liverebel.xml: the application id, the version id and, optionally,
 * the deployer. Its form is
 * <pre>
 * &lt;application&gt;
 *   &lt;name&gt;app&lt;/name&gt;
 *   &lt;version&gt;1.0&lt;/version&gt;
 *   &lt;deployer&gt;integrated&lt;/deployer&gt;
 * &lt;/application&gt;
 * </pre>
 */
public class LiveRebelXml {

  private static final String ELEMENT_APPLICATION = "application";
  private static final String ELEMENT_NAME = "name";
  private static final String ELEMENT_VERSION = "version";
  private static final String ELEMENT_DEPLOYER = "deployer";

  private final String applicationId;
  private final String versionId;
  private final DeployerType deployerType;

  public LiveRebelXml(String applicationId, String versionId, DeployerType deployerType) {
    this.applicationId = applicationId;
    this.versionId = versionId;
    this.deployerType = deployerType;
  }

  /**
   * Reads liverebel.xml as UTF-8. Unknown elements are skipped; a root other than
   * &lt;application&gt; or a document that does not parse throws IllegalArgumentException.
   */
  public static LiveRebelXml parse(byte[] bytes) {
    XMLElement root = new XMLElement();
    try {
      root.parseString(new String(bytes, StandardCharsets.UTF_8));
    } catch (RuntimeException e) {
      // Any runtime failure inside NanoXML, such as malformed markup, is rethrown with the cause
      // kept.
      throw new IllegalArgumentException("Failed to parse liverebel.xml: " + e.getMessage(), e);
    }
    // E.g. a document rooted at <app> is rejected with a message naming <app>.
    if (!ELEMENT_APPLICATION.equals(root.getName())) {
      throw new IllegalArgumentException("liverebel.xml must have <" + ELEMENT_APPLICATION + "> as its root, found <" + root.getName() + ">");
    }
    String name = null;
    String version = null;
    DeployerType deployer = null;
    // A repeated element overwrites the earlier one, so the last occurrence wins.
    for (XMLElement element : (List<XMLElement>) root.getChildren()) {
      // Trimming keeps surrounding whitespace and line breaks out of the ids; an element with no
      // content gives null.
      String content = element.getContent() == null ? null : element.getContent().trim();
      if (ELEMENT_NAME.equals(element.getName())) {
        name = content;
      } else if (ELEMENT_VERSION.equals(element.getName())) {
        version = content;
      } else if (ELEMENT_DEPLOYER.equals(element.getName())) {
        deployer = DeployerType.findById(content);
      }
    }
    return new LiveRebelXml(name, version, deployer);
  }

  public String getApplicationId() {
    return applicationId;
  }

  public String getVersionId() {
    return versionId;
  }

  public DeployerType getDeployerType() {
    return deployerType;
  }

  /** The descriptor as liverebel.xml text; {@link #parse(byte[])} reads it back equal. */
  public String getAsXml() {
    XMLElement root = new XMLElement();
    root.setName(ELEMENT_APPLICATION);
    addChild(root, ELEMENT_NAME, applicationId);
    addChild(root, ELEMENT_VERSION, versionId);
    // Written only when set, matching parse, which leaves a missing deployer null, so the round
    // trip stays equal.
    if (deployerType != null) {
      addChild(root, ELEMENT_DEPLOYER, deployerType.id);
    }
    // The declared encoding matches the UTF-8 that parse decodes with.
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + root.toString() + "\n";
  }

  private static void addChild(XMLElement parent, String name, String content) {
    XMLElement child = new XMLElement();
    child.setName(name);
    child.setContent(content);
    parent.addChild(child);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof LiveRebelXml)) {
      return false;
    }
    LiveRebelXml other = (LiveRebelXml) o;
    // ObjectUtils.equals treats two nulls as equal, so descriptors with missing ids still compare
    // equal.
    return ObjectUtils.equals(applicationId, other.applicationId) && ObjectUtils.equals(versionId, other.versionId)
        && deployerType == other.deployerType;
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, combined with factor 31; a null field contributes 0.
    return 31 * (31 * ObjectUtils.hashCode(applicationId) + ObjectUtils.hashCode(versionId)) + ObjectUtils.hashCode(deployerType);
  }

  @Override
  public String toString() {
    // E.g. "liverebel.xml(app, 1.0)" when no deployer is set.
    return "liverebel.xml(" + applicationId + ", " + versionId + (deployerType == null ? "" : ", " + deployerType) + ")";
  }
}
