/*
 * Exercises WorkflowHttpClientUtils against a JDK HttpServer that is started once on a free local
 * port and stopped after all tests. The server echoes what it received, so each test can check in
 * one string the method, query, header, content type and body the client sent. Each test also
 * checks the status code and response headers the client reports back.
 */
package kd.bos.nocode.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpServer;
import kd.bos.nocode.entity.WorkflowHttpResponse;
import kd.bos.nocode.utils.WorkflowHttpClientUtils.FormDataEntity;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkflowHttpClientUtilsTest {

    /**
     * Shared by every test; start() sets both before any test runs.
     */
    private static HttpServer server;
    private static String url;

    /** 服务端回显：方法 解码后的查询串 X-Token Content-Type 请求体；POST 答 201，并带回应答头 Trace；/empty 答 204 */
    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system choose a free port, and the URL reads the actual port back after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            if ("/empty".equals(ex.getRequestURI().getPath())) {
                // A length of -1 sends no body. The GET test uses this to see an empty body with
                // code 204 still reported as success.
                ex.sendResponseHeaders(204, -1);
                ex.close();
                return;
            }
            // Parts are joined by single spaces, and a missing query or header prints as "null". A
            // GET without a body therefore echoes a line that ends in a space.
            byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " " + ex.getRequestHeaders().getFirst("X-Token")
                    + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(ByteStreams.toByteArray(ex.getRequestBody()), UTF_8)).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            ex.getResponseHeaders().set("Trace", "t-" + ex.getRequestMethod());
            // POST answers 201, so the tests can see the code passed through as the string "201".
            ex.sendResponseHeaders("POST".equals(ex.getRequestMethod()) ? 201 : 200, out.length);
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
    void getEncodesQueryAndReturnsResponse() throws Exception {
        // The URL holds a space and Chinese text. The server sees the same text after decoding, so
        // the client is expected to encode the query.
        WorkflowHttpResponse r = WorkflowHttpClientUtils.get(url + "/w?q=a b&名=中文",
                Collections.singletonMap("X-Token", "t1"), 5000, 5000, true);
        assertEquals("GET q=a b&名=中文 t1 null ", r.getResponseBody());
        assertEquals("200", r.getStatusCode());
        assertTrue(r.isSuccess());
        assertEquals("t-GET", r.getOriginHeaders().get("Trace"));
        assertTrue(r.getResponseHeaders().stream().anyMatch(p -> "Trace".equals(p.getName()) && "t-GET".equals(p.getValue())));
        // Passing null for the headers is accepted here.
        r = WorkflowHttpClientUtils.get(url + "/empty", null, 5000, 5000, true);
        assertEquals("|204|true", r.getResponseBody() + "|" + r.getStatusCode() + "|" + r.isSuccess());
    }

    @Test
    void postJsonAndFormData(@TempDir File dir) throws Exception {
        WorkflowHttpResponse r = WorkflowHttpClientUtils.postJson(url + "/j", null, "{\"a\":1}", 5000, 5000, true);
        // The echoed content type shows the header the client sets for a JSON body.
        assertEquals("POST null null application/json; charset=UTF-8 {\"a\":1}", r.getResponseBody());
        assertEquals("201", r.getStatusCode());
        assertEquals("t-POST", r.getOriginHeaders().get("Trace"));
        // A null JSON body still sends the content type, and an empty body is echoed.
        assertEquals("POST null null application/json; charset=UTF-8 ",
                WorkflowHttpClientUtils.postJson(url + "/j", null, null, 5000, 5000, true).getResponseBody());

        File file = new File(dir, "a.txt");
        Files.write(file.toPath(), "文件内容".getBytes(UTF_8));
        // The test does not close this stream. The last assertion expects reading it to throw
        // IOException, meaning the client closed it after sending.
        InputStream in = new FileInputStream(file);
        String body = WorkflowHttpClientUtils.postFormData(url + "/f?k=v", null, Arrays.asList(
                new FormDataEntity("f", in, "a.txt"), new FormDataEntity("t", "文本")), 5000, 5000, true).getResponseBody();
        // Only the prefix before the boundary value is checked.
        assertTrue(body.startsWith("POST k=v null multipart/form-data; boundary="), body);
        assertTrue(body.contains("name=\"f\"; filename=\"a.txt\"") && body.contains("文件内容"), body);
        assertTrue(body.contains("name=\"t\"") && body.contains("文本"), body);
        assertThrows(IOException.class, in::read);
    }
}
