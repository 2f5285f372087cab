/*
 * Static helpers for HTTP calls: one opens a connection for a URL, the other reads the whole
 * response body as UTF-8 text and closes the stream.
 */
package mp3tag;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Helpers shared by the GET and POST handlers.
 */
public abstract class AbstractJsonHandler {

    /**
     * Only casts, so the URL must use HTTP or HTTPS, or the cast fails.
     */
    public static HttpURLConnection createUrlConnection(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    /**
     * Reads the whole response body.
     */
    public static String readResponse(HttpURLConnection urlConnection) throws IOException {
        try (InputStream inputStream = urlConnection.getInputStream()) {
            return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
