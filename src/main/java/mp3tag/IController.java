/*
 * Holds the preset save formats that classes of this type share as a constant.
 */
package mp3tag;

public interface IController {
    /**
     * The preset save formats.
     */
    String[] SAVE_FORMATES = {
            "$artist - $song",
            "$trackNr   $artist - $song",
            "$number.format('00', $trackNr) $artist - $song"
    };
}
