/*
 * Binds the base trust manager to the command center's embedded RSA public key, which it supplies
 * through the getRSAKeyParameters hook.
 */
package com.talnolio.liverebel.httpclient;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.crypto.params.RSAKeyParameters;

public class LiveRebelX509TrustManager extends BaseLiveRebelX509TrustManager {
  
  public LiveRebelX509TrustManager() throws NoSuchAlgorithmException, KeyStoreException {
    super(null);
  }
  
  @Override
  protected RSAKeyParameters getRSAKeyParameters() {
    try {
      return LiveRebelCommandCenterPublicKey.getPublicKey();
    } catch (IOException e) {
      // The overriding method declares no checked exceptions, so a key parse failure is rethrown
      // unchecked.
      throw new RuntimeException(e);
    }
  }
  
}
