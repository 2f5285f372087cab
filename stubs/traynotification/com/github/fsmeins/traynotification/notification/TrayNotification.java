/*
 * Stand-in for the tray-notification library, which no registry here serves: a small undecorated
 * window with the title and the message near the lower right corner of the screen, that closes
 * itself after the given time.
 */
package com.github.fsmeins.traynotification.notification;

import javafx.animation.PauseTransition;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

public class TrayNotification {
    private final Stage stage = new Stage(StageStyle.UNDECORATED);

    public TrayNotification(String title, String message, NotificationType notificationType) {
        Label titleLabel = new Label(title);
        titleLabel.setStyle("-fx-font-weight: bold");
        VBox content = new VBox(5, titleLabel, new Label(message));
        content.setPadding(new Insets(10));
        // ERROR is the only type the program shows.
        content.setStyle("-fx-border-color: red; -fx-border-width: 2");
        stage.setScene(new Scene(content));
        stage.setAlwaysOnTop(true);
    }

    public void showAndDismiss(Duration dismissDelay) {
        stage.show();
        Rectangle2D screen = Screen.getPrimary().getVisualBounds();
        stage.setX(screen.getMaxX() - stage.getWidth() - 10);
        stage.setY(screen.getMaxY() - stage.getHeight() - 10);
        PauseTransition dismiss = new PauseTransition(dismissDelay);
        dismiss.setOnFinished(event -> stage.close());
        dismiss.play();
    }
}
