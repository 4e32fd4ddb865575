package com.talnolio.liverebel.util.diff.simple;

import com.talnolio.liverebel.util.LiveRebelXml;
import com.talnolio.liverebel.util.OverrideLiveRebelXmlUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeroturnaround.zip.ByteSource;
import org.zeroturnaround.zip.ZipEntrySource;
import org.zeroturnaround.zip.ZipInfoCallback;
import org.zeroturnaround.zip.ZipUtil;

public class ZipSimpleDiffUtil {
  /**
   * Copies resources from source ZipFile to the destination archive, skipping resources scheduled for deletion and addition/modification.
   */
  public final static class CopySourceResourcesToOutputArchiveCallback implements ZipInfoCallback {
    private final List<String> addedOrModifiedResources;
    private final List<String> deletedResources;
    private final ZipFile source;
    private final ZipOutputStream toOutputStream;

    public CopySourceResourcesToOutputArchiveCallback(ZipFile source, List<String> deletedResources, List<String> addedOrModifiedResources,
        ZipOutputStream toOutputStream) {
      this.source = source;
      this.deletedResources = deletedResources;
      this.addedOrModifiedResources = addedOrModifiedResources;
      this.toOutputStream = toOutputStream;
    }

    public void process(ZipEntry zipEntry) throws IOException {
      String name = zipEntry.getName();
      if (addedOrModifiedResources.contains(name)) {
        // Entries listed in the patch were written first, and a zip may not hold two entries of
        // one name, so the older copy is skipped.
        return; // skip modified entries - they should have been already added from patch file
      } else if (deletedResources.contains(name)) {
        return; // skip deleted entries
      } else {
        // createEntry writes nothing if the name is missing from source.
        createEntry(source, name, toOutputStream);
      }
    }
  }

  private final static Logger log = LoggerFactory.getLogger(ZipSimpleDiffUtil.class);

  /** Path to the zip entry with copied checksums. */
  private static final String META_INF_CHECKSUMS = "META-INF/lr-diff-checksums.properties";

  /** Path to the list of removed resources. */
  private static final String META_INF_DELETED_RESOURCES_LIST = "META-INF/lr-deleted.list";

  /** Path to the file list. */
  private static final String META_INF_FILE_LIST = "META-INF/lrdiff.list";

  /**
   * Paths are compared as exact keys. When a path switches between file and directory, it is put
   * in both deleted and added. File CRCs must be non-null on the new side, or equals throws
   * NullPointerException.
   */
  public static VersionListingDiff analyze(VersionListing oldVersion, VersionListing newVersion) {
    Map<String, VersionListingResource> addedEntries = new HashMap<String, VersionListingResource>();
    Map<String, VersionListingResource> deletedEntries = new HashMap<String, VersionListingResource>();
    Map<String, VersionListingResource> modifiedEntries = new HashMap<String, VersionListingResource>();
    for (Map.Entry<String, VersionListingResource> oldEntry: oldVersion.getResources().entrySet()) {
      String path = oldEntry.getKey();
      VersionListingResource oldResource = oldEntry.getValue();
      if (newVersion.getResources().containsKey(path)) {
        VersionListingResource newResource = newVersion.getResources().get(path);

        // exists in both, now check for changes
        if (newResource.isDirectory() && oldResource.isDirectory()) {
          continue; // it really does exist in both - ignore timestamp, etc
        } else if (!newResource.isDirectory() && !oldResource.isDirectory()) {
          // both are files, compare checksums
          if (!newResource.getCrc().equals(oldResource.getCrc())) {
            // files are different
            modifiedEntries.put(path, newResource);
          }
        } else if (newResource.isDirectory() && !oldResource.isDirectory()) {
          deletedEntries.put(path, oldResource);
          addedEntries.put(path, newResource);
        } else if (!newResource.isDirectory() && oldResource.isDirectory()) {
          deletedEntries.put(path, oldResource);
          addedEntries.put(path, newResource);
        }
      } else {
        // deleted
        deletedEntries.put(path, oldEntry.getValue());
      }
    }
    // process newly added entries
    for (Map.Entry<String, VersionListingResource> newEntry: newVersion.getResources().entrySet()) {
      String path = newEntry.getKey();
      VersionListingResource newResource = newEntry.getValue();
      if (oldVersion.getResources().containsKey(path)) {
        // skip existing entries - all should have been processed in previous loop
        continue;
      }
      // Only paths missing from the old listing reach this point; paths present in both were
      // settled by the first loop.
      addedEntries.put(path, newResource);
    }
    return new VersionListingDiff(addedEntries, modifiedEntries, deletedEntries);
  }

