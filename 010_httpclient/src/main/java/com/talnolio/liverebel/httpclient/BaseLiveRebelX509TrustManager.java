/*
 * Wraps the platform's X509 trust manager for the given key store and adds one fallback for
 * servers. When the standard check rejects a chain, the leaf certificate is still accepted if it
 * is within its validity dates and its RSA modulus and exponent equal the parameters the subclass
 * supplies. Client checks and the accepted issuers go straight to the standard manager, so
 * subclasses only provide the key.
 */
package com.talnolio.liverebel.httpclient;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * Trusts a server whose certificate chain the given key store trusts (null: the JVM's trust store)
 * or whose certificate carries the RSA public key of getRSAKeyParameters.
 */
public abstract class BaseLiveRebelX509TrustManager implements X509TrustManager {

  private final X509TrustManager standardTrustManager;

  protected BaseLiveRebelX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {
    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    factory.init(keystore);
    // The factory may return several managers; the first X509 one is used, and finding none fails
    // construction.
    X509TrustManager found = null;
    for (TrustManager tm : factory.getTrustManagers()) {
      if (tm instanceof X509TrustManager) {
        found = (X509TrustManager) tm;
        break;
      }
    }
    if (found == null) {
      throw new NoSuchAlgorithmException("No X509 trust manager available");
    }
    standardTrustManager = found;
  }

  protected abstract RSAKeyParameters getRSAKeyParameters();

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    standardTrustManager.checkClientTrusted(chain, authType);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    try {
      standardTrustManager.checkServerTrusted(chain, authType);
    } catch (CertificateException e) {
      // The original exception is rethrown, so callers see why the standard check failed; only
      // chain[0], the server's own certificate, is matched against the key.
      if (chain == null || chain.length == 0 || !hasTrustedKey(chain[0])) {
        throw e;
      }
    }
  }

  private boolean hasTrustedKey(X509Certificate cert) throws CertificateException {
    // An expired or not-yet-valid certificate throws here, and that exception replaces the chain's
    // original error.
    cert.checkValidity();
    PublicKey key = cert.getPublicKey();
    if (!(key instanceof RSAPublicKey)) {
      return false;
    }
    RSAKeyParameters trusted;
    try {
      trusted = getRSAKeyParameters();
    } catch (RuntimeException e) {
      // a key that can't be read trusts nothing; the chain's own failure is reported
      return false;
    }
    RSAPublicKey rsa = (RSAPublicKey) key;
    // Both modulus and exponent must match; a null from the subclass trusts nothing.
    return trusted != null && rsa.getModulus().equals(trusted.getModulus())
        && rsa.getPublicExponent().equals(trusted.getExponent());
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return standardTrustManager.getAcceptedIssuers();
  }
}
