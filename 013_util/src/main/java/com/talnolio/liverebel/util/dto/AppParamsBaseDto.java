/*
 * Holds the parameters shared by application deployment requests: target application and
 * deployment name, script switch and files, chosen servers, groups and schemas, plus ordering and
 * rollback flags. Subclasses fill it through the protected constructor, and equals and hashCode
 * both use all ten instance fields.
 */
package com.talnolio.liverebel.util.dto;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class AppParamsBaseDto {
    public final String appId;
    public final String deploymentName;
    public final boolean disableScripts;
    public final File scriptDescriptionFile;
    public final File scriptEntriesArchive;
    /**
     * These hold the names of the two file fields as strings, matching the declarations above.
     */
    public static final String FIELD_NAME_SCRIPT_DESCRIPTION_FILE = "scriptDescriptionFile";
    public static final String FIELD_NAME_SCRIPT_ENTRIES_ARCHIVE = "scriptEntriesArchive";
    public final Set<String> serverIds;
    public final List<Long> schemaIds;
    public final Set<String> serverGroupNames;
    public final boolean overrideDeploymentOrder;
    /**
     * This is the only non-final instance field, so it can change after construction. It still
     * takes part in equals and hashCode, so changing it changes both results.
     */
    public boolean disableDatabaseRollbacks;

    protected AppParamsBaseDto(
            String appId,
            String deploymentName,
            boolean disableScripts,
            File scriptDescriptionFile,
            File scriptEntriesArchive,
            Set<String> serverIds,
            Set<String> serverGroupNames,
            List<Long> schemaIds,
            boolean overrideDeploymentOrder,
            boolean disableDatabaseRollbacks
    ) {
        this.appId = appId;
        this.deploymentName = deploymentName;
        this.disableScripts = disableScripts;
        this.scriptDescriptionFile = scriptDescriptionFile;
        this.scriptEntriesArchive = scriptEntriesArchive;
        this.serverIds = serverIds;
        this.serverGroupNames = serverGroupNames;
        // A null schema list becomes an empty list, so schemaIds is never null. The other
        // collections are stored as given and may be null.
        this.schemaIds = schemaIds == null ? Collections.<Long>emptyList() : schemaIds;
        this.overrideDeploymentOrder = overrideDeploymentOrder;
        this.disableDatabaseRollbacks = disableDatabaseRollbacks;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because classes are compared with getClass, two different subclasses with identical
        // values are never equal.
        if (o == null || getClass() != o.getClass()) return false;

        final AppParamsBaseDto that = (AppParamsBaseDto) o;

        if (disableScripts != that.disableScripts) return false;
        if (appId != null ? !appId.equals(that.appId) : that.appId != null) return false;
        if (deploymentName != null ? !deploymentName.equals(that.deploymentName) : that.deploymentName != null)
            return false;
        if (schemaIds != null ? !schemaIds.equals(that.schemaIds) : that.schemaIds != null)
            return false;
        if (scriptDescriptionFile != null ? !scriptDescriptionFile.equals(that.scriptDescriptionFile) : that.scriptDescriptionFile != null)
            return false;
        if (scriptEntriesArchive != null ? !scriptEntriesArchive.equals(that.scriptEntriesArchive) : that.scriptEntriesArchive != null)
            return false;
        if (serverGroupNames != null ? !serverGroupNames.equals(that.serverGroupNames) : that.serverGroupNames != null)
            return false;
        if (serverIds != null ? !serverIds.equals(that.serverIds) : that.serverIds != null) return false;
        if (overrideDeploymentOrder != that.overrideDeploymentOrder) return false;
        if (disableDatabaseRollbacks != that.disableDatabaseRollbacks) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same ten fields as equals, using multiplier 31, hashing null to 0 and booleans
        // to 1 or 0. Equal objects therefore get equal hashes.
        int result = appId != null ? appId.hashCode() : 0;
        result = 31 * result + (deploymentName != null ? deploymentName.hashCode() : 0);
        result = 31 * result + (disableScripts ? 1 : 0);
        result = 31 * result + (scriptDescriptionFile != null ? scriptDescriptionFile.hashCode() : 0);
        result = 31 * result + (scriptEntriesArchive != null ? scriptEntriesArchive.hashCode() : 0);
        result = 31 * result + (serverIds != null ? serverIds.hashCode() : 0);
        result = 31 * result + (schemaIds != null ? schemaIds.hashCode() : 0);
        result = 31 * result + (serverGroupNames != null ? serverGroupNames.hashCode() : 0);
        result = 31 * result + (overrideDeploymentOrder ? 1 : 0);
        result = 31 * result + (disableDatabaseRollbacks ? 1 : 0);
        return result;
    }
}
