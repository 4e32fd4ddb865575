/*
 * Builds the Basic Authorization header once from user and password and sets it on each outgoing
 * request, replacing any header of that name.
 */
package com.talnolio.liverebel.api.impl;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

import java.nio.charset.Charset;

/**
 * Sends the credentials with every request (HTTP Basic); a null password is sent empty.
 */
public class Authenticator implements HttpRequestInterceptor {

  private final String authorization;

  public Authenticator(String user, String pass) {
    String credentials = user + ":" + (pass == null ? "" : pass);
    // UTF-8 bytes go through Base64, whose output is ASCII, so decoding it as US-ASCII loses
    // nothing; e.g. "a:b" gives "Basic YTpi".
    authorization = "Basic " + new String(Base64.encodeBase64(credentials.getBytes(Charset.forName("UTF-8"))), Charset.forName("US-ASCII"));
  }

  @Override
  public void process(HttpRequest request, HttpContext context) {
    request.setHeader("Authorization", authorization);
  }
}
