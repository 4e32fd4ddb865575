/*
 * Holds the parameters shared by application operations: the target application and deployment,
 * the script settings and files, and the server, server group and schema selections. Every field
 * is final and is set once by the protected constructor, which subclasses call. equals and
 * hashCode read the same nine fields, so two instances that compare equal also hash equal.
 * Equality also requires the exact same runtime class.
 */
package com.talnolio.liverebel.util.dto;

import java.io.File;
import java.util.List;
import java.util.Set;

abstract public class AppParamsBaseDto {

  final public String appId;
  final public String deploymentName;
  final public boolean disableScripts;
  final public File scriptDescriptionFile;
  final public File scriptEntriesArchive;
  final public Set<String> serverIds;
  final public List<Long> schemaIds;
  final public Set<String> serverGroupNames;
  final public boolean overrideDeploymentOrder;

  /**
   * These two constants match the names of the two File fields character for character.
   */
  public static final String FIELD_NAME_SCRIPT_DESCRIPTION_FILE = "scriptDescriptionFile";
  public static final String FIELD_NAME_SCRIPT_ENTRIES_ARCHIVE  = "scriptEntriesArchive";

  /**
   * schemaIds comes after serverGroupNames here, the reverse of the field order, so positional
   * calls must follow this signature. The sets and the list are stored as given, so later changes
   * the caller makes to them alter the results of equals and hashCode.
   */
  protected AppParamsBaseDto(String appId, String deploymentName, boolean disableScripts, File scriptDescriptionFile, File scriptEntriesArchive, Set<String> serverIds, Set<String> serverGroupNames, List<Long> schemaIds, boolean overrideDeploymentOrder) {
    this.appId = appId;
    this.deploymentName = deploymentName;
    this.disableScripts = disableScripts;
    this.scriptDescriptionFile = scriptDescriptionFile;
    this.scriptEntriesArchive = scriptEntriesArchive;
    this.serverIds = serverIds;
    this.serverGroupNames = serverGroupNames;
    this.schemaIds = schemaIds;
    this.overrideDeploymentOrder = overrideDeploymentOrder;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass rather than using instanceof means instances of two different subclasses
    // are never equal, even when all their fields match.
    if (o == null || getClass() != o.getClass()) return false;

    AppParamsBaseDto that = (AppParamsBaseDto) o;

    if (disableScripts != that.disableScripts) return false;
    if (appId != null ? !appId.equals(that.appId) : that.appId != null) return false;
    if (deploymentName != null ? !deploymentName.equals(that.deploymentName) : that.deploymentName != null)
      return false;
    if (schemaIds != null ? !schemaIds.equals(that.schemaIds) : that.schemaIds != null) return false;
    if (scriptDescriptionFile != null ? !scriptDescriptionFile.equals(that.scriptDescriptionFile) : that.scriptDescriptionFile != null)
      return false;
    if (scriptEntriesArchive != null ? !scriptEntriesArchive.equals(that.scriptEntriesArchive) : that.scriptEntriesArchive != null)
      return false;
    if (serverGroupNames != null ? !serverGroupNames.equals(that.serverGroupNames) : that.serverGroupNames != null)
      return false;
    if (serverIds != null ? !serverIds.equals(that.serverIds) : that.serverIds != null) return false;
    if (overrideDeploymentOrder != that.overrideDeploymentOrder) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Folds each field into the result with the multiplier 31, using 0 for a null reference and 1
    // or 0 for each boolean. With every reference null and both flags false, the result is 0.
    int result = appId != null ? appId.hashCode() : 0;
    result = 31 * result + (deploymentName != null ? deploymentName.hashCode() : 0);
    result = 31 * result + (disableScripts ? 1 : 0);
    result = 31 * result + (scriptDescriptionFile != null ? scriptDescriptionFile.hashCode() : 0);
    result = 31 * result + (scriptEntriesArchive != null ? scriptEntriesArchive.hashCode() : 0);
    result = 31 * result + (serverIds != null ? serverIds.hashCode() : 0);
    result = 31 * result + (schemaIds != null ? schemaIds.hashCode() : 0);
    result = 31 * result + (serverGroupNames != null ? serverGroupNames.hashCode() : 0);
    result = 31 * result + (overrideDeploymentOrder ? 1 : 0);
    return result;
  }
}
