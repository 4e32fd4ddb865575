/*
 * Builds and applies entry-by-entry binary patches between two zip archives. makeDiff walks every
 * entry of the newer archive. For each one it writes either a full copy or a GDiff delta (named
 * with a .gdiff suffix) against the older entry of the same name. It then appends a list of the
 * newer archive's entry names and a properties entry holding a pair of MD5s per entry name. patch
 * reads that list in order and, for each name, copies the full entry from the patch, copies the
 * source entry as is, or replays the delta against a temp file holding the source entry, checking
 * MD5s when the checksum entry is present. Source entries missing from the list are never written,
 * so removed entries drop out of the result.
 */
package com.talnolio.liverebel.util;

import com.nothome.delta.Delta;
import com.nothome.delta.GDiffPatcher;
import com.nothome.delta.GDiffWriter;
import com.nothome.delta.RandomAccessFileSeekableSource;
import com.nothome.delta.SeekableSource;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeroturnaround.zip.ZipEntryCallback;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Utility for making and applying diffs to Zip/War/Ear files.
 */
public class ZipDiffUtil {
  /**
   * Separates the source and result checksums inside one property value, as in "abc def";
   * patchEntry splits the value on it.
   */
  private static final String CHECKSUM_VALUE_SEPARATOR = " ";
  /**
   * Stands for an entry absent on one side. It is also what concatenating a null checksum yields
   * in addCheckSum, and patchEntry maps it back to null.
   */
  private static final String CHECKSUM_MISSING = "null";

  /**
   * Optional property holding the MD5 of the whole source archive, checked by
   * validateSourceIntegrity before any entry is patched.
   */
  private static final String FROM_MD5 = "fromFileMD5";
  public static final String META_INF_CHECKSUMS = "META-INF/lr-diff-checksums.properties";
  private static final String META_INF_FILE_LIST = "META-INF/lrdiff.list";
  private static final String GDIFF_SUFFIX = ".gdiff";
  /**
   * Memory budget shared by all delta chunks in guessBestDeltaChunkSizeFromSourceSize.
   */
  private static final long FOUR_MEGABYTES = 4 * 1024 * 1024;

  /**
   * Fallback chunk size when the older entry's size is unknown or too large for every smaller
   * chunk.
   */
  private static final int DELTA_CHUNK_SIZE = 8192;

  private static final Logger log = LoggerFactory.getLogger(ZipDiffUtil.class);

  /**
   * False for delta names ("a.class.gdiff" gives false) and for the two metadata entries; true for
   * everything else.
   */
  public static boolean isRegularEntry(String name) {
    return !name.endsWith(GDIFF_SUFFIX) && !name.equals(META_INF_FILE_LIST) && !name.equals(META_INF_CHECKSUMS);
  }

  /**
   * Produces diff between 2 Zip archives.
   *
   * @param from  the older zip
   * @param to    the newer zip
   * @param diffOutputStream the output stream for the diff result
   */
  public static void makeDiff(final File from, final File to, final ZipOutputStream diffOutputStream) {
    // Temp files go to the current working directory.
    makeDiff(from, to, diffOutputStream, new File("."));
  }

  /**
   * Produces diff between 2 Zip archives.
   *
   * @param from  the older zip
   * @param to    the newer zip
   * @param diffOutput the output file for the diff result
   */
  public static void makeDiff(final File from, final File to, final File diffOutput, final File tmpDiff) {
    try {
      // The stream opened here is closed by the called overload's finally block, on failure as
      // well.
      makeDiff(from, to, new ZipOutputStream(new FileOutputStream(diffOutput)), tmpDiff);
    } catch (FileNotFoundException e) {
      throw new RuntimeException("Can't open FileOutputStream to " + diffOutput, e);
    }
  }

