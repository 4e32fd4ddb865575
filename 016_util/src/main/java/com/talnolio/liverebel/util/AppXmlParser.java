/*
 * Reads an application.xml document with nanoxml and reports its contents to an AppXmlHandler
 * while walking the tree. The byte overload decodes UTF-8 and hands the text to the string
 * overload. That overload parses the text, checks that the root is named application, and visits
 * the root's children in document order. Display-name and description go straight to the handler,
 * and module elements are scanned for ejb, java and web children. Every handler call is wrapped in
 * the private HandlerException so that the outer catch can tell a handler failure from a parse
 * failure and rethrow each one differently.
 */
package com.talnolio.liverebel.util;

import java.io.UnsupportedEncodingException;
import java.util.List;

import nanoxml.XMLElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppXmlParser {

  private static final Logger log = LoggerFactory.getLogger(AppXmlParser.class);
  
  public static final String APPLICATION_XML = "application.xml";

  /**
   * UTF-8 is a charset every JVM must support, so the checked exception is only wrapped and not
   * handled.
   */
  public static void parse(byte[] bytes, AppXmlHandler handler) {
    String xml = null;
    try {
      xml = new String(bytes, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
    parse(xml, handler);
  }

  public static void parse(String content, AppXmlHandler handler) {
    log.trace("Parsing {}: {}", APPLICATION_XML, content);
    XMLElement appXml;
    try {
      appXml = new XMLElement();
      appXml.parseString(content);
      processDocument(appXml, handler);
    } catch (HandlerException e) {
      // This catch must come before the general one because HandlerException is itself an
      // Exception. Unwrapping it gives the caller the handler's own runtime exception or error,
      // while a checked exception from the handler is wrapped in a RuntimeException.
      throw ErrorUtil.rethrow(e.getCause());
    } catch (Exception e) {
      // Everything else ends up here as a RuntimeException carrying the original as its cause,
      // including a malformed document and the IllegalArgumentException that expectName throws for
      // a wrong root.
      throw new RuntimeException("Failed to process '" + APPLICATION_XML, e);
    }
  }

  /**
   * Elements other than display-name, description and module are skipped without error, and an
   * element that repeats triggers one callback each time.
   */
  private static void processDocument(XMLElement appXml, AppXmlHandler handler) {
    expectName(appXml, ELEMENT_APPLICATION);
    for (XMLElement element : ((List<XMLElement>) appXml.getChildren())) {
      String name = element.getName();
      if (ELEMENT_DISPLAY_NAME.equals(name)) {
        try {
          handler.displayName(element.getContent());
        } catch (Exception e) {
          throw new HandlerException(e);
        }
      } else if (ELEMENT_DESCRIPTION.equals(name)) {
        try {
          handler.description(element.getContent());
        } catch (Exception e) {
          throw new HandlerException(e);
        }
      } else if (ELEMENT_MODULE.equals(name)) {
        processModule(element, handler);
      }
    }
  }

  /**
   * A module is not required to have any known child, and each ejb, java or web child gets its own
   * callback, so a module holding two of them reports two paths.
   */
  private static void processModule(XMLElement module, AppXmlHandler handler) {
    for (XMLElement child : ((List<XMLElement>) module.getChildren())) {
      String name = child.getName();
      if (ELEMENT_EJB.equals(name)) {
        processEjb(child, handler);
      } else if (ELEMENT_JAVA.equals(name)) {
        processJava(child, handler);
      } else if (ELEMENT_WEB.equals(name)) {
        processWeb(child, handler);
      }
    }
  }

  private static void processEjb(XMLElement ejb, AppXmlHandler handler) {
    String path = ejb.getContent();
    try {
      handler.ejb(path);
    } catch (Exception e) {
      throw new HandlerException(e);
    }
  }

  private static void processJava(XMLElement java, AppXmlHandler handler) {
    String path = java.getContent();
    try {
      handler.java(path);
    } catch (Exception e) {
      throw new HandlerException(e);
    }
  }

  /**
   * Example: <web><web-uri>a.war</web-uri><context-root>/a</context-root></web> gives
   * handler.web("a.war", "/a"). A missing child leaves its argument null, and a child that repeats
   * keeps the last value seen.
   */
  private static void processWeb(XMLElement web, AppXmlHandler handler) {
    String webUri = null;
    String contextRoot = null;
    for (XMLElement child : ((List<XMLElement>) web.getChildren())) {
      String name = child.getName();
      if (ELEMENT_WEB_URI.equals(name)) {
        webUri = child.getContent();
      } else if (ELEMENT_CONTEXT_ROOT.equals(name)) {
        contextRoot = child.getContent();
      }
    }
    try {
      handler.web(webUri, contextRoot);
    } catch (Exception e) {
      throw new HandlerException(e);
    }
  }

  /**
   * The comparison is exact and case-sensitive, so a root named Application fails the check.
   */
  private static void expectName(XMLElement element, String name) {
    if (!name.equals(element.getName())) {
      throw new IllegalArgumentException(new StringBuffer().append("Element '").append(name)
          .append("' expected instead of '").append(element.getName()).append("'.").toString());
    }
  }
  
  /**
   * Marks an exception as coming from handler code rather than from parsing; parse strips this
   * wrapper again, so it never leaves the class.
   */
  private static class HandlerException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    
    public HandlerException(Exception e) {
      super(e);
    }
  }

  /**
   * Element names here are matched exactly against the names nanoxml reports.
   */
  private static final String ELEMENT_APPLICATION = "application";
  private static final String ELEMENT_DISPLAY_NAME = "display-name";
  private static final String ELEMENT_DESCRIPTION = "description";
  private static final String ELEMENT_MODULE = "module";
  private static final String ELEMENT_EJB = "ejb";
  private static final String ELEMENT_JAVA = "java";
  private static final String ELEMENT_WEB = "web";
  private static final String ELEMENT_WEB_URI = "web-uri";
  private static final String ELEMENT_CONTEXT_ROOT = "context-root";
}
