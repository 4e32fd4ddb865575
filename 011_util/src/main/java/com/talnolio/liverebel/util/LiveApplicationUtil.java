/*
 * Works out whether an application, given as an unpacked directory or as a zip archive, is an EAR,
 * WAR or JAR by looking for marker entries, then reads entries out of it: the module paths listed
 * in META-INF/application.xml and the bytes of liverebel.xml, whose location depends on the type.
 * getEntry hides the difference between a directory and an archive for each read. The public
 * readers reject a null or non-existent application before touching it, and findLiveRebelXml gets
 * that check through findLiveRebelXmlContents.
 */
package com.talnolio.liverebel.util;

import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities.
 */
public class LiveApplicationUtil {
    private static final Logger log = LoggerFactory.getLogger(LiveApplicationUtil.class);
    public static final String TYPE_JAR = "JAR";
    public static final String TYPE_WAR = "WAR";
    public static final String TYPE_EAR = "EAR";
    private static final String META_INF = "META-INF";
    private static final String WEB_INF = "WEB-INF";
    private static final String CLASSES = "classes";

    public static final String WEB_INF_CLASSES_PREFIX = WEB_INF + "/" + CLASSES + "/";
    /**
     * Any one of these entries is enough to make an archive a WAR, so an archive holding only the
     * WEB-INF/ directory entry or WEB-INF/classes/liverebel.xml counts as one even without
     * web.xml.
     */
    private static final String[] WAR_ARCHIVE_ENTRIES = {
        WEB_INF + "/",
        WEB_INF + "/web.xml",
        WEB_INF_CLASSES_PREFIX + "liverebel.xml",
    };

    public static String findApplicationType(File application) {
        if (application == null) {
            throw new IllegalArgumentException("Application must be provided.");
        }
        if (!application.exists()) {
            throw new IllegalArgumentException("Application not found: " + application);
        }

        // EAR is tested before WAR, so an application with both META-INF/application.xml and
        // WEB-INF is reported as EAR; anything matching neither marker, an empty directory
        // included, falls back to JAR.
        if (application.isDirectory()) {
            final File appXml = new File(new File(application, META_INF), "application.xml");
            if (appXml.isFile()) {
                return TYPE_EAR;
            }

            final File webInf = new File(application, WEB_INF);
            if (webInf.isDirectory()) {
                return TYPE_WAR;
            }

            return TYPE_JAR;
        } else {
            // Archive entry names always use '/', whatever the platform separator.
            if (ZipUtil.containsEntry(application, "META-INF/application.xml")) {
                return TYPE_EAR;
            }

            if (ZipUtil.containsAnyEntry(application, WAR_ARCHIVE_ENTRIES)) {
                return TYPE_WAR;
            }

            return TYPE_JAR;
        }
    }

    public static Set findEarModulePaths(File application) {
        if (application == null) {
            throw new IllegalArgumentException("Application must be provided.");
        }
        if (!application.exists()) {
            throw new IllegalArgumentException("Application not found: " + application);
        }

        // Does not check that the application is an EAR; it only needs the entry, and throws if it
        // is missing.
        final byte[] contents = getEntry(application, "META-INF/application.xml");
        if (contents == null) {
            throw new IllegalArgumentException("application.xml not found in '" + application + "'.");
        }

        // LinkedHashSet keeps the order modules appear in the descriptor and drops a path listed
        // twice.
        final Set result = new LinkedHashSet();
        // EJB, Java and web modules are all collected by path alone; the web context root, display
        // name and description are ignored.
        AppXmlParser.parse(contents, new AppXmlHandler() {
            @Override
            public void displayName(String displayName) {
            }

            @Override
            public void description(String description) {
            }

            @Override
            public void ejb(String path) {
                module(path);
            }

            @Override
            public void java(String path) {
                module(path);
            }

            @Override
            public void web(String path, String contextRoot) {
                module(path);
            }

            private void module(String path) {
                result.add(path);
            }
        });

        return result;
    }

    public static LiveRebelXml findLiveRebelXml(File application) {
        final byte[] contents = findLiveRebelXmlContents(application);
        if (contents == null) {
            // No liverebel.xml means no descriptor, so callers get null rather than an exception.
            return null;
        }

        return LiveRebelXml.parse(contents);
    }

    /**
     * Gets the contents of application/liverebel.xml entry.
     *
     * @param application application directory or archive
     *
     * @return the contents of liverebel.xml or possibly <code>null</code> if entry not found
     */
    public static byte[] findLiveRebelXmlContents(File application) {
        if (application == null) {
            throw new IllegalArgumentException("Application must be provided.");
        }
        if (!application.exists()) {
            throw new IllegalArgumentException("Application not found: " + application);
        }

        String name = "liverebel.xml";
        // A WAR keeps liverebel.xml among its classes, so app.war is read at
        // WEB-INF/classes/liverebel.xml while a JAR or EAR is read at plain liverebel.xml.
        if (TYPE_WAR.equals(findApplicationType(application))) {
            name = WEB_INF_CLASSES_PREFIX + name;
        }

        return getEntry(application, name);
    }

    private static byte[] getEntry(File root, String name) {
        byte[] result = null;
        if (root.isDirectory()) {
            // Names are given in zip form with '/', so for a directory they are turned into a
            // platform path first; a missing file leaves the result null.
            File file = new File(root, name.replace('/', File.separatorChar));
            log.debug("Checking {}", file);

            if (file.exists()) {
                try {
                    result = FileUtils.readFileToByteArray(file);
                } catch (IOException e) {
                    // The read failure is handed to ErrorUtil, and whatever it returns is thrown,
                    // so an unreadable file fails the call instead of yielding null.
                    throw ErrorUtil.logAndRethrow(e);
                }
            }
        } else {
            log.debug("Looking for {} at {}", name, root);
            result = ZipUtil.unpackEntry(root, name);
        }

        return result;
    }

    /**
     * Generates default servlet context root corresponding to the incoming application ID.
     *
     * @param appId application ID
     *
     * @return conventionally correct context root for the corresponding application
     */
    public static String getDefaultContextPath(String appId) {
        // Example: "my app_v2" becomes "my-app-v2".
        return sanitize(appId);
    }

    /**
     * Helper method, used in getting a sanitized context path.
     *
     * @param input any string
     *
     * @return a similar string after making replacements in the incoming string
     */
    private static String sanitize(String input) {
        // StringBuffer rejects a null input with a NullPointerException.
        StringBuffer sb = new StringBuffer(input);
        for (int i = 0; i < sb.length(); i++) {
            // Each char that is not a letter or digit becomes '-', so the length never changes;
            // letters outside ASCII are kept.
            if (!Character.isLetterOrDigit(sb.charAt(i)))
                sb.setCharAt(i, '-');
        }
        return sb.toString();
    }
}
