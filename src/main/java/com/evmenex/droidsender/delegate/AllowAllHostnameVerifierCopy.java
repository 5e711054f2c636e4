package com.evmenex.droidsender.delegate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Delegates every check to the platform verifier captured at class load.
 */
final class AllowAllHostnameVerifierCopy implements HostnameVerifier {
    private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public final boolean verify(String hostname, SSLSession session) {
    	return platformVerifier.verify(hostname, session);
    }
}
