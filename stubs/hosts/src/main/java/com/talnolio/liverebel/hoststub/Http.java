/* Example helper (not a stand-in): a plain HTTP GET for the examples. */
package com.talnolio.liverebel.hoststub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class Http {

  /** "status body" of a GET (the body trimmed, left out for error statuses). */
  static String get(String url) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    try {
      int status = c.getResponseCode();
      if (status >= 400) return String.valueOf(status);
      try (InputStream in = c.getInputStream()) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return status + " " + out.toString("UTF-8").trim();
      }
    } finally {
      c.disconnect();
    }
  }
}
