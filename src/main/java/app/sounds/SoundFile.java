/*
 * Wraps a sound file with its path and a display name, the file name minus its last four
 * characters, so "lesson1.mp3" gives "lesson1".
 */
package app.sounds;

import java.io.File;

public class SoundFile {
    private final File file;
    private final String name;
    private final String path;

    public SoundFile(File file) {
        this.file = file;
        this.path = file.getPath();
        this.name = file.getName().substring(0, file.getName().length() - 4);
    }

    public File getFile() {
        return this.file;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }
}
