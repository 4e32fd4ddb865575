package com.talnolio.liverebel.api;

import java.io.File;
import java.io.IOException;

/**
 * Builder of a version upload, full or as a diff against a base archive.
 */
public interface Upload {
  Upload setApplicationId(String applicationId);

  Upload setVersionId(String versionId);

  Upload setBaseArchive(File baseArchive);

  Upload setBaseVersionId(String baseVersionId);

  Upload setFull(boolean full);

  UploadInfo execute() throws DuplicationException, IOException;
}
