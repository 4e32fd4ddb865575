/*
 * Properties configuration whose files are read with every backslash kept literally and written
 * back as plain key, separator and value lines. Each file loaded through load or loadMore is
 * recorded with the time its loading began, and loadMore merges another file on top, so its keys
 * replace existing ones. A separate confInfo.properties from a managed configuration directory can
 * be attached and, like the load record, is shown by toString.
 */
package com.talnolio.liverebel.util.managedconf;

import org.apache.commons.logging.LogFactory;
import com.talnolio.liverebel.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class LRPropertiesConfiguration extends PropertiesConfiguration {
    private static class LrPropertiesIOFactory implements IOFactory {

        private class LrPropertiesWriter extends PropertiesWriter {

            public LrPropertiesWriter(Writer writer, char delimiter) {
                super(writer, delimiter);
            }

            /**
             * Ignores forceSingleLine and writes the value unescaped; since reading doubles each
             * backslash before parsing, a value such as C:\dir is saved and reloaded unchanged.
             */
            @Override
            public void writeProperty(String key, Object value, boolean forceSingleLine) throws IOException {
                write(key);
                write(fetchSeparator(key, value));
                write(String.valueOf(value)); // we expect single line value,
                writeln(null);
            }
        }

        @Override
        public PropertiesReader createPropertiesReader(Reader in, char delimiter) {
            // Only the parser's input is wrapped: the reader doubles each backslash, so the
            // parser's unescaping leaves the text as it was in the file.
            return new PropertiesReader(new BackslashEscapingReader(in), delimiter);
        }

        @Override
        public PropertiesWriter createPropertiesWriter(Writer out, char delimiter) {
            return new LrPropertiesWriter(out, delimiter);
        }
    }

    private static final IOFactory ioFactory = new LrPropertiesIOFactory();

    private final List<Pair<File, Date>> loadInfo = new ArrayList<Pair<File, Date>>();
    private PropertiesConfiguration confInfo;


    /**
     * Delimiter parsing is disabled so a value containing commas stays one string instead of
     * becoming a list.
     */
    public LRPropertiesConfiguration() {
        setEncoding("UTF-8");
        setDelimiterParsingDisabled(true);
        setIOFactory(ioFactory);
        setLogger(LogFactory.getLog(PropertiesConfiguration.class));
    }

    @Override
    public void load(File fileToLoad) throws ConfigurationException {
        // The time is taken before loading, so the record marks when loading started; a failed
        // load throws before anything is recorded.
        Date loadingStarted = new Date();
        super.load(fileToLoad);
        loadInfo.add(Pair.of(fileToLoad, loadingStarted));
    }

    void loadMore(File fileToLoad) {
        Date loadingStarted = new Date();
        // The file is loaded into a separate configuration and copied key by key with setProperty,
        // so its values replace those already present; a missing or unreadable file fails with a
        // RuntimeException from the helper.
        LRPropertiesConfiguration tmp = PropertiesConfigurationUtil.createPropertiesConfiguration(fileToLoad);
        Iterator<String> it = tmp.getKeys();
        while (it.hasNext()) {
            String propName = it.next();
            setProperty(propName, tmp.getProperty(propName));
        }
        loadInfo.add(Pair.of(fileToLoad, loadingStarted));
    }

    public void loadConfInfo(File managedConfDir) {
        confInfo = getConfInfoProps(managedConfDir);
    }

    private static PropertiesConfiguration getConfInfoProps(File managedConfDir) {
        // Returns null when the directory holds no regular file confInfo.properties, and toString
        // then prints null.
        File managedConfInfo = new File(managedConfDir, "confInfo.properties");
        if (managedConfInfo.isFile()) {
            LRPropertiesConfiguration confInfo = PropertiesConfigurationUtil.createPropertiesConfiguration(managedConfInfo);
            return confInfo;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return toString(false);
    }

    /**
     * With includePropValues false only key names are listed, keeping values out of the text; both
     * forms start from the parent's toString and show the load record and the confInfo map.
     */
    public String toString(boolean includePropValues) {
        Map<String, String> props = PropertiesConfigurationUtil.toStringMap(this);
        Set<String> propNames = props.keySet();
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("\n\tloadInfo[").append(loadInfo).append("]");
        sb.append("\n\tconfInfo[");
        if (confInfo == null) {
            sb.append("null");
        } else {
            sb.append(PropertiesConfigurationUtil.toStringMap(confInfo));
        }
        sb.append("]");
        if (includePropValues) {
            sb.append("\n\tprops[");
            sb.append(props);
        } else {
            sb.append("\n\tpropNames[");
            sb.append(propNames);
        }
        sb.append("]");
        return sb.append("\n]").toString();
    }
}
