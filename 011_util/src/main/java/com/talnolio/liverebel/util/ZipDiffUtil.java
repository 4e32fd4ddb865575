package com.talnolio.liverebel.util;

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

/**
 * Diff format: a zip holding new or small entries verbatim, changed entries as name + ".gdiff",
 * and META-INF/lrdiff.list naming every entry of the target zip. Entries in the list but in
 * neither form are copied from the source when patching.
 */
public class ZipDiffUtil {
    private static final String META_INF_FILE_LIST = "META-INF/lrdiff.list";
    private static final String GDIFF_SUFFIX = ".gdiff";
    /**
     * Entries of this size or smaller are stored whole instead of being diffed.
     */
    private static final int DELTA_CHUNK_SIZE = 64;
    private static final Logger log = LoggerFactory.getLogger(ZipDiffUtil.class);

    /**
     * Creates a diff-file between <code>from</code> and <code>to</code> zips and writes it to <code>out</code> stream
     *
     * @param from original zip file
     * @param to modified zip file
     * @param out stream to write the diff to
     */
    public static void makeDiff(File from, File to, ZipOutputStream out) {
        // The output stream is always closed when this returns, on success or failure.
        log.trace("Making zip diff: " + from + " -> " + to);
        ZipFile zipFrom = null;
        ByteArrayOutputStream listBytes = new ByteArrayOutputStream();
        PrintWriter fileList = new PrintWriter(new OutputStreamWriter(listBytes));
        try {
            zipFrom = new ZipFile(from);
            // iterate over the 'to' file -
            // will also find removed entries since we're keeping names of all processed entries in "fileList"
            ZipUtil.iterate(to, new ZipEntryDiffCallback(zipFrom, out, fileList));

            // create META-INF/lrdiff.list
            fileList.flush();
            // Closing the writer here is harmless for the in-memory buffer and the later close in
            // finally; the list must be complete before its bytes are copied out.
            IOUtils.closeQuietly(fileList);
            // The list is written last, after all entries, so it records every name the callback
            // saw.
            ZipEntry listEntry = new ZipEntry(META_INF_FILE_LIST);
            out.putNextEntry(listEntry);
            out.write(listBytes.toByteArray());
            out.closeEntry();
        } catch (IOException e) {
            log.warn("Unable to create zip diff between " + from.getName() + " and " + to.getName(), e);
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(fileList);
            IOUtils.closeQuietly(out);
            ZipUtil.closeQuietly(zipFrom);
        }
    }

