/*
 * Sends a JSON object as a UTF-8 POST body to one fixed URL and returns the response body as text.
 */
package mp3tag.connectionHandler;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import mp3tag.AbstractJsonHandler;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class PostHandler {
    private final String url;

    private final Logger logger = Logger.getLogger(PostHandler.class);

    public PostHandler(String url) {
        this.url = url;
    }

    public String sendJSONPost(JSONObject params) throws Exception {
        logger.info("Send POST request to " + url);
        HttpURLConnection urlConnection = AbstractJsonHandler.createUrlConnection(url);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        // Needed before getOutputStream, which otherwise refuses to open a body.
        urlConnection.setDoOutput(true);
        // The body stream is closed before the response is asked for.
        try (OutputStream outputStream = urlConnection.getOutputStream()) {
            outputStream.write(params.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The request is sent here at the latest; with an error status, readResponse's
        // getInputStream throws instead of returning the body.
        int responseCode = urlConnection.getResponseCode();
        logger.info("Send POST returns with " + responseCode);
        return AbstractJsonHandler.readResponse(urlConnection);
    }
}
