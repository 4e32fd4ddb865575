/*
 * Checks loading of layered properties files: later files override earlier keys, and $LR{key}
 * placeholders resolve against the merged result. $$LR{...} gives the placeholder text literally,
 * and backslashes and non-ASCII text stay as written. The tests also check that insertOrUpdate
 * merges into an existing file and creates its folders, and that saved text keeps placeholders
 * unresolved while loaded values resolve them. Finally they check how ConfigurationContexts maps
 * scope, server and context to file names and back.
 */
package com.talnolio.liverebel.util.managedconf;

import static org.junit.Assert.*;

import com.talnolio.liverebel.util.managedconf.api.ConfScope;
import com.talnolio.liverebel.util.managedconf.api.ConfigurationContexts;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesConfigurationUtilTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Writes the text as UTF-8 into the temporary root, so the non-ASCII city value checks the
   * charset the loader reads with.
   */
  private File file(String name, String text) throws Exception {
    File f = new File(tmp.getRoot(), name);
    FileUtils.writeStringToFile(f, text, "UTF-8");
    return f;
  }

  @Test
  public void loadsLayeredFilesWithPlaceholders() throws Exception {
    File global = file("global.properties", "host=old\nurl=http://$LR{host}:80/a,b\nliteral=$$LR{host}\ncity=J\u00f5geva\n");
    File server = file("srv.properties", "host=new\npath=C:\\dir\\x\n");
    Map<String, String> m = PropertiesConfigurationUtil.toStringMap(PropertiesConfigurationUtil.getProperties(global, server));
    assertEquals("new", m.get("host"));
    // url comes from the global file, yet it resolves with the server file's host "new", so
    // placeholders are resolved after layering. The comma does not split the value either.
    assertEquals("http://new:80/a,b", m.get("url"));
    // The doubled dollar gives the literal text $LR{host}, left unresolved.
    assertEquals("$LR{host}", m.get("literal"));
    assertEquals("J\u00f5geva", m.get("city"));
    // The backslashes are kept as written rather than read as escapes.
    assertEquals("C:\\dir\\x", m.get("path"));
    // a missing file is an error unless asked to ignore it
    File missing = new File(tmp.getRoot(), "none.properties");
    // The leading true ignores missing files, so only global's host "old" is there.
    assertEquals("old", PropertiesConfigurationUtil.getProperties(true, global, missing).getString("host"));
    try {
      PropertiesConfigurationUtil.getProperties(global, missing);
      fail();
    } catch (RuntimeException expected) {
    }
  }

  @Test
  public void insertOrUpdateKeepsOtherEntriesAndTextRoundTrips() throws Exception {
    // The parent folders new/dir do not exist yet, so insertOrUpdate has to create them.
    File f = new File(tmp.getRoot(), "new/dir/srv.runtime.properties");
    Map<String, String> first = new LinkedHashMap<String, String>();
    first.put("a", "1");
    first.put("win", "C:\\temp");
    PropertiesConfigurationUtil.insertOrUpdate(first, f);
    Map<String, String> second = new LinkedHashMap<String, String>();
    second.put("a", "2");
    second.put("b", "$LR{a}");
    // The second call updates a, adds b and leaves win from the first call in place.
    PropertiesConfigurationUtil.insertOrUpdate(second, f);

    PropertiesConfiguration c = PropertiesConfigurationUtil.createPropertiesConfiguration(f);
    Map<String, String> m = PropertiesConfigurationUtil.toStringMap(c);
    assertEquals("2", m.get("a"));
    // b resolves through a's new value, 2.
    assertEquals("2", m.get("b"));
    assertEquals("C:\\temp", m.get("win"));
    String text = PropertiesConfigurationUtil.getStringContent(c, f.getName());
    // The saved text has "key = value" lines, with the placeholder unresolved and the backslash
    // not doubled.
    assertTrue(text, text.contains("win = C:\\temp\n"));
    assertTrue(text, text.contains("b = $LR{a}\n"));
    LRPropertiesConfiguration conf = PropertiesConfigurationUtil.createPropertiesConfiguration(f);
    // toString(false) lists property names but leaves out their values.
    assertTrue(conf.toString(false).contains("propNames[[")); // values kept out
    assertFalse(conf.toString(false).contains("C:\\temp"));
  }

  @Test
  public void contextFileNames() {
    assertEquals("srv.runtime.properties", ConfigurationContexts.RUNTIME.fileName("srv"));
    assertEquals("srv.properties", ConfigurationContexts.EXPAND.fileName("srv"));
    // For the GLOBAL and SERVER_GROUPS scopes the name argument is ignored, and the fixed prefixes
    // global and group are used.
    assertEquals("global.env.properties", ConfigurationContexts.ENV.fileName(ConfScope.GLOBAL, "ignored"));
    assertEquals("group.jvmopt.properties", ConfigurationContexts.JVMOPT.fileName(ConfScope.SERVER_GROUPS, "ignored"));
    assertEquals("web1.sysprop.properties", ConfigurationContexts.SYSPROP.fileName(ConfScope.SERVERS, "web1"));
    assertEquals(ConfigurationContexts.SCRIPT_ENV, ConfigurationContexts.fromFileName("web1.script_env.properties"));
    // A server file with no context part maps to EXPAND.
    assertEquals(ConfigurationContexts.EXPAND, ConfigurationContexts.fromFileName("web1.properties"));
    // The server name is stripped as given, so the dot inside "a.b" is not taken for a context
    // separator.
    assertEquals(ConfigurationContexts.RUNTIME, ConfigurationContexts.getContextIdentifierFromServerFile("a.b", "a.b.runtime.properties"));
    assertEquals(ConfigurationContexts.EXPAND, ConfigurationContexts.getContextIdentifierFromServerFile("a.b", "a.b.properties"));
    try {
      ConfigurationContexts.getContextIdentifierFromServerFile("srv", "srv.unknown.properties");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    assertTrue(ConfigurationContexts.getPropertiesFileFilterForPrefix("srv").accept(new File("srv.env.properties")));
    // srv2.env.properties does not match the prefix srv, so the filter does more than test the
    // start of the name.
    assertFalse(ConfigurationContexts.getPropertiesFileFilterForPrefix("srv").accept(new File("srv2.env.properties")));
  }
}
