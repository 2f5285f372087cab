/*
 * A lazily made single instance loads the bundled defaults, then the user's file over them, and
 * saves the user's file on each change.
 */
package mp3tag.property;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The user's settings, kept in a properties file in the home folder and read over the defaults
 * shipped in settings.properties.
 */
public class PropertyFileHandler {
    private final Logger logger = Logger.getLogger(PropertyFileHandler.class);

    private static PropertyFileHandler instance;
    private final File file = new File(System.getProperty("user.home"), ".mp3tag/settings.properties");
    private final Properties properties;

    private PropertyFileHandler() {
        Properties defaults = new Properties();
        // Chained defaults: a key missing from the user's file falls back to the bundled value,
        // and store writes only the user's own entries.
        properties = new Properties(defaults);
        try (InputStream inputStream = PropertyFileHandler.class.getResourceAsStream("/settings.properties")) {
            defaults.load(inputStream);
            // A new user has no file yet and gets only the defaults.
            if (file.exists()) {
                try (Reader reader = new FileReader(file)) {
                    properties.load(reader);
                }
            }
        } catch (IOException e) {
            logger.error("Can't read settings " + file, e);
        }
    }

    public static PropertyFileHandler getInstance() {
        if (instance == null) {
            instance = new PropertyFileHandler();
        }
        return instance;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * Sets the value and saves the settings file at once.
     */
    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
        // Creates the .mp3tag folder in the home folder on the first save.
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            properties.store(writer, null);
        } catch (IOException e) {
            logger.error("Can't save settings " + file, e);
        }
    }

    public boolean isDeveloper() {
        // True only for "true" in any case; a missing key or "yes" gives false.
        return Boolean.parseBoolean(getProperty("developer"));
    }
}
