/*
 * Declares a fixed set of camel-case constants with no fields or methods, so each constant's only
 * data is its name, as returned by name() or matched by valueOf.
 */
package com.talnolio.liverebel.util;

public enum ScriptEnv {
    
    appHome,
    applicationId,
    contextPath,
    directPort,
    directUrls,
    executedSuccessfullyUntilFinally,
    fileName,
    filesystemPath,
    lrccUrl,
    lrCLI,
    lrTaskType,
    lrToken,
    newArchive,
    newArchiveName,
    newVersionId,
    oldArchive,
    oldArchiveName,
    oldVersionId,
    publicUrls,
    serverGroup,
    serverHome,
    serverId,
    serverName,
    serverOrdinal,
    versionId;
    
}
