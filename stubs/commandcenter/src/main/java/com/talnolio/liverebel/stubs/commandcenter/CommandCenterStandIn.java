/*
 * STAND-IN for the Command Center server (a server that commands other machines, which can't be had
 * here). A small HTTPS server that keeps its state in memory and answers the requests the client API
 * makes (RestConnection: GET/PUT/DELETE parameters in the query, POST as multipart). Every answer is
 * computed from what it was sent: applications and versions from uploaded archives' liverebel.xml,
 * the servers it was started with (standing for connected agents) and what was done to them.
 * It accepts the credentials it was started with (HTTP Basic, or a token) and answers 403 otherwise.
 */
package com.talnolio.liverebel.stubs.commandcenter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;

public class CommandCenterStandIn {

  private final HttpsServer server;
  private final String username;
  private final String password;
  private final String token;
  final State state;

  public CommandCenterStandIn(int port, File keystore, String storePassword, String username, String password,
      String token, List<String> serverNames) throws Exception {
    this.username = username;
    this.password = password;
    this.token = token;
    this.state = new State(serverNames);
    KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
    try (InputStream in = new FileInputStream(keystore)) {
      ks.load(in, storePassword.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, storePassword.toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
    state.address = "https://localhost:" + server.getAddress().getPort();
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", this::handle);
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /**
   * Options: -port N (0 picks a free one), -keystore FILE, -storepass P, -username U, -password P,
   * -token T, -servers a,b,c. Prints the port it listens on.
   */
  public static void main(String[] args) throws Exception {
    Map<String, String> opts = new LinkedHashMap<String, String>();
    for (int i = 0; i + 1 < args.length; i += 2) {
      opts.put(args[i], args[i + 1]);
    }
    List<String> servers = new ArrayList<String>();
    for (String s : opts.getOrDefault("-servers", "server1").split(",")) {
      if (!s.trim().isEmpty()) {
        servers.add(s.trim());
      }
    }
    CommandCenterStandIn cc = new CommandCenterStandIn(Integer.parseInt(opts.getOrDefault("-port", "9001")),
        new File(opts.getOrDefault("-keystore", "cc.jks")), opts.getOrDefault("-storepass", "changeit"),
        opts.getOrDefault("-username", "admin"), opts.getOrDefault("-password", "admin"), opts.get("-token"), servers);
    cc.start();
    System.out.println("Command Center stand-in listening on https://localhost:" + cc.getPort() + "/ with servers " + servers);
  }

  private void handle(HttpExchange ex) throws IOException {
    Reply reply;
    try {
      if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
        reply = new Reply(403, "Access denied");
      } else {
        Request req = new Request(ex);
        synchronized (state) {
          reply = state.answer(req);
        }
      }
    } catch (Reply r) {
      reply = r;
    } catch (RuntimeException e) {
      e.printStackTrace();
      reply = new Reply(500, String.valueOf(e));
    }
    byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  private boolean authorized(String header) {
    if (header == null) {
      return false;
    }
    if (header.startsWith("Basic ")) {
      String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
      return decoded.equals(username + ":" + password) || (token != null && decoded.equals(token + ":"));
    }
    return token != null && header.equals("Token " + token);
  }

  /** An answer with a status other than 200, thrown from deep inside the state. */
  static class Reply extends RuntimeException {
    final int status;
    final String body;

    Reply(int status, String body) {
      super(body, null, false, false);
      this.status = status;
      this.body = body;
    }
  }

  /** One request: method, path (without the leading slash), query and multipart parameters, files. */
  static class Request {
    final String method;
    final String path;
    final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    final String userAgent;

    Request(HttpExchange ex) throws IOException {
      method = ex.getRequestMethod();
      path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
      userAgent = ex.getRequestHeaders().getFirst("User-Agent");
      String query = ex.getRequestURI().getRawQuery();
      if (query != null) {
        for (String pair : query.split("&")) {
          int eq = pair.indexOf('=');
          String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
          String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
          add(key, value);
        }
      }
      String type = ex.getRequestHeaders().getFirst("Content-Type");
      if (type != null && type.startsWith("multipart/form-data")) {
        parseMultipart(IOUtils.toByteArray(ex.getRequestBody()), type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
      }
    }

    private void add(String key, String value) {
      List<String> list = params.get(key);
      if (list == null) {
        params.put(key, list = new ArrayList<String>());
      }
      list.add(value);
    }

    private void parseMultipart(byte[] body, String boundary) {
      String text = new String(body, StandardCharsets.ISO_8859_1);
      String delimiter = "--" + boundary;
      int pos = text.indexOf(delimiter);
      while (pos >= 0) {
        int start = pos + delimiter.length();
        if (text.startsWith("--", start)) {
          break;
        }
        int headersEnd = text.indexOf("\r\n\r\n", start);
        int next = text.indexOf("\r\n" + delimiter, headersEnd);
        String headers = text.substring(start, headersEnd);
        byte[] content = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
        String name = attribute(headers, "name");
        if (attribute(headers, "filename") != null) {
          files.put(name, content);
        } else {
          add(name, new String(content, StandardCharsets.UTF_8));
        }
        pos = next + 2;
      }
    }

    private static String attribute(String headers, String name) {
      int i = headers.indexOf("; " + name + "=\"");
      if (i < 0) {
        return null;
      }
      int start = i + name.length() + 4;
      return headers.substring(start, headers.indexOf('"', start));
    }

    String param(String name) {
      List<String> values = params.get(name);
      return values == null || values.isEmpty() ? null : values.get(0);
    }

    List<String> params(String name) {
      List<String> values = params.get(name);
      return values == null ? new ArrayList<String>() : values;
    }

    String required(String name) {
      String value = param(name);
      if (value == null) {
        throw new Reply(400, "Missing parameter " + name);
      }
      return value;
    }
  }
}