  /**
   * Produces diff between 2 Zip archives.
   *
   * @param from         the older zip
   * @param to          the newer zip
   * @param diffOutputStream the output stream for the diff result
   */
  public static void makeDiff(final File from, final File to, final ZipOutputStream diffOutputStream, final File tmpDiff) {
    // The list and checksum entries are written after all data entries because both are built
    // while iterating the newer archive. diffOutputStream is always closed on exit, so callers
    // cannot append to it afterwards.
    log.trace("Making zip diff: " + from + " -> " + to);
    ZipFile zipFrom = null;

    // The file list is buffered in memory until iteration ends.
    ByteArrayOutputStream listBytes = new ByteArrayOutputStream();
    final PrintWriter fileList = new PrintWriter(new OutputStreamWriter(listBytes));
    try {
      zipFrom = new ZipFile(from);

      final ZipEntryDiffCallback zipEntryDiffCallback = new ZipEntryDiffCallback(zipFrom, diffOutputStream, fileList, tmpDiff);
      ZipUtil.iterate(to, zipEntryDiffCallback);

      // Flushing is required before toByteArray, else characters still held by the writer would be
      // missing from the list entry.
      fileList.flush();
      IOUtils.closeQuietly(fileList);

      ZipEntry listEntry = new ZipEntry(META_INF_FILE_LIST);
      diffOutputStream.putNextEntry(listEntry);
      diffOutputStream.write(listBytes.toByteArray());
      diffOutputStream.closeEntry();

      // Fills in checksums for older entries that were not hashed during diffing: entries copied
      // whole, directories, and entries removed in the newer archive.
      Map fromFileChecksums = zipEntryDiffCallback.calculateAllFromCheckSums(from);

      addCheckSum(fromFileChecksums, zipEntryDiffCallback.getToChecksums(), diffOutputStream);

    } catch (IOException e) {
      log.warn("Unable to create zip diff between " + from.getName() + " and " + to.getName(), e);
      throw new RuntimeException(e);

    } finally {
      IOUtils.closeQuietly(fileList);
      IOUtils.closeQuietly(diffOutputStream);
      ZipUtil.closeQuietly(zipFrom);
    }
  }

  /**
   * Keys each value by entry name. A name in both maps gives "md5a md5b", a name only in the older
   * archive gives "md5a null" through string concatenation of null, and a name only in the newer
   * one gives "null md5b". Matched names are removed from toFileChecksumsByEntryName, so the
   * callback's map is consumed.
   */
  private static Map addCheckSum(final Map fromFileChecksumsByEntryName, final Map toFileChecksumsByEntryName, final ZipOutputStream diffOutputStream) throws IOException {
    final Properties hashesByEntryName = new Properties();

    for (Iterator iterator = fromFileChecksumsByEntryName.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry entry = (Map.Entry) iterator.next();
      final Object entryName = entry.getKey();
      final Object fromEntryCheckSum = entry.getValue();
      final String toEntryCheckSum = (String) toFileChecksumsByEntryName.remove(entryName);
      hashesByEntryName.put(entryName, fromEntryCheckSum + CHECKSUM_VALUE_SEPARATOR + toEntryCheckSum);
    }

    // Only names absent from the older archive are left here.
    for (Iterator iterator = toFileChecksumsByEntryName.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry entry = (Map.Entry) iterator.next();
      final Object entryName = entry.getKey();
      final Object toEntryCheckSum = entry.getValue();
      hashesByEntryName.put(entryName, CHECKSUM_MISSING + CHECKSUM_VALUE_SEPARATOR + toEntryCheckSum);
    }

    ByteArrayOutputStream hashBytes = new ByteArrayOutputStream();
    final PrintWriter hashWriter = new PrintWriter(new OutputStreamWriter(hashBytes));
    try {
      final ZipEntry hashEntry = new ZipEntry(META_INF_CHECKSUMS);
      // Properties.store escapes keys and prefixes the comment lines with #; patch reads the entry
      // back with Properties.load.
      hashesByEntryName.store(hashWriter, "This file contains MD5 checksums of patch source and result entries\n"
                                          + "zipEntryName=sourceEntryCheckSum resultEntryCheckSum");
      diffOutputStream.putNextEntry(hashEntry);
      diffOutputStream.write(hashBytes.toByteArray());
      diffOutputStream.closeEntry();

      return fromFileChecksumsByEntryName;

    } finally {
      IOUtils.closeQuietly(hashWriter);
    }
  }

