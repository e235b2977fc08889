/*
 * Holds one sense as an immutable pair of text and score; nothing here reads or changes the score,
 * so any grading is done by whoever calls getFrequency.
 */
package app.dictionary.search;

/**
 * One sense of a dictionary entry: the translated word and its frequency score ("p" in the
 * definition JSON; ExpandableEntryView grades it above 30, 15, 7 and 0).
 */
public class Meaning {

    private final String text;
    private final float frequency;

    public Meaning(String text, float frequency) {
        this.text = text;
        this.frequency = frequency;
    }

    public String getText() {
        return text;
    }

    public float getFrequency() {
        return frequency;
    }
}
