/*
 * Describes one application version: its version id, its modules, flags telling whether it holds
 * managed properties or database migrations, has a single root directory or has been scanned, and
 * the uploaded file name.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Collections;
import java.util.List;

public class VersionJsonDto extends BaseJsonDto {

  public final String versionId;
  public final List<ModuleJsonDto> modules;
  public final boolean containsManagedProperties;
  public final boolean containsDbMigrations;
  public final boolean hasSingleRootDir;
  public final boolean archiveScanned;
  public final String originalUploadFileName;

  public VersionJsonDto(String id, String versionId, List<ModuleJsonDto> modules, boolean containsManagedProperties,
      boolean containsDbMigrations, boolean hasSingleRootDir, boolean archiveScanned, String originalUploadFileName) {
    super(id);
    this.versionId = versionId;
    // A null module list becomes an empty list; any other list becomes a read-only view.
    this.modules = null == modules ? Collections.<ModuleJsonDto>emptyList() : Collections.unmodifiableList(modules);
    this.containsManagedProperties = containsManagedProperties;
    this.containsDbMigrations = containsDbMigrations;
    this.hasSingleRootDir = hasSingleRootDir;
    this.archiveScanned = archiveScanned;
    this.originalUploadFileName = originalUploadFileName;
  }
}