  /**
   * Applies a diff to a Zip archive file.
   *
   * @param source    the original zip
   * @param patch    the patch obtained by {@link #makeDiff(java.io.File, java.io.File, java.util.zip.ZipOutputStream)}
   * @param toFile  the output file for the resulting zip file
   */
  public static void patch(final File source, final File patch, final File toFile) {
    // A null tmpDir makes new File(null, name) resolve temp files against the current directory.
    patch(source, patch, toFile, null);
  }

  /**
   * Applies a diff to a Zip archive file.
   *
   * @param source    the original zip
   * @param patch    the patch obtained by {@link #makeDiff(java.io.File, java.io.File, java.util.zip.ZipOutputStream)}
   * @param toFile  the output file for the resulting zip file
   */
  public static void patch(final File source, final File patch, final File toFile, final File tmpDir) {
    try {
      // The stream opened here is closed by the called overload's finally block.
      patch(source, patch, new ZipOutputStream(new FileOutputStream(toFile)), tmpDir);
    } catch (FileNotFoundException e) {
      throw new RuntimeException("Failed to open FileOutputStream to " + toFile, e);
    }
  }

  /**
   * Applies a diff to a Zip archive file.
   *
   * @param source    the original zip
   * @param patch    the patch obtained by {@link #makeDiff(java.io.File, java.io.File, java.util.zip.ZipOutputStream)}
   * @param toOutputStream  the output stream for the resulting zip file
   */
  private static void patch(final File source, final File patch, final ZipOutputStream toOutputStream, File tmpDir) {
    // Checksum failures throw the unchecked ChecksumException, which passes the IOException
    // handler untouched. In every case the finally block closes both archives and the output.
    log.debug("Patching zip with a diff: " + source + " -> " + patch);

    ZipFile zipSource = null;
    ZipFile zipPatch = null;

    try {
      zipSource = new ZipFile(source);
      zipPatch = new ZipFile(patch);

      final ZipEntry listEntry = zipPatch.getEntry(META_INF_FILE_LIST);
      if (listEntry == null) {
        // An archive without the list entry is rejected before anything is written.
        throw new IllegalArgumentException("File " + patch + "is not a patch file, doesn't contain " + META_INF_FILE_LIST + " entry.");
      }

      validateSourceIntegrity(source, zipPatch);

      Properties checksums = null;
      // checksums stays null when the checksum entry is absent, which turns off every per-entry
      // check in patchEntry.
      final byte[] checkSumBytes = ZipUtil.unpackEntry(patch, META_INF_CHECKSUMS);
      if (checkSumBytes != null) {
        checksums = new Properties();
        checksums.load(new InputStreamReader(new ByteArrayInputStream(checkSumBytes)));
      }

      BufferedReader list = new BufferedReader(new InputStreamReader(zipPatch.getInputStream(listEntry)));
      for (String name = list.readLine(); name != null; name = list.readLine()) {
        // Skips the metadata names if they appear in the list, comparing them case-insensitively.
        if (!META_INF_FILE_LIST.equalsIgnoreCase(name) && !META_INF_CHECKSUMS.equalsIgnoreCase(name)) {
          patchEntry(zipSource, zipPatch, name, toOutputStream, tmpDir, checksums);
        }
      }
      list.close();

    } catch (IOException e) {
      log.warn("Unable to apply patch to a zip: " + source.getName() + ", patch is " + patch.getName(), e);
      throw new RuntimeException(e);
    } finally {
      ZipUtil.closeQuietly(zipSource);
      ZipUtil.closeQuietly(zipPatch);
      IOUtils.closeQuietly(toOutputStream);
    }
  }

