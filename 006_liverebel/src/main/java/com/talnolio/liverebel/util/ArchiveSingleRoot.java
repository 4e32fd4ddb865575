/*
 * Inspects the entries of a zip archive to learn what sits at its top level and whether everything
 * lives under one directory, and can repack an archive to strip that directory. checkSingleRootDir
 * feeds each entry to SingleRootDirChecker, which updates a SingleRootDirCheckResult as entries
 * arrive. processSingleRootDir combines that result with a search for a liverebel.xml descriptor.
 * It decides whether a ZIP application is still wrapped in a single root, and it rewrites the file
 * in place when the descriptor is found inside that root, so the root's contents become the top
 * level.
 */
package com.talnolio.liverebel.util;

import com.google.common.io.Files;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.zeroturnaround.zip.NameMapper;
import org.zeroturnaround.zip.ZipInfoCallback;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for ensuring correct folder structure in a zip file
 */
public abstract class ArchiveSingleRoot {
  private static final Logger log = LoggerFactory.getLogger (ArchiveSingleRoot.class);

  /**
   * Check which files and directories are located at archive root.
   * 
   * @param archiveFile archive file to be checked
   * @return the check result
   */
  public static SingleRootDirCheckResult checkSingleRootDir (File archiveFile) {
    // ZipUtil.iterate calls process once per entry in archive order. The result is read only after
    // the whole archive has been seen.
    SingleRootDirChecker checker = new SingleRootDirChecker();
    ZipUtil.iterate (archiveFile, checker);
    return checker.result;
  }

  /**
   * Check whether the archive contains a single root directory - this returns true only when all the files of the
   * archive are found under exactly one directory. This will be true even for more than one nested directory as long
   * as all files are found in exactly one tree.
   * 
   * @param archiveFile the archive file to be checked for the single root directory
   * @return <code>true</code> if the archive contains single root directory, <code>false</code> otherwise.
   */
  public static boolean hasSingleRootDir (File archiveFile) {
    return checkSingleRootDir (archiveFile).hasSingleRootDir();
  }

  /**
   * Returns true only for a ZIP application that is still wrapped. That means either a descriptor
   * sits at the root beside exactly one other top-level directory, or no descriptor exists
   * anywhere searched and all files share one root directory. When the descriptor is found inside
   * the single root, the archive is repacked and false is returned. Other application types always
   * give false.
   */
  public static boolean processSingleRootDir (File file, LiveApplicationUtil.ApplicationType appType) throws IOException {
    if (appType == LiveApplicationUtil.ApplicationType.ZIP) {
      // check whether the archive contains a single root dir that does not contain LiveRebel descriptor
      SingleRootDirCheckResult res = checkSingleRootDir (file);
      // search liverebel.xml
      LiveRebelXml xml = LiveApplicationUtil.findLiveRebelXml (file); // lr.xml is placed at root
      if (xml != null) {
        // As there was liverebel.xml at root folder and we search for all files in all liverebel/ dirs,
        // then there shouldn't be a single root folder with other files or liverebel.xml
        return res.hasSingleRootDirIgnoreLR();
      } else {
        if (res.hasSingleRootDir()) { // then lr.xml is not placed at root
          String rootDir = res.getRootDirName();
          // The root name always ends with a slash, e.g. "app/", because it is either a first
          // segment plus "/" or a directory entry name.
          xml = LiveApplicationUtil.findLiveRebelXml (file, rootDir); // search in [rootDir]/liverebel/
          // if lr.xml wasn't found in that particular structure then it doesn't exist at all
          if (xml == null) {
            return true; // there is single root dir
          }
          repackSingleRootDirArchive (file, rootDir);
        }
      }
    }
    return false;
  }

  public static void repackSingleRootDirArchive (File file, String rootDir) throws IOException {
    log.debug ("Found single root directory {} containing liverebel/liverebel.xml, repacking archive ", rootDir);
    // Cutting the root's length removes the root and its slash: with root "app/",
    // "app/WEB-INF/web.xml" maps to "WEB-INF/web.xml". This relies on every entry starting with
    // the root, which the single-root check established.
    final int index = rootDir.length();
    NameMapper mapper = new NameMapper () {
      public String map (String name) {
        return name.substring (index);
      }
    };

    File tmpDir = Files.createTempDir();
    // A null suffix makes createTempFile use ".tmp". The original is deleted before the move
    // because FileUtils.moveFile refuses an existing destination.
    File tmpZip = File.createTempFile (file.getName (), null);

    try {
      ZipUtil.unpack (file, tmpDir, mapper);
      ZipUtil.pack (tmpDir, tmpZip);
    } finally {
      FileUtils.deleteQuietly (tmpDir);
    }
    if (!file.delete ()) throw new IOException ("Unable to delete the file: " + file);
    FileUtils.moveFile (tmpZip, file);
  }


