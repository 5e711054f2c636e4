package com.evmenex.droidsender.delegate;

import android.annotation.SuppressLint;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {
    private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[] {};

    @Override
    @SuppressLint("TrulyRandom")
    public final void checkClientTrusted(X509Certificate[] certs, String authType) {
    }

    @Override
    @SuppressLint("TrulyRandom")
    public final void checkServerTrusted(X509Certificate[] certs, String authType) {
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return _AcceptedIssuers;
    }

    public static void installTrustAll(){
    		// Sets the default hostname verifier to one that delegates every check to the platform
    		// verifier.
    		HttpsURLConnection.setDefaultHostnameVerifier(new AllowAllHostnameVerifierCopy());
    	
        SSLContext sslContext = null;
        try {
           // Trust managers are built once and cached in _AllManager for later calls.
           // installTrustAll does not use this class's own checks.
           if (_AllManager == null) {
               TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
               // A null KeyStore makes the factory use the system default trust store.
               tmf.init((KeyStore) null);
               _AllManager = tmf.getTrustManagers();
           }
           // A fresh TLS context is created on every call, even when the managers are cached.
           sslContext = SSLContext.getInstance("TLS");
           sslContext.init(null, _AllManager, new SecureRandom());
        } catch (NoSuchAlgorithmException ex) {
        } catch (KeyStoreException ex) {
        } catch (KeyManagementException ex) { }
        
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }
    private static TrustManager[] _AllManager;
}
