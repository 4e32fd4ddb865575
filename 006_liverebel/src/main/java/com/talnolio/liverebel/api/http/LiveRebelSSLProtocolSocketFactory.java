package com.talnolio.liverebel.api.http;

import com.talnolio.liverebel.httpclient.LiveRebelX509TrustManager;
import com.talnolio.liverebel.httpclient.PublicKeyX509TrustManager;
import org.apache.http.conn.ssl.SSLSocketFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import java.security.GeneralSecurityException;

/**
 * https sockets that trust the Command Center through the project's trust managers: the given
 * public key (Base64) when there is one, else the built-in key; both also accept what the JVM's
 * trust store accepts.
 */
public class LiveRebelSSLProtocolSocketFactory extends SSLSocketFactory {

  public LiveRebelSSLProtocolSocketFactory(String certPublicKey) {
    super(createContext(certPublicKey), BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
  }

  private static SSLContext createContext(String certPublicKey) {
    try {
      TrustManager tm = certPublicKey == null ? new LiveRebelX509TrustManager() : new PublicKeyX509TrustManager(certPublicKey);
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, new TrustManager[] { tm }, null);
      return context;
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("Unable to set up TLS", e);
    }
  }
}
