/* Stand-in for the host agent's plugin SDK (org.zeroturnaround.javarebel): only the members the deploy plugins call. */
package org.zeroturnaround.javarebel.integration.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

public class ResourceUtil {

  /** A resource read from a URL. */
  public static class Resource {
    private final URL url;

    Resource(URL url) {
      this.url = url;
    }

    /** Unchecked, as the callers read it where only ClassNotFoundException may be thrown. */
    public byte[] getBytes() {
      try (InputStream in = url.openStream()) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  public static Resource asResource(URL url) {
    return new Resource(url);
  }
}
