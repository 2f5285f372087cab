/*
 * Checks when the error report is sent: it runs a report server on this machine as a child
 * process, collects the JSON bodies it prints, and compares them with what was logged and set.
 * Ending the program must send the last report.
 */
package mp3tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;

import mp3tag.appender.StringBuilderAppender;
import mp3tag.property.PropertyFileHandler;
import mp3tag.user.UserData;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The report goes to the report-server stand-in on this machine, reached through the hosts file
 * and trust store that the build sets for the test JVM.
 */
class ErrorReportTest extends FxTest {
    private static Process reportServer;

    /**
     * Starts the stand-in; the bodies it prints are the reports it got.
     */
    private static List<String> startReportServer() throws Exception {
        // Runs the server's single source file with the java of the running JVM.
        reportServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/report-server/ReportServer.java").start();
        BufferedReader output = new BufferedReader(new InputStreamReader(reportServer.getInputStream()));
        // Blocks until the first line arrives, so no request is sent before the server listens.
        assertTrue(output.readLine().startsWith("Report server listening"));
        List<String> reports = new CopyOnWriteArrayList<>();
        // Collects each later line on its own thread; the copy-on-write list lets the test read
        // while this thread adds.
        new Thread(() -> output.lines().forEach(reports::add)).start();
        return reports;
    }

    private static void awaitReports(List<String> reports, int count) throws InterruptedException {
        // Waits at most 100 times 100 ms, ten seconds, and doesn't fail itself; the assertions
        // after it do.
        for (int i = 0; i < 100 && reports.size() < count; i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stopReportServer() {
        reportServer.destroy();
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
        // The test expects no report from the three calls: first before any error, then in
        // developer mode, then with "yes" instead of true.
        assertTrue(reports.isEmpty());

        settings.setProperty("sendErrorData", "true");
        StringBuilderAppender.sendErrorReportToServer();
        awaitReports(reports, 1);
        JSONObject report = new JSONObject(reports.get(0));
        // The report holds the whole log, the info line before the error included.
        assertTrue(report.getString("error_text").matches("(?s).*first line.*broken.*IllegalStateException: boom.*"));
        assertEquals("3.3.0", report.getString("version"));
        assertEquals(UserData.EmptyUser().getId(), report.getString("user_id"));

        settings.setProperty("userId", "42");
        // Ending the program runs Main.stop, which sends again, now with the kept user id.
        Platform.exit();
        awaitReports(reports, 2);
        assertEquals(2, reports.size());
        assertEquals("42", new JSONObject(reports.get(1)).getString("user_id"));
    }
}
