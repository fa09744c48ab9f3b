/*
 * Builds OkHttp clients: one with defaults, and one whose TLS checks accept only the certificate
 * read from the given stream. The stream is parsed once into an empty in-memory key store under
 * alias ca. The first trust manager from that store then backs both the SSLContext and OkHttp's
 * socket factory. The stream is not closed here.
 */
package service.library.connection;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpClient
{
    public static OkHttpClient getOkHttpClient()
    {
        return new OkHttpClient.Builder().build();
    }

    /**
     * The client trusts only the X.509 certificate read from inputStream.
     */
    public static OkHttpClient getOkHttpClient(InputStream inputStream) throws GeneralSecurityException, IOException
    {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with nulls creates an empty key store, which must happen before any entry is
        // set.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(inputStream));

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{trustManager}, null);

        return new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                .build();
    }
}
