/*
 * Each binding recomputes its rule whenever the field's text changes, and a listener restyles the
 * field with every change of the result.
 */
package mp3tag.utils;

import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;

import org.apache.commons.lang3.StringUtils;

/**
 * Bindings that tell whether a text field is valid. While it is not, the field carries the style
 * class "error" of fxml/css/validation.css and the message as its tooltip.
 */
public class ValidationUtils {

    public static final Pattern E_MAIL_PATTERN = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String ERROR_STYLE_CLASS = "error";

    public static BooleanBinding emptyTextFieldBinding(TextField textField, String message) {
        // Whitespace alone counts as empty, so "  " is invalid.
        return validationBinding(textField, () -> StringUtils.isNotBlank(textField.getText()), message);
    }

    public static BooleanBinding patternTextFieldBinding(TextField textField, Pattern pattern, String message) {
        return validationBinding(textField, () -> pattern.matcher(textField.getText()).matches(), message);
    }

    private static BooleanBinding validationBinding(TextField textField, Callable<Boolean> rule, String message) {
        BooleanBinding valid = Bindings.createBooleanBinding(rule, textField.textProperty());
        valid.addListener((observable, oldValue, newValue) -> mark(textField, newValue, message));
        // The listener only hears later changes, so the field is marked once for its current text.
        mark(textField, valid.get(), message);
        return valid;
    }

    private static void mark(TextField textField, boolean valid, String message) {
        // Removed first so the class is never added twice; a valid result then leaves it off.
        textField.getStyleClass().remove(ERROR_STYLE_CLASS);
        textField.setTooltip(valid ? null : new Tooltip(message));
        if (!valid) {
            textField.getStyleClass().add(ERROR_STYLE_CLASS);
        }
    }
}