  /**
   * Makes a diff between given files.
   */
  public static void makeDiff(File sourceFile, LiveRebelXml newLiveRebelXml, VersionListing oldVersion, VersionListing newVersion,
      ZipOutputStream diffOutputStream) throws IOException {
    String liverebelXmlRelativePath = OverrideLiveRebelXmlUtil.getLiveRebelXMLLocationByType(sourceFile);
    VersionListingDiff diff = ZipSimpleDiffUtil.analyze(oldVersion, newVersion);
    // The liverebel.xml found in the source is replaced by the new XML bytes, so it always appears
    // as an added entry in the diff.
    diff.replaceLiveRebelXml(liverebelXmlRelativePath, newLiveRebelXml);
    makeDiff(sourceFile, diff, diffOutputStream);
  }

  /**
   * Makes a diff between given files.
   */
  public static void makeDiff(File sourceFile, VersionListing oldVersion, VersionListing newVersion, ZipOutputStream diffOutputStream) throws IOException {
    makeDiff(sourceFile, analyze(oldVersion, newVersion), diffOutputStream);
  }

  @SuppressWarnings("resource")
  public static void makeDiff(File sourceFile, VersionListingDiff diff, ZipOutputStream zos) throws UnsupportedEncodingException {
    ByteArrayOutputStream listBytes = new ByteArrayOutputStream();
    final PrintWriter fileList = new PrintWriter(new OutputStreamWriter(listBytes));
    try {
      // Added and then modified entries are written, and each written path is also printed into
      // the file list that patch reads back.
      copyResourcesToArchive(sourceFile, diff.getAddedEntries().values(), zos, fileList);
      copyResourcesToArchive(sourceFile, diff.getModifiedEntries().values(), zos, fileList);

      // The deleted list entry is written only when there are deletions; patch treats its absence
      // as an empty list.
      if (!diff.getDeletedEntries().isEmpty()) {
        StringWriter sw = new StringWriter();
        PrintWriter ps = new PrintWriter(sw);
        for (Map.Entry<String, VersionListingResource> entry: diff.getDeletedEntries().entrySet()) {
          ps.println(entry.getKey());
        }
        // append to fileList also
        createEntry(new ByteSource(META_INF_DELETED_RESOURCES_LIST, sw.toString().getBytes("UTF-8")), META_INF_DELETED_RESOURCES_LIST, zos);
        fileList.println(META_INF_DELETED_RESOURCES_LIST);
      }
      // Closing flushes the writer into listBytes; without it the list bytes could still be
      // buffered and the list entry empty.
      IOUtils.closeQuietly(fileList);
      // write file list
      createEntry(new ByteSource(META_INF_FILE_LIST, listBytes.toByteArray()), META_INF_FILE_LIST, zos);
      // This print goes to a writer that is already closed, so it reaches nothing.
      fileList.println(META_INF_DELETED_RESOURCES_LIST);
    } catch (IOException e) {
      log.warn("Unable to create zip diff for {}", sourceFile.getName(), e);
      // IOException is wrapped in an unchecked exception, so callers only see the
      // UnsupportedEncodingException declared here.
      throw new RuntimeException(e);
    }
  }

  /**
   * Overlays given patch over given zip file. New archive is created at given location.
   */
  public static void patch(File source, File patch, File toFile) throws IOException {
    ZipOutputStream zos = null;
    try {
      zos = new ZipOutputStream(new FileOutputStream(toFile));
      patch(source, patch, zos);
      zos.close();
    } finally {
      IOUtils.closeQuietly(zos);
    }
  }

  /**
   * Copies given byte array as a zip entry to given output stream.
   */
  private static void copyBytesToArchive(final byte[] source, String name, ZipOutputStream output) throws IOException {
    ByteArrayInputStream bais = null;
    try {
      bais = new ByteArrayInputStream(source);
      createEntryFromInputStream(bais, name, output);
    } finally {
      IOUtils.closeQuietly(bais);
    }
  }

  /**
   * Copies given file as a zip entry to given output stream.
   */
  private static void copyFileToArchive(File source, String name, ZipOutputStream output) throws IOException {
    BufferedInputStream bis = null;
    try {
      bis = new BufferedInputStream(new FileInputStream(source));
      createEntryFromInputStream(bis, name, output);
    } finally {
      IOUtils.closeQuietly(bis);
    }
  }

  private static void copyResourcesFromArchiveToArchive(File sourceFile, Collection<VersionListingResource> resources, ZipOutputStream zos,
      PrintWriter fileList) throws IOException {
    ZipFile sourceZip = null;
    try {
      sourceZip = new ZipFile(sourceFile);
      for (VersionListingResource resource: resources) {
        String path = resource.getPath();
        if (resource.getContent() == null) {
          // Entries missing from the source zip are skipped silently, yet their path is still
          // listed.
          createEntry(sourceZip, path, zos);
        } else {
          copyBytesToArchive(resource.getContent(), path, zos);
        }
        fileList.println(path);
      }
    } finally {
      if (sourceZip != null) {
        sourceZip.close();
      }
    }
  }

