/*
 * Builds the current user from the settings on each call, through one lazily made instance.
 */
package mp3tag.user;

import java.util.Optional;

import mp3tag.property.PropertyFileHandler;

public class UserController {

    private static UserController instance;

    private UserController() {}

    public static UserController getInstance() {
        if (instance == null) {
            instance = new UserController();
        }
        return instance;
    }

    /**
     * The user kept in the settings, empty when none is kept.
     */
    public Optional<UserData> getUserData() {
        PropertyFileHandler properties = PropertyFileHandler.getInstance();
        // No userId gives an empty Optional; with one, a missing name or mail becomes empty text.
        return Optional.ofNullable(properties.getProperty("userId"))
                .map(id -> new UserData(id, properties.getProperty("userName", ""), properties.getProperty("userMail", "")));
    }
}
