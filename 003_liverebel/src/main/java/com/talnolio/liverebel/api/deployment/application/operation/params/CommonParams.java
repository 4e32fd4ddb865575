package com.talnolio.liverebel.api.deployment.application.operation.params;

import java.io.File;

/**
 * Interface for all operation params that adds possibility to disable script execution
 * and/or to set scripts uploading.
 */
public interface CommonParams<T> {
    /**
     * Disables script execution.
     */
    public T disableScriptExecution();

    /**
     * Set scripts description file to upload.
     * @param scriptDescriptionFile description file
     */
    public T setScriptsDescriptionFile(File scriptDescriptionFile);

    /**
     * Set scripts archive to upload
     * @param scriptEntriesArchive archive with scripts
     */
    public T setScriptEntriesArchive(File scriptEntriesArchive);

    public T disableDatabaseRollbacks();
}
