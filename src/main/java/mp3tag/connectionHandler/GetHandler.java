/*
 * Sends HTTP GET requests to one fixed URL and returns the response body as a string. The
 * connection comes from AbstractJsonHandler.createUrlConnection, caching is turned off and a fixed
 * User-Agent is set. AbstractJsonHandler.readResponse then reads the body.
 */
package mp3tag.connectionHandler;

import java.net.HttpURLConnection;
import java.util.Map;

import mp3tag.AbstractJsonHandler;

import org.apache.log4j.Logger;

public class GetHandler {
    private final static String USER_AGENT = "Mozilla/5.0";
    private final String url;

    private final Logger logger = Logger.getLogger(GetHandler.class);

    public GetHandler(String url) {
        this.url = url;
    }

    public String sendGet() throws Exception {
        // A null header map means only the default User-Agent is sent.
        return sendGet(null);
    }

    public String sendGet(Map<String, String> headers) throws Exception {
        logger.info("Send GET request to " + url);
        HttpURLConnection urlConnection = AbstractJsonHandler.createUrlConnection(url);
        urlConnection.setUseCaches(false);
        urlConnection.setDefaultUseCaches(false);
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("User-Agent", USER_AGENT);
        if (headers != null) {
            // These are applied after User-Agent, so a caller header with that name replaces the
            // default.
            headers.forEach(urlConnection::setRequestProperty);
        }
        int responseCode = urlConnection.getResponseCode();
        logger.info("Send GET returns with " + responseCode);
        return AbstractJsonHandler.readResponse(urlConnection).toString();
    }
}
