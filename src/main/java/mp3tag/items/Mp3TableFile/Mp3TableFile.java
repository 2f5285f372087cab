/*
 * Wraps one MP3 file read from disk with a wrapper over its two tag versions; the list shows it by
 * file name.
 */
package mp3tag.items.Mp3TableFile;

import com.mpatric.mp3agic.ID3Wrapper;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;

/**
 * One open MP3 file with its tags. Either tag may be missing.
 */
public class Mp3TableFile {
    private final File file;
    private final ID3Wrapper id3Wrapper;

    public Mp3TableFile(File file) throws Exception {
        this.file = file;
        // Throws for a file that can't be read, so no object exists for it.
        Mp3File mp3File = new Mp3File(file);
        id3Wrapper = new ID3Wrapper(mp3File.getId3v1Tag(), mp3File.getId3v2Tag());
    }

    public String getFileName() {
        return file.getName();
    }

    public ID3Wrapper getId3Wrapper() {
        return id3Wrapper;
    }

    @Override
    public String toString() {
        return getFileName();
    }
}
