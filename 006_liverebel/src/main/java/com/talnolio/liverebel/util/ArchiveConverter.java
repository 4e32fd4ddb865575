/*
 * Converts an archive whose format Commons Compress can detect, optionally wrapped in a compressor
 * such as gzip, into a temporary zip holding the same entries. ensureZipArchive opens the file and
 * peels off a compression layer when one is detected. It then lets the archive factory detect the
 * container format and streams the entries into a fresh zip through
 * convertArchiveToStreamlinedZip. Every temporary file created is recorded in tempFiles, which
 * this instance owns. Failures delete those files through cleanup, while on success the caller
 * keeps the returned file and calls cleanup when done with it.
 */
package com.talnolio.liverebel.util;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveConverter {

  private static final Logger log = LoggerFactory.getLogger (ArchiveConverter.class);

  //
  // Fields
  //

  private final Collection<File> tempFiles = new ArrayList<File>();
  /**
   * May be null, in which case ensureZipArchive returns null without touching the file system.
   */
  private final File archive;


  //
  // Constructors
  //

  /**
   * Creates a new class instance to ensure that the specified <code>archive</code> is in zip format.
   * 
   * @param archive archive to ensure zip format for
   */
  public ArchiveConverter (File archive) {
    this.archive = archive;
  }


  //
  // Public methods
  //

  /**
   * Ensure that the archive is in zip format. This will create a new temporary zip archive from the contents of the
   * original archive.
   * 
   * @return the temporary zip archive file (converted from the archive)
   * or <code>null</code> if the archive could not be converted into one
   */
  public File ensureZipArchive () {

    if (null == archive) {
      return null;
    }

    try {
      ArchiveInputStream archiveInputStream = null;
      // getArchiveInputStream can throw FileNotFoundException before the inner try starts, which
      // is why the outer try catches it. Buffering gives the archive factory the mark/reset
      // support it needs to detect the format from the first bytes.
      InputStream is = new BufferedInputStream (getArchiveInputStream (archive));
      try {
        ArchiveStreamFactory archiveFactory = new ArchiveStreamFactory ();
        // If no known archive signature is found, the factory throws. The catch below swallows
        // that, so control falls through to cleanup and null.
        archiveInputStream = archiveFactory.createArchiveInputStream (is);

        File tmp = convertArchiveToStreamlinedZip (archiveInputStream);
        if (tmp != null) {
          return tmp;
        }

      } catch (Exception e) {
        // We will continue below either way
      }
      finally {
        // The archive stream is closed before the stream it wraps; closeQuietly tolerates the null
        // left when creating it failed.
        IOUtils.closeQuietly (archiveInputStream);
        IOUtils.closeQuietly (is);
      }

    } catch (FileNotFoundException e) {
      // We will continue below
    }

    // Reached on any failure. It removes any partial temporary file, so a null result leaves no
    // files behind.
    cleanup();
    return null;
  }


  private InputStream getArchiveInputStream (File archive) throws FileNotFoundException {
    // The compressor factory detects compression by peeking at the first bytes, which needs the
    // buffered stream's mark/reset. When no compressor matches, the same buffered stream is
    // returned as is and handed on to archive detection.
    InputStream is = new BufferedInputStream (new FileInputStream (archive));
    try {
      CompressorStreamFactory compressorFactory = new CompressorStreamFactory();
      return compressorFactory.createCompressorInputStream (is);
    } catch (CompressorException ignored) {
      return is;
    }
  }

  /**
   * Opening the original with ZipFile is only a probe: an IOException means it is not a zip, and
   * the handle is closed right away in finally.
   */
  private boolean isAlreadyZip() {
    ZipFile alreadyZip = null;
    try {
      alreadyZip = new ZipFile (archive);
      return true;
    } catch (IOException ignored) {
      return false;
    } finally {
      if (alreadyZip != null) {
        try {
          alreadyZip.close();
        } catch (IOException e) {
          log.error ("Unexpected exception while closing zip file for '" + archive.getAbsolutePath() + "'", e);
        }
      }
    }
  }

  private File convertArchiveToStreamlinedZip (ArchiveInputStream in) {
    try {
      final String extension;
      if (isAlreadyZip()) {
        // An original that is already a zip, such as a .war, keeps its own extension. Anything
        // else, e.g. "site.tar.gz", gets ".zip", and its dots become underscores in the prefix
        // "site_tar_gz". createTempFile then adds a random part between the prefix and the suffix.
        extension = "." + FilenameUtils.getExtension (archive.getName());
      } else {
        extension = ".zip";
      }

      File tmp = File.createTempFile (archive.getName().replace ('.', '_'), extension);
      // The file is registered before anything is written, so cleanup deletes it even if copying
      // fails midway.
      tempFiles.add (tmp);
      FileOutputStream os = new FileOutputStream (tmp);
      BufferedOutputStream bos = new BufferedOutputStream (os);
      ZipArchiveOutputStream out = new ZipArchiveOutputStream (bos);

      try {
        ArchiveEntry in_entry;
        // getNextEntry advances the archive stream, and IOUtils.copy reads only the current
        // entry's data, so each entry's bytes are copied exactly once.
        while ((in_entry = in.getNextEntry()) != null) {

          // Skip garbage files
          if (in_entry.getName().startsWith (("._"))) continue;
          // These checks drop macOS metadata entries, namely "._" resource files, .DS_Store files
          // and the __MACOSX folder, whether they sit at the root or deeper.
          if (in_entry.getName().startsWith ((".DS_Store"))) continue;
          if (in_entry.getName().startsWith (("__MACOSX/"))) continue;
          if (in_entry.getName().contains (("/._"))) continue;
          if (in_entry.getName().contains (("/.DS_Store"))) continue;

          // Put everything in
          ZipArchiveEntry zip_entry = new ZipArchiveEntry (in_entry.getName());
          // Copying the modification time keeps the original timestamps on the zip entries.
          zip_entry.setTime (in_entry.getLastModifiedDate ().getTime ());
          out.putArchiveEntry (zip_entry);
          IOUtils.copy (in, out);
          out.closeArchiveEntry ();
        }
        // The buffered bytes are flushed before returning; closing out in finally then finishes
        // the zip structure.
        bos.flush();
        return tmp;
      }
      finally {
        IOUtils.closeQuietly (out);
        IOUtils.closeQuietly (os);
      }

    } catch (FileNotFoundException e) {
      log.error ("Couldn't find temporary file when opening it.", e);
    } catch (IOException e) {
      log.error ("Unexpected exception while converting archive '" + archive.getAbsolutePath() + "' into the zip format", e);
    }

    // After an I/O failure the partial file is deleted and null tells ensureZipArchive to give up
    // as well.
    cleanup();
    return null;
  }


  /**
   * @return temporary files created
   */
  public Collection<File> getTempFiles() {
    // Returns the live collection, which cleanup empties.
    return tempFiles;
  }

  /**
   * Delete temporary files.
   */
  public void cleanup() {
    // deleteQuietly ignores files that are missing or cannot be deleted. The list is cleared
    // regardless, so later calls do not retry them.
    for (File f : tempFiles) {
      FileUtils.deleteQuietly (f);
    }
    tempFiles.clear();
  }
}
