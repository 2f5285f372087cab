package mp3tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import javafx.application.Platform;

import mp3tag.appender.StringBuilderAppender;
import mp3tag.property.PropertyFileHandler;
import mp3tag.user.UserData;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The report goes to a server on this machine, reached through the hosts file and trust store
 * that the build sets for the test JVM.
 */
class ErrorReportTest extends FxTest {

    private static List<String> startReportServer() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream inputStream = new FileInputStream("stubs/report-server/reports.p12")) {
            keyStore.load(inputStream, password);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        keyManagerFactory.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

        List<String> reports = new CopyOnWriteArrayList<>();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/api/v1/error", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return reports;
    }

    @Test
    void reportIsSentAfterAnErrorOnlyWhenAllowedAndWhenTheProgramEnds() throws Exception {
        List<String> reports = startReportServer();
        PropertyFileHandler settings = PropertyFileHandler.getInstance();
        Logger logger = Logger.getLogger(ErrorReportTest.class);
        logger.info("first line");
        settings.setProperty("sendErrorData", "true");
        StringBuilderAppender.sendErrorReportToServer();

        logger.error("broken", new IllegalStateException("boom"));
        settings.setProperty("developer", "true");
        StringBuilderAppender.sendErrorReportToServer();
        settings.setProperty("developer", "false");
        settings.setProperty("sendErrorData", "yes");
        StringBuilderAppender.sendErrorReportToServer();
        assertTrue(reports.isEmpty());

        settings.setProperty("sendErrorData", "true");
        StringBuilderAppender.sendErrorReportToServer();
        JSONObject report = new JSONObject(reports.get(0));
        assertTrue(report.getString("error_text").matches("(?s).*first line.*broken.*IllegalStateException: boom.*"));
        assertEquals("3.3.0", report.getString("version"));
        assertEquals(UserData.EmptyUser().getId(), report.getString("user_id"));

        settings.setProperty("userId", "42");
        Platform.exit();
        for (int i = 0; i < 100 && reports.size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals("42", new JSONObject(reports.get(1)).getString("user_id"));
    }
}
