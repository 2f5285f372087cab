/*
 * Tests the three converter dialogs through the running window, and the converter's parsing and
 * rendering rules directly. Each dialog is opened on the FX thread, driven by setting combo box
 * values and pressing buttons, and its result read from the future once it closes.
 */
package mp3tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mpatric.mp3agic.ID3Wrapper;
import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v24Tag;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;

import mp3tag.dialogHandler.StaticDialogHandler;
import mp3tag.dialogHandler.StaticDialogHandler.ConverterToConverterPair;
import mp3tag.utils.Converter;

import org.junit.jupiter.api.Test;

class ConverterDialogsTest extends FxTest {

    /**
     * A wrapper with only an ID3v2 tag holding artist Abba and track 7.
     */
    private static ID3Wrapper abba() {
        ID3v24Tag tag = new ID3v24Tag();
        tag.setArtist("Abba");
        tag.setTrack("7");
        return new ID3Wrapper(null, tag);
    }

    private static void type(ComboBox<String> format, String text) throws Exception {
        run(() -> {
            format.getEditor().setText(text);
            // Editing the editor text alone doesn't change the value; commitValue makes the dialog
            // see it.
            format.commitValue();
        });
    }

    @Test
    void filenameToTagsPreviewsAndRefusesAnEmptyFormat() throws Exception {
        CompletableFuture<Optional<String>> result = open(() -> StaticDialogHandler.createConvertFilenameToWrapperDialog("07 - Abba - Waterloo.mp3"));
        DialogPane pane = dialogPane();
        ComboBox<String> format = find(pane, ".combo-box");
        type(format, "$trackNr - $artist - $song");
        // The preview lists each field's label and the value parsed from the filename, here track
        // 07.
        assertTrue(labels(pane).containsAll(List.of("Track:", "07", "Artist:", "Abba", "Title:", "Waterloo")));

        type(format, "");
        press(pane, ButtonType.OK);
        // An empty format is refused with a notification and the dialog stays open, so the future
        // isn't done.
        assertTrue(notificationShown("Missing input"));
        assertFalse(result.isDone());

        type(format, "$trackNr - $artist - $song");
        press(pane, ButtonType.OK);
        assertEquals(Optional.of("$trackNr - $artist - $song"), result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void tagsToFilenamePreviewsTheRenderedName() throws Exception {
        CompletableFuture<Optional<String>> result = open(() -> StaticDialogHandler.createConvertWrapperToFilenameConverter(abba()));
        DialogPane pane = dialogPane();
        ComboBox<String> format = find(pane, ".combo-box");
        // The presets of IController are offered.
        assertTrue(fx(() -> format.getItems().contains("$trackNr   $artist - $song")));
        type(format, "$trackNr $artist");
        // Track 7 and artist Abba render as "7 Abba" before anything is pressed.
        assertTrue(labels(pane).contains("7 Abba"));
        press(pane, ButtonType.CANCEL);
        assertEquals(Optional.empty(), result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void fieldToFieldNeedsBothFieldsAndPrefixesID3v2Ones() throws Exception {
        // No file is needed to choose two fields.
        CompletableFuture<Optional<ConverterToConverterPair>> result = open(() -> StaticDialogHandler.createConvertWrapperToWrapperConverter(null));
        DialogPane pane = dialogPane();
        List<ComboBox<String>> fields = fx(() -> pane.lookupAll(".combo-box").stream().map(node -> (ComboBox<String>) node).toList());
        run(() -> fields.get(0).setValue("$song"));
        // Only the source field is set, so OK is refused.
        press(pane, ButtonType.OK);
        assertTrue(notificationShown("Missing input"));
        assertFalse(result.isDone());

        run(() -> fields.get(1).setValue("$publisher"));
        press(pane, ButtonType.OK);
        ConverterToConverterPair pair = result.get(5, TimeUnit.SECONDS).get();
        // ID3Wrapper fields come back as their property names, ID3v2 ones with the prefix
        // id3v2Tag.
        assertEquals(List.of("title", "id3v2Tag.publisher"), List.of(pair.getSourceField(), pair.getTargetField()));
    }

    @Test
    void converterRules() {
        // literal text between the variables, in the format's order, extension dropped
        assertEquals(List.of("getTrack=07", "getArtist=Abba", "getTitle=Waterloo", "getPublisher=Polar"),
                Converter.filenameToID3WrapperConverter("07. Abba - Waterloo [Polar].mp3", "$trackNr. $artist - $song [$publisher]", true)
                        .entrySet().stream().map(Object::toString).toList());
        // Without extension dropping, the whole filename, .mp3 included, goes into the one
        // variable.
        assertEquals(Map.of("getTitle", "Waterloo.mp3"), Converter.filenameToID3WrapperConverter("Waterloo.mp3", "$song", false));
        // The filename has no " - ", so it doesn't fit and the map is empty.
        assertEquals(Map.of(), Converter.filenameToID3WrapperConverter("Waterloo.mp3", "$artist - $song", true));

        // the help text's examples; a missing tag and a missing ID3v2 tag give empty text
        assertEquals("07 8 ABBA []", Converter.id3WrapperToFilenameConverter(abba(),
                "$number.format('00', $trackNr) $math.add($trackNr, 1) $artist.toUpperCase() [$album$publisher]"));
        // An empty ID3v1 tag and no ID3v2 tag at all both give empty text.
        assertEquals("[]", Converter.id3WrapperToFilenameConverter(new ID3Wrapper(new ID3v1Tag(), null), "[$artist$publisher]"));
    }
}
