/*
 * Supplies the command center's RSA public key by parsing a fixed DER-encoded key embedded in this
 * class.
 */
package com.talnolio.liverebel.httpclient;

import java.io.IOException;

import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.util.PublicKeyFactory;

public class LiveRebelCommandCenterPublicKey {
  
  // DER-encoded SubjectPublicKeyInfo of the command center's RSA key
  private static final byte[] PUB_KEY_BYTES = {
    0x00 // PLACEHOLDER_PUBLIC_KEY_BYTES
  };
  
  /**
   * Parses the bytes again on every call; malformed bytes raise IOException, and a key that is not
   * RSA fails the cast.
   */
  public static final RSAKeyParameters getPublicKey() throws IOException {
    return (RSAKeyParameters) PublicKeyFactory.createKey(PUB_KEY_BYTES);
  }
}
