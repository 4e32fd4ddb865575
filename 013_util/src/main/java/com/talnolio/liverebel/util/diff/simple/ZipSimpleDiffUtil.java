/*
 * Builds and applies zip "simple diffs". analyze compares two VersionListings by path, directory
 * flag and CRC, and sorts the differences into added, modified and deleted maps. makeDiff copies
 * the added and modified resources from a directory or archive into a ZipOutputStream. It then
 * appends META-INF/lr-deleted.list, only when something was deleted, and META-INF/lrdiff.list,
 * which names the entries it wrote. patch reads those lists back and writes the listed entries
 * from the diff first, then each source entry that is neither listed nor deleted. The caller owns
 * the stream given to makeDiff and must close it.
 */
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

/**
 * Responsible for operations with simple diffs.
 */
public class ZipSimpleDiffUtil {
  private static final Logger log = LoggerFactory.getLogger(ZipSimpleDiffUtil.class);
  /**
   * These are metadata entry names inside a diff archive. patch skips all three when it walks the
   * file list, comparing them ignoring case, so none of them is copied into the patched zip.
   */
  private static final String META_INF_CHECKSUMS = "META-INF/lr-diff-checksums.properties";
  private static final String META_INF_DELETED_RESOURCES_LIST = "META-INF/lr-deleted.list";
  private static final String META_INF_FILE_LIST = "META-INF/lrdiff.list";

  /**
   * Diff on files listing level.
   * @param oldVersion old version.
   * @param newVersion new version.
   */
  public static VersionListingDiff analyze(VersionListing oldVersion, VersionListing newVersion) {
    // Works in two passes over the path-keyed maps. The first walks old paths to find modified,
    // deleted and type-changed entries, and the second adds paths found only in the new listing.
    // Example: old {a crc 1, d directory}, new {a crc 2, d file, b}. Here a is modified and keeps
    // its new resource, d lands in deleted with its old resource and in added with its new one,
    // and b is added.
    Map<String, VersionListingResource> addedEntries = new HashMap<String, VersionListingResource>();
    Map<String, VersionListingResource> deletedEntries = new HashMap<String, VersionListingResource>();
    Map<String, VersionListingResource> modifiedEntries = new HashMap<String, VersionListingResource>();

    for (Map.Entry<String, VersionListingResource> oldEntry: oldVersion.getResources().entrySet()) {
      String path = oldEntry.getKey();
      VersionListingResource oldResource = oldEntry.getValue();

      if (newVersion.getResources().containsKey(path)) {
        VersionListingResource newResource = newVersion.getResources().get(path);

        //check does resource content has any change
        if (newResource.isDirectory() && oldResource.isDirectory()) {
          continue;
        } else if ((!newResource.isDirectory() && !oldResource.isDirectory())) { //file Vs. file
          // Two files differ only when their CRCs are not equal. The modified map keeps the new
          // resource, because that is the one later copied into the diff.
          if(newResource.getCrc().equals(oldResource.getCrc())) {
            continue;
          } else {
            modifiedEntries.put(path, newResource);
            continue;
          }
        } else if (newResource.isDirectory() && !oldResource.isDirectory()) {  // Folder Vs. resource
          // A path that switched between file and directory is recorded both as deleted (old
          // resource) and as added (new resource). patch then writes the diff's copy and skips the
          // source's copy.
          deletedEntries.put(path, oldResource);
          addedEntries.put(path, newResource);
        } else if (!newResource.isDirectory() && oldResource.isDirectory()) { //resource Vs. Folder
          deletedEntries.put(path, oldResource);
          addedEntries.put(path, newResource);
        }

      }
      //if entry ARE NOT in new version
      else {
        // Paths missing from the new listing keep their old resource here, but only the key is
        // written to the deleted list.
        deletedEntries.put(path, oldEntry.getValue());
      }
    }

    //search for new entries
    for (Map.Entry<String, VersionListingResource> newEntry: newVersion.getResources().entrySet()) {
      String path = newEntry.getKey();
      VersionListingResource newResource = newEntry.getValue();

      // Paths present in both listings, type changes included, were settled in the first loop. So
      // only paths that exist only in the new listing are added here.
      if (oldVersion.getResources().containsKey(path)) {
        continue;

        //add as added entry
      } else {
        addedEntries.put(path, newResource);
      }
    }

    return new VersionListingDiff(addedEntries, modifiedEntries, deletedEntries);
  }