  /**
   * Runs only when the patch has a checksum entry with a fromFileMD5 property. A mismatch throws a
   * plain RuntimeException rather than a ChecksumException.
   */
  private static void validateSourceIntegrity(final File source, final ZipFile zipPatch) throws IOException {
    final ZipEntry checkSumEntry = zipPatch.getEntry(META_INF_CHECKSUMS);
    if (checkSumEntry != null) {
      final Properties prop = new Properties();
      final InputStreamReader reader = new InputStreamReader(zipPatch.getInputStream(checkSumEntry));

      try {
        prop.load(reader);
        final String fromHash = prop.getProperty(FROM_MD5);
        if (fromHash != null) {
          final String actualFromHash = MD5CheckSum.md5Hex(source);
          if (!actualFromHash.equals(fromHash)) {
            throw new RuntimeException("Expected md5 hash of file to be patched must be '" + fromHash + "', but actual hash is '" + actualFromHash + "'");
          }

          log.debug("successfully validated integrity of file to be patched using hash '" + fromHash + "'");
        }

      } catch (IOException e) {
        IOUtils.closeQuietly(reader);
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Picks one of three cases by what the patch holds for the name: a full entry under the same
   * name, nothing (the source entry is copied), or a name.gdiff delta. Throws when neither the
   * patch nor the source has a full entry.
   */
  private static void patchEntry(final ZipFile source, final ZipFile patch, final String name, final ZipOutputStream output, final File tmpDir, final Properties checksums)
      throws IOException {

    String sourceCheckSum = null;
    String resultCheckSum = null;
    boolean validateChecksums = (checksums != null);
    if (validateChecksums) {
      // The value has the form "sourceMD5 resultMD5", and either side may be "null". A name with
      // no property leaves both checksums null while validation stays on.
      String sourceAndResultChecksum = (String) checksums.get(name);
      if (sourceAndResultChecksum != null) {
        String split[] = sourceAndResultChecksum.trim().split(CHECKSUM_VALUE_SEPARATOR);
        sourceCheckSum = split[0].trim();
        resultCheckSum = split[1].trim();
        if (CHECKSUM_MISSING.equals(sourceCheckSum)) {
          sourceCheckSum = null;
        }
        if (CHECKSUM_MISSING.equals(resultCheckSum)) {
          resultCheckSum = null;
        }
      }
    }

    /*
     * first case - file was changed (modified or added)
     */
    ZipEntry patchEntry = patch.getEntry(name);
    // A full entry takes precedence over the source and any delta. With checksums on, it is hashed
    // while being copied and must match the result checksum.
    if (patchEntry != null) {
      if (validateChecksums) {
        if (resultCheckSum == null) {
          throw new ChecksumException("Based on patch checksum metainfo, resulting zip after applying patch"
              + " should contain file '" + name + "' with checksum " + resultCheckSum);
        }
        // Copied to a final local so the anonymous callback can use it.
        final ZipEntry patchEntryF = patchEntry;
        final String actualMD5 = MD5CheckSum.md5Hex(patch.getInputStream(patchEntry),
            new MD5CheckSum.InputStreamCallback() {
              public void execute(InputStream patchInStream) throws IOException {
                handleNonDiffPatchEntry(output, patchEntryF, patchInStream);
              }
            });
        if (!actualMD5.equals(resultCheckSum)) {
          throw new ChecksumException("Based on patch checksum metainfo zip entry '" + name + "' checksum should be in "
              + "result file '" + resultCheckSum + "', but actual checksum is '" + actualMD5 + "'");
        }

      } else {
        handleNonDiffPatchEntry(output, patchEntry, patch.getInputStream(patchEntry));
      }

      return;
    }

    /*
     * check modified and removed features
     */
    ZipEntry sourceEntry = source.getEntry(name);
    // Both remaining cases need the source entry.
    if (sourceEntry == null) {
      throw new IllegalArgumentException("Can't patch source: entry " + name + " not found in " + source.getName());
    }

    patchEntry = patch.getEntry(name + GDIFF_SUFFIX);
    if (patchEntry == null) {
      // With checksums on, an entry copied unchanged must have non-null, equal source and result
      // checksums.
      if (validateChecksums) {
        if (sourceCheckSum == null) {
          throw new ChecksumException("Based on patch zip being patched shoul not contain file '" + name + "'");
        }
        if (resultCheckSum == null) {
          throw new ChecksumException("Based on patch checksum metainfo resulting zip after applying patch shoul not "
              + "contain file '" + name + "'");
        }
        if (!sourceCheckSum.equals(resultCheckSum)) {
          throw new ChecksumException("Based on patch checksum metainfo file '" + name + "' should be modified after "
              + "applying patch. Expected checksum before applying patch: '" + sourceCheckSum + "', expected "
              + "checksum after applying patch: '" + resultCheckSum + "'");
        }
      }

      /*
       * second case - file is unchanged
       */
      final ZipEntry outputEntry = recreate(sourceEntry);

      // The header is written before the null test, so a null stream still yields an empty entry.
      output.putNextEntry(outputEntry);
      // The entry stream is opened once and used for both the null test and copying.
      final InputStream sourceEntryStream = source.getInputStream(sourceEntry);
      if (sourceEntryStream != null) {
        final String actualMD5 = MD5CheckSum.md5Hex(sourceEntryStream, new MD5CheckSum.InputStreamCallback() {
          public void execute(InputStream is) throws IOException {
            IOUtils.copy(is, output);
          }
        });
        // The MD5 is compared only after copying, so a mismatch throws with the entry already in
        // the output.
        if (validateChecksums && !actualMD5.equals(sourceCheckSum)) {
          throw new ChecksumException("Based on patch checksum metainfo zip entry '" + name + "' checksum should be in "
              + "both source and result file '" + sourceCheckSum + "', but actual checksum is '" + actualMD5 + "'");
        }
      }
      output.closeEntry();

      return;
    }

    /*
     * third case - file was modified in source and patch was made
     */
    SeekableSource seekableSource = null;
    final GDiffPatcher diffPatcher = new GDiffPatcher();

    // GDiffPatcher needs random access to the old bytes, so the source entry is spooled to a temp
    // file first.
    final File tmpFile = getTempFile(tmpDir, "gdiff.tmp");

    InputStream patchStream = null;
    try {
      long size = sourceEntry.getSize();
      log.trace("Patching entry name = " + name + ", writing to a file: size = " + (size / 1024) + "kb");

      // Spools the entry to the temp file and obtains its MD5 from the same single read.
      final String actualSourceCheckSum = MD5CheckSum.md5Hex(source.getInputStream(sourceEntry), new MD5CheckSum.InputStreamCallback() {
        public void execute(InputStream sourceEntryInStream) throws IOException {
          final OutputStream tmpOut = new FileOutputStream(tmpFile);
          try {
            IOUtils.copy(sourceEntryInStream, tmpOut);
          } finally {
            IOUtils.closeQuietly(tmpOut);
          }
        }
      });
      if (validateChecksums && !actualSourceCheckSum.equals(sourceCheckSum)) {
        throw new ChecksumException("Zip entry '" + name + "' checksum in source file should be '" + sourceCheckSum
            + "' to be able to apply given patch, but actual checksum is '" + actualSourceCheckSum + "'");
      }

      seekableSource = new RandomAccessFileSeekableSource(new RandomAccessFile(tmpFile, "r"));

      // The output takes the source name, dropping the .gdiff suffix, while comment, extra, size
      // and time come from the delta entry.
      final ZipEntry outputEntry = recreate(patchEntry, sourceEntry.getName());

      patchStream = patch.getInputStream(patchEntry);
      // seekableSource and patchStream are each assigned twice, so the anonymous class cannot
      // capture them; this holder is effectively final.
      PatchingVO vo = new PatchingVO(seekableSource, patchStream);

      // The patched bytes are hashed as they are written, without being read back.
      String actualResultCheckSum = withChecksumFromOutStream(output, new OutputStreamCallback() {
        public void execute(ZipOutputStream os4ResultAndResultCheckSum) throws IOException {
          os4ResultAndResultCheckSum.putNextEntry(outputEntry);
          diffPatcher.patch(vo.source, vo.patchStream, os4ResultAndResultCheckSum);
          os4ResultAndResultCheckSum.closeEntry();
        }
      });
      // Compared only when the checksum entry supplied a result checksum for this name.
      if (resultCheckSum != null && !resultCheckSum.equals(actualResultCheckSum)) {
        throw new ChecksumException("Result checksum '" + actualResultCheckSum + "' after applying patch "
            + "to zip entry '" + name + "' doesn't match expected result checksum '" + resultCheckSum + "'");
      }

    } finally {
      // The random access file is closed before the temp file is deleted.
      IOUtils.closeQuietly(patchStream);
      if (seekableSource != null) {
        seekableSource.close();
      }
      FileUtils.deleteQuietly(tmpFile);
    }

  }

  /**
   * Copies a full patch entry under its own name and returns true; a null entry writes nothing and
   * returns false.
   */
  private static boolean handleNonDiffPatchEntry(ZipOutputStream output, ZipEntry patchEntry, final InputStream patchEntryStream) throws IOException {
    if (patchEntry != null) {
      final ZipEntry outputEntry = recreate(patchEntry);

      output.putNextEntry(outputEntry);
      if (patchEntry != null) {
        IOUtils.copy(patchEntryStream, output);
      }
      output.closeEntry();
      return true;
    }

    return false;
  }

  private static ZipEntry recreate(final ZipEntry entry) {
    return recreate(entry, null);
  }

  /**
   * Makes a fresh entry with the same or the given name, copying the comment, a clone of the extra
   * bytes, the size and the time. Method, CRC and compressed size stay unset, so ZipOutputStream
   * computes them while writing. Reusing the read entry would carry over a compressed size that
   * recompressed data may not match.
   */
  private static ZipEntry recreate(final ZipEntry entry, final String name) {
    final ZipEntry result;
    if (name != null) {
      result = new ZipEntry(name);
    } else {
      result = new ZipEntry(entry.getName());
    }
    result.setComment(entry.getComment());
    if (entry.getExtra() != null) {
      result.setExtra((byte[]) entry.getExtra().clone());
    }
    result.setSize(entry.getSize());
    result.setTime(entry.getTime());
    return result;
  }

  /**
   * Names the file "name-millis". When createNewFile finds it taken, the suffix is multiplied by
   * 13 and retried, e.g. 1000 → 13000 → 169000. An IOException retries the current name, up to
   * three attempts, after which the last exception is rethrown wrapped.
   */
  private static File getTempFile(final File tmpDir, String filename) {
    long suffix = System.currentTimeMillis();
    File tmp = new File(tmpDir, filename + "-" + suffix);
    Exception lastException = null;
    for (int i = 0; i < 3; i++)
    try {
      while (!tmp.createNewFile()) {
        suffix = suffix * 13L;
        tmp = new File(tmpDir, filename + "-" + suffix);
      }
      return tmp;
    }
    catch (IOException e) {
      lastException = e;
    }
    if (lastException != null)
      throw new RuntimeException(lastException);
    throw new RuntimeException("Unable to create a tmpFile for zip diffing");
  }

  /**
   * Runs the callback against a TeeZipOutputStream built over both output and a pipe, and returns
   * the MD5 that MD5ReaderThread computes from the pipe's read end. The reader needs its own
   * thread, because a pipe written and read by one thread blocks once its buffer fills.
   */
  private static String withChecksumFromOutStream(ZipOutputStream output, OutputStreamCallback outStreamCallback)
      throws IOException {
    final PipedInputStream pipedInStream = new PipedInputStream();
    final OutputStream pipedOutStream = new BufferedOutputStream(new PipedOutputStream(pipedInStream));
    final TeeZipOutputStream outputForResultAndResultCheckSum = new TeeZipOutputStream(output, pipedOutStream);
    final MD5CheckSum.MD5ReaderThread md5Reader = new MD5CheckSum.MD5ReaderThread(pipedInStream, null);
    md5Reader.start();
    try {
      outStreamCallback.execute(outputForResultAndResultCheckSum);
      pipedOutStream.flush();
    } finally {
      // Closing the write end gives the reader end of stream; without it join would wait forever.
      // It sits in finally so the thread also ends when the callback throws.
      pipedOutStream.close();
    }
    try {
      // Joining ensures getMd5 returns the finished hash.
      md5Reader.join();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
    return md5Reader.getMd5();
  }

  /**
   * Called once per entry of the newer archive. It writes that entry's delta or full copy, lists
   * its name, and records MD5s of the newer entries and of the older entries it spools. Both maps
   * are complete only after iteration and calculateAllFromCheckSums.
   */
  private static class ZipEntryDiffCallback implements ZipEntryCallback {

    private final ZipFile source;
    private final ZipOutputStream output;
    private final PrintWriter fileList;
    private final File tmpDir;
    /**
     * Keyed by entry name and filled by process for every newer entry.
     */
    private final Map toCheckSums = new LinkedHashMap();
    /**
     * Filled by copySourceEntryToTmpFile, then completed by calculateAllFromCheckSums.
     */
    private final Map fromCheckSums = new LinkedHashMap();

    private ZipEntryDiffCallback(final ZipFile from, final ZipOutputStream output, final PrintWriter fileList, final File tmpDir) {
      this.source = from;
      this.output = output;
      this.fileList = fileList;
      this.tmpDir = tmpDir;
    }

    /**
     * Stores the checksum md5Hex returns for the newer entry's stream, while the callback builds
     * the diff from that stream.
     */
    public void process(InputStream toEntryInStream, final ZipEntry toEntry) throws IOException {
      final String md5 = MD5CheckSum.md5Hex(toEntryInStream, new MD5CheckSum.InputStreamCallback() {
        public void execute(InputStream is) throws IOException {
          ZipEntryDiffCallback.this.makeZipDiff(is, toEntry);
        }
      });
      toCheckSums.put(toEntry.getName(), md5);

    }

    public void makeZipDiff(InputStream toEntryStream, ZipEntry toEntry) throws IOException {
      String name = toEntry.getName();
      // Every newer name is listed, directories and whole copies included, which is what makes
      // patch emit it.
      fileList.println(name);

      ZipEntry sourceEntry = source.getEntry(name);

      final int chunkSize = guessBestDeltaChunkSizeFromSourceSize(sourceEntry);

      // New entries, directories and small entries are stored whole and get no .gdiff entry.
      if (handleNonGDiffEntry(sourceEntry, toEntry, toEntryStream, chunkSize)) {
        return;
      }

      SeekableSource seekableSource = null;

      // The delta is buffered in memory, so no entry is opened if the computation fails.
      final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      final GDiffWriter diffWriter = new GDiffWriter(outputStream);

      Delta delta = new Delta();
      delta.setChunkSize(chunkSize);
      File tmpFile = null;
      try {

        tmpFile = getTempFile(tmpDir, "gdiff.tmp");

        log.trace("Entry name = " + name + ", writing to a file: size = " + (sourceEntry.getSize() / 1024) + "kb");

        // Delta needs seekable old bytes; spooling also records the older entry's MD5.
        copySourceEntryToTmpFile(sourceEntry, tmpFile);
        seekableSource = new RandomAccessFileSeekableSource(new RandomAccessFile(tmpFile, "r"));

        try {
          delta.compute(seekableSource, toEntryStream, diffWriter);

        } finally {
          // Closing the writer flushes the last GDiff bytes into outputStream before it is copied
          // out.
          diffWriter.close();

          IOUtils.closeQuietly(toEntryStream);
        }

        // The delta is stored as name.gdiff, carrying the newer entry's size and time.
        ZipEntry outputEntry = recreate(toEntry, toEntry.getName() + GDIFF_SUFFIX);
        output.putNextEntry(outputEntry);

        try {
          outputStream.writeTo(output);

        } finally {
          output.closeEntry();
        }

      } finally {
        if (seekableSource != null) {
          seekableSource.close();
        }

        FileUtils.deleteQuietly(tmpFile);
      }
    }

    private void copySourceEntryToTmpFile(final ZipEntry sourceEntry, final File tmpFile) throws IOException,
        FileNotFoundException {
      final String md5 = MD5CheckSum.md5Hex(source.getInputStream(sourceEntry), new MD5CheckSum.InputStreamCallback() {
        public void execute(InputStream pipedSourceEntryInStream) throws IOException {
          final OutputStream tmpOut = new FileOutputStream(tmpFile);
          try {
            IOUtils.copy(pipedSourceEntryInStream, tmpOut);
          } finally {
            IOUtils.closeQuietly(tmpOut);
          }
        }});
      fromCheckSums.put(sourceEntry.getName(), md5);
    }

    /**
     * Iterates the older archive and hands only entries still lacking a checksum to the base
     * calculator, so entries hashed while spooling are not read twice. Returns the same map the
     * callback holds.
     */
    public Map calculateAllFromCheckSums(File fromFile) {
      ZipEntriesCheckSumCalculator fromZipEntriesCheckSumCalculator = new ZipEntriesCheckSumCalculator(fromCheckSums) {
        public void process(InputStream in, ZipEntry zipEntry) throws IOException {
          String name = zipEntry.getName();
          if (checksumsByEntryName.get(name) == null) {
            super.process(in, zipEntry);
          }
        }};
      ZipUtil.iterate(fromFile, fromZipEntriesCheckSumCalculator);

      return fromCheckSums;
    }

    public Map getToChecksums() {
      return toCheckSums;
    }

    /**
     * A null source gives -1, but such entries are copied whole and never diffed. An unknown size
     * gives 8192, and under 64 bytes gives 64. Otherwise it returns the smallest power of two from
     * 64 to 4096 whose chunk count leaves over 32 bytes of the 4 MB budget per chunk. Example:
     * 10,485,760 bytes gives 163,840 chunks of 64 at 25 bytes each, then 81,920 chunks of 128 at
     * 51 bytes each, so 128.
     */
    private int guessBestDeltaChunkSizeFromSourceSize(ZipEntry sourceEntry) {
      if (sourceEntry == null) {
        return -1;
      }
      final long size = sourceEntry.getSize();
      if (size == -1) {
        return DELTA_CHUNK_SIZE;
      }
      if (size < 64) {
        return 64;
      }
      for (int i = 6; i < 13; i++) {
        final int chunkSize = 1 << i;
        final long numberOfChunks = size / chunkSize;
        final long memoryChunkWillGet = FOUR_MEGABYTES / numberOfChunks;
        if (memoryChunkWillGet > 32) {
          return chunkSize; // enough memory for delta chunks
        }
      }
      return DELTA_CHUNK_SIZE;
    }

    /**
     * When tooShortToDiff holds, writes the newer entry whole under its own name and returns true;
     * the entry is closed in finally even if copying fails.
     */
    private boolean handleNonGDiffEntry(ZipEntry sourceEntry, ZipEntry targetEntry, final InputStream entryStream, int guessedChunkSize) throws IOException {
      if (tooShortToDiff(sourceEntry, targetEntry, guessedChunkSize)) {
        final ZipEntry outputEntry = recreate(targetEntry);
        try {
          output.putNextEntry(outputEntry);
          if (entryStream != null)
            IOUtils.copy(entryStream, output);
          return true;

        } finally {
          output.closeEntry();
        }

      }
      return false;
    }

    /**
     * True for directories, for entries new in the newer archive, or when either side's known size
     * is at most the chunk size, e.g. a 50-byte source with chunk 64. A size of -1 never counts as
     * small.
     */
    private boolean tooShortToDiff(ZipEntry sourceEntry, ZipEntry targetEntry, int guessedChunkSize) {
      final boolean dirOrNew = (targetEntry.isDirectory() || sourceEntry == null);
      if (dirOrNew) {
        return true;
      } else {
        final boolean sourceIsSmall = ((sourceEntry.getSize() != -1) && sourceEntry.getSize() <= guessedChunkSize);
        final boolean targetIsSmall = ((targetEntry.getSize() != -1) && targetEntry.getSize() <= guessedChunkSize);
        return sourceIsSmall || targetIsSmall;
      }
    }
  }

  /**
   * Used only by the delta case of patchEntry to hand the source and the delta stream to
   * GDiffPatcher.
   */
  private static class PatchingVO {
    SeekableSource source;
    InputStream patchStream;

    public PatchingVO(SeekableSource seekableSource, InputStream patchStream) {
      this.source = seekableSource;
      this.patchStream = patchStream;
    }
  }

  /**
   * Unchecked, and thrown only by patchEntry's checksum checks.
   */
  public static class ChecksumException extends RuntimeException {
    public ChecksumException(String message) {
      super(message);
    }
  }

  /**
   * Writes one entry to the stream handed over by withChecksumFromOutStream.
   */
  private static interface OutputStreamCallback {
    void execute(ZipOutputStream zipOutputStream) throws IOException;
  }

}
