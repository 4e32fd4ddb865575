package com.talnolio.liverebel.httpclient;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.util.encoders.Base64;

/**
 * An X509 trust manager implementation which validates against a public key.
 * 
 */
public class PublicKeyX509TrustManager extends BaseLiveRebelX509TrustManager {

  private final RSAKeyParameters publicKey;

  /**
   * @throws NoSuchAlgorithmException
   *           Unsupported algorithm.
   * @throws KeyStoreException
   *           Error reading key store.
   */
  public PublicKeyX509TrustManager(String publicKeyBase64) throws NoSuchAlgorithmException, KeyStoreException {
    // Accepts Base64 of either a DER SubjectPublicKeyInfo or a DER X.509 certificate.
    this(Base64.decode(publicKeyBase64));
  }

  /**
   * @throws NoSuchAlgorithmException
   *           Unsupported algorithm.
   * @throws KeyStoreException
   *           Error reading key store.
   */
  public PublicKeyX509TrustManager(byte[] publicKey) throws NoSuchAlgorithmException, KeyStoreException {
    this(createKey(publicKey));
  }

  /**
   * @throws NoSuchAlgorithmException
   *           Unsupported algorithm.
   * @throws KeyStoreException
   *           Error reading key store.
   */
  public PublicKeyX509TrustManager(RSAKeyParameters publicKey) throws NoSuchAlgorithmException, KeyStoreException {
    // Passing null to the base class leaves validation to the key returned by getRSAKeyParameters.
    super(null);
    this.publicKey = publicKey;
  }

  @Override
  protected RSAKeyParameters getRSAKeyParameters() {
    return publicKey;
  }

  private static RSAKeyParameters createKey(byte[] publicKey) {
    try {
      ASN1Object obj = ASN1Object.fromByteArray(publicKey);
      if (!(obj instanceof ASN1Sequence)) {
        throw new IllegalArgumentException("Unknown ASN1 object: " + obj.getClass().getName());
      }

      ASN1Sequence seq = (ASN1Sequence) obj;
      SubjectPublicKeyInfo keyInfo;
      // The top-level element count tells the two DER forms apart: SubjectPublicKeyInfo has
      // algorithm and key bits, while a certificate has TBS data, signature algorithm and
      // signature.
      if (seq.size() == 2) {
        // This is a plain public key
        keyInfo = SubjectPublicKeyInfo.getInstance(seq);
      } else if (seq.size() == 3) {
        // This is probably a certificate
        X509CertificateStructure certStruct = X509CertificateStructure.getInstance(seq);
        keyInfo = certStruct.getSubjectPublicKeyInfo();
      } else {
        throw new IllegalArgumentException("Bad sequence size: " + seq.size());
      }

      // Only RSA keys are accepted; a key of any other algorithm gives a ClassCastException here
      // rather than IllegalArgumentException.
      return (RSAKeyParameters) PublicKeyFactory.createKey(keyInfo);
    } catch (IOException e) {
      // Parse failures from malformed DER surface as unchecked exceptions, so callers of the
      // constructors see neither checked IOException nor IllegalArgumentException wrapped.
      throw new RuntimeException(e);
    }
  }

}
