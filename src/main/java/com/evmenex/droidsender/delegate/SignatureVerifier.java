package com.evmenex.droidsender.delegate;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks purchase data against an SHA1withRSA signature, using an RSA public key given as Base64
 * X.509 bytes.
 */
public final class SignatureVerifier
{
    private static final String logTag = Global.LOGTAG;
    private static final String signatureAlgorithm = "SHA1withRSA", rsaAlgorithm = "RSA";
    
    /**
     * Returns false if any argument is null or empty. A key that decodes but is not valid X.509
     * throws an IOException that is not declared here.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
    {
        if(TextUtils.isEmpty(signedData)||TextUtils.isEmpty(base64PublicKey)||TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey publicKey = parsePublicKey(base64PublicKey);
        return verifySignature(publicKey, signedData, signature);
    }
    
    private static PublicKey parsePublicKey(String encodedPublicKey)
    {
            try {
                    byte[] decodedKey = Base64.decode(encodedPublicKey, 0);
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
                    return keyFactory.generatePublic(keySpec);
            } catch (NoSuchAlgorithmException e) {
                    throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                    String message = "Invalid key specification: " + e;
                    // sneakyThrow throws before returning, so this throw is never reached. It only
                    // lets the method end without a return.
                    throw sneakyThrow(new IOException(message));
            }
    }
    
    private static boolean verifySignature(PublicKey publicKey, String signedData, String signature)
    {
            byte[] signatureBytes;
            try {
                    // Flag 0 is Base64.DEFAULT. A signature that is not valid Base64 counts as a
                    // failed check, not an error.
                    signatureBytes = Base64.decode(signature, 0);
            } catch (IllegalArgumentException e) {
                    return false;
            }

            try {
                    Signature verifier = Signature.getInstance("SHA1withRSA");
                    verifier.initVerify(publicKey);
                    // getBytes uses the platform default charset, so signedData must encode the
                    // same way it did when it was signed.
                    verifier.update(signedData.getBytes());
                    if(verifier.verify(signatureBytes)) {
                            return true;
                    } else {
                            return false;
                    }
            } catch (NoSuchAlgorithmException e) {
                    // A missing algorithm is a platform problem, not a bad signature, so it is
                    // thrown instead of returning false.
                    throw new RuntimeException(e);
            } catch (InvalidKeyException e) {
                    return false;
            } catch (SignatureException e) {
                    return false;
            }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
            throw (T) thrown;
    }
}
