package com.talnolio.liverebel.api.impl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Encodes path segments and query strings as UTF-8.
 */
public class URLEncodingUtil {

  public static String encodeForRequestPath(String segment) {
    // URLEncoder encodes a space as '+', which in a path is a plain plus sign.
    return encode(segment).replace("+", "%20");
  }

  /**
   * key=value pairs joined by '&'; a collection value gives one pair per element, null values are
   * left out.
   */
  public static String getParamString(Map<String, Object> params) {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, Object> entry : params.entrySet()) {
      Object value = entry.getValue();
      Collection<?> values = value instanceof Collection<?> ? (Collection<?>) value : Collections.singleton(value);
      for (Object v : values) {
        if (v == null) {
          continue;
        }
        if (sb.length() > 0) {
          sb.append('&');
        }
        sb.append(encode(entry.getKey())).append('=').append(encode(v.toString()));
      }
    }
    return sb.toString();
  }

  private static String encode(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
