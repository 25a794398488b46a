/*
 * Sends GET, JSON POST and multipart form-data POST requests with Apache HttpClient and copies the
 * status, body and headers into a WorkflowHttpResponse. Each public call first encodes the URL's
 * query string, then gets a fresh client from getHttpClient. Both the client and the response are
 * closed by try-with-resources once the call is done. For https URLs with sslAuth false, the
 * client comes from wrapperHttpClient, which accepts any server certificate and does no host name
 * check; otherwise a plain client with the given timeouts is used. If building the client fails,
 * nothing is sent and an empty WorkflowHttpResponse is returned. handleHttpResponse is the one
 * place that fills in the result.
 */
package kd.bos.nocode.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.entity.WorkflowHttpResponse;
import kd.bos.nocode.restapi.common.util.NameValuePair;
import kd.bos.util.StringUtils;

import com.google.common.io.ByteStreams;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkflowHttpClientUtils {

    private static final Log logger = LogFactory.getLog(WorkflowHttpClientUtils.class);

    private static final String SCHEME_HTTPS = "https";


    /**
     * Timeouts are in milliseconds. connectionTimeout bounds both opening the connection and
     * waiting for one from the pool, and readTimeout bounds waits between data packets.
     */
    private static CloseableHttpClient createHttpClient(int connectionTimeout, int readTimeout) {
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(readTimeout)
                .setConnectTimeout(connectionTimeout)
                .setConnectionRequestTimeout(connectionTimeout)
                .build();
        return HttpClients.custom()
                .setDefaultRequestConfig(requestConfig)
                .build();
    }


    /**
     * Builds a pooled client whose https connections skip certificate and host name checks. Its
     * request config also sets a strict cookie spec, expect-continue, and NTLM/Digest target and
     * Basic proxy auth preferences, which the plain client does not set.
     */
    private static CloseableHttpClient wrapperHttpClient(int connectionTimeout, int readTimeout) {
        try {
            // Both check methods are empty, so any certificate chain is accepted for the TLS
            // handshake.
            X509TrustManager trustManager = new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                }
            };

            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and null randomness means
            // the default source is used.
            ctx.init(null, new TrustManager[]{trustManager}, null);
            // NoopHostnameVerifier means the host in the URL is never matched against the
            // certificate.
            SSLConnectionSocketFactory socketFactory =
                    new SSLConnectionSocketFactory(ctx, NoopHostnameVerifier.INSTANCE);

            RequestConfig requestConfig = RequestConfig.custom()
                    .setCookieSpec(CookieSpecs.STANDARD_STRICT)
                    .setConnectTimeout(connectionTimeout)
                    .setConnectionRequestTimeout(connectionTimeout)
                    .setSocketTimeout(readTimeout)
                    .setExpectContinueEnabled(Boolean.TRUE)
                    .setTargetPreferredAuthSchemes(Arrays.asList(AuthSchemes.NTLM, AuthSchemes.DIGEST))
                    .setProxyPreferredAuthSchemes(Collections.singletonList(AuthSchemes.BASIC))
                    .build();

            // The connection manager resolves socket factories by scheme: plain http still works,
            // and https uses the lenient factory above.
            Registry<ConnectionSocketFactory> socketFactoryRegistry =
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.INSTANCE)
                            .register(SCHEME_HTTPS, socketFactory).build();

            PoolingHttpClientConnectionManager connectionManager =
                    new PoolingHttpClientConnectionManager(socketFactoryRegistry);
            return HttpClients.custom()
                    .setConnectionManager(connectionManager)
                    .setDefaultRequestConfig(requestConfig)
                    .build();
        } catch (Exception ex) {
            // Any setup failure is logged at debug level and yields null; every caller treats null
            // as "return an empty response without sending".
            logger.debug("\u5305\u88c5\u65e0\u8bc1\u4e66\u6821\u9a8c\u5ba2\u6237\u7aef\u5931\u8d25: " + ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * form-data提交
     * key=value或key=inputStream
     */
    public static class FormDataEntity {
        /**
         * Which constructor is used decides which value is set: the string constructor leaves the
         * stream and file name null, and the stream constructor leaves the string null.
         * postFormData sends the stream whenever it is non-null.
         */
        private final String key;
        private String valueString;
        private InputStream valueInputStream;
        private String fileName;

        public FormDataEntity(String key, String value) {
            this.key = key;
            this.valueString = value;
        }

        public FormDataEntity(String key, InputStream value, String fileName) {
            this.key = key;
            this.valueInputStream = value;
            this.fileName = fileName;
        }

        public String getKey() {
            return key;
        }

        public String getValueString() {
            return this.valueString;
        }

        public InputStream getValueInputStream() {
            return this.valueInputStream;
        }

        public String getFileName() {
            return this.fileName;
        }
    }

    /**
     * 发送get请求
     *
     * @param url               请求地址
     * @param headers           请求头
     * @param connectionTimeout 连接超时时间
     * @param readTimeout       读取超时时间
     * @param sslAuth           是否校验ssl
     */
    @NotNull
    public static WorkflowHttpResponse get(String url, Map<String, String> headers,
                                           int connectionTimeout,
                                           int readTimeout, boolean sslAuth) throws Exception {
        // The same encoded URL is used both to choose the client in getHttpClient and to build the
        // request URI.
        url = URLCodecUtils.encodeQueryString(url);
        WorkflowHttpResponse workflowHttpResponse = new WorkflowHttpResponse();
        try (CloseableHttpClient client = getHttpClient(url, connectionTimeout, readTimeout, sslAuth)) {
            // The request is never sent here, so the returned object has no status, body or
            // success flag set.
            if (client == null) {
                return workflowHttpResponse;
            }
            HttpGet request = new HttpGet();
            request.setURI(new URI(url));
            setRequestHeaders(request, headers);
            // The response is closed after its body and headers have been copied, which releases
            // the connection.
            try (CloseableHttpResponse response = client.execute(request)) {
                handleHttpResponse(response, workflowHttpResponse);
            }
        }
        return workflowHttpResponse;
    }

    /**
     * 发送form-data数据提交
     *
     * @param url               请求地址
     * @param headers           请求头
     * @param formDataEntities  待发送数据
     * @param connectionTimeout 连接超时时间
     * @param readTimeout       读取超时时间
     * @param sslAuth           是否校验ssl
     */
    @NotNull
    public static WorkflowHttpResponse postFormData(String url, Map<String, String> headers,
                                                    List<FormDataEntity> formDataEntities, int connectionTimeout,
                                                    int readTimeout, boolean sslAuth) throws Exception {
        url = URLCodecUtils.encodeQueryString(url);
        WorkflowHttpResponse workflowHttpResponse = new WorkflowHttpResponse();
        try (CloseableHttpClient client = getHttpClient(url, connectionTimeout, readTimeout, sslAuth)) {
            if (client == null) {
                return workflowHttpResponse;
            }
            HttpPost httpPost = new HttpPost(url);
            setRequestHeaders(httpPost, headers);

            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            // A null or empty list still sends a POST, with an empty multipart body.
            if (CollectionUtils.isNotEmpty(formDataEntities)) {
                for (FormDataEntity entity : formDataEntities) {
                    // Try-with-resources closes each caller-supplied stream after reading it fully
                    // into memory. It also runs for string parts, because a null resource is
                    // allowed and simply not closed.
                    try (InputStream valueInputStream = entity.getValueInputStream()) {
                        if (valueInputStream != null) {
                            multipartEntityBuilder.addPart(entity.getKey(), new ByteArrayBody(ByteStreams.toByteArray(valueInputStream), entity.getFileName()));
                        } else {
                            // String parts are sent as text/plain in UTF-8.
                            multipartEntityBuilder.addPart(entity.getKey(),
                                new StringBody(entity.getValueString(), ContentType.TEXT_PLAIN.withCharset("UTF-8")));
                        }
                    }
                }
            }

            // The multipart entity supplies its own content type, including the boundary.
            httpPost.setEntity(multipartEntityBuilder.build());

            try (CloseableHttpResponse response = client.execute(httpPost)) {
                handleHttpResponse(response, workflowHttpResponse);
            }
        }
        return workflowHttpResponse;
    }

    /**
     * 发送json数据
     *
     * @param url               请求地址
     * @param headers           请求头
     * @param json              待发送数据
     * @param connectionTimeout 连接超时时间
     * @param readTimeout       读取超时时间
     * @param sslAuth           是否校验ssl
     */
    @NotNull
    public static WorkflowHttpResponse postJson(String url, Map<String, String> headers,
                                                String json, int connectionTimeout, int readTimeout,
                                                boolean sslAuth) throws Exception {
        url = URLCodecUtils.encodeQueryString(url);
        WorkflowHttpResponse workflowHttpResponse = new WorkflowHttpResponse();
        try (CloseableHttpClient client = getHttpClient(url, connectionTimeout, readTimeout, sslAuth)) {
            if (client == null) {
                return workflowHttpResponse;
            }
            HttpPost httpPost = new HttpPost(url);

            setRequestHeaders(httpPost, headers);

            // A null or empty json is sent as an empty body. ContentType.APPLICATION_JSON is
            // application/json with UTF-8.
            json = StringUtils.isEmpty(json) ? "" : json;
            StringEntity se = new StringEntity(json, ContentType.APPLICATION_JSON);

            httpPost.setEntity(se);

            try (CloseableHttpResponse response = client.execute(httpPost)) {
                handleHttpResponse(response, workflowHttpResponse);
            }
        }
        return workflowHttpResponse;
    }

    /**
     * setHeader replaces any earlier header with the same name, so each map key is sent once. A
     * null or empty map leaves the request untouched.
     */
    private static void setRequestHeaders(AbstractHttpMessage request, Map<String, String> headers) {
        if (MapUtils.isNotEmpty(headers)) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.setHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    @Nullable
    private static CloseableHttpClient getHttpClient(String url, int connectionTimeout, int readTimeout, boolean sslAuth) {
        URI uri = URI.create(url);
        CloseableHttpClient client;
        if (SCHEME_HTTPS.equals(uri.getScheme()) && !sslAuth) {
            client = wrapperHttpClient(connectionTimeout, readTimeout);
        } else {
            client = createHttpClient(connectionTimeout, readTimeout);
        }
        return client;
    }

    private static void handleHttpResponse(HttpResponse response, WorkflowHttpResponse workflowHttpResponse) throws IOException {
        // The body is read whole as a string using the entity's charset, with EntityUtils'
        // ISO-8859-1 default when none is given. A response without an entity gives "".
        workflowHttpResponse.setResponseBody(response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity()));
        // The list keeps every header in received order, including repeated names.
        List<NameValuePair> responseHeaders = Arrays.stream(response.getAllHeaders()).map(e -> new NameValuePair(e.getName(), e.getValue())).collect(Collectors.toList());

        // 获取Header
        String headerStr = responseHeaders.stream().map(e -> e.getName() + "=" + e.getValue()).collect(Collectors.joining(","));

        // 构建出原始Header格式
        Map<String, String> originHeaders = Arrays.stream(response.getAllHeaders()).collect(Collectors.toMap(org.apache.http.NameValuePair::getName, org.apache.http.NameValuePair::getValue, (v1, v2) -> v2));

        // In the map, a repeated header name keeps its last value; with two Set-Cookie headers,
        // only the second is in originHeaders, while both stay in responseHeaders.
        workflowHttpResponse.setOriginHeaders(originHeaders);
        workflowHttpResponse.setResponseHeaders(responseHeaders);
        // The status is stored as text, for example "404". Success is set for any status received,
        // so success only reflects that a response arrived.
        workflowHttpResponse.setStatusCode(String.valueOf(response.getStatusLine().getStatusCode()));
        workflowHttpResponse.setSuccess(Boolean.TRUE);
    }

}
