/*
 * Drives the running application window through its controller, menus and StaticDialogHandler
 * dialogs, checking file loading, the blocking overlay, and what each dialog shows and returns for
 * each button. The @BeforeAll step loads the files once and keeps the file list, the overlay
 * rectangle and its text in static fields that every test reads, so all tests share one window and
 * its loaded list. A test that opens a dialog starts it through open or chooseMenuItem, finds the
 * dialog pane, acts on its controls, presses a button or closes the window, then waits up to five
 * seconds for the result future. One test writes showBatchNoteWindow=false to the settings file in
 * the user's home, and the track assistant opened later in that test reads it.
 */
package mp3tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import mp3tag.controlsfx.BlockingRectangle;
import mp3tag.dialogHandler.StaticDialogHandler;
import mp3tag.dialogHandler.StaticDialogHandler.ContactUsFormData;
import mp3tag.dialogHandler.StaticDialogHandler.TrackAssistantDialogData;
import mp3tag.items.Mp3TableFile.Mp3TableFile;
import mp3tag.items.Mp3TagObject;
import mp3tag.property.PropertyFileHandler;
import mp3tag.user.UserController;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MainWindowTest extends FxTest {
    /**
     * Set once in openFiles; after that the list holds two entries, both test.mp3.
     */
    private static ListView<Mp3TableFile> fileList;

    /**
     * The blocking overlay and its text, looked up by id so tests can watch them fade.
     */
    private static Rectangle rectangle;
    private static Text text;

    /**
     * Opens the test file twice and a file that is no MP3; the blocking rectangle shows while
     * they load.
     */
    @BeforeAll
    static void openFiles() throws Exception {
        File mp3 = new File("src/test/resources/test.mp3");
        // A temp file with an .mp3 name but plain text content, which loading must reject; the
        // test file is also passed twice to show that a repeated file is kept.
        Path broken = Files.writeString(Files.createTempFile("broken", ".mp3"), "no mp3");
        fileList = find(Main.getStage().getScene().getRoot(), "#fileList");
        rectangle = find(Main.getStage().getScene().getRoot(), "#blockingRectangle");
        text = find(Main.getStage().getScene().getRoot(), "#blockingText");
        run(() -> Main.controller.loadFiles(List.of(mp3, broken.toFile(), mp3)));
        // Waits first for the overlay with its loading text, then for it to vanish with two files
        // listed: the broken file is dropped and the repeated one kept.
        waitFor(() -> rectangle.isVisible() && text.getText().equals("Loading files..."));
        waitFor(() -> fileList.getItems().size() == 2 && !rectangle.isVisible());
    }

    @Test
    void windowHasItsMenusAndListsOpenedFiles() throws Exception {
        MenuBar menuBar = find(Main.getStage().getScene().getRoot(), "#menuBar");
        // Menu labels are compared in order, so a renamed or reordered menu fails here.
        assertEquals(List.of("File", "Edit", "Convert", "Help"), fx(() -> menuBar.getMenus().stream().map(menu -> menu.getText()).toList()));
        assertEquals("[test.mp3, test.mp3]", fx(() -> fileList.getItems().toString()));
    }

    @Test
    void blockingRectangleFadesInAndOut() throws Exception {
        run(() -> {
            // The text is set before the overlay is shown, so the shown overlay carries it.
            BlockingRectangle.getInstance().setTextProperty(new SimpleStringProperty("busy"));
            BlockingRectangle.getInstance().showBlockingRectangle(true);
        });
        waitFor(() -> rectangle.isVisible() && text.isVisible() && text.getText().equals("busy"));
        BlockingRectangle.getInstance().showBlockingRectangle(false);
        // Hiding fades the text out first: it must be gone while the rectangle is still visible,
        // and the text is cleared to an empty string only after the rectangle hides.
        waitFor(() -> !text.isVisible());
        assertTrue(fx(rectangle::isVisible));
        waitFor(() -> !rectangle.isVisible() && text.getText().isEmpty());
    }

    /**
     * About and save format help have no visible button; the title bar closes them.
     */
    @Test
    void aboutAndSaveFormatHelpOpenAndClose() throws Exception {
        CompletableFuture<Boolean> about = chooseMenuItem("aboutMenuItem");
        DialogPane pane = dialogPane();
        // The about text carries the application version.
        assertTrue(fx(pane::getContentText).contains("3.3.0"));
        closeWindow(pane);
        // The menu future must complete with true within five seconds once the window is closed.
        assertTrue(about.get(5, TimeUnit.SECONDS));

        CompletableFuture<Boolean> help = chooseMenuItem("saveFormatHelpMenuItem");
        pane = dialogPane();
        // One label of the help dialog lists the save format placeholders, among them $artist and
        // $partOfSet.
        assertTrue(labels(pane).stream().anyMatch(label -> label.contains("$artist") && label.contains("$partOfSet")));
        closeWindow(pane);
        assertTrue(help.get(5, TimeUnit.SECONDS));
    }

    /**
     * Fires a close request on the dialog's window, the only way to dismiss dialogs that show no
     * button.
     */
    private static void closeWindow(DialogPane pane) throws Exception {
        run(() -> {
            Window window = pane.getScene().getWindow();
            window.fireEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST));
        });
    }

    @Test
    void songtextShowsTheLyricsAndReturnsTheEditOnOkOnly() throws Exception {
        // The songtext menu item works on the selected file, so the first one is selected; its
        // lyrics read My, my.
        run(() -> fileList.getSelectionModel().clearAndSelect(0));
        CompletableFuture<Boolean> fromMenu = chooseMenuItem("songtextMenuItem");
        DialogPane pane = dialogPane();
        TextArea textArea = find(pane, ".text-area");
        assertEquals("My, my", fx(textArea::getText));
        press(pane, ButtonType.CANCEL);
        fromMenu.get(5, TimeUnit.SECONDS);

        // Opens the dialog directly once per button: after the text is edited to Waterloo, OK
        // returns the edit and Cancel returns an empty Optional.
        for (ButtonType button : List.of(ButtonType.OK, ButtonType.CANCEL)) {
            CompletableFuture<Optional<String>> songtext = open(() -> StaticDialogHandler.createSongtextDialog("Songtext", "test.mp3", "Lyrics", "My, my"));
            pane = dialogPane();
            TextArea edited = find(pane, ".text-area");
            run(() -> edited.setText("Waterloo"));
            press(pane, button);
            assertEquals(button == ButtonType.OK ? Optional.of("Waterloo") : Optional.empty(), songtext.get(5, TimeUnit.SECONDS));
        }
    }

    @Test
    void chooseSongReturnsThePickedTagsAndNullForNoList() throws Exception {
        // One tag object per listed file, built from its ID3 wrapper; both files are the same test
        // file, so both tags print the same text.
        List<Mp3TagObject> songs = fx(() -> fileList.getItems().stream().map(file -> new Mp3TagObject(file.getId3Wrapper())).toList());
        assertEquals("Abba - Waterloo (Waterloo)", songs.get(0).toString());
        CompletableFuture<Optional<Mp3TagObject>> chosen = open(() -> StaticDialogHandler.createChooseSongDialog("test.mp3", songs));
        DialogPane pane = dialogPane();
        ComboBox<Mp3TagObject> choice = find(pane, ".combo-box");
        // Picks the second entry, and OK must return that very object.
        run(() -> choice.getSelectionModel().select(1));
        press(pane, ButtonType.OK);
        assertEquals(songs.get(1), chosen.get(5, TimeUnit.SECONDS).get());
        // With no songs the method returns null instead of an Optional, so there is no dialog to
        // wait on.
        assertNull(StaticDialogHandler.createChooseSongDialog("test.mp3", List.of()));
    }

    /**
     * Ticking "don't show again" saves the setting, and the track assistant then opens without
     * the note.
     */
    @Test
    void batchNoteSavesItsTickAndIsHonoured() throws Exception {
        CompletableFuture<Optional<Boolean>> batchNote = open(StaticDialogHandler::createBatchNoteDialog);
        DialogPane pane = dialogPane();
        CheckBox dontShowAgain = find(pane, ".check-box");
        // Firing toggles the box to ticked; Yes then returns true and writes the setting.
        run(() -> dontShowAgain.fire());
        press(pane, ButtonType.YES);
        assertEquals(Optional.of(true), batchNote.get(5, TimeUnit.SECONDS));
        // The setting lands in .mp3tag/settings.properties under the user's home directory.
        Path settings = Path.of(System.getProperty("user.home"), ".mp3tag/settings.properties");
        assertTrue(Files.readString(settings).contains("showBatchNoteWindow=false"));

        // With both files selected the assistant opens straight away, with no batch note in
        // between, and its total number field is prefilled with the count, 2.
        run(() -> fileList.getSelectionModel().selectAll());
        CompletableFuture<Boolean> fromMenu = chooseMenuItem("trackAssistantMenuItem");
        DialogPane assistant = dialogPane();
        assertEquals("Track number assistant", fx(assistant::getHeaderText));
        assertEquals("2", fx(textFields(assistant).get(1)::getText));
        press(assistant, ButtonType.CANCEL);
        fromMenu.get(5, TimeUnit.SECONDS);
    }

    @Test
    void trackAssistantKeepsDigitsAndReturnsTheValues() throws Exception {
        CompletableFuture<Optional<TrackAssistantDialogData>> assistant = open(() -> StaticDialogHandler.createTrackAssistantDialog(3));
        DialogPane pane = dialogPane();
        List<TextField> fields = textFields(pane);
        // Check boxes are taken in scene order; the first two are fired below.
        List<Node> checkBoxes = fx(() -> List.copyOf(pane.lookupAll(".check-box")));
        TextField startNumber = fields.get(0);
        TextField totalNumber = fields.get(1);
        // The total number field stays disabled until its check box is ticked.
        assertTrue(fx(totalNumber::isDisabled));
        run(() -> {
            // Letters are filtered out, so 1a2 becomes 12 and later x9 becomes 9; firing both
            // boxes enables the total field and sets both flags the result reports.
            startNumber.setText("1a2");
            ((CheckBox) checkBoxes.get(0)).fire();
            ((CheckBox) checkBoxes.get(1)).fire();
        });
        assertFalse(fx(totalNumber::isDisabled));
        run(() -> totalNumber.setText("x9"));
        press(pane, ButtonType.OK);
        TrackAssistantDialogData data = assistant.get(5, TimeUnit.SECONDS).get();
        assertEquals(List.of("12", true, "9", true), List.of(data.getStartNumber(), data.isAddTotalNumber(), data.getTotalNumber(), data.isAddLeadingZero()));
    }

    /**
     * Send stays disabled until name, mail and question are valid; an invalid field is marked.
     */
    @Test
    void contactUsIsPrefilledAndSendsOnlyValidForms() throws Exception {
        // The contact form is prefilled from these user properties through UserController.
        PropertyFileHandler.getInstance().setProperty("userId", "42");
        PropertyFileHandler.getInstance().setProperty("userName", "Anna");
        PropertyFileHandler.getInstance().setProperty("userMail", "anna@example.org");
        CompletableFuture<Optional<ContactUsFormData>> contactUs = open(() -> StaticDialogHandler.createContactUsDialog(UserController.getInstance().getUserData()));
        DialogPane pane = dialogPane();
        List<TextField> fields = textFields(pane);
        TextField mail = fields.get(1);
        TextField question = fields.get(2);
        // The first button type is the send button; it starts disabled because the question is
        // empty.
        Node send = fx(() -> pane.lookupButton(pane.getButtonTypes().get(0)));
        assertEquals(List.of("Anna", "anna@example.org"), fx(() -> List.of(fields.get(0).getText(), mail.getText())));
        assertTrue(fx(send::isDisabled));

        run(() -> {
            question.setText("Tags?");
            // A question is present but anna@ is no valid mail, so send stays disabled and the
            // mail field gets the error style class and a tooltip.
            mail.setText("anna@");
        });
        assertTrue(fx(send::isDisabled));
        assertTrue(fx(() -> mail.getStyleClass().contains("error") && mail.getTooltip() != null));
        // A full address removes the error style and enables send.
        run(() -> mail.setText("anna@example.com"));
        assertFalse(fx(send::isDisabled));
        assertFalse(fx(() -> mail.getStyleClass().contains("error")));

        // The returned data holds the edited mail and an empty detail question, compared through
        // its toString.
        press(pane, pane.getButtonTypes().get(0));
        assertEquals("ContactUsFormData{name='Anna', mail='anna@example.com', question='Tags?', detailQuestion=''}",
                contactUs.get(5, TimeUnit.SECONDS).get().toString());
    }
}
