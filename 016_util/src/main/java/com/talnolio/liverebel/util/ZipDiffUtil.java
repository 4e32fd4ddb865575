/*
 * Builds and applies zip-level binary diffs between two archives. makeDiff walks every entry of
 * the target archive with ZipEntryDiffCallback and writes one of three things into the diff zip
 * for each entry: the whole entry, nothing (for unchanged entries and for directories already in
 * the source), or a GDiff delta against the source entry stored as name + ".gdiff". It finishes
 * with META-INF/file.list, which names every target entry. patch reads that list and rebuilds each
 * entry in list order from a whole copy in the patch, from the source plus its delta, or from the
 * unchanged source entry. Both methods close the ZipOutputStream they are given.
 */
package com.talnolio.liverebel.util;

import com.nothome.delta.ByteBufferSeekableSource;
import com.nothome.delta.Delta;
import com.nothome.delta.GDiffPatcher;
import com.nothome.delta.GDiffWriter;
import com.nothome.delta.RandomAccessFileSeekableSource;
import com.nothome.delta.SeekableSource;
import org.zeroturnaround.zip.ZipEntryCallback;
import org.zeroturnaround.zip.ZipUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipDiffUtil {

  /**
   * Block size for the delta computation; an entry of this size or smaller in either archive is
   * stored whole instead of being diffed.
   */
  private static final int DELTA_CHUNK_SIZE = 64;

  private static final Logger log = LoggerFactory.getLogger(ZipDiffUtil.class);
  
  /**
   * from is the old archive and to the new one; passing from and the resulting diff to patch
   * writes to's entries again.
   */
  public static void makeDiff(File from, File to, ZipOutputStream diffOutputStream) {
    log.debug("Making zip diff: " + from + " -> " + to);
    ZipFile zipFrom = null;
    // The file list is written with the platform default encoding
    ByteArrayOutputStream listBytes = new ByteArrayOutputStream();
    PrintWriter fileList = new PrintWriter(new OutputStreamWriter(listBytes));
    try {
      // Hack: create a "dummy" entry so the bundle isn't empty
      ZipEntry entry = new ZipEntry("preventing_empty_zip");
      // This entry is not named in file.list, so patch never copies it into the rebuilt archive.
      diffOutputStream.putNextEntry(entry);
      diffOutputStream.write(100); 

      // diff each entry and collect the list of entries
      zipFrom = new ZipFile(from);
      // The callback prints each target entry name into fileList while it adds data to
      // diffOutputStream, so both are filled in a single pass over to.
      ZipUtil.iterate(to, new ZipEntryDiffCallback(zipFrom, diffOutputStream, fileList));

      // put entry list into the file
      IOUtils.closeQuietly(fileList);
      ZipEntry listEntry = new ZipEntry("META-INF/file.list");
      diffOutputStream.putNextEntry(listEntry);
      diffOutputStream.write(listBytes.toByteArray());
    } catch (IOException e) {
      log.warn("Unable to create zip diff between " + from.getName() + " and " + to.getName(), e);
      throw new RuntimeException(e);
    } finally {
      // The caller's stream is closed here on success and on failure alike.
      IOUtils.closeQuietly(diffOutputStream);
      closeQuietly(zipFrom);
    }
  }

  /**
   * source must be the archive that was passed as from to makeDiff, and the output receives every
   * name listed in file.list, in that order.
   */
  public static void patch(File source, File patch, ZipOutputStream toOutputStream) {
    log.debug("Patching zip with a diff: " + source + " -> " + patch);
    ZipFile zipSource = null;
    ZipFile zipPatch = null;
    try {
      zipSource = new ZipFile(source);
      zipPatch = new ZipFile(patch);
      ZipEntry listEntry = zipPatch.getEntry("META-INF/file.list");
      if (listEntry == null) {
        throw new FileNotFoundException("META-INF/file.list");
      }
      // The list is read with the platform default charset, matching how makeDiff wrote it, so
      // names outside ASCII need the same default on both machines.
      BufferedReader list = new BufferedReader(new InputStreamReader(zipPatch.getInputStream(listEntry)));
      String name = list.readLine();
      while(name != null) {
        // The list's own name is skipped, compared case-insensitively.
        if (!"META-INF/file.list".equalsIgnoreCase(name)) {
          patchEntry(zipSource, zipPatch, name, toOutputStream, source, patch);
        }
        name = list.readLine();
      }
      list.close();
    } catch (IOException e) {
      log.warn("Unable to apply patch to a zip:" + source.getName() + " patch is " + patch.getName(), e);
      throw new RuntimeException(e);
    } finally {
      closeQuietly(zipSource);
      closeQuietly(zipPatch);
      IOUtils.closeQuietly(toOutputStream);
    }
  }

  /**
   * Precedence: a whole entry in the patch wins. Otherwise the name must exist in the source: a
   * directory is copied as it is, a file with name.gdiff is patched, and a file without one is
   * copied unchanged. A name found in neither archive fails the whole patch with
   * FileNotFoundException.
   */
  private static void patchEntry(ZipFile source, ZipFile patch, String name, ZipOutputStream output, File sourceFile, File patchFile) throws IOException {
    // Patch entry may be directly added entry (file or directory) or diff file
    ZipEntry patchEntry = patch.getEntry(name);
    if (handleNonDiffPatchEntry(patch, output, patchEntry)) {
        return;
    }
    // Patch entry is a diff file
    ZipEntry sourceEntry = source.getEntry(name);
    if (sourceEntry == null) {
      throw new FileNotFoundException(name + " not found in " + source.getName() + " or " + patch.getName());
    } else if (sourceEntry.isDirectory()) {
      // Directory entries are taken over from the source as they are
      ZipEntry outputEntry = new ZipEntry(sourceEntry);
      output.putNextEntry(outputEntry);
    } else {
      // Something that goes to a file
      patchEntry = patch.getEntry(name + ".gdiff");
      if (patchEntry == null) {
        // This means that the file didn't change
        ZipEntry outputEntry = new ZipEntry(sourceEntry.getName());
        // The copied entry keeps the source timestamp, since makeDiff left this entry out because
        // its size and CRC were the same.
        outputEntry.setTime(sourceEntry.getTime());
        output.putNextEntry(outputEntry);
        IOUtils.copy(source.getInputStream(sourceEntry), output);
      } else {
        // Do the actual patching
        SeekableSource seekableSource = null;
        GDiffPatcher diffPatcher = new GDiffPatcher();
        // A temp file of its own, deleted in finally whether or not patching succeeds.
        File tmpFile = SpaceUtil.createTempFile("gdiff.tmp");
        InputStream patchStream = null;
        try {
          // The memory choice uses the source entry's recorded size, and the temp file exists
          // either way until finally removes it.
          long size = sourceEntry.getSize();
          if (canWeDoInMemory(size)) {
            log.trace("Patching entry name = " + name + ", we can do in memory: size = " + size / 1024 + "kb");
            byte[] sourceBytes = IOUtils.toByteArray(source.getInputStream(sourceEntry));
            seekableSource = new ByteBufferSeekableSource(sourceBytes);
          } else {
            log.trace("Patching entry name = " + name + ", writing to a file: size = " + size / 1024 + "kb");
            FileUtils.copyInputStreamToFile(source.getInputStream(sourceEntry), tmpFile);
            seekableSource = new RandomAccessFileSeekableSource(new RandomAccessFile(tmpFile, "r"));
          }
          ZipEntry outputEntry = new ZipEntry(sourceEntry.getName());
          // The time comes from the .gdiff entry, which makeDiff stamped with the target entry's
          // time, so the rebuilt entry carries the new archive's time.
          outputEntry.setTime(patchEntry.getTime());
          output.putNextEntry(outputEntry);
          patchStream = patch.getInputStream(patchEntry);
          diffPatcher.patch(seekableSource, patchStream, output);
          output.closeEntry();
        } finally {
          IOUtils.closeQuietly(patchStream);
          IOUtils.closeQuietly(seekableSource);
          FileUtils.deleteQuietly(tmpFile);
        }
      }
    }
  }

  /**
   * Allows in-memory work when four times the entry size is below the free heap; for example, a 10
   * MB entry needs more than 40 MB free. freeMemory covers only the currently allocated heap, not
   * room the heap could still grow into.
   */
  private static boolean canWeDoInMemory(long size) {
    long freeMemory = Runtime.getRuntime().freeMemory();
    final int multiplier = 4;
    boolean b = size * multiplier < freeMemory;
    log.trace("Can we do in memory: " + size + " * " + multiplier + (b ? "<" : ">=") + freeMemory + ": " + (b ? "yes" : "no"));
    return b;
  }

  /**
   * Returns true once the entry has been written. A directory is copied with its metadata through
   * the ZipEntry copy constructor, while a file gets a fresh entry holding its name and time, and
   * its bytes are copied.
   */
  private static boolean handleNonDiffPatchEntry(ZipFile patch, ZipOutputStream output, ZipEntry patchEntry) throws IOException {
    if (patchEntry != null) {
      if (patchEntry.isDirectory()) {
        ZipEntry outputEntry = new ZipEntry(patchEntry);
        output.putNextEntry(outputEntry);
        return true;
      } else {
        ZipEntry outputEntry = new ZipEntry(patchEntry.getName());
        outputEntry.setTime(patchEntry.getTime());
        output.putNextEntry(outputEntry);
        IOUtils.copy(patch.getInputStream(patchEntry), output);
        return true;
      }
    } else {
      // No such entry in the patch
      return false;
    }
  }

  /**
   * Close failures are swallowed so that a failed close does not replace an exception already
   * propagating from a try block.
   */
  public static void closeQuietly(ZipFile zf) {
    try {
      if (zf != null) {
        zf.close();
      }
    } catch (IOException ioe) {
        // ignore
    }
  }

  /**
   * Called once per entry of the target archive: source is the old archive, output is the diff
   * zip, and fileList collects entry names in iteration order.
   */
  private static class ZipEntryDiffCallback implements ZipEntryCallback {

    private final ZipFile source;
    private final ZipOutputStream output;
    private final PrintWriter fileList;

    private ZipEntryDiffCallback(ZipFile from, ZipOutputStream output, PrintWriter fileList) {
      this.source = from;
      this.output = output;
      this.fileList = fileList;
    }

    public void process(InputStream in, ZipEntry targetEntry) throws IOException {
      String name = targetEntry.getName();
      log.trace("Doing zip diff, source = " + source.getName() + ", diffing entry " + name);

      // Every target entry is listed, including unchanged and directory ones, because patch
      // rebuilds only the names the list holds.
      fileList.println(name);
    
      ZipEntry sourceEntry = source.getEntry(name);

      // Order matters: directories are handled first, then short or new entries, which also
      // catches a null sourceEntry before getSize is called on it below.
      if (handleDirectory(sourceEntry, targetEntry)) {
        return;
      }

      if (handleShortEntry(sourceEntry, targetEntry, in)) {
        return;
      }

      // Equal size and CRC count as unchanged, so nothing is written for this entry and patch
      // copies it from the source.
      if (sourceEntry.getSize() == targetEntry.getSize() && sourceEntry.getCrc() == targetEntry.getCrc()) {
        // same, no point in diffing
        return;
      }

      SeekableSource seekableSource = null;
      // The delta is buffered in memory so that the output entry is opened only after the
      // computation has finished.
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      GDiffWriter diffWriter = new GDiffWriter(outputStream);
      Delta d = new Delta();
      d.setChunkSize(DELTA_CHUNK_SIZE);

      // Keep the source entry in memory if there is room, otherwise go through a temporary file
      File tmpFile = SpaceUtil.createTempFile("gdiff.tmp");
      try {
        if (canWeDoInMemory(sourceEntry.getSize())) {
          log.trace("Entry name = " + name + ", we can do in memory: size = " + sourceEntry.getSize() / 1024 + "kb");
          byte[] sourceBytes = IOUtils.toByteArray(source.getInputStream(sourceEntry));
          seekableSource = new ByteBufferSeekableSource(sourceBytes);
        } else {
          log.trace("Entry name = " + name + ", writing to a file: size = " + sourceEntry.getSize() / 1024 + "kb");
          FileUtils.copyInputStreamToFile(source.getInputStream(sourceEntry), tmpFile);
          seekableSource = new RandomAccessFileSeekableSource(new RandomAccessFile(tmpFile, "r"));
        }

        // Reads the target entry from in and writes GDiff instructions relative to the source into
        // diffWriter.
        d.compute(seekableSource, in, diffWriter);
      } finally {
        IOUtils.closeQuietly(seekableSource);
        FileUtils.deleteQuietly(tmpFile);
      }

      // Closing the writer completes the delta in the buffer before the buffer is copied out.
      diffWriter.close();
      IOUtils.closeQuietly(in);

      ZipEntry outputEntry = new ZipEntry(targetEntry.getName() + ".gdiff");
      outputEntry.setTime(targetEntry.getTime());
      output.putNextEntry(outputEntry);
      outputStream.writeTo(output);
    }

    /**
     * With chunk size 64, a 50-byte target, a 50-byte source or a missing source entry all lead to
     * a whole copy; diffing goes on only when both sizes exceed 64. The copy constructor keeps the
     * target entry's metadata.
     */
    private boolean handleShortEntry(ZipEntry sourceEntry, ZipEntry targetEntry, InputStream entryStream) throws IOException{
      if (sourceEntry != null && sourceEntry.getSize() > DELTA_CHUNK_SIZE && targetEntry.getSize() > DELTA_CHUNK_SIZE) {
        return false;
      }
      // Handle short and new entries by copying them whole
      ZipEntry outputEntry = new ZipEntry(targetEntry);
      output.putNextEntry(outputEntry);
      IOUtils.copy(entryStream, output);
      return true;
    }

    /**
     * Returns true for every target directory, so directories never reach diffing; a directory
     * already in the source is left out here, and patch then takes it from the source.
     */
    private boolean handleDirectory(ZipEntry sourceEntry, ZipEntry targetEntry) throws IOException {
      if (!targetEntry.isDirectory()) {
        return false;
      }
      // Handle directory entries
      if (sourceEntry == null) {
        // Only write a directory entry if it wasn't in the source
        ZipEntry outputEntry = new ZipEntry(targetEntry);
        output.putNextEntry(outputEntry);
      }
      return true;
    }
  }
}
