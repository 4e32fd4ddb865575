/*
 * Inspects a deployable application, given either as an exploded directory or as an archive file,
 * to classify it and read descriptor files from it. findApplicationType checks for
 * META-INF/application.xml first (EAR), then for content under WEB-INF (WAR), and otherwise
 * answers JAR. findEarModulePaths reads the EAR descriptor through AppXmlParser and collects the
 * module paths. findLiveRebelXmlContents uses the type to choose where liverebel.xml lives, and
 * getEntry reads a named entry from either form.
 */
package com.talnolio.liverebel.util;

import com.talnolio.logging.Logger;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

public class LiveApplicationUtil {

    public static final String TYPE_JAR     = "JAR";
    public static final String TYPE_WAR     = "WAR";
    public static final String TYPE_EAR     = "EAR";

    private static final String META_INF              = "META-INF";
    private static final String WEB_INF               = "WEB-INF";
    private static final String CLASSES               = "classes";
    /**
     * Resolves to "WEB-INF/classes/"; it is used as the location of liverebel.xml inside a WAR.
     */
    private static final String WEB_INF_CLASSES_PREFIX  = WEB_INF + '/' + CLASSES + '/';

    /**
     * EAR is tested before WAR, so an application holding both the descriptor and WEB-INF counts
     * as EAR. Throws IllegalArgumentException when the input is null or missing.
     */
    public static String findApplicationType(File application) {
        if (application == null) {
            throw new IllegalArgumentException("Application must be provided.");
        }
        if (!application.exists()) {
            throw new IllegalArgumentException("Application not found: " + application);
        }

        if (application.isDirectory()) {
            // In a directory, application.xml must be a regular file and WEB-INF must be a
            // directory; a same-named entry of the other kind does not count.
            File appXml = new File(new File(application, META_INF), AppXmlParser.APPLICATION_XML);
            if (appXml.isFile()) {
                return TYPE_EAR;
            }
            File webInf = new File(application, WEB_INF);
            if (webInf.isDirectory()) {
                return TYPE_WAR;
            }
        } else {
            // Any non-directory is treated as a zip archive.
            if (ZipUtil.containsEntry(application, META_INF + '/' + AppXmlParser.APPLICATION_XML)) {
                return TYPE_EAR;
            }
            // Any entry under WEB-INF/ counts, with or without an explicit directory entry.
            if (hasEntryUnder(application, WEB_INF + '/')) {
                return TYPE_WAR;
            }
        }

        // Reached by directories and archives that match neither check.
        return TYPE_JAR;
    }

    /**
     * Expects application to be EAR. Returns module paths from application.xml.
     */
    public static Set findEarModulePaths(File application) {
        if (application == null) {
            throw new IllegalArgumentException("Application must be provided.");
        }
        if (!application.exists()) {
            throw new IllegalArgumentException("Application not found: " + application);
        }

        // Works for both directories and archives through getEntry. A missing descriptor is
        // reported as IllegalArgumentException naming the application.
        byte[] contents = getEntry(application, META_INF + '/' + AppXmlParser.APPLICATION_XML);
        if (contents == null) {
            throw new IllegalArgumentException("application.xml not found in '" + application + "'.");
        }

        // LinkedHashSet keeps descriptor order and drops duplicates, so two modules both listing
        // x.jar give one entry. A web module without web-uri adds null.
        final Set result = new LinkedHashSet();

        // Display name and description are ignored. Every module kind goes through module(), and
        // the web context root is dropped.
        AppXmlParser.parse(contents, new AppXmlHandler() {

            public void displayName(String name) {
            }

            public void description(String description) {
            }

            public void ejb(String path) {
                module(path);
            }

            public void java(String path) {
                module(path);
            }

            public void web(String path, String contextRoot) {
                module(path);
            }

            private void module(String path) {
                result.add(path);
            }

        });

        return result;
    }

    /**
     * Returns null when no liverebel.xml is found, otherwise the result of LiveRebelXml.parse.
     */
    public static LiveRebelXml findLiveRebelXml(File application) {
        byte[] contents = findLiveRebelXmlContents(application);
        if (contents == null) {
            return null;
        } else {
            return LiveRebelXml.parse(contents);
        }
    }

    public static byte[] findLiveRebelXmlContents(File application) {
        if (application == null) {
            throw new IllegalArgumentException("Application must be provided.");
        }
        if (!application.exists()) {
            throw new IllegalArgumentException("Application not found: " + application);
        }

        String name = "liverebel.xml";
        if (TYPE_WAR.equals(findApplicationType(application))) {
            name = WEB_INF_CLASSES_PREFIX + name;
        }
        return getEntry(application, name);
    }

    /**
     * Scans entry names in archive order and stops at the first name starting with the prefix. The
     * archive is closed in finally on every path, and close failures are ignored.
     */
    private static boolean hasEntryUnder(File zip, String prefix) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                if (entries.nextElement().getName().startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            // Failing to open or read the archive, for example because the file is not a zip, ends
            // up in ErrorUtil.logAndRethrow.
            throw ErrorUtil.logAndRethrow(e);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Names always use '/' separators and are converted to the platform separator for directories,
     * e.g. WEB-INF/classes/liverebel.xml becomes WEB-INF\classes\liverebel.xml on Windows. A
     * directory lacking the file yields null; for archives the result is whatever
     * ZipUtil.unpackEntry returns.
     */
    private static byte[] getEntry(File root, String name) {
        byte[] result = null;

        if (root.isDirectory()) {
            File file = new File(root, name.replace('/', File.separatorChar));
            Logger.debug("Checking " + file);
            // exists() is also true for a subdirectory of that name, in which case reading it
            // raises IOException and goes to logAndRethrow.
            if (file.exists()) {
                try {
                    result = FileUtils.readFileToByteArray(file);
                } catch (IOException e) {
                    throw ErrorUtil.logAndRethrow(e);
                }
            }
        } else {
            Logger.debug("Looking for " + name + " at " + root);
            result = ZipUtil.unpackEntry(root, name);
        }

        return result;
    }

}
