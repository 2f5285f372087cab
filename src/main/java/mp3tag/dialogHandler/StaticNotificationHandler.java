/*
 * Logs each notification and shows it as a tray popup that closes by itself after four seconds.
 */
package mp3tag.dialogHandler;

import com.github.fsmeins.traynotification.notification.NotificationType;
import com.github.fsmeins.traynotification.notification.TrayNotification;

import javafx.util.Duration;

import org.apache.log4j.Logger;

public class StaticNotificationHandler {
    private static Logger logger = Logger.getLogger(StaticNotificationHandler.class);

    /**
     * Shows a tray notification for a few seconds.
     */
    public static void createNotification(NotificationType notificationType, String title, String message) {
        // The log line keeps a record even after the popup is gone.
        logger.info(notificationType + " notification: " + title + ": " + message);
        new TrayNotification(title, message, notificationType).showAndDismiss(Duration.seconds(4));
    }
}
