/*
 * Builds, loads, merges, saves and converts LRPropertiesConfiguration instances. Every
 * configuration here comes from the no-argument factory, which sets $LR{...} substitution and
 * removes the sys, env and const lookups. File loading layers later files over earlier ones, and
 * ConfigurationException is rethrown as RuntimeException naming the file or source.
 */
package com.talnolio.liverebel.util.managedconf;

import org.apache.commons.lang.text.StrSubstitutor;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.interpol.ConfigurationInterpolator;

public class PropertiesConfigurationUtil {

    public static LRPropertiesConfiguration createPropertiesConfiguration() {
        LRPropertiesConfiguration c = new LRPropertiesConfiguration();
        StrSubstitutor substitutor = c.getSubstitutor();
        // References are written $LR{name}; removing the three prefix lookups keeps values from
        // reading system properties, environment variables or constants.
        substitutor.setVariablePrefix("$LR{");
        substitutor.setVariableSuffix("}");

        ConfigurationInterpolator interpolator = c.getInterpolator();
        interpolator.deregisterLookup("sys");
        interpolator.deregisterLookup("env");
        interpolator.deregisterLookup("const");

        return c;
    }


    public static LRPropertiesConfiguration createPropertiesConfiguration(File sourceFile) {
        return createPropertiesConfiguration(sourceFile, false);
    }

    public static LRPropertiesConfiguration createPropertiesConfiguration(File sourceFile, boolean ignoreIfFileIsMissing) {
        LRPropertiesConfiguration c = createPropertiesConfiguration();
        try {
            // With ignoreIfFileIsMissing, a missing or non-regular file yields an empty
            // configuration; without it, load fails and the error is wrapped.
            if (ignoreIfFileIsMissing && !sourceFile.isFile()) {
                return c;
            }
            c.load(sourceFile);
        } catch (ConfigurationException e) {
            throw new RuntimeException("Failed to load properties from " + sourceFile,e);
        }
        return c;
    }

    public static PropertiesConfiguration getProperties(File first, File... additionalFilesToLoad) {
        return getProperties(false, first, additionalFilesToLoad);
    }

    /**
     * Files are applied in argument order with later values winning: if first has x=1 and an
     * additional file has x=2, the result has x=2. A null or empty varargs array loads only first.
     */
    public static LRPropertiesConfiguration getProperties(boolean ignoreIfFileIsMissing, File first, File... additionalFilesToLoad) {
        LRPropertiesConfiguration c = createPropertiesConfiguration(first, ignoreIfFileIsMissing);
        if (additionalFilesToLoad != null && additionalFilesToLoad.length > 0) {
            loadFiles(ignoreIfFileIsMissing, c, additionalFilesToLoad);
        }
        return c;
    }

    private static void loadFiles(boolean ignoreIfFileIsMissing, LRPropertiesConfiguration c, File... filesToLoad) {
        for (File fileToLoad : filesToLoad) {
            // Without the ignore flag every file is passed on, so a missing one makes loadMore
            // throw.
            if (!ignoreIfFileIsMissing || fileToLoad.isFile()) {
                c.loadMore(fileToLoad);
            }
        }
    }



    public static void insertOrUpdate(Map<String,String> props, File file) {
        // A missing file starts from an empty configuration after its parent directories are
        // created; an existing one is loaded, gets the entries replaced or added, and is saved
        // back whole.
        boolean exists = file.exists();
        if (!exists) file.getAbsoluteFile().getParentFile().mkdirs();

        try {
            PropertiesConfiguration configuration = exists?
                getProperties(file):
                createPropertiesConfiguration();
            for (Map.Entry<String, String> entry : props.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                configuration.setProperty(key, value);
            }
            configuration.save(file);
        } catch (ConfigurationException e) {
            throw new RuntimeException("Could not update properties at '" + file + "'", e);
        }
    }

    /**
     * source is used only in the error message.
     */
    public static String getStringContent(PropertiesConfiguration props, String source) {
        StringWriter sw = new StringWriter();
        try {
            props.save(sw);
        } catch (ConfigurationException e) {
            throw new RuntimeException("Failed to get content of properties from " + source, e);
        }
        return sw.toString();
    }

    public static Map<String,String> toStringMap(AbstractConfiguration conf) {
        if (conf == null) return Collections.emptyMap();

        // Values come from getString, so $LR{...} references are resolved here, unlike addAll and
        // getPropsOrderedByKey, which copy getProperty values as stored.
        Map<String, String> propsMap = new HashMap<String, String>();
        Iterator<String> it = conf.getKeys();
        while (it.hasNext()) {
            try {
                String propKey = it.next();
                String propVal = conf.getString(propKey);
                propsMap.put(propKey, propVal);
            } catch (IllegalStateException e) { // properties that cannot be read are skipped
            }
        }
        return propsMap;
    }


    public static PropertiesConfiguration getPropsOrderedByKey(PropertiesConfiguration unorderedProps) {
        PropertiesConfiguration orderedProps = createPropertiesConfiguration();
        List<String> propKeys = toList(unorderedProps.getKeys(), 10);
        // TreeSet sorts by String order; for keys b, a10, a2 the insert order becomes a10, a2, b.
        Set<String> keysOrdered = new TreeSet<String>(propKeys);
        for (String key : keysOrdered) {
            orderedProps.setProperty(key, unorderedProps.getProperty(key));
        }
        return orderedProps;
    }

    public static void addAll(PropertiesConfiguration propsToUpdate, PropertiesConfiguration newProps) {
        // Keys present in both take the value from newProps; keys found only in propsToUpdate are
        // kept.
        Iterator<String> it = newProps.getKeys();
        while (it.hasNext()) {
            String key = it.next();
            propsToUpdate.setProperty(key, newProps.getProperty(key));
        }
    }

    public static <T> List<T> toList(Iterator<T> iterator, int estimatedSize) {
        if (iterator == null) throw new NullPointerException("Iterator must not be null");
        // estimatedSize only sets the initial capacity; it does not limit how many elements are
        // collected.
        if (estimatedSize < 1) throw new IllegalArgumentException("Estimated size must be greater than 0");
        List<T> list = new ArrayList<T>(estimatedSize);
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }
}
