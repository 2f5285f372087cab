/*
 * Builds the application's modal JavaFX dialogs and returns what the user entered. Each public
 * method gets a titled dialog from buildDialog, which sets the owner window, icon, stylesheets and
 * an optional logo. It then adds controls and buttons, sometimes a filter on the confirm button
 * that blocks closing while input is missing, and a result converter that turns the pressed button
 * into a value. showAndWait blocks until the dialog closes and returns that value as an Optional,
 * empty when the converter returns null. Labels come from the shared resource bundle, and settings
 * are read from and written to the PropertyFileHandler singleton.
 */
package mp3tag.dialogHandler;

import com.github.fsmeins.traynotification.notification.NotificationType;
import com.mpatric.mp3agic.ID3Wrapper;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import mp3tag.Controller;
import mp3tag.IController;
import mp3tag.Main;
import mp3tag.items.Mp3TableFile.Mp3TableFile;
import mp3tag.items.Mp3TagObject;
import mp3tag.property.PropertyFileHandler;
import mp3tag.user.UserData;
import mp3tag.utils.Converter;
import mp3tag.utils.ValidationUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class StaticDialogHandler {

    /**
     * Inline CSS for the bold section headings in the save format help dialog: 18px, with 20px of
     * top padding so that each section stands apart from the text above it.
     */
    public static final String HEADER_STYLE = "-fx-font-weight: bold; -fx-font-size: 18px;-fx-padding: 20 0 0 0;";
    private static Logger logger = Logger.getLogger(StaticDialogHandler.class);
    /**
     * Copies the reference held by Controller.resourceBundle when this class is initialised, so a
     * later reassignment of that field is not seen here.
     */
    private static ResourceBundle bundle = Controller.resourceBundle;

    /**
     * Build about dialog
     */
    public static void createAboutDialog(String title, String content) {
        // A raw Dialog is used because the dialog only shows text and produces no result value.
        @NotNull Dialog dialog = buildDialog(title, title, true);
        dialog.setContentText(content);
        // A JavaFX dialog can only be closed from its window decoration when it has a cancel-type
        // button, so CLOSE is added for that purpose and then hidden below.
        dialog.getDialogPane().getButtonTypes().add(ButtonType.CLOSE);

        Node closeButton = dialog.getDialogPane().lookupButton(ButtonType.CLOSE);
        // Binding managed to visible means the hidden button also takes no layout space, leaving
        // an empty button bar.
        closeButton.managedProperty().bind(closeButton.visibleProperty());
        closeButton.setVisible(false);

        dialog.showAndWait();
    }

    /**
     * Build save format help dialog
     */
    public static void createSaveFormatHelpDialog() {
        String title = bundle.getString("settingsSaveFormatVariables.moreInfos.title");
        // Uses the same window and header pattern as the about dialog: the title is repeated as
        // the header, and the logo is shown.
        @NotNull Dialog dialog = buildDialog(title, title, true);

        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setFitToWidth(true);
        VBox helpText = new VBox(10);

        Text headerVariables = new Text(bundle.getString("settingsSaveFormatVariables.moreInfos.content.variables.title"));
        Text headerNumbers = new Text(bundle.getString("settingsSaveFormatVariables.moreInfos.content.numbers.title"));
        Text headerMath = new Text(bundle.getString("settingsSaveFormatVariables.moreInfos.content.math.title"));
        Text headerString = new Text(bundle.getString("settingsSaveFormatVariables.moreInfos.content.string.title"));
        headerVariables.setStyle(HEADER_STYLE);
        headerNumbers.setStyle(HEADER_STYLE);
        headerMath.setStyle(HEADER_STYLE);
        headerString.setStyle(HEADER_STYLE);

        // Lists every key of both Converter parameter maps, comma-separated, as the variables that
        // can be used in a save format. The general-tag keys come first, then the ID3v2 keys.
        Label parameter = new Label(String.join(", ", Converter.velocityParameter.keySet()) + ", " + String.join(", ", Converter.velocityParameterID3V2.keySet()));
        parameter.setWrapText(true);

        helpText.getChildren().addAll(headerVariables, parameter,
                headerNumbers, new Text(bundle.getString("settingsSaveFormatVariables.moreInfos.content.numbers.content")),
                headerMath, new Text(bundle.getString("settingsSaveFormatVariables.moreInfos.content.math.content")),
                headerString,  new Text(bundle.getString("settingsSaveFormatVariables.moreInfos.content.string.content")));

        // The VBox is wrapped in a scroll pane fitted to its width, so the long help text scrolls
        // vertically inside the fixed 500x650 pane instead of stretching the dialog.
        scrollPane.setContent(helpText);
        dialog.getDialogPane().setContent(scrollPane);
        dialog.getDialogPane().setPrefWidth(500);
        dialog.getDialogPane().setPrefHeight(650);
        dialog.getDialogPane().getButtonTypes().add(ButtonType.CLOSE);

        // The close button is hidden in the same way as in createAboutDialog, so the dialog closes
        // only through the window decoration.
        Node closeButton = dialog.getDialogPane().lookupButton(ButtonType.CLOSE);
        closeButton.managedProperty().bind(closeButton.visibleProperty());
        closeButton.setVisible(false);

        dialog.showAndWait();
    }

    /**
     * Build songtext dialog
     */
    public static Optional<String> createSongtextDialog(String title, String headerText, String contentText, String textareaContent) {
        // No logo is shown here, so the header holds only the given header text.
        @NotNull Dialog<String> dialog = buildDialog(title, headerText, false);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);

        GridPane gridPane = new GridPane();
        gridPane.setHgap(10);
        gridPane.setVgap(10);
        gridPane.setPadding(new Insets(5, 10, 5, 10));

        final TextArea textArea = new TextArea();
        textArea.setPromptText(contentText);
        // The prompt text appears only while the area is empty, so it is visible when
        // textareaContent is empty or null.
        textArea.setText(textareaContent);

        gridPane.add(textArea, 0, 0);
        dialog.getDialogPane().setContent(gridPane);

        // Only OK returns the edited text. Cancel or closing the window returns null, which
        // showAndWait turns into an empty Optional, so callers can tell a cancel apart from an
        // empty text.
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == ButtonType.OK) {
                return textArea.getText();
            }
            return null;
        });

        return dialog.showAndWait();
    }

    /**
     * Build convert FilenameToWrapper dialog
     */
    public static Optional<String> createConvertFilenameToWrapperDialog(String filename) {
        Dialog<String> dialog = buildDialog(
                bundle.getString("converter.dialog.filenameToWrapper.title"),
                bundle.getString("converter.dialog.filenameToWrapper.header")
                , true);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        dialog.getDialogPane().setPrefWidth(400);

        // The rows of this grid are used as follows: row 0 is the filename, row 1 the format box,
        // row 2 the variable list, and row 3 the live preview that the editor listener keeps
        // replacing.
        GridPane grid = createGridPane();

        // The current SaveFormat setting is offered first, followed by two fixed patterns. Because
        // the box is editable, the user may also type any other pattern.
        ComboBox<String> convertFormat = new ComboBox<>(FXCollections.observableArrayList(
                PropertyFileHandler.getInstance().getProperty("SaveFormat"),
                "$artist - $song",
                "$trackNr   $artist - $song"
        ));
        convertFormat.setEditable(true);
        convertFormat.setPrefWidth(400);
        // The listener below is attached after this value is set, so no preview appears until the
        // editor text changes for the first time.
        convertFormat.setValue(PropertyFileHandler.getInstance().getProperty("SaveFormat"));

        grid.add(new Label(bundle.getString("converter.dialog.filenameToWrapper.label") + ":"), 0, 0);
        grid.add(new Text(filename), 1, 0);

        // The format box spans both columns (colspan 2) so that it can use the full 400px width.
        grid.add(convertFormat, 0, 1, 2, 1);

        Label values = new Label(String.join(", ", Converter.velocityParameter.keySet()) + ", " + String.join(", ", Converter.velocityParameterID3V2.keySet()));
        values.setStyle("-fx-fill: grey");
        values.setWrapText(true);

        grid.add(values, 0, 2, 2, 1);

        dialog.getDialogPane().setContent(grid);

        convertFormat.getEditor().textProperty().addListener((observable, oldValue, newValue) -> {
            // Runs the conversion on every keystroke and receives one map entry for each tag field
            // the pattern extracts from the filename.
            Map<String, String> methodValues = Converter.filenameToID3WrapperConverter(filename, newValue, true);

            GridPane valueGridPane = new GridPane();
            valueGridPane.setHgap(30);
            // A one-element array serves as the row counter because a lambda can only capture
            // effectively final locals. Each entry becomes one row of the preview grid.
            final int[] i = {0};

            methodValues.forEach((k, v) -> {
                // Strips the first "get" from the key, so a key such as getArtist is shown as
                // "Artist:".
                Label label = new Label(k.replaceFirst("get", "") + ":");
                label.setStyle("-fx-font-weight: bold");
                valueGridPane.add(label, 0, i[0]);
                valueGridPane.add(new Label(v), 1, i[0]);
                i[0]++;
            });

            // Removes the previous preview, the only node in row 3, before adding the new one, so
            // that previews do not pile up.
            grid.getChildren().removeIf(node -> GridPane.getRowIndex(node) == 3);
            grid.add(valueGridPane, 0, 3, 2, 1);

            // Resizes the dialog window to fit the new preview grid, whose row count changes with
            // the pattern.
            dialog.getDialogPane().getScene().getWindow().sizeToScene();

        });

        //Validation
        final Node sendButton = dialog.getDialogPane().lookupButton(ButtonType.OK);
        // An event filter on OK sees the action before the dialog does. Consuming the event keeps
        // the dialog open, and a notification is shown instead when the format is null or "".
        sendButton.addEventFilter(ActionEvent.ACTION, ae -> {
            if (StringUtils.isEmpty(convertFormat.getValue())) {
                StaticNotificationHandler.createNotification(NotificationType.ERROR,
                        bundle.getString("converter.dialog.wrapperToWrapper.error.unfillFields.title"),
                        bundle.getString("converter.dialog.wrapperToWrapper.error.unfillFields.message"));
                ae.consume();
            }
        });

        // Returns the typed or chosen pattern on OK. Any other button returns null, giving an
        // empty Optional.
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == ButtonType.OK) {
                return convertFormat.getValue();
            }
            return null;
        });

        return dialog.showAndWait();
    }

    /**
     * Build convert ID3 tags to filename dialog
     */
    public static Optional<String> createConvertWrapperToFilenameConverter(ID3Wrapper id3Wrapper) {
        Dialog<String> dialog = buildDialog(
                bundle.getString("converter.dialog.wrapperToFilename.title"),
                bundle.getString("converter.dialog.wrapperToFilename.header")
                , true);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        dialog.getDialogPane().setPrefWidth(400);

        GridPane grid = createGridPane();

        // Unlike the filename dialog, the items here come from IController.SAVE_FORMATES, and the
        // current SaveFormat value is preselected.
        ComboBox<String> convertFormat = new ComboBox<>();
        convertFormat.setEditable(true);
        convertFormat.setPrefWidth(400);
        convertFormat.setValue(PropertyFileHandler.getInstance().getProperty("SaveFormat"));
        convertFormat.getItems().addAll(IController.SAVE_FORMATES);

        grid.add(convertFormat, 0, 0);

        Label values = new Label(String.join(", ", Converter.velocityParameter.keySet()) + ", " + String.join(", ", Converter.velocityParameterID3V2.keySet()));
        values.setStyle("-fx-fill: grey");
        values.setWrapText(true);

        grid.add(values, 0, 1);

        dialog.getDialogPane().setContent(grid);

        // On every edit, fills the pattern with the tag values of id3Wrapper and shows the
        // resulting filename in bold in row 2, replacing the earlier preview.
        convertFormat.getEditor().textProperty().addListener((observable, oldValue, newValue) -> {
            String filename = Converter.id3WrapperToFilenameConverter(id3Wrapper, newValue);

            Label label = new Label(filename);
            label.setStyle("-fx-font-weight: bold");

            grid.getChildren().removeIf(node -> GridPane.getRowIndex(node) == 2);
            grid.add(label, 0, 2);

        });

        //Validation
        final Node sendButton = dialog.getDialogPane().lookupButton(ButtonType.OK);
        // This check is the same as in the filename dialog: an empty pattern consumes the OK
        // action and keeps the dialog open.
        sendButton.addEventFilter(ActionEvent.ACTION, ae -> {
            if (StringUtils.isEmpty(convertFormat.getValue())) {
                StaticNotificationHandler.createNotification(NotificationType.ERROR,
                        bundle.getString("converter.dialog.wrapperToWrapper.error.unfillFields.title"),
                        bundle.getString("converter.dialog.wrapperToWrapper.error.unfillFields.message"));
                ae.consume();
            }
        });

        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == ButtonType.OK) {
                return convertFormat.getValue();
            }
            return null;
        });

        return dialog.showAndWait();
    }

    /**
     * Build convert ID3 field to ID3 field dialog
     */
    public static Optional<ConverterToConverterPair> createConvertWrapperToWrapperConverter(Mp3TableFile singleSelectedFile) {
        Dialog<ConverterToConverterPair> dialog = buildDialog(
                bundle.getString("converter.dialog.wrapperToWrapper.title"),
                bundle.getString("converter.dialog.wrapperToWrapper.header")
                , true);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        dialog.getDialogPane().setPrefWidth(400);

        GridPane grid = createGridPane();

        //sourceID3
        ComboBox<String> sourceID3Field = new ComboBox<>();
        // Both boxes list the keys of both parameter maps merged and sorted alphabetically. The
        // same key may be picked as both source and target.
        sourceID3Field.getItems().addAll(Stream.concat(Converter.velocityParameter.keySet().stream(),
                Converter.velocityParameterID3V2.keySet().stream()).sorted().collect(Collectors.toList()));
        grid.add(new Label(bundle.getString("converter.dialog.wrapperToWrapper.sourceLabel")), 0, 0);
        grid.add(sourceID3Field, 1, 0);

        //targetID3
        ComboBox<String> targetID3Field = new ComboBox<>();
        targetID3Field.getItems().addAll(Stream.concat(Converter.velocityParameter.keySet().stream(),
                Converter.velocityParameterID3V2.keySet().stream()).sorted().collect(Collectors.toList()));
        grid.add(new Label(bundle.getString("converter.dialog.wrapperToWrapper.targetLabel")), 0, 1);
        grid.add(targetID3Field, 1, 1);

        dialog.getDialogPane().setContent(grid);

        //Validation
        final Node sendButton = dialog.getDialogPane().lookupButton(ButtonType.OK);
        sendButton.addEventFilter(ActionEvent.ACTION, ae -> {
            // These boxes are not editable, so their value stays null until the user picks an
            // entry. OK is blocked until both fields are chosen.
            if (sourceID3Field.getValue() == null || targetID3Field.getValue() == null) {
                StaticNotificationHandler.createNotification(NotificationType.ERROR,
                        bundle.getString("converter.dialog.wrapperToWrapper.error.unfillFields.title"),
                        bundle.getString("converter.dialog.wrapperToWrapper.error.unfillFields.message"));
                ae.consume();
            }
        });

        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == ButtonType.OK) {
                // Maps each chosen key to a field path. A key found in the ID3v2 map becomes
                // "id3v2Tag." plus its mapped value, for example a value y gives "id3v2Tag.y". Any
                // other key uses its value from the general map unchanged. The ID3v2 map is
                // checked first, so it wins if a key appears in both maps.
                String sourceField = Converter.velocityParameterID3V2.containsKey(sourceID3Field.getValue()) ? "id3v2Tag." + Converter.velocityParameterID3V2.get(sourceID3Field.getValue()) : Converter.velocityParameter.get(sourceID3Field.getValue());
                String targetField = Converter.velocityParameterID3V2.containsKey(targetID3Field.getValue()) ? "id3v2Tag." + Converter.velocityParameterID3V2.get(targetID3Field.getValue()) : Converter.velocityParameter.get(targetID3Field.getValue());

                return new ConverterToConverterPair(sourceField, targetField);
            }
            return null;
        });

        return dialog.showAndWait();
    }

    /**
     * Build choose song file dialog
     */
    public static Optional<Mp3TagObject> createChooseSongDialog(String filename, List<Mp3TagObject> mp3SelectionTagList) {
        // With a null or empty list this method returns null rather than an empty Optional, so
        // callers must check for null before using the result.
        if (mp3SelectionTagList != null && mp3SelectionTagList.size() > 0) {

            // A raw ChoiceDialog is created with the first tag object preselected, then passed
            // through buildDialog so that it gets the shared styling and owner. Each entry is
            // shown using its own string form.
            @SuppressWarnings("unchecked")
            Dialog<Mp3TagObject> dialog = new ChoiceDialog(mp3SelectionTagList.get(0), mp3SelectionTagList);
            dialog = buildDialog(dialog, bundle.getString("chooseDialogTitle") + ": " + filename,
                    bundle.getString("chooseDialogText") + ": " + filename, false);
            return dialog.showAndWait();
        } else return null;
    }

    /**
     * Build dialog to notify about batch function
     */
    public static Optional<Boolean> createBatchNoteDialog() {

        Dialog<Boolean> dialog = new Dialog<>();

        // Replacing the pane lets the details button be swapped for the opt-out check box.
        // DialogPane shows that button only while expandable content is set, which is why an empty
        // Group is set below. The pane is replaced before buildDialog, so its header, logo and
        // stylesheets land on the pane that is shown.
        dialog.setDialogPane(new DialogPane() {
            @Override
            protected Node createDetailsButton() {
                CheckBox optOut = new CheckBox();
                optOut.setText(bundle.getString("batch.dialog.dontShowAgain"));
                // Writes the setting on every toggle, storing the inverse of the check box:
                // ticking it stores "false" and unticking it stores "true".
                optOut.setOnAction(event -> PropertyFileHandler.getInstance().setProperty("showBatchNoteWindow", "" + !optOut.isSelected()));
                return optOut;
            }
        });
        dialog = buildDialog(dialog, bundle.getString("batch.dialog.title"),
                bundle.getString("batch.dialog.title"), true);

        GridPane gridPane = createGridPane();
        Label text = new Label(bundle.getString("batch.dialog.content"));

        gridPane.add(text, 0, 0);
        dialog.getDialogPane().setContent(gridPane);

        // The YES and NO buttons are added before the expandable content is set, so the pane's
        // button bar can place the check box that replaces the details button.
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.NO, ButtonType.YES);
        dialog.getDialogPane().setExpandableContent(new Group());
        dialog.getDialogPane().setExpanded(true);

        // YES maps to true and any other button to false, so this Optional carries a Boolean
        // rather than being empty on NO.
        dialog.setResultConverter(dialogButton -> dialogButton == ButtonType.YES);

        return dialog.showAndWait();
    }

    /**
     * Build gridpane to align dialog content
     */
    @NotNull
    private static GridPane createGridPane() {
        // Gives the grid its common spacing: 30px between columns, 10px between rows, and an inset
        // of 20px at top and right and 10px at bottom and left. This is shared by all the form
        // dialogs here.
        GridPane grid = new GridPane();
        grid.setHgap(30);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 20, 10, 10));
        return grid;
    }

    /**
     * Build contact us dialog
     */
    public static Optional<ContactUsFormData> createContactUsDialog(Optional<UserData> userData) {
        // The user data is passed in as an Optional. When it is present, its name and e-mail
        // prefill the form.
        @NotNull Dialog<ContactUsFormData> dialog = buildDialog(bundle.getString("contactUs.title"),
                bundle.getString("contactUs.header"), true);

        // A custom button type with OK_DONE data, so the button bar places it where the platform
        // puts a confirm button, while it keeps the bundle's label.
        ButtonType sendButtonType = new ButtonType(bundle.getString("contactUs.sendButton"), ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(sendButtonType, ButtonType.CANCEL);
        // Undecorated dialog
        dialog.initStyle(StageStyle.UNDECORATED);

        GridPane grid = createGridPane();

        TextField name = new TextField(userData.isPresent() ? userData.get().getName() : "");
        name.setPromptText(bundle.getString("contactUs.name"));
        // Each validation binding is true while its field is valid and, going by the key it is
        // given, carries the message shown when the field is not. The detail question field has no
        // binding, so it may stay empty.
        BooleanBinding nameValid = ValidationUtils.emptyTextFieldBinding(name, bundle.getString("validation.textfield.empty"));

        TextField mail = new TextField(userData.isPresent() ? userData.get().geteMail() : "");
        mail.setPromptText(bundle.getString("contactUs.mail"));
        BooleanBinding eMailValid = ValidationUtils.patternTextFieldBinding(mail, ValidationUtils.E_MAIL_PATTERN, bundle.getString("registerDialog.validation.email"));

        TextField question = new TextField();
        question.setPromptText(bundle.getString("contactUs.question"));
        BooleanBinding questionValid = ValidationUtils.emptyTextFieldBinding(question, bundle.getString("validation.textfield.empty"));

        TextArea detailQuestion = new TextArea();
        detailQuestion.setPromptText(bundle.getString("contactUs.detailQuestion"));

        grid.add(new Label(bundle.getString("contactUs.name") + ":"), 0, 0);
        grid.add(name, 1, 0);
        grid.add(new Label(bundle.getString("contactUs.mail") + ":"), 0, 1);
        grid.add(mail, 1, 1);
        grid.add(new Label(bundle.getString("contactUs.question") + ":"), 0, 2);
        grid.add(question, 1, 2);
        grid.add(new Label(bundle.getString("contactUs.detailQuestion") + ":"), 0, 3);
        grid.add(detailQuestion, 1, 3);

        Node sendButton = dialog.getDialogPane().lookupButton(sendButtonType);

        // The send button stays disabled until the name, e-mail and question bindings all hold, so
        // the result converter is reached only with validated input.
        sendButton.disableProperty().bind(nameValid.not()
                .or(nameValid.not())
                .or(eMailValid.not())
                .or(questionValid.not()));

        dialog.getDialogPane().setContent(grid);

        // Focus is requested later through runLater, after the dialog has been shown, so that it
        // reaches the field. With prefilled user data the cursor starts at the question, and
        // otherwise at the name.
        if (userData.isPresent()) {
            Platform.runLater(question::requestFocus);
        } else Platform.runLater(name::requestFocus);

        // Only the send button builds the form data. Cancel returns null, which gives an empty
        // Optional.
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == sendButtonType) {
                return new ContactUsFormData(name.getText(), mail.getText(), question.getText(), detailQuestion.getText());
            }
            return null;
        });

        return dialog.showAndWait();
    }

    /**
     * Build a dialog with tracknumber assistant options
     */
    public static Optional<TrackAssistantDialogData> createTrackAssistantDialog(int numberOfFiles) {

        Dialog<TrackAssistantDialogData> dialog = buildDialog(bundle.getString("trackAssistant.header"),
                bundle.getString("trackAssistant.header"), false);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        dialog.getDialogPane().setPrefWidth(400);

        GridPane grid = createGridPane();

        // The start number defaults to "1".
        TextField startTrack = new TextField("1");
        //accept Integer
        startTrack.textProperty().addListener((observable, oldValue, newValue) -> {
            // Strips any non-digit that is typed or pasted, so "1a2" becomes "12". Setting the
            // text fires the listener again, but the cleaned value matches the pattern, so it
            // stops there. An empty text is allowed.
            if (!newValue.matches("\\d*")) {
                startTrack.setText(newValue.replaceAll("[^\\d]", ""));
            }
        });

        grid.add(new Label(bundle.getString("trackAssistant.startNumber")), 1, 0);
        grid.add(startTrack, 2, 0);

        CheckBox addTotalNumber = new CheckBox();
        grid.add(addTotalNumber, 0, 1);
        grid.add(new Label(bundle.getString("trackAssistant.totalNumber")), 1, 1);
        // Defaults to the number of files and stays disabled until the check box is ticked. Its
        // text is still returned when the box is unticked.
        TextField totalNumber = new TextField(String.valueOf(numberOfFiles));
        totalNumber.setDisable(true);
        addTotalNumber.selectedProperty().addListener((observable, oldValue, newValue) -> {
            totalNumber.setDisable(!newValue);
        });
        //accept Integer
        totalNumber.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches("\\d*")) {
                totalNumber.setText(newValue.replaceAll("[^\\d]", ""));
            }
        });
        grid.add(totalNumber, 2, 1);

        CheckBox addLeadingZero = new CheckBox();
        grid.add(addLeadingZero, 0, 2);
        grid.add(new Label(bundle.getString("trackAssistant.leadingZero")), 1, 2);

        dialog.getDialogPane().setContent(grid);

        // The numbers are returned as the raw digit strings from the fields, possibly empty,
        // together with the two check box states. Parsing them is left to the caller.
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == ButtonType.OK) {
                return new TrackAssistantDialogData(startTrack.getText(), addTotalNumber.isSelected(), totalNumber.getText(), addLeadingZero.isSelected());
            }
            return null;
        });

        return dialog.showAndWait();
    }

    /**
     * Build a base dialog
     */
    @NotNull
    private static Dialog buildDialog(String title, String headerText, boolean withGraphic) {
        // Starts from a new raw Dialog. The callers assign it to typed Dialog variables without a
        // check, because the result type is fixed only by each caller's result converter.
        return buildDialog(new Dialog(), title, headerText, withGraphic);
    }

    /**
     * Build a dialog based on an given Dialog
     */
    private static Dialog buildDialog(Dialog dialog, String title, String headerText, boolean withGraphic) {

        // The dialog pane already has a scene and a Stage before it is shown, so the app icon can
        // be added to the window at this point.
        Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
        stage.getIcons().add(new Image(String.valueOf(StaticAlertHandler.class.getResource("/images/icon_logo.png"))));

        dialog.setTitle(title);
        dialog.setHeaderText(headerText);
        // The owner must be set before the dialog is shown. It ties the dialog to the main window,
        // so that the dialog stays on top of it.
        dialog.initOwner(Main.getStage().getScene().getWindow());

        // The validation stylesheet is always added. The theme file named by the Theme property,
        // with "theme.css" when the property is not set, is added after it so that the theme's
        // rules follow the validation rules.
        dialog.getDialogPane().getStylesheets().add(String.valueOf(StaticDialogHandler.class.getClassLoader().getResource("fxml/css/validation.css")));
        dialog.getDialogPane().getStylesheets().add(StaticDialogHandler.class.getClassLoader().getResource("fxml/" + PropertyFileHandler.getInstance().getProperty("Theme", "theme.css")).toString());

        if (withGraphic) {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            // The logo is loaded at 70x70 with preserveRatio and smooth scaling, so a non-square
            // image fits within that box without distortion.
            ImageView logo = new ImageView(new Image(classLoader.getResourceAsStream("images/mp3tagsfortracks_small.png"), 70, 70, true, true));
            dialog.setGraphic(logo);
        }
        return dialog;
    }

    /**
     * Carries the track assistant's choices from the dialog to the caller. The number fields hold
     * digit-only strings that may be empty, exactly as typed.
     */
    public static class TrackAssistantDialogData {
        private final String startNumber;
        private final boolean addTotalNumber;
        private String totalNumber;
        private boolean addLeadingZero;

        public TrackAssistantDialogData(String startNumber, boolean addTotalNumber, String totalNumber, boolean addLeadingZero) {
            this.startNumber = startNumber;
            this.addTotalNumber = addTotalNumber;
            this.totalNumber = totalNumber;
            this.addLeadingZero = addLeadingZero;
        }

        public String getStartNumber() {
            return startNumber;
        }

        public boolean isAddTotalNumber() {
            return addTotalNumber;
        }

        public String getTotalNumber() {
            return totalNumber;
        }

        public boolean isAddLeadingZero() {
            return addLeadingZero;
        }

    }

    /**
     * Holds the source and target field paths chosen in the field-to-field converter dialog,
     * either prefixed with "id3v2Tag." or taken directly from the general parameter map.
     */
    public static class ConverterToConverterPair {
        private final String sourceField;
        private final String targetField;

        /**
         * The constructor is package-private, so outside this package the pair is only obtained
         * from the dialog.
         */
        ConverterToConverterPair(String sourceField, String targetField) {
            this.sourceField = sourceField;
            this.targetField = targetField;
        }

        public String getSourceField() {
            return sourceField;
        }

        public String getTargetField() {
            return targetField;
        }
    }

    /**
     * Holds the contact form entries exactly as typed. Name, e-mail and question were already
     * validated by the send button's binding; the detail question may be empty.
     */
    public static class ContactUsFormData {
        private final String name;
        private final String mail;
        private final String question;
        private final String detailQuestion;

        ContactUsFormData(String name, String mail, String question, String detailQuestion) {
            this.name = name;
            this.mail = mail;
            this.question = question;
            this.detailQuestion = detailQuestion;
        }

        public String getName() {
            return name;
        }

        public String getMail() {
            return mail;
        }

        public String getQuestion() {
            return question;
        }

        public String getDetailQuestion() {
            return detailQuestion;
        }

        @Override
        public String toString() {
            // Includes all four entries, quoted, in one line, for example
            // ContactUsFormData{name='a', mail='b', question='c', detailQuestion=''}.
            return "ContactUsFormData{" +
                    "name='" + name + '\'' +
                    ", mail='" + mail + '\'' +
                    ", question='" + question + '\'' +
                    ", detailQuestion='" + detailQuestion + '\'' +
                    '}';
        }
    }
}
