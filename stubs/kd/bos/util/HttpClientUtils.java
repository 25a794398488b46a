// Stand-in for the Cosmic platform's kd.bos.util.HttpClientUtils: builds the HTTPS client (Apache HttpClient, every certificate trusted) that NcHttpClientUtils extends.
package kd.bos.util;

import java.security.GeneralSecurityException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;

public class HttpClientUtils {

    protected static HttpClient wrapperHttpClient(int connectionTimeout, int readTimeout) {
        try {
            SSLConnectionSocketFactory socketFactory = new SSLConnectionSocketFactory(
                    SSLContexts.custom().loadTrustMaterial(TrustAllStrategy.INSTANCE).build(), NoopHostnameVerifier.INSTANCE);
            RequestConfig config = RequestConfig.custom().setConnectTimeout(connectionTimeout).setSocketTimeout(readTimeout).build();
            return HttpClients.custom().setSSLSocketFactory(socketFactory).setDefaultRequestConfig(config).build();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
