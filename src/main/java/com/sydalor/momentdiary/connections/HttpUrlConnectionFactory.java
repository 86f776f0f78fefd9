/*
 * Opens URL connections and, for a fixed set of host names, attaches a shared TLS socket factory
 * whose trust managers come from the platform's default trust store. createHttpURLConnection
 * rejects any connection that is not an HttpURLConnection, then checks the host against a
 * pipe-delimited list. getSSLSocketFactory builds a single SSLContext lazily under the instance
 * lock and reuses it on later calls.
 */
package com.sydalor.momentdiary.connections;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpUrlConnectionFactory {

    /**
     * Each host name is wrapped in pipes, so a lookup must search for "|host|" to match one whole
     * entry rather than a fragment of one.
     */
    private static final String MY_SSL_HOSTS = "|api2.journal-service.example|verify.journal-service.example|";

    /**
     * Built on first use and then shared by every connection this factory configures; null means
     * it has not been built yet.
     */
    private SSLContext sslContext = null;

    public HttpURLConnection createHttpURLConnection(URL url) throws IOException {
        URLConnection conn = url.openConnection();
        if(!(conn instanceof HttpURLConnection)) {
            throw new ProtocolException("only support http or https protocol");
        }
        HttpURLConnection httpConn = (HttpURLConnection) conn;
        String hostname = url.getHost();
        // The surrounding pipes prevent partial matches: a host that is only the start of a listed
        // name is followed by a dot in the list, not a pipe, so it does not match.
        if(MY_SSL_HOSTS.contains("|" + hostname + "|")) {
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            httpsConn.setSSLSocketFactory(getSSLSocketFactory());
        }
        return httpConn;
    }

    private synchronized SSLSocketFactory getSSLSocketFactory() {
        if(sslContext == null) {
            try {
                sslContext = SSLContext.getInstance("TLS");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);
                // Validate server certificates against the system's default trust store
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                sslContext.init(null, tmf.getTrustManagers(), null);
            } catch (Exception e) {
                // Checked setup exceptions from the JSSE calls are rethrown unchecked, so callers
                // of createHttpURLConnection get a RuntimeException here rather than an
                // IOException.
                throw new RuntimeException(e);
            }
        }
        return sslContext.getSocketFactory();
    }

}
