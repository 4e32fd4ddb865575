/*
 * Holds the fields shared by the deploy, activate and undeploy parameter objects: application and
 * deployment names, script options, and the target servers, server groups and schemas. The
 * protected constructor stores every reference as given, with no copying or null checks, so later
 * changes the caller makes to the passed collections show through.
 */
package com.talnolio.liverebel.util.dto;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Apparams common fields  
 */
public abstract class AppParamsBaseDto {

  public final String appId;
  public final String deploymentName;
  
  public final boolean disableScripts;  
  
  public final File scriptDescriptionFile;
  public final File scriptEntriesArchive;
  
  /**
   * These values equal the names of the two File fields declared above.
   */
  public static final String FIELD_NAME_SCRIPT_DESCRIPTION_FILE = "scriptDescriptionFile";
  public static final String FIELD_NAME_SCRIPT_ENTRIES_ARCHIVE = "scriptEntriesArchive";
  
  public final Set<String> serverIds;
  public final List<Long> schemaIds;
  public final Set<String> serverGroupNames;  
	  
  protected AppParamsBaseDto(String appId, String deploymentName, boolean disableScripts,File scriptDescriptionFile,File scriptEntriesArchive,  
		  Set<String> serverIds, Set<String> serverGroupNames,
		  List<Long> schemaIds) {
	this.appId = appId;
    this.deploymentName = deploymentName;
    this.disableScripts = disableScripts;
    this.scriptDescriptionFile = scriptDescriptionFile;
    this.scriptEntriesArchive = scriptEntriesArchive;
    this.serverIds = serverIds;
    this.serverGroupNames = serverGroupNames;

    this.schemaIds = schemaIds;
  }
}