	/**
	 * Create simple diff from old and new versions.
	 *
	 * @param sourceFile  basefile
	 * @param newLiveRebelXml
	 * @param oldVersion versionListing before change in "sourceFile"
	 * @param newVersion versionListing after change in "sourceFile"
	 * @param diffOutputStream result diff output stream
	 * @throws IOException
	 */
	public static void makeDiff(File sourceFile, LiveRebelXml newLiveRebelXml, VersionListing oldVersion, VersionListing newVersion, ZipOutputStream diffOutputStream)
			throws IOException {
		// The descriptor's path inside the source is looked up from the source file.
		// replaceLiveRebelXml is applied to the freshly computed diff before that diff is handed
		// to the three-argument makeDiff. So whatever it changes in the entry maps is part of what
		// gets written.
		final String liverebelXmlRelativePath = OverrideLiveRebelXmlUtil.getLiveRebelXMLLocationByType(sourceFile);
		final VersionListingDiff diff = analyze(oldVersion, newVersion);
		diff.replaceLiveRebelXml(liverebelXmlRelativePath, newLiveRebelXml);

		makeDiff(sourceFile, diff, diffOutputStream);
	}

  /**
   * Create simple diff from old and new versions.
   *
   * @param sourceFile basefile
   * @param oldVersion versionListing before change in "sourceFile"
   * @param newVersion versionListing after change in "sourceFile"
   * @param diffOutputStream result diff output stream
   * @throws IOException
   */
  public static void makeDiff(File sourceFile, VersionListing oldVersion, VersionListing newVersion, ZipOutputStream diffOutputStream)
	  throws IOException {
	  makeDiff(sourceFile, analyze(oldVersion, newVersion), diffOutputStream);
  }

  /**
   * Create simple diff already prepared VersionListingDiff.
   *
   * @param sourceFile    basefile
   * @param diff          VersionListingDiff object
   * @param zos           result diff output stream
   */
  public static void makeDiff(File sourceFile, VersionListingDiff diff, ZipOutputStream zos)
      throws UnsupportedEncodingException {
    // The file list is buffered in memory as UTF-8, one path per line. It has to be written as the
    // last entry, after every entry it names.
    final ByteArrayOutputStream listBytes = new ByteArrayOutputStream();
    final PrintWriter fileList = new PrintWriter(new OutputStreamWriter(listBytes, "UTF-8"));
    //copy all added/modified resources to archive
    try {
      // Added resources are written before modified ones, and each written path is also appended
      // to the list. The zip stream is left open for the caller.
      copyResourcesToArchive(sourceFile, diff.getAddedEntries().values(), zos, fileList);
      copyResourcesToArchive(sourceFile, diff.getModifiedEntries().values(), zos, fileList);

      //Write deleted resources to list file
      if (!diff.getDeletedEntries().isEmpty()) {
        // Deleted paths get their own entry, one per line. The entry is omitted when nothing was
        // deleted, and patch then treats the deleted list as empty.
        StringWriter sw = new StringWriter();
        PrintWriter ps = new PrintWriter(sw);
        for (Map.Entry<String, VersionListingResource> entry: diff.getDeletedEntries().entrySet()) {
          ps.println(entry.getKey());
        }
        createEntry(new ByteSource(META_INF_DELETED_RESOURCES_LIST, sw.toString().getBytes("UTF-8")), META_INF_DELETED_RESOURCES_LIST, zos);
        fileList.println(META_INF_DELETED_RESOURCES_LIST);
      }
      // Closing the writer flushes its buffered characters into listBytes. The bytes must be taken
      // after this, or the tail of the list could be missing.
      IOUtils.closeQuietly(fileList);

      //copy list of files changes in
      createEntry(new ByteSource(META_INF_FILE_LIST, listBytes.toByteArray()), META_INF_FILE_LIST, zos);
      fileList.println(META_INF_DELETED_RESOURCES_LIST);
    } catch (IOException e) {
      // An IOException is logged with the source name and rethrown unchecked. Only the encoding
      // exception reaches callers as a checked one.
      log.warn("Unable to create zip diff for {}", sourceFile.getName(), e);
      throw new RuntimeException(e);
    }
  }