  private static class SingleRootDirChecker implements ZipInfoCallback {
    SingleRootDirCheckResult result;

    SingleRootDirChecker () {
      result = new SingleRootDirCheckResult();
    }

    @Override
    public void process (ZipEntry e) throws IOException {
      String name = e.getName();

      // Check for file
      String fileAtRoot = StringUtils.substringBefore (name, "/");
      // An entry counts as a directory at the root if it is a directory entry or has text after
      // its first slash. So "lib/a.jar" and "lib/" both give ("lib", directory), while
      // "readme.txt" gives ("readme.txt", file). Because filesAtRoot is a set, repeated roots
      // collapse into one entry.
      result.filesAtRoot.add (new SingleRootDirCheckResult.FileEntry (fileAtRoot, e.isDirectory () || name.length () > fileAtRoot.length () + 1));
      // filesAtRoot is filled before this early exit, so it keeps collecting every entry even
      // after the single-root answer is settled as false; hasSingleRootDirIgnoreLR needs that full
      // set.
      if (result.singleRootDir == Boolean.FALSE) {
        return; // Everything is already determined...
      }

      // Ensure single root folder
      String path = StringUtils.removeEnd (name, "/");
      String root = StringUtils.contains (path, "/") ? fileAtRoot + "/" : null;
      // A null singleRootDir means undecided, TRUE means every entry so far fell under
      // rootDirName, and FALSE is final. Entries "app/a.txt" then "b.txt" trace as follows. The
      // first sets TRUE with root "app/". The second has no slash, so with a decision already made
      // it turns to FALSE. If a plain file such as "a.txt" comes first, the result is FALSE at
      // once.
      if (!StringUtils.contains (path, "/") || // We need at least one folder
          (result.rootDirName != null && !path.startsWith (result.rootDirName)) || // Inside current root folder
          (result.rootDirName == null && root != null)) { // No root folder set yet but we have root folder now
        if (result.singleRootDir != null) { // Root folder was set already
          result.singleRootDir = Boolean.FALSE;
          result.rootDirName = null;
        } else { // Possible, but not yet sure
          result.singleRootDir = root != null ? Boolean.TRUE : Boolean.valueOf (e.isDirectory ()); // False if first file is in root folder
          result.rootDirName = root != null ? root : (e.isDirectory () ? name : null);
        }
      }
    }
  }

  /**
   * Result of checking archive zip to contain a single root directory or not.
   */
  public static class SingleRootDirCheckResult {
    /**
     * Stays null only until the first entry is processed; after that it is TRUE or FALSE.
     */
    private Boolean singleRootDir = null;
    private String rootDirName;
    private Set<FileEntry> filesAtRoot = new HashSet<FileEntry> ();

    /**
     * @return <code>true</code> if the check determined a single root directory
     */
    public boolean hasSingleRootDir () {
      // An undecided result, as for an empty archive, counts as false.
      return Boolean.TRUE.equals (singleRootDir);
    }

    /**
     * @return the single root directory (only if detected) or <code>null</code> in other case
     */
    public String getRootDirName () {
      return hasSingleRootDir () ? rootDirName : null;
    }

    /**
     * Ignores a root liverebel.xml file and a root liverebel directory, then requires exactly one
     * remaining top-level entry, which must be a directory. For example {liverebel.xml, liverebel,
     * app} gives true, while {liverebel.xml, app, index.html} gives false.
     */
    public boolean hasSingleRootDirIgnoreLR() {
      Set<SingleRootDirCheckResult.FileEntry> roots = new HashSet<SingleRootDirCheckResult.FileEntry> (filesAtRoot);
      roots.remove (new FileEntry ("liverebel.xml", false));
      roots.remove (new FileEntry ("liverebel", true));
      return roots.size () == 1 && roots.iterator().next().isDirectory;
    }

    static class FileEntry {
      final String name;
      final boolean isDirectory;

      FileEntry (String name, boolean isDirectory) {
        this.name = name;
        this.isDirectory = isDirectory;
      }

      @Override
      public boolean equals (Object other) {
        if (this == other) return true;
        if (other instanceof FileEntry) {
          FileEntry otherEntry = (FileEntry) other;
          return name.equals (otherEntry.name) && isDirectory == otherEntry.isDirectory;
        }
        return false;
      }

      @Override
      public int hashCode () {
        int result = 1;
        result = 31 * result + name.hashCode ();
        // The hash combines both fields that equals compares, so equal entries hash alike, which
        // the HashSet removals above rely on.
        result = 31 * result + (isDirectory ? 0 : 1);
        return result;
      }

      @Override
      public String toString () {
        return "Name: " + name + ", isDir: " + isDirectory;
      }
    }
  }
}
