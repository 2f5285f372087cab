package mp3tag.dialogHandler;

/**
 * The dialogs look their icon up through this class.
 */
public class StaticAlertHandler {
}
