/*
 * Tests NcHttpClientUtils against an in-process HttpServer on a loopback port that echoes each
 * request as one space-separated line: method, raw query, X-Token, Content-Type and body. The
 * server is started once for the class, and every test builds its requests on the shared url.
 * Special paths change the answer: /empty returns 204, /slow waits a second and /gzip compresses
 * the echo. The handler records the client port in lastPort so a test can check that connections
 * are reused, and counts /slow hits in slowRequests so a test can check that nothing was resent.
 */
package kd.bos.nocode.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.restapi.common.util.Maps;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NcHttpClientUtilsTest {

    private static HttpServer server;
    private static String url;
    /**
     * The echo shows this header as its third field; tests that pass null headers expect "null"
     * there instead.
     */
    private static final Map<String, String> HEADERS = Collections.singletonMap("X-Token", "t1");
    /**
     * The get tests expect this separator after the echoed line, while the direct
     * getResponseResult call does not.
     */
    private static final String NL = System.getProperty("line.separator");
    /**
     * Incremented by the handler on every /slow request, so a test can see how many times the
     * client actually sent it.
     */
    private static final AtomicInteger slowRequests = new AtomicInteger();
    /**
     * Volatile because server pool threads write it and the test thread reads it.
     */
    private static volatile int lastPort;

    /** 服务端回显：方法 原始查询串 X-Token Content-Type 请求体；路径 /gzip 时以 gzip 编码应答，/empty 答 204，/slow 1 秒后才答 */
    @BeforeAll
    static void start() throws IOException {
        // Port 0 makes the system pick a free port, and backlog 0 takes the system default; the
        // real port is read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool means a request sleeping on /slow does not hold up the other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            // Recorded before any branch, so every path, /empty included, updates it.
            lastPort = ex.getRemoteAddress().getPort();
            if ("/empty".equals(ex.getRequestURI().getPath())) {
                // A length of -1 sends no body at all, which lets the tests check how an answer
                // without a body is read.
                ex.sendResponseHeaders(204, -1);
                ex.close();
                return;
            }
            if ("/slow".equals(ex.getRequestURI().getPath())) {
                slowRequests.incrementAndGet();
                try {
                    // The one-second delay is meant to outlast the client wait used by
                    // timedOutPostIsNotResent.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            Headers h = ex.getRequestHeaders();
            // Missing parts print as "null" through string concatenation; for example, a POST to
            // /p with no query starts "POST null t1".
            byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + h.getFirst("X-Token") + " "
                    + h.getFirst("Content-Type") + " " + new String(ByteStreams.toByteArray(ex.getRequestBody()), UTF_8)).getBytes(UTF_8);
            if ("/gzip".equals(ex.getRequestURI().getPath())) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Closing the gzip stream writes its trailer, and the try block ends before
                // toByteArray, so the bytes sent are complete.
                try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                    gz.write(out);
                }
                out = bytes.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            // For /gzip, the length given is that of the compressed bytes.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void postSendsHeadersAndBody() throws IOException {
        assertEquals("POST null t1 text/plain; charset=UTF-8 你好 a", NcHttpClientUtils.post(url + "/p", HEADERS, "你好 a"));
        // This is the client port of the first request; the last assertion compares it with the
        // port of the fourth request.
        int port = lastPort;
        // The form content type constant carries ISO-8859-1, and the echo shows that it is passed
        // through unchanged.
        assertEquals("POST null t1 application/x-www-form-urlencoded; charset=ISO-8859-1 a=1",
                NcHttpClientUtils.post(url + "/p", HEADERS, new StringEntity("a=1", ContentType.APPLICATION_FORM_URLENCODED)));
        // The map is sent as JSON with its null entry kept as "b":null.
        assertEquals("POST null t1 text/json; {\"a\":1,\"b\":null}",
                NcHttpClientUtils.postjson(url + "/j", HEADERS, Maps.of("a", 1, "b", null), 5000, 5000));
        assertEquals("POST null null text/json; [1]", NcHttpClientUtils.postjson(url + "/j", null, "[1]"));
        // 各次请求共用连接池：连接被复用
        assertEquals(port, lastPort);
    }

    @Test
    void noBodyAnswerGivesEmptyText() throws IOException {
        // Both the POST and the GET helper turn a bodiless 204 answer into "" rather than null.
        assertEquals("", NcHttpClientUtils.post(url + "/empty", HEADERS, "a"));
        assertEquals("", NcHttpClientUtils.get(url + "/empty", HEADERS, null, 5000, 5000));
    }

    @Test
    void timedOutPostIsNotResent() {
        // The counter is static and shared, so it is reset before it is counted.
        slowRequests.set(0);
        assertThrows(IOException.class, () -> NcHttpClientUtils.post(url + "/slow", HEADERS,
                new StringEntity("a", UTF_8), 2000, 200, true));
        // One hit means the post that timed out was not sent again.
        assertEquals(1, slowRequests.get());
    }

    @Test
    void gzipAnswerReadAsText() throws IOException {
        assertEquals("POST null t1 text/plain; charset=UTF-8 压缩", NcHttpClientUtils.post(url + "/gzip", HEADERS, "压缩"));
        // 未自动解压的应答：由 getResponseResult 自行解压
        try (CloseableHttpClient client = HttpClients.custom().disableContentCompression().build()) {
            assertEquals("GET null null null ", NcHttpClientUtils.getResponseResult(client.execute(new HttpGet(url + "/gzip"))));
        }
    }

    @Test
    void getAppendsBodyToQuery() {
        Map<String, Object> body = Collections.singletonMap("b", "中");
        // The body map goes into the query string URL-encoded as UTF-8, so 中 becomes %E4%B8%AD.
        assertEquals("GET b=%E4%B8%AD t1 null " + NL, NcHttpClientUtils.get(url + "/g", HEADERS, body, 5000, 5000));
        // When the URL already has a query, the body is joined to it with &.
        assertEquals("GET x=1&b=%E4%B8%AD null null " + NL, NcHttpClientUtils.get(url + "/g?x=1", null, body, 5000, 5000));
        assertEquals("GET x=1 null null " + NL, NcHttpClientUtils.get(url + "/g?x=1", null, null, 5000, 5000));
    }

    @Test
    void failingGetThrows500() throws IOException {
        int port;
        // The socket is closed as soon as its port is read, so the request is expected to find
        // nothing listening there.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        RestApiException e = assertThrows(RestApiException.class,
                () -> NcHttpClientUtils.get("http://127.0.0.1:" + port + "/g", null, null, 2000, 2000));
        // A connection failure surfaces as a RestApiException with code "500", not as an
        // IOException.
        assertEquals("500", e.getCode());
    }
}
