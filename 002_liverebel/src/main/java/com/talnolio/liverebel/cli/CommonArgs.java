/*
 * Holds the connection and login options that every command shares; JCommander fills these fields
 * from command-line flags. The constructor first seeds the fields from an lr-cli.properties file,
 * which findPropertiesFile locates and loadProperties reads. Main builds this object before
 * parsing, so any flag given on the command line overrides the file's value. url() then turns the
 * address into an HTTPS one.
 */
package com.talnolio.liverebel.cli;

import com.beust.jcommander.Parameter;
import com.talnolio.liverebel.cli.util.MiscUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CommonArgs {
  public static final String PROPRTIES_NAME = "lr-cli.properties";

  @Parameter(names = "-url", description = "LiveRebel Command Center URL.")
  private String url;

  @Parameter(names = "-username", description = "LiveRebel Command Center username.")
  public String username;

  @Parameter(names = "-password", description = "LiveRebel Command Center password.")
  public String password;

  @Parameter(names = "-token", description = "LiveRebel Command Center authentication token.")
  public String token;

  @Parameter(names = { "-v", "-verbose" }, description = "Enable verbose output")
  public boolean verbose = false;

  public CommonArgs() {
    Properties props = loadProperties(findPropertiesFile());
    if (props != null) {
      url = props.getProperty("url");
      username = props.getProperty("username");
      password = props.getProperty("password");
      token = props.getProperty("token");
      // A file without a verbose key gives parseBoolean(null), which is false. Any other key
      // missing from the file leaves its field null.
      verbose = Boolean.parseBoolean(props.getProperty("verbose"));
    }
  }

  public String url() {
    if (url == null) {
      return url;
    }

    final String httpPrefix = "http://";
    final String httpsPrefix = "https://";
    if (url.startsWith(httpPrefix)) {
      url = url.substring(httpPrefix.length());
    }
    if (url.startsWith(httpsPrefix)) {
      return url;
    } else {
      return httpsPrefix + url;
    }
  }

  /**
   * Returns the first file that exists: current directory, then the jar directory, then that
   * directory's parent. Returns null when none exists, which loadProperties treats as no
   * configuration.
   */
  private static File findPropertiesFile() {
    // 1) Try to use the same directory from where lr-cli was started
    File file = new File(PROPRTIES_NAME);
    if (file.exists()) {
      return file;
    }
    // 2) Then try the directory where lr-cli.jar is located
    File jarDir = MiscUtil.getJarDir();
    // If getJarDir returns null, File(null, name) resolves against the current directory, so this
    // just repeats step 1.
    file = new File(jarDir, PROPRTIES_NAME);
    if (file.exists()) {
      return file;
    }
    // 3) And finally in the parent directory
    //    (useful if the jar is located in the /lib or /target directory)
    if (jarDir != null) {
      String dirName = jarDir.getName();
      if ("lib".equals(dirName) || "target".equals(dirName)) {
        file = new File(jarDir.getParentFile(), PROPRTIES_NAME);
        if (file.exists()) {
          return file;
        }
      }
    }
    return null;
  }

  private static Properties loadProperties(File file) {
    if (file == null) {
      return null;
    }
    Properties props = new Properties();
    InputStream in = null;
    try {
      in = new BufferedInputStream(new FileInputStream(file));
      props.load(in);
    } catch (IOException e) {
      // A file that exists but can't be read aborts construction with an unchecked exception. The
      // stream is still closed in finally, and a failure to close is ignored.
      throw new RuntimeException(e);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) { /* ignore */ }
      }
    }
    return props;
  }
}
