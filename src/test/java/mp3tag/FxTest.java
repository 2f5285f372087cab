/*
 * Base for tests that run the real program: the static block points the home folder at a fresh
 * temp folder, startProgram launches Main on a thread of its own and waits for the stage, and the
 * helpers run lookups and clicks on the FX thread and wait for the answer. Helpers that wait must
 * be called from the test thread, not the FX thread.
 */
package mp3tag;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the program as a user does, with the settings of a new user; each test class runs in a
 * JVM of its own.
 */
abstract class FxTest {
    static {
        try {
            // Runs before any settings are read, so the settings file is looked for in an empty
            // folder.
            System.setProperty("user.home", Files.createTempDirectory("home").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @BeforeAll
    static void startProgram() throws Exception {
        // launch blocks until the program ends, so it gets its own thread.
        new Thread(() -> Application.launch(Main.class)).start();
        // Polls at most 200 times 50 ms, ten seconds; the stage is null until Main.start sets it.
        for (int i = 0; i < 200 && (Main.getStage() == null || !fx(() -> Main.getStage().isShowing())); i++) {
            Thread.sleep(50);
        }
    }

    static <T> T fx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        // Waits at most ten seconds; an exception in the call comes back wrapped by get.
        return task.get(10, TimeUnit.SECONDS);
    }

    static void run(Runnable runnable) throws Exception {
        fx(() -> {
            runnable.run();
            return null;
        });
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !fx(condition); i++) {
            Thread.sleep(50);
        }
        // Fails if the condition still doesn't hold after the polling.
        assertTrue(fx(condition));
    }

    /**
     * Opens a dialog on the FX thread; the future completes when the dialog closes.
     */
    static <T> CompletableFuture<T> open(Callable<T> dialog) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(dialog.call());
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        // Returns at once without waiting, so the test can drive the dialog while it is open.
        return result;
    }

    static CompletableFuture<Boolean> chooseMenuItem(String id) {
        return open(() -> {
            MenuBar menuBar = (MenuBar) Main.getStage().getScene().lookup("#menuBar");
            // Looks only at the items directly under each menu and fires the first with the id; an
            // unknown id does nothing.
            menuBar.getMenus().stream().flatMap(menu -> menu.getItems().stream())
                    .filter(item -> id.equals(item.getId())).findFirst().ifPresent(MenuItem::fire);
            return true;
        });
    }

    static DialogPane dialogPane() throws Exception {
        // A dialog opened with runLater may not be showing yet, so this waits for it.
        waitFor(() -> showingDialogPane() != null);
        return fx(FxTest::showingDialogPane);
    }

    private static DialogPane showingDialogPane() {
        // The first window whose root contains a dialog pane, or null.
        return Window.getWindows().stream().map(window -> (DialogPane) window.getScene().getRoot().lookup(".dialog-pane"))
                .filter(Objects::nonNull).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    static <T extends Node> T find(Node root, String selector) throws Exception {
        return fx(() -> (T) root.lookup(selector));
    }

    /**
     * The texts of every label under root.
     */
    static List<String> labels(Node root) throws Exception {
        return fx(() -> labelTexts(root));
    }

    private static List<String> labelTexts(Node root) {
        return root.lookupAll(".label").stream().map(label -> ((Labeled) label).getText()).collect(Collectors.toList());
    }

    static List<TextField> textFields(Node root) throws Exception {
        return fx(() -> root.lookupAll(".text-field").stream().map(TextField.class::cast).collect(Collectors.toList()));
    }

    static void press(DialogPane pane, ButtonType buttonType) throws Exception {
        run(((Button) pane.lookupButton(buttonType))::fire);
    }

    /**
     * Whether a notification with this title is showing.
     */
    static boolean notificationShown(String title) throws Exception {
        // A notification is taken to be any other window without a dialog pane whose labels
        // include the title.
        return fx(() -> Window.getWindows().stream().anyMatch(window -> window != Main.getStage()
                && window.getScene().getRoot().lookup(".dialog-pane") == null
                && labelTexts(window.getScene().getRoot()).contains(title)));
    }
}