    /**
     * Applies patch to a source zip file.
     *
     * @param source zip file we're applying patch to
     * @param patch zip diff we're applying
     * @param out stream to write the result to.
     */
    public static void patch(File source, File patch, ZipOutputStream out) {
        log.debug("Patching zip with a diff: " + source + " -> " + patch);
        ZipFile zipSource = null;
        ZipFile zipPatch = null;
        try {
            zipSource = new ZipFile(source);
            zipPatch = new ZipFile(patch);
            // Without the list entry there is no way to know which entries belong in the result.
            final ZipEntry listEntry = zipPatch.getEntry(META_INF_FILE_LIST);
            if (listEntry == null) {
                throw new IllegalArgumentException("File " + patch + "is not a patch file, doesn't contain " + META_INF_FILE_LIST + " entry.");
            }

            final BufferedReader list = new BufferedReader(new InputStreamReader(zipPatch.getInputStream(listEntry)));
            // Output order follows the list, which is the entry order of the target zip. The
            // list's own name is skipped so it is not copied into the patched zip.
            for (String name = list.readLine(); name != null; name = list.readLine()) {
                if (!META_INF_FILE_LIST.equalsIgnoreCase(name)) {
                    patchEntry(zipSource, zipPatch, name, out, source, patch);
                }
            }

            list.close();
        } catch (IOException e) {
            log.warn("Unable to apply patch to a zip:" + source.getName() +
                     " patch is " + patch.getName(), e);
            throw new RuntimeException(e);
        } finally {
            ZipUtil.closeQuietly(zipSource);
            ZipUtil.closeQuietly(zipPatch);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Resolution order matters: a verbatim entry in the patch wins, then an unchanged source
     * entry, then a source entry plus its .gdiff.
     */
    private static void patchEntry(ZipFile source, ZipFile patch, String name, ZipOutputStream output, File sourceFile, File patchFile) throws IOException {
        ZipEntry patchEntry = patch.getEntry(name);
        // simply copy the entry
        // could be because it's new, or because it's too small for patching
        if (patchEntry != null) {
            handleNonDiffPatchEntry(output, patchEntry, patch.getInputStream(patchEntry));
            return;
        }

        ZipEntry sourceEntry = source.getEntry(name);
        // check if entry exists in either of the zip files - otherwise that's a problem
        if (sourceEntry == null) {
            // Names in the list are those of the target zip, so an entry absent from both zips
            // means the patch does not belong to this source.
            throw new IllegalArgumentException("Can't patch source : entry " + name + " not found in " + source.getName() + " and " + patch.getName());
        }

        // if we don't have .gdiff - just copy the old entry, we know it exists
        patchEntry = patch.getEntry(name + GDIFF_SUFFIX);
        if (patchEntry == null) {
            ZipEntry outputEntry = recreate(sourceEntry);
            output.putNextEntry(outputEntry);
            InputStream sourceEntryStream = source.getInputStream(sourceEntry);
            if (sourceEntryStream != null) {
                IOUtils.copy(sourceEntryStream, output);
            }
            output.closeEntry();
            return;
        }

        // if we got this far - need to apply .gdiff to the original file
        SeekableSource seekableSource = null;
        GDiffPatcher diffPatcher = new GDiffPatcher();

        // The temp file gets a name of its own, so patches or diffs running at once don't share it.
        File tmpFile = SpaceUtil.createTempFile("gdiff.tmp");
        InputStream patchStream = null;
        try {
            // write the original entry to a temp file so it can be read as a seekable source
            long size = sourceEntry.getSize();
            log.trace("Patching entry name = " + name + ", writing to a file: size = " + ((size / 1024) + "kb"));

            FileUtils.copyInputStreamToFile(source.getInputStream(sourceEntry), tmpFile);
            seekableSource = new RandomAccessFileSeekableSource(new RandomAccessFile(tmpFile, "r"));

            // create a new entry in the resulting jar
            ZipEntry outputEntry = recreate(patchEntry, sourceEntry.getName());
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

    private static boolean handleNonDiffPatchEntry(ZipOutputStream output, ZipEntry patchEntry, InputStream patchEntryStream) throws IOException {
        if (patchEntry != null) {
            ZipEntry outputEntry = recreate(patchEntry);
            output.putNextEntry(outputEntry);
            if (patchEntry != null) {
                IOUtils.copy(patchEntryStream, output);
            }
            output.closeEntry();
            return true;
        }
        return false;
    }

    private static class ZipEntryDiffCallback implements ZipEntryCallback {
        private final ZipFile source;
        private final ZipOutputStream output;
        private final PrintWriter fileList;

        private ZipEntryDiffCallback(ZipFile from, ZipOutputStream out, PrintWriter fileList) {
            this.source = from;
            this.output = out;
            this.fileList = fileList;
        }

        public void process(InputStream in, ZipEntry targetEntry) throws IOException {
            String name = targetEntry.getName();

            // record the names we've iterated, so we would find removed entries
            fileList.println(name);

            // we're iterating over the _modified_ jar,
            // and searching _in_ the original jar
            ZipEntry sourceEntry = source.getEntry(name);

            if (handleNonGDiffEntry(sourceEntry, targetEntry, in)) {
                return;
            }

            // If we got this far - have to create a gdiff for _this_ entry.
            SeekableSource seekableSource = null;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            GDiffWriter diffWriter = new GDiffWriter(outputStream);

            Delta delta = new Delta();
            delta.setChunkSize(DELTA_CHUNK_SIZE);

            File tmpFile = null;
            try {
                // write the original entry to a temp file so it can be read as a seekable source
                tmpFile = SpaceUtil.createTempFile("gdiff.tmp");
                log.trace("Entry name = " + name + ", writing to a file: size = " + ((sourceEntry.getSize() / 1024) + "kb"));
                FileUtils.copyInputStreamToFile(source.getInputStream(sourceEntry), tmpFile);
                seekableSource = new RandomAccessFileSeekableSource(new RandomAccessFile(tmpFile, "r"));
                try {
                    // The source entry is used as the seekable base and the new entry is streamed
                    // against it, in chunks of DELTA_CHUNK_SIZE bytes.
                    delta.compute(seekableSource, in, diffWriter);
                } finally {
                    diffWriter.close();
                    IOUtils.closeQuietly(in);
                }

                // create a new entry in the resulting jar
                ZipEntry outputEntry = recreate(targetEntry, targetEntry.getName() + GDIFF_SUFFIX);
                output.putNextEntry(outputEntry);
                try {
                    outputStream.writeTo(output);
                } finally {
                    output.closeEntry();
                }
            } finally {
                IOUtils.closeQuietly(seekableSource);
                FileUtils.deleteQuietly(tmpFile);
            }
        }

        private boolean handleNonGDiffEntry(ZipEntry sourceEntry, ZipEntry targetEntry, InputStream in) throws IOException {
            // the files that are exactly the same are only listed, so patching copies them from the source
            if (sourceEntry != null && looksTheSame(sourceEntry, targetEntry)) {
                return true;
            }
            // copy the files that were deemed to be too short, just add the new ones
            if (tooShortToDiff(sourceEntry, targetEntry)) {
                ZipEntry outputEntry = recreate(targetEntry);
                try {
                    output.putNextEntry(outputEntry);
                    if (in != null) {
                        IOUtils.copy(in, output);
                    }
                } finally {
                    output.closeEntry();
                }
                return true;
            }
            return false;
        }

        // this does indeed copy directories and entries of zero-length
        private boolean tooShortToDiff(ZipEntry sourceEntry, ZipEntry targetEntry) {
            boolean dirOrNew = targetEntry.isDirectory() || sourceEntry == null;
            if (dirOrNew) {
                return true;
            }
            boolean sourceIsSmall = (sourceEntry.getSize() != -1) && sourceEntry.getSize() <= DELTA_CHUNK_SIZE;
            boolean targetIsSmall = (targetEntry.getSize() != -1) && targetEntry.getSize() <= DELTA_CHUNK_SIZE;
            return sourceIsSmall || targetIsSmall;
        }

        private boolean looksTheSame(ZipEntry sourceEntry, ZipEntry targetEntry) {
            // sourceEntry should be non-null
            return sourceEntry.getSize() != -1 && sourceEntry.getSize() == targetEntry.getSize() &&
                   sourceEntry.getCrc() == targetEntry.getCrc() && sourceEntry.getTime() == targetEntry.getTime();
        }
    }

    private static ZipEntry recreate(ZipEntry sourceEntry) {
        return recreate(sourceEntry, null);
    }

    /**
     * Copies only comment, extra, size and time. A name, when given, replaces the entry's own.
     * Compression method and CRC are not carried over.
     */
    private static ZipEntry recreate(ZipEntry sourceEntry, String name) {
        // create a new entry in the resulting jar
        ZipEntry result = null;

        if (name != null) {
            result = new ZipEntry(name);
        } else {
            result = new ZipEntry(sourceEntry.getName());
        }

        // fill with reasonable data
        result.setComment(sourceEntry.getComment());
        if (sourceEntry.getExtra() != null) {
            // The extra field is cloned so the two entries do not share one array.
            result.setExtra((byte[]) sourceEntry.getExtra().clone());
        }
        result.setSize(sourceEntry.getSize());
        result.setTime(sourceEntry.getTime());
        return result;
    }
}
