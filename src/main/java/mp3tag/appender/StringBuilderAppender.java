/*
 * Collects every formatted log line in one process-wide buffer and marks that an error occurred
 * when a logged event carries a throwable. append runs for each logging event.
 * sendErrorReportToServer is called separately and posts the whole buffer as a JSON error report.
 * It posts only when an error was seen, the user is not a developer and the sendErrorData property
 * parses as true.
 */
package mp3tag.appender;

import java.io.PrintWriter;
import java.io.StringWriter;

import mp3tag.connectionHandler.PostHandler;
import mp3tag.property.PropertyFileHandler;
import mp3tag.user.UserController;
import mp3tag.user.UserData;

import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.json.JSONObject;

public class StringBuilderAppender extends WriterAppender {

    /**
     * Becomes true on the first event with a throwable and gates the report.
     */
    private static boolean hasError = false;
    private final static StringBuilder stringBuilder = new StringBuilder();

    private static void sendErrorStringToServer() throws Exception {
        JSONObject params = new JSONObject();
        params.put("error_text", stringBuilder.toString());
        params.put("version", "3.3.0");
        // Falls back to the empty user's id when no user data is present.
        params.put("user_id", UserController.getInstance().getUserData().orElse(UserData.EmptyUser()).getId());
        PostHandler postHandler = new PostHandler("https://reports.app.example/api/v1/error");
        postHandler.sendJSONPost(params);
    }

    @Override
    public void append(LoggingEvent loggingEvent) {
        String message = this.layout.format(loggingEvent);
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        if (loggingEvent.getThrowableInformation() != null) {
            loggingEvent.getThrowableInformation().getThrowable().printStackTrace(pw);
        }
        // The stack trace is appended right after its formatted message, so the report keeps them
        // together.
        stringBuilder.append(message);
        if (loggingEvent.getThrowableInformation() != null) {
            stringBuilder.append(sw.toString());
            hasError = true;
        }
    }

    public static void sendErrorReportToServer() throws Exception {
        // Boolean.parseBoolean gives false for a missing or non-"true" property, so reporting is
        // opt-in.
        if (hasError
                && !PropertyFileHandler.getInstance().isDeveloper()
                && Boolean.parseBoolean(PropertyFileHandler.getInstance().getProperty("sendErrorData"))) {
            sendErrorStringToServer();
        }
    }
}
