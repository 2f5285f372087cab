package mp3tag.items;

import com.mpatric.mp3agic.ID3Wrapper;

/**
 * One song's tag values, as the choose song dialog offers them.
 */
public class Mp3TagObject {
    private final String artist;
    private final String title;
    private final String album;

    public Mp3TagObject(ID3Wrapper id3Wrapper) {
        artist = id3Wrapper.getArtist();
        title = id3Wrapper.getTitle();
        album = id3Wrapper.getAlbum();
    }

    @Override
    public String toString() {
        return artist + " - " + title + " (" + album + ")";
    }
}
