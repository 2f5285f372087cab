package mp3tag.utils;

import com.mpatric.mp3agic.ID3Wrapper;

import java.beans.PropertyDescriptor;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.tools.generic.MathTool;
import org.apache.velocity.tools.generic.NumberTool;

/**
 * Converts between file names and ID3 tags by a format of variables such as "$artist - $song".
 */
public class Converter {
    private static final Logger logger = Logger.getLogger(Converter.class);

    /**
     * Variable of a format to the property of the ID3Wrapper it stands for.
     */
    public static final Map<String, String> velocityParameter = new LinkedHashMap<>();
    /**
     * Variable of a format to the property of the wrapper's ID3v2 tag it stands for.
     */
    public static final Map<String, String> velocityParameterID3V2 = new LinkedHashMap<>();

    private static final Pattern VARIABLE = Pattern.compile("\\$\\w+");
    private static final VelocityEngine velocityEngine = new VelocityEngine();

    static {
        velocityParameter.put("$artist", "artist");
        velocityParameter.put("$song", "title");
        velocityParameter.put("$album", "album");
        velocityParameter.put("$trackNr", "track");
        velocityParameter.put("$year", "year");
        velocityParameter.put("$comment", "comment");
        velocityParameter.put("$composer", "composer");
        velocityParameter.put("$albumArtist", "albumArtist");
        velocityParameter.put("$originalArtist", "originalArtist");
        velocityParameter.put("$copyright", "copyright");
        velocityParameter.put("$url", "url");
        velocityParameter.put("$encoder", "encoder");

        velocityParameterID3V2.put("$publisher", "publisher");
        velocityParameterID3V2.put("$grouping", "grouping");
        velocityParameterID3V2.put("$key", "key");
        velocityParameterID3V2.put("$date", "date");
        velocityParameterID3V2.put("$partOfSet", "partOfSet");
    }

    /**
     * Reads the tag values out of a filename: each variable of the format takes the text between
     * the literal parts around it. Returns the getter name of each variable's property to its
     * value, in the format's order, or an empty map when the filename doesn't fit the format.
     */
    public static Map<String, String> filenameToID3WrapperConverter(String filename, String format, boolean withExtension) {
        String name = withExtension ? StringUtils.substringBeforeLast(filename, ".") : filename;
        List<String> properties = new ArrayList<>();
        StringBuilder regex = new StringBuilder();
        Matcher variable = VARIABLE.matcher(format);
        int literalStart = 0;
        while (variable.find()) {
            String property = velocityParameter.getOrDefault(variable.group(), velocityParameterID3V2.get(variable.group()));
            if (property != null) {
                regex.append(Pattern.quote(format.substring(literalStart, variable.start()))).append("(.*?)");
                properties.add(property);
                literalStart = variable.end();
            }
        }
        regex.append(Pattern.quote(format.substring(literalStart)));

        Map<String, String> values = new LinkedHashMap<>();
        Matcher matcher = Pattern.compile(regex.toString()).matcher(name);
        if (matcher.matches()) {
            for (int i = 0; i < properties.size(); i++) {
                values.put("get" + StringUtils.capitalize(properties.get(i)), matcher.group(i + 1));
            }
        }
        return values;
    }

    /**
     * Renders the format with Velocity, each variable set from the wrapper's tags.
     */
    public static String id3WrapperToFilenameConverter(ID3Wrapper id3Wrapper, String format) {
        VelocityContext context = new VelocityContext();
        context.put("math", new MathTool());
        context.put("number", new NumberTool());
        velocityParameter.forEach((key, property) -> context.put(key.substring(1), read(id3Wrapper, property)));
        velocityParameterID3V2.forEach((key, property) -> context.put(key.substring(1), read(id3Wrapper.getId3v2Tag(), property)));

        StringWriter filename = new StringWriter();
        velocityEngine.evaluate(context, filename, "filename", format);
        return filename.toString();
    }

    /**
     * The property's value, or an empty text when the tag or its value is missing.
     */
    private static String read(Object tag, String property) {
        if (tag == null) {
            return "";
        }
        try {
            return StringUtils.defaultString((String) new PropertyDescriptor(property, tag.getClass()).getReadMethod().invoke(tag));
        } catch (Exception e) {
            logger.error("Can't read " + property, e);
            return "";
        }
    }
}
