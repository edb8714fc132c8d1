/*
 * Checks a TLS session against the fixed host field rather than the hostname the connection
 * requested, by passing that field to the platform's default HttpsURLConnection verifier.
 */
package app.common;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class DnsHostnameVerifier implements HostnameVerifier {
    public String host;

    public DnsHostnameVerifier() {
        super();
    }

    @Override
    public final boolean verify(String hostnameVerifier, SSLSession sslSession) {
        HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return defaultHostnameVerifier.verify(this.host, sslSession);
    }
}
