/*
 * Holds a user's id, name and mail, fixed at construction.
 */
package mp3tag.user;

public class UserData {
    private final String id;
    private final String name;
    private final String eMail;

    public UserData(String id, String name, String eMail) {
        this.id = id;
        this.name = name;
        this.eMail = eMail;
    }

    /**
     * The user with no data.
     */
    public static UserData EmptyUser() {
        // A new object each call, with id "0" and empty name and mail.
        return new UserData("0", "", "");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String geteMail() {
        return eMail;
    }
}
