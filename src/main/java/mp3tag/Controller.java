/*
 * Drives the main window: FXML event methods read the selected file of the list, open a dialog
 * through the dialog handler and log its answer. The static resource bundle must be set before the
 * window is loaded, since the methods look their texts up there. Loading files runs on a worker
 * thread behind the blocking rectangle, which initialize must have set up first, and the list is
 * filled back on the FX thread.
 */
package mp3tag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;

import mp3tag.controlsfx.BlockingRectangle;
import mp3tag.dialogHandler.StaticDialogHandler;
import mp3tag.items.Mp3TableFile.Mp3TableFile;
import mp3tag.items.Mp3TagObject;
import mp3tag.property.PropertyFileHandler;
import mp3tag.user.UserController;

import org.apache.log4j.Logger;

public class Controller implements IController {
    private final static Logger logger = Logger.getLogger(Controller.class);

    /**
     * Set by Main before the FXML is loaded; null until then.
     */
    public static ResourceBundle resourceBundle;

    @FXML
    private ListView<Mp3TableFile> fileList;
    @FXML
    private Rectangle blockingRectangle;
    @FXML
    private Text blockingText;

    @FXML
    private void initialize() {
        // Hands the injected rectangle and text to the shared blocking rectangle, so loadFiles can
        // show and hide it.
        BlockingRectangle.getInstance().init(blockingRectangle, blockingText);
        // Lets several files be selected at once; trackAssistant counts them.
        fileList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    }

    @FXML
    private void openFiles() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("MP3", "*.mp3"));
        // Returns null when the user cancels, so nothing is loaded then.
        List<File> files = fileChooser.showOpenMultipleDialog(Main.getStage());
        if (files != null) {
            loadFiles(files);
        }
    }

    /**
     * Loads the files in the background while the blocking rectangle shows. A file that can't be
     * read is logged and skipped.
     */
    void loadFiles(List<File> files) {
        BlockingRectangle.getInstance().setTextProperty(new SimpleStringProperty(resourceBundle.getString("loading")));
        BlockingRectangle.getInstance().showBlockingRectangle(true);
        // Reading MP3 files runs off the FX thread so the window isn't held up while they load.
        Task<List<Mp3TableFile>> loadTask = new Task<>() {
            @Override
            protected List<Mp3TableFile> call() {
                List<Mp3TableFile> mp3Files = new ArrayList<>();
                for (File file : files) {
                    try {
                        // Each file is read on its own, so one bad file doesn't drop the rest;
                        // with three files of which one fails, two are added.
                        mp3Files.add(new Mp3TableFile(file));
                    } catch (Exception e) {
                        logger.error("Can't read " + file, e);
                    }
                }
                return mp3Files;
            }
        };
        // Runs on the FX thread, so the list is changed there and only after every file was tried.
        loadTask.setOnSucceeded(event -> {
            fileList.getItems().addAll(loadTask.getValue());
            BlockingRectangle.getInstance().showBlockingRectangle(false);
        });
        new Thread(loadTask).start();
    }

    /**
     * The one item the selection model reports as selected, even when several are selected; null
     * when none is.
     */
    private Mp3TableFile selectedFile() {
        return fileList.getSelectionModel().getSelectedItem();
    }

    @FXML
    private void songtext() {
        if (selectedFile() != null) {
            logger.info("Songtext: " + StaticDialogHandler.createSongtextDialog(resourceBundle.getString("songtext.title"),
                    selectedFile().getFileName(), resourceBundle.getString("songtext.prompt"), selectedFile().getId3Wrapper().getLyrics()));
        }
    }

    @FXML
    private void filenameToTags() {
        if (selectedFile() != null) {
            logger.info("Filename to tags: " + StaticDialogHandler.createConvertFilenameToWrapperDialog(selectedFile().getFileName()));
        }
    }

    @FXML
    private void tagsToFilename() {
        if (selectedFile() != null) {
            logger.info("Tags to filename: " + StaticDialogHandler.createConvertWrapperToFilenameConverter(selectedFile().getId3Wrapper()));
        }
    }

    @FXML
    private void fieldToField() {
        if (selectedFile() != null) {
            StaticDialogHandler.createConvertWrapperToWrapperConverter(selectedFile()).ifPresent(pair ->
                    logger.info("Field to field: " + pair.getSourceField() + " -> " + pair.getTargetField()));
        }
    }

    @FXML
    private void chooseSong() {
        if (selectedFile() != null) {
            // The dialog gets the tags of every file in the list, not only the selected one.
            List<Mp3TagObject> tagObjects = fileList.getItems().stream()
                    .map(file -> new Mp3TagObject(file.getId3Wrapper())).collect(Collectors.toList());
            // The dialog returns null, not an empty Optional, for an empty list.
            Optional<Mp3TagObject> song = StaticDialogHandler.createChooseSongDialog(selectedFile().getFileName(), tagObjects);
            if (song != null) {
                logger.info("Choose song: " + song);
            }
        }
    }

    /**
     * With more than one file selected, the batch note comes first, unless it was turned off; the
     * assistant opens only on YES.
     */
    @FXML
    private void trackAssistant() {
        List<Mp3TableFile> selectedFiles = fileList.getSelectionModel().getSelectedItems();
        // && binds tighter than ||, so an empty selection always returns, and the note dialog is
        // only created with two or more files when showBatchNoteWindow isn't "false"; a closed
        // note counts as no. Example: three files and no setting, the note shows, and only YES
        // goes on with a count of three.
        if (selectedFiles.isEmpty() || selectedFiles.size() > 1
                && !"false".equals(PropertyFileHandler.getInstance().getProperty("showBatchNoteWindow"))
                && !StaticDialogHandler.createBatchNoteDialog().orElse(false)) {
            return;
        }
        StaticDialogHandler.createTrackAssistantDialog(selectedFiles.size()).ifPresent(data ->
                logger.info("Track assistant: start " + data.getStartNumber() + ", total " + data.isAddTotalNumber() + " "
                        + data.getTotalNumber() + ", leading zero " + data.isAddLeadingZero()));
    }

    @FXML
    private void contactUs() {
        // Passes the user kept in the settings, which may be empty.
        logger.info("Contact us: " + StaticDialogHandler.createContactUsDialog(UserController.getInstance().getUserData()));
    }

    @FXML
    private void saveFormatHelp() {
        StaticDialogHandler.createSaveFormatHelpDialog();
    }

    @FXML
    private void about() {
        StaticDialogHandler.createAboutDialog(resourceBundle.getString("about.title"), resourceBundle.getString("about.content"));
    }
}
