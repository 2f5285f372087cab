/*
 * Starts a local HTTP server that echoes the request's User-Agent header back as the body, then
 * checks that GetHandler.sendGet returns that body, sending Mozilla/5.0 when no headers are passed
 * and the value from a passed header map instead.
 */
package mp3tag;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;

import mp3tag.connectionHandler.GetHandler;

import org.junit.jupiter.api.Test;

class GetHandlerTest {

    @Test
    void returnsTheBodyAndLetsHeadersOverrideTheUserAgent() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("agent " + exchange.getRequestHeaders().getFirst("User-Agent")).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        assertEquals("agent Mozilla/5.0", new GetHandler(url).sendGet());
        assertEquals("agent tagger", new GetHandler(url).sendGet(Map.of("User-Agent", "tagger")));
        server.stop(0);
    }
}