  private static void copyResourcesFromDirectoryToArchive(File sourceDirectory, Collection<VersionListingResource> resources, ZipOutputStream zos,
      PrintWriter fileList) throws IOException {
    for (VersionListingResource resource: resources) {
      String path = resource.getPath();
      if (resource.getContent() == null) {
        if (resource.isDirectory()) {
          copyBytesToArchive(new byte[0], path, zos);
        } else {
          copyFileToArchive(new File(sourceDirectory, path), path, zos);
        }
      } else {
        copyBytesToArchive(resource.getContent(), path, zos);
      }
      fileList.println(path);
    }
  }

  private static void copyResourcesToArchive(File source, Collection<VersionListingResource> resources, ZipOutputStream zos, PrintWriter fileList)
      throws IOException {
    if (source.isDirectory()) {
      copyResourcesFromDirectoryToArchive(source, resources, zos, fileList);
    } else {
      copyResourcesFromArchiveToArchive(source, resources, zos, fileList);
    }
  }

  /**
   * Copies given zip entry source to given output stream and names it accordingly.
   */
  private static void createEntry(ZipEntrySource source, String name, ZipOutputStream output) throws IOException {
    createEntryFromInputStream(source.getInputStream(), name, output);
  }

  /**
   * Copies given zip entry source to given output stream and names it accordingly.
   */
  private static void createEntry(ZipFile source, String name, ZipOutputStream output) throws IOException {
    ZipEntry sourceEntry = source.getEntry(name);
    if (sourceEntry != null) {
      InputStream is = source.getInputStream(sourceEntry);
      try {
        createEntryFromInputStream(is, name, output);
      } finally {
        IOUtils.closeQuietly(is);
      }
    }
  }

  private static void createEntryFromInputStream(InputStream is, String name, ZipOutputStream output) throws IOException {
    output.putNextEntry(new ZipEntry(name));
    IOUtils.copy(is, output);
    output.closeEntry();
  }

  /**
   * Overlays given patch over given zip file.
   */
  @SuppressWarnings("unchecked")
  private static void patch(File source, File patch, ZipOutputStream toOutputStream) throws IOException {
    log.debug("Patching zip with a diff: " + source + " -> " + patch);

    ZipFile zipSource = null;
    ZipFile zipPatch = null;
    try {
      zipSource = new ZipFile(source);
      zipPatch = new ZipFile(patch);

      ZipEntry listEntry = zipPatch.getEntry(META_INF_FILE_LIST);
      if (listEntry == null) {
        // Only the file list marks a patch archive; without it the input is rejected before any
        // output is written.
        throw new IllegalArgumentException("File " + patch + "is not a simple diff file, doesn't contain " + META_INF_FILE_LIST + " entry.");
      }
      // read deleted resources list
      List<String> deletedResources;
      ZipEntry deletedResourcesEntry = zipPatch.getEntry(META_INF_DELETED_RESOURCES_LIST);
      if (deletedResourcesEntry != null) {
        deletedResources = IOUtils.readLines(zipPatch.getInputStream(deletedResourcesEntry), "UTF-8");
      } else {
        deletedResources = new ArrayList<String>();
      }

      // The file list names entries that the patch holds directly; META-INF bookkeeping entries
      // are skipped so they are not copied into the result.
      List<String> addedOrModifiedResources = IOUtils.readLines(zipPatch.getInputStream(listEntry), "UTF-8");
      for (String name: addedOrModifiedResources) {
        if (!META_INF_FILE_LIST.equalsIgnoreCase(name) && !META_INF_CHECKSUMS.equalsIgnoreCase(name)
            && !META_INF_DELETED_RESOURCES_LIST.equalsIgnoreCase(name)) {
          createEntry(zipPatch, name, toOutputStream);
        }
      }

      // now copy everything from all zip entries from old, except changed or removed paths
      ZipUtil.iterate(source, new CopySourceResourcesToOutputArchiveCallback(zipSource, deletedResources, addedOrModifiedResources, toOutputStream));
      // Only flushes; closing and finishing the archive is left to the caller, such as the public
      // patch method.
      toOutputStream.flush();
      return;
    } catch (IOException e) {
      log.warn("Unable to apply patch to a zip: " + source.getName() + ", patch is " + patch.getName(), e);
      throw e;
    } finally {
      ZipUtil.closeQuietly(zipSource);
      ZipUtil.closeQuietly(zipPatch);
    }
  }

}
