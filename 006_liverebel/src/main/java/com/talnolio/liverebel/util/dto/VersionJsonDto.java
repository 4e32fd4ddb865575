/*
 * Read-only description of an application version. It holds the version id, the modules, and flags
 * for managed properties, database migrations, a single root directory and whether the archive was
 * scanned. The id goes to the superclass constructor.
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

  public VersionJsonDto(String id, String versionId, List<ModuleJsonDto> modules, boolean containsManagedProperties, boolean containsDbMigrations,
      boolean hasSingleRootDir, boolean archiveScanned) {
    super(id);
    this.versionId = versionId;
    // A null module list becomes an empty list, so readers can iterate without a null check. A
    // non-null list is wrapped read-only rather than copied, so later changes the caller makes
    // still show through.
    this.modules = null == modules ? Collections.<ModuleJsonDto> emptyList() : Collections.unmodifiableList(modules);
    this.containsManagedProperties = containsManagedProperties;
    this.containsDbMigrations = containsDbMigrations;
    this.hasSingleRootDir = hasSingleRootDir;
    this.archiveScanned = archiveScanned;
  }

}