	/**
	 * Patch zip with a file (diff).
	 *
	 * @param source basefile
	 * @param patch diff file
	 * @param toFile resulting zip
	 * @throws IOException
	 */
	public static void patch(File source, File patch, File toFile) throws IOException {
		ZipOutputStream zos = null;
		try {
			// The stream is closed in the try, so a failure to complete the zip archive is
			// reported; finally only releases it after an error.
			zos = new ZipOutputStream(new FileOutputStream(toFile));
			patch(source, patch, zos);
			zos.close();
		} finally {
			IOUtils.closeQuietly(zos);
		}
	}

	/**
	 * Serves both in-memory resource content and the zero-length entries written for directories.
	 */
	private static void copyBytesToArchive(byte[] source, String name, ZipOutputStream output) throws IOException {
		ByteArrayInputStream bais = null;
		try {
			bais = new ByteArrayInputStream(source);
			createEntryFromInputStream(bais, name, output);
		} finally {
			IOUtils.closeQuietly(bais);
		}
	}

	private static void copyFileToArchive(File source, String name, ZipOutputStream output) throws IOException {
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(source));
			createEntryFromInputStream(bis, name, output);
		} finally {
			IOUtils.closeQuietly(bis);
		}
	}

	/**
	 * Opens the source archive once for the whole batch and closes it in finally. A resource that
	 * carries its own content is written from those bytes. Otherwise the same-named source entry
	 * is copied, and if that entry is absent nothing is written, yet the path is still added to
	 * the list.
	 */
	private static void copyResourcesFromArchiveToArchive(File sourceFile, Collection<VersionListingResource> resources,
	                                                      ZipOutputStream zos, PrintWriter fileList) throws IOException {
		ZipFile sourceZip = null;
		try {
			sourceZip = new ZipFile(sourceFile);

			for (VersionListingResource resource: resources) {
				String path = resource.getPath();
				if (resource.getContent() == null) {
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

	/**
	 * Resolves each path against the directory. Content held by the resource is used first;
	 * otherwise a directory becomes a zero-length entry and a file is read from disk.
	 */
	private static void copyResourcesFromDirectoryToArchive(File sourceDirectory, Collection<VersionListingResource> resources,
	                                                        ZipOutputStream zos, PrintWriter fileList) throws IOException {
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

	private static void copyResourcesToArchive(File source, Collection<VersionListingResource> resources, ZipOutputStream zos,
	                                           PrintWriter fileList) throws IOException {
		if (source.isDirectory()) {
			copyResourcesFromDirectoryToArchive(source, resources, zos, fileList);
		} else {
			copyResourcesFromArchiveToArchive(source, resources, zos, fileList);
		}
	}

	private static void createEntry(ZipEntrySource source, String name, ZipOutputStream output) throws IOException {
		createEntryFromInputStream(source.getInputStream(), name, output);
	}

  /**
   * Copies the entry of the same name from the archive. A missing name writes nothing and raises
   * no error, so patch tolerates listed names that the diff lacks.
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

	/**
	 * Opens a new entry, copies the stream to its end and closes the entry; the caller still owns
	 * the input stream. ZipOutputStream rejects a second entry with a name it has already written,
	 * which is why patch keeps listed names and unchanged names apart.
	 */
	private static void createEntryFromInputStream(InputStream is, String name, ZipOutputStream output) throws IOException {
		output.putNextEntry(new ZipEntry(name));
		IOUtils.copy(is, output);
		output.closeEntry();
	}

	/**
	 * Opens both archives, then reads the deleted list and the file list. It writes the listed
	 * entries from the diff and then iterates the source, copying only untouched names. Example:
	 * source {a, b, c}, list {b, d} and deleted {c} give b and d from the diff, then a from the
	 * source.
	 */
	private static void patch(File source, File patch, final ZipOutputStream toOutputStream) throws IOException {
		log.debug("Patching zip with a diff: " + source + " -> " + patch);

		ZipFile zipSource = null;
		ZipFile zipPatch = null;
		try {
			zipSource = new ZipFile(source);
			zipPatch = new ZipFile(patch);

			// Firstly copy all resources from diff.zip
			ZipEntry listEntry = zipPatch.getEntry(META_INF_FILE_LIST);
			// Without the file list the archive is not accepted as a diff. The
			// IllegalArgumentException thrown then is not an IOException, so it is not logged by
			// the catch below.
			if (listEntry != null) {
                ZipEntry deletedResourcesEntry = zipPatch.getEntry(META_INF_DELETED_RESOURCES_LIST);
                List<String> deletedResources;
                if (deletedResourcesEntry != null) {
                    deletedResources = IOUtils.readLines(zipPatch.getInputStream(deletedResourcesEntry), "UTF-8");
                } else {
                    // A diff with no deletions has no deleted-list entry, so an empty list stands
                    // for it.
                    deletedResources = new ArrayList<String>();
                }

                List<String> addedOrModifiedResources = IOUtils.readLines(zipPatch.getInputStream(listEntry), "UTF-8");
                // Copying of added & modified resources to new archive stream
                for (Object resource: addedOrModifiedResources) {
                    String name = (String) resource;
                    if (!META_INF_FILE_LIST.equalsIgnoreCase(name)
                            && !META_INF_CHECKSUMS.equalsIgnoreCase(name)
                            && !META_INF_DELETED_RESOURCES_LIST.equalsIgnoreCase(name)) {
                        ZipSimpleDiffUtil.createEntry(zipPatch, name, toOutputStream);
                    }
                }

                // Copying all non-changed resources from source archive
                ZipUtil.iterate(source, new CopySourceResourcesToOutputArchiveCallback(zipSource, deletedResources, addedOrModifiedResources, toOutputStream));
                // The stream is flushed but not closed here; the public patch closes it.
                toOutputStream.flush();
			} else {
				throw new IllegalArgumentException("File " + patch + "is not a simple diff file, doesn't contain "
				  + META_INF_FILE_LIST + " entry.");
			}
		} catch (IOException e) {
			// Rethrow
			log.warn("Unable to apply patch to a zip: " + source.getName() + ", patch is " + patch.getName(), e);
			throw e;
		} finally {
			ZipUtil.closeQuietly(zipSource);
			ZipUtil.closeQuietly(zipPatch);
		}
	}

	/**
	 * ZipUtil.iterate calls this once per source entry. It reads from the already opened source
	 * ZipFile and writes to the shared output stream, so it only works while patch still holds
	 * both open.
	 */
	public static final class CopySourceResourcesToOutputArchiveCallback implements ZipInfoCallback {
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

		@Override
		public void process(ZipEntry zipEntry) throws IOException {
			String name = zipEntry.getName();
			// Names are matched exactly, case included, against both lists. A listed name has
			// already been written from the diff, and a deleted name must not reappear.
			if (!addedOrModifiedResources.contains(name) && !deletedResources.contains(name)) {  // we are interested only in resources that haven't been changed!
				ZipSimpleDiffUtil.createEntry(source, name, toOutputStream);
			}
		}
	}

}
