/*
 * Keeps only the text of a sample line and drops its key.
 */
package app.dictionary.search;

/**
 * One {@code key#text} line of a sample-sentence file (DatabaseFiles.samplesPath).
 */
public class HashKey {

    private final String suffix;

    public HashKey(String line) {
        // A line without '#' gives indexOf -1, so the whole line is kept; "k1#Hello" gives
        // "Hello".
        suffix = line.substring(line.indexOf('#') + 1);
    }

    /** The text after the key. */
    public String getSuffix() {
        return suffix;
    }
}
