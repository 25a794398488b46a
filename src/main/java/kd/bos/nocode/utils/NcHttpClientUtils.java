/*
 * Sends HTTP POST and GET requests and returns the response body as a string, building on
 * HttpClientUtils. Every request method first calls createClient, which picks a client by URL
 * scheme and retry flag. It then applies timeouts from getRequestConfig, sets headers and body,
 * executes, and reads the body: POST replies go through getResponseResult, which unpacks gzip,
 * while get reads the stream itself. Plain-http clients all share one static pooled connection
 * manager, so the POST paths release their connection in a finally block to hand it back to the
 * pool. The shorter overloads only fill in default timeouts, an empty body or a false retry flag.
 */
package kd.bos.nocode.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.restapi.common.constant.RestApiErrorCode;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.restapi.common.util.JsonUtil;
import kd.bos.util.DisCardUtil;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NcHttpClientUtils extends HttpClientUtils {


    private static final Log logger = LogFactory.getLog(NcHttpClientUtils.class);

    /**
     * Connect timeout in milliseconds used by the overloads that take no timeouts; it is read once
     * at class load from the system property httpclient.connectionTimeout, default 30000 (30
     * seconds).
     */
    private static int default_connectionTimeout = Integer.getInteger("httpclient.connectionTimeout", 30000);

    /**
     * Read timeout in milliseconds from the system property httpclient.readTimeout, default 60000
     * (60 seconds), read once at class load.
     */
    private static int default_readTimeout = Integer.getInteger("httpclient.readTimeout", 60000);

    private static String SCHEME_HTTPS = "https";

    /**
     * Used both as the pool-wide limit and as the per-route limit, so requests to a single host
     * may take all 1000 pooled connections.
     */
    private static int DEFAULT_MAX_TOTAL = 1000;

    /**
     * The retry handler in createClient gives up as soon as its execution count reaches this
     * value.
     */
    private static int DEFAULT_MAX_RETRY_TIMES = 3;

    /**
     * Shared by every plain-http client built in createClient; it is created once in the static
     * block below and is not closed anywhere in this class.
     */
    private static PoolingHttpClientConnectionManager CONNECTION_MANAGER = null;

    static {
        CONNECTION_MANAGER = new PoolingHttpClientConnectionManager();
        CONNECTION_MANAGER.setMaxTotal(DEFAULT_MAX_TOTAL); // 最大连接数
        // 设置每个路由的基础连接数
        CONNECTION_MANAGER.setDefaultMaxPerRoute(DEFAULT_MAX_TOTAL);
    }

    /**
     * Chooses one of three clients. Plain http without retry gets a pooled client with builder
     * defaults. Any https URL goes to the inherited wrapperHttpClient with the default timeouts,
     * whatever isRetry says. Plain http with retry gets a pooled client with the custom retry
     * handler below. A new HttpClient object is built on every call, but the http ones share
     * CONNECTION_MANAGER.
     */
    public static HttpClient createClient(boolean isRetry, boolean isSchemaHttps) {

        if (!isRetry && !isSchemaHttps) {
            return HttpClients.custom().setConnectionManager(CONNECTION_MANAGER).build();
        }

        if (isSchemaHttps) {
            return wrapperHttpClient(default_connectionTimeout, default_readTimeout);
        }

        PoolingHttpClientConnectionManager connectionManager = CONNECTION_MANAGER;
        HttpClientBuilder httpClientBuilder = HttpClients.custom().setConnectionManager(connectionManager);
        // Decides after each failed attempt. Unknown host, connect timeout and no-response errors
        // are retried until the limit. Any other exception is retried only for requests without a
        // body, so the POSTs built in this class, which always carry an entity, are not resent on
        // such errors.
        HttpRequestRetryHandler handler = (exception, retryTimes, context) -> {
            // 超过一定次数, 不再重试
            if (retryTimes >= DEFAULT_MAX_RETRY_TIMES) {
                return false;
            } else if (exception instanceof UnknownHostException || exception instanceof ConnectTimeoutException
                    || exception instanceof NoHttpResponseException) {
                return true;
            }
            // SSL 等其他异常时只对幂等请求重试
            HttpClientContext clientContext = HttpClientContext.adapt(context);
            HttpRequest request = clientContext.getRequest();
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
            if (idempotent) {
                return true;
            }
            return false;
        };
        httpClientBuilder.setRetryHandler(handler);

        return httpClientBuilder.build();
    }

    /**
     * readTimeout is used twice, as the socket read timeout and as the wait for a free pooled
     * connection, while connectionTimeout only bounds opening the connection; all values are
     * milliseconds.
     */
    public static RequestConfig getRequestConfig(int connectionTimeout, int readTimeout) {
        // 设置请求和传输超时时间、设置请求超时
        RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(connectionTimeout)
                .setSocketTimeout(readTimeout).setConnectionRequestTimeout(readTimeout)
                .setCookieSpec(CookieSpecs.BROWSER_COMPATIBILITY).build();
        return requestConfig;
    }

    /**
     * Decodes the stream as UTF-8 line by line and concatenates the lines with no separator, so
     * line breaks in the body are dropped. The reader, and the stream with it, is closed even when
     * reading fails; a close error is only logged.
     */
    private static String getHTMLContent(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line = "";
            while ((line = br.readLine()) != null) {

                sb.append(line);
            }
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                logger.debug("getHTMLContent error", e);
            }
        }
        return sb.toString();
    }

    /**
     * @param url         请求地址
     * @param header      请求头部
     * @param body        请求参数
     * @return 响应内容
     * @throws IOException
     */
    public static String post(String url, Map<String, String> header, String body) throws IOException {
        return post(url, header, body, default_connectionTimeout, default_readTimeout);
    }

    /**
     * Encodes the string body as UTF-8 text and delegates with retry turned off.
     */
    public static String post(String url, Map<String, String> header, String body, int connectionTimeout,
                              int readTimeout) throws IOException {
        StringEntity entity = new StringEntity(body, "UTF-8");
        return post(url, header, entity, connectionTimeout, readTimeout, false);
    }

    public static String post(String url, Map<String, String> header, HttpEntity httpEntity) throws IOException {
        return post(url, header, httpEntity, default_connectionTimeout, default_readTimeout, false);
    }

    /**
     * The scheme of the parsed URL decides the client. header must not be null here, because its
     * entries are iterated without a check; an empty map sends no extra headers. Exceptions from
     * execute or from reading propagate to the caller.
     */
    public static String post(String url, Map<String, String> header, HttpEntity httpEntity, int connectionTimeout,
                              int readTimeout, boolean isRetry) throws IOException {

        HttpClient client = null;

        HttpPost post = new HttpPost(url);
        URI uri = post.getURI();
        client = createClient(isRetry, SCHEME_HTTPS.equals(uri.getScheme()));

        // Guards against a null client, which could only come from the inherited wrapperHttpClient
        // on the https branch.
        if (client == null) {
            throw new KDException(new ErrorCode("400", "HttpClient is null."),
                    new Object[]{"WrapperHttpClient is null."});
        }

        post.setConfig(getRequestConfig(connectionTimeout, readTimeout));
        try {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                post.setHeader(entry.getKey(), entry.getValue());
            }

            post.setEntity(httpEntity);

            HttpResponse response = client.execute(post);

            // 因为 getEntity() content 调用close 才会做连接释放PoolingHttpClientConnectionManager
            // EntityUtils.toString 会做close
            String data = getResponseResult(response);
            return data;
        } finally {
            // Hands the pooled connection back even if execute or reading threw.
            post.releaseConnection();
        }

    }

    /**
     * @param url
     * @param header：包含其他请求头
     * @param body
     * @param connectionTimeout
     * @param readTimeout
     * @return
     * @throws IOException
     */
    public static String postjson(String url, Map<String, String> header, Map<String, Object> body,
                                  int connectionTimeout, int readTimeout) throws IOException {
        return postjson(url, header, body, connectionTimeout, readTimeout, false);
    }

    public static String postjson(String url, Map<String, String> header, Map<String, Object> body,
                                  int connectionTimeout, int readTimeout, boolean isRetry) throws IOException {

        // A null body map is sent as an empty string rather than as JSON null; otherwise the map
        // is serialized with JSONUtils.
        String bodyJsonString = "";
        if (body != null) {
            bodyJsonString = JSONUtils.toString(body);
        }
        return postjson(url, header, bodyJsonString, connectionTimeout, readTimeout, isRetry);
    }

    public static String postjson(String url, Map<String, String> header, String json,
                                  int connectionTimeout, int readTimeout) throws IOException {
        return postjson(url, header, json, connectionTimeout, readTimeout, false);
    }

    public static String postjson(String url, Map<String, String> header, String json) throws IOException {
        return postjson(url, header, json, default_connectionTimeout, default_readTimeout, false);
    }

    /**
     * Unlike the core post, this tolerates a null or empty header map. The entity is built with
     * ContentType.APPLICATION_JSON, so the body bytes are encoded as UTF-8.
     */
    public static String postjson(String url, Map<String, String> header, String json,
                                  int connectionTimeout, int readTimeout, boolean isRetry) throws IOException {

        final String CONTENT_TYPE_TEXT_JSON = "text/json;";

        String data = "";
        HttpClient client = null;
        HttpPost post = new HttpPost(url);
        URI uri = post.getURI();
        client = createClient(isRetry, SCHEME_HTTPS.equals(uri.getScheme()));

        if (client == null) {
            throw new KDException(new ErrorCode("400", "WrapperHttpClient is null."),
                    new Object[]{"WrapperHttpClient is null."});
        }

        post.setConfig(getRequestConfig(connectionTimeout, readTimeout));

        try {
            if (header != null && header.size() != 0) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    post.setHeader(entry.getKey(), entry.getValue());
                }
            }

            // Prepare an HTTP post with payload and call web service
            // 发送的bodyjson串
            StringEntity se = new StringEntity(json, ContentType.APPLICATION_JSON);
            // Only the Content-Type header changes, to the text/json; value with no charset; the
            // bytes encoded at construction stay as they are.
            se.setContentType(CONTENT_TYPE_TEXT_JSON);

            post.setEntity(se);

            HttpResponse response = client.execute(post);
            data = getResponseResult(response);
        } finally {
            post.releaseConnection();
        }
        return data;
    }

    /**
     * Returns an empty string for a null response or a response with no entity. A Content-Encoding
     * of gzip or x-gzip, in any letter case, sends the body through GzipDecompressingEntity and
     * getHTMLContent, which drops line breaks. Any other body is read whole by
     * EntityUtils.toString, which keeps line breaks and takes the charset from the entity.
     */
    public static String getResponseResult(HttpResponse response) throws IOException {
        // 返回解析结果
        String data = "";
        if (response == null || response.getEntity() == null) {
            return "";
        }
        HttpEntity resEntity = response.getEntity();
        Header respHeader = resEntity.getContentEncoding();
        if (respHeader != null && ("gzip".equalsIgnoreCase(respHeader.getValue()) || "x-gzip".equalsIgnoreCase(respHeader
                .getValue()))) {
            GzipDecompressingEntity gzipEntity = new GzipDecompressingEntity(resEntity);
            InputStream in = gzipEntity.getContent();
            data = getHTMLContent(in);
        } else {
            data = EntityUtils.toString(resEntity);
        }
        return data;
    }

    public static String get(String url, Map<String, String> headers, Map<String, Object> body, int connectionTimeout,
                             int readTimeout) {
        return get(url, headers, body, connectionTimeout, readTimeout, false);
    }

    /**
     * Sends body as URL query parameters, not as a request body. Unlike the POST methods it
     * declares no checked exception: any failure, including a null client, is logged and rethrown
     * as RestApiException with HTTP_INTERNAL_ERROR. When a response exists, the message includes
     * the formatted response entity.
     */
    public static String get(String url, Map<String, String> headers, Map<String, Object> body, int connectionTimeout,
                             int readTimeout, boolean isRetry) {
        String content = null;

        String strBody = "";
        // Entries with empty keys are skipped and null values become empty strings. The pairs are
        // form-encoded in UTF-8, so a=1 and b=x y give a=1&b=x+y.
        if (body != null && body.size() != 0) {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(16);
            try {

                for (Map.Entry<String, Object> entry : body.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue() != null ? entry.getValue().toString() : "";
                    if (StringUtils.isNotEmpty(key)) {
                        params.add(new BasicNameValuePair(entry.getKey(), value));
                    }
                }

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                strBody = EntityUtils.toString(entity);
            } catch (UnsupportedEncodingException unsupportedEx) {
                logger.debug("Http get error", unsupportedEx);
            } catch (ParseException parseEx) {
                logger.debug("Http get error", parseEx);
            } catch (IOException ioEx) {
                logger.debug("Http get error", ioEx);
            }
        }

        BufferedReader in = null;
        HttpResponse response = null;
        try {
            String destUrl = "";
            if (StringUtils.isEmpty(strBody)) {
                destUrl = url;
            } else if (url.indexOf('?') > 0) {
                destUrl = url + "&" + strBody;
            } else {
                destUrl = url + "?" + strBody;
            }
            // A malformed URL makes URI.create throw IllegalArgumentException, which the catch
            // below turns into a RestApiException.
            URI uri = URI.create(destUrl);

            HttpClient client = createClient(isRetry, SCHEME_HTTPS.equals(uri.getScheme()));
            if (client == null) {
                throw new KDException(new ErrorCode("400", "WrapperHttpClient is null."),
                        new Object[]{"WrapperHttpClient is null."});
            }
            HttpGet request = new HttpGet();
            if (headers != null && headers.size() != 0) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (StringUtils.isNotEmpty(header.getKey())) {
                        request.setHeader(header.getKey(), header.getValue());
                    }
                }
            }

            request.setConfig(getRequestConfig(connectionTimeout, readTimeout));
            // 执行HttpGet请求
            request.setURI(new URI(destUrl));
            response = client.execute(request);
            // An absent entity yields an empty string, not null.
            if (response.getEntity() == null) {
                return "";
            }

            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line = "";
            // Every line, the last one included, is followed by the platform line separator, so a
            // one-line body ok comes back as ok plus a separator; the POST path drops separators
            // instead.
            String separator = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line).append(separator);
            }

            content = sb.toString();
        } catch (Exception e) {
            logger.debug("Http get error", e);
            String responeString = "";
            if (response != null) {
                responeString = JsonUtil.format(response.getEntity());
            }
            throw new RestApiException(e, RestApiErrorCode.HTTP_INTERNAL_ERROR, "Http get error:" + responeString);
        } finally {
            if (in != null) {
                try {
                    // Closing the reader also closes the entity stream; a close error is
                    // discarded.
                    in.close();
                } catch (IOException closeEx) {
                    DisCardUtil.discard();
                }
            }
        }

        return content;
    }

}
