/*
 * Wraps a single rectangle and text overlay that blocks the JavaFX scene and fades it in or out.
 * getInstance lazily creates the one shared instance. init must supply the Rectangle and Text
 * before setTextProperty or showBlockingRectangle is used. Each visibility change is posted to the
 * FX application thread through Platform.runLater.
 */
package mp3tag.controlsfx;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.util.Duration;

import org.apache.log4j.Logger;

public class BlockingRectangle {
    private final Logger logger = Logger.getLogger(BlockingRectangle.class);

    private static BlockingRectangle instance;
    private Rectangle blockingRectangle;
    private Text blockRectangleText;

    private BlockingRectangle() {}

    public static BlockingRectangle getInstance() {
        if (instance == null) {
            instance = new BlockingRectangle();
        }
        return instance;
    }

    public BlockingRectangle init(Rectangle rectangle, Text blockRectangleText) {
        blockingRectangle = rectangle;
        this.blockRectangleText = blockRectangleText;
        // Returns the shared instance so getInstance().init(...) can be chained.
        return instance;
    }

    public void setTextProperty(SimpleStringProperty stringProperty) {
        blockRectangleText.textProperty().bind(stringProperty);
    }

    public void showBlockingRectangle(boolean visible) {
        Platform.runLater(() -> {
            logger.info("Set blocking rectangle to " + visible);
            blockRectangleText.setVisible(visible);
            // The rectangle must be visible before fading in. When hiding, it stays visible until
            // the 500 ms fade from 1.0 to 0.0 finishes.
            if(visible) {
                blockingRectangle.setVisible(true);
            }

            FadeTransition ft = new FadeTransition(Duration.millis(500), blockingRectangle);
            ft.setFromValue(visible ? 0.0 : 1.0);
            ft.setToValue(visible ? 1.0 : 0.0);
            ft.setCycleCount(1);
            ft.setAutoReverse(false);

            ft.play();

            ft.setOnFinished(event -> {
                if(!visible) {
                    blockingRectangle.setVisible(false);
                    // Rebinding to a new empty property detaches the caller's bound property and
                    // clears the shown message.
                    blockRectangleText.textProperty().bind(new SimpleStringProperty(""));
                }
            });
        });
    }
}
