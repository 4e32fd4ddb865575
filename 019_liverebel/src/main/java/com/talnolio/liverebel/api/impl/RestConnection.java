/*
 * Wraps an HTTP client that sends requests to one server base URL and returns each reply body as
 * text. GET, PUT and DELETE carry their parameters in the query string, while POST sends them as a
 * multipart form. Every verb ends in method(), which applies the shared settings, runs the request
 * and turns each non-200 status or I/O failure into an exception. A static parameter set holds the
 * connection timeout, the protocol version and the charset, and is shared by every instance. The
 * connection manager is shut down by close() or by a shutdown hook registered in the constructor.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.ConnectException;
import com.talnolio.liverebel.api.Forbidden;
import com.talnolio.liverebel.api.http.LiveRebelSSLProtocolSocketFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

public class RestConnection implements Closeable {

  final String serverUrl;
  private final HttpClient httpClient;
  private final boolean verbose;
  private final Thread shutdownHook;
  /**
   * Static and shared by every instance: a 20-second connection timeout, HTTP/1.1 and UTF-8
   * content. method() attaches it to each request.
   */
  private static final HttpParams params = new BasicHttpParams();
  static {
    HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(params, "UTF-8");
  }

  public RestConnection(String serverUrl, String username, String password, String certPublicKey, boolean verbose) {
    this.serverUrl = serverUrl;
    this.verbose = verbose;
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    // https requests use the custom socket factory, and port 9001 is used when an https URL names
    // no port.
    Scheme myScheme = new Scheme("https", 9001, new LiveRebelSSLProtocolSocketFactory(certPublicKey));
    schemeRegistry.register(myScheme);
    // The thread-safe manager lets one instance serve requests from several threads through the
    // same pool.
    ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(schemeRegistry);
    httpClient = new LiveRebelHttpClient(cm, params, username, password);

    // The hook keeps a reference to the client, so its connections are shut down when the JVM
    // exits even if close() is never called.
    shutdownHook = new Thread() {
      @Override
      public void run() {
        httpClient.getConnectionManager().shutdown();
      }
    };
    Runtime.getRuntime().addShutdownHook(shutdownHook);
  }

  public String get(String operation) {
    return method(new HttpGet(toURL(serverUrl, operation, null)));
  }

  public String put(String operation) {
    return method(new HttpPut(toURL(serverUrl, operation, null)));
  }

  public String delete(String operation) {
    return method(new HttpDelete(toURL(serverUrl, operation, null)));
  }

  public String get(String operation, Map<String, Object> params) {
    return method(new HttpGet(toURL(serverUrl, operation, params)));
  }

  public String put(String operation, Map<String, Object> params) {
    return method(new HttpPut(toURL(serverUrl, operation, params)));
  }

  public String delete(String operation, Map<String, Object> params) {
    return method(new HttpDelete(toURL(serverUrl, operation, params)));
  }

  /**
   * Sends an empty multipart body.
   */
  public String post(String operation) {
    return post(operation, new ParamsMap());
  }

  public String post(final String operation, final Map<String, Object> postParams) {
    // null is passed to toURL because POST parameters go into the body, not the query string.
    HttpPost httppost = new HttpPost(toURL(serverUrl, operation, null));
    httppost.setParams(params);
    httppost.setHeader("Accept", "application/json");

    // A null boundary lets the entity create its own boundary; part text is encoded as UTF-8.
    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.STRICT, null, utf8());

    for (Map.Entry<String, Object> entry : postParams.entrySet()) {
      String key = entry.getKey();
      ContentBody body = null;
      Object entryValue = entry.getValue();
      // A File is uploaded as its contents and a Collection becomes one part per element. Any
      // other value is sent as its toString() text, so serverIds ["a","b"] produce two "serverIds"
      // parts.
      if (entryValue instanceof File) {
        body = new FileBody((File) entryValue);
      } else if (entryValue instanceof Collection<?>) {
        // every element becomes its own part under the same key
        for (Object o : (Collection<?>) entryValue) {
          try {
            body = new StringBody(o.toString(), utf8());
            // body is reset after each element so that the check after the branch does not add the
            // last element a second time.
            if (body != null) {
              reqEntity.addPart(key, body);
              body = null;
            }
          } catch (UnsupportedEncodingException e) {
            // ignore
          }
        }
      } else {
        try {
          // toString() is called on each value, so every value reaching this loop must be
          // non-null, or a NullPointerException is thrown.
          body = new StringBody(entryValue.toString(), utf8());
        } catch (UnsupportedEncodingException e) {
          // ignore
        }
      }
      if (body != null) {
        reqEntity.addPart(key, body);
      }
    }
    httppost.setEntity(reqEntity);

    return method(httppost);
  }

  private static Charset utf8() {
    return Charset.forName("UTF-8");
  }

  /**
   * Every verb runs through here. Setting the Accept header and params again is harmless for POST,
   * which already has them.
   */
  private String method(HttpUriRequest method) {
    method.setHeader("Accept", "application/json");
    method.setParams(params);

    String result = null;
    int status = 0;
    String url = null;
    try {
      // The URL is used only in exception messages and stays null if it cannot be formed.
      url = method.getURI().toURL().toString();
    } catch (MalformedURLException e1) {
      // ignore
    }
    try {
      HttpResponse response = httpClient.execute(method);
      // The body is read before the status is checked, so each error exception carries the
      // server's reply text.
      result = getStringFromResponse(response.getEntity());
      status = response.getStatusLine().getStatusCode();
      // Only 200 counts as success; for example, 201 or 204 falls through to the generic Error.
      switch (status) {
      case 200:
        return result;
      case 403:
        throw new Forbidden(url, status, result);
      case 404:
        throw new NotFound(url, status, result);
      case 409:
        throw new Conflict(result);
      default:
        throw new com.talnolio.liverebel.api.Error(url, status, result);
      }
    } catch (IOException e) {
      if (verbose) {
        e.printStackTrace();
      }
      // Any IOException, including a connect timeout, becomes ConnectException naming the server;
      // the stack trace is printed only in verbose mode.
      throw new ConnectException(serverUrl, e.getMessage());
    }
  }

  private String getStringFromResponse(final HttpEntity entity) throws IOException {
    // An unknown length comes back as a negative value, so a 4096-byte starting buffer is used
    // instead; the stream grows as needed either way.
    int length = (int) entity.getContentLength();
    if (length < 0) {
      length = 4096;
    }
    ByteArrayOutputStream os = new ByteArrayOutputStream(length);
    entity.writeTo(os);
    // Consuming the entity frees the pooled connection for the next request.
    entity.consumeContent();
    // The body is always decoded as UTF-8, whatever charset the reply declares.
    return new String(os.toByteArray(), "UTF-8");
  }

  private static class LiveRebelHttpClient extends DefaultHttpClient {
    public LiveRebelHttpClient(final ClientConnectionManager conman, final HttpParams params, final String user,
        final String pass) {
      super(conman, params);
      // Index 0 puts the Authenticator ahead of any other request interceptors.
      addRequestInterceptor(new Authenticator(user, pass), 0);
    }
  }

  /**
   * An empty or null map adds no "?". Otherwise the query string comes from URLEncodingUtil,
   * giving serverUrl + "managedconf/getProperty?" followed by the encoded pairs.
   */
  private static String toURL(String serverUrl, String operation, Map<String, Object> params) {
    String res;
    if (params != null && !params.isEmpty()) {
      res = operation + "?" + URLEncodingUtil.getParamString(params);
    } else {
      res = operation;
    }
    return serverUrl + res;
  }

  public void setUserAgentInfo(String product, String productVersion) {
    HttpProtocolParams.setUserAgent(httpClient.getParams(), product + "/" + productVersion);
  }

  @Override
  public void close() {
    // Safe to call before exit; the shutdown hook is unregistered so it no longer holds this
    // client.
    try {
      Runtime.getRuntime().removeShutdownHook(shutdownHook);
    } catch (IllegalStateException e) {
      // JVM already shutting down; the hook will run anyway
    }
    httpClient.getConnectionManager().shutdown();
  }
}
