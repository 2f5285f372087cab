/*
 * Starts the JavaFX program: loads the main window from FXML with the message bundle, applies the
 * chosen theme and shows it; on exit it sends the error report.
 */
package mp3tag;

import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import mp3tag.appender.StringBuilderAppender;
import mp3tag.property.PropertyFileHandler;

public class Main extends Application {

    private static Stage stage;
    static Controller controller;

    public static Stage getStage() {
        return stage;
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        // Must come before load, since the controller reads this static bundle for its texts.
        Controller.resourceBundle = ResourceBundle.getBundle("bundles.messages");
        FXMLLoader loader = new FXMLLoader(Main.class.getResource("/fxml/main.fxml"), Controller.resourceBundle);
        Parent root = loader.load();
        // The controller instance the FXML created, kept for other classes in the package.
        controller = loader.getController();

        Scene scene = new Scene(root);
        // The Theme setting names a stylesheet under /fxml/, theme.css when unset.
        scene.getStylesheets().add(Main.class.getResource("/fxml/" + PropertyFileHandler.getInstance().getProperty("Theme", "theme.css")).toString());
        primaryStage.setScene(scene);
        primaryStage.setTitle(Controller.resourceBundle.getString("main.title"));
        primaryStage.getIcons().add(new Image(String.valueOf(Main.class.getResource("/images/icon_logo.png"))));
        // getStage returns null until here; the tests wait for a showing stage.
        stage = primaryStage;
        primaryStage.show();
    }

    /**
     * Sends the error report, if there is one to send, when the program ends.
     */
    @Override
    public void stop() throws Exception {
        StringBuilderAppender.sendErrorReportToServer();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
