/*
 * A mutable holder filled through its setters, whose fields stay null until set. setLabels fills
 * each WordResult's label from its part of speech, so it must run after setMeanings.
 */
package app.dictionary.search;

/**
 * One dictionary entry: its index line (the lookup), its senses grouped by part of speech, the
 * suggested related headwords and the keys of its example sentences (DatabaseFiles.samplesPath).
 */
public class Definition {

    private LookupResult lookup;
    private WordResult[] meanings;
    private String[] suggestions;
    private String[] keys;

    public LookupResult getLookup() {
        return lookup;
    }

    public void setLookup(LookupResult lookup) {
        this.lookup = lookup;
    }

    public WordResult[] getMeanings() {
        return meanings;
    }

    public void setMeanings(WordResult[] meanings) {
        this.meanings = meanings;
    }

    public String[] getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(String[] suggestions) {
        this.suggestions = suggestions;
    }

    /** The keys of the entry's example sentences, the same in both languages' sample files. */
    public String[] getKeys() {
        return keys;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    /** The first sense of the first part of speech. */
    public Meaning getFirstSense() {
        // Needs meanings with at least one entry that has a sense; otherwise this throws.
        return meanings[0].getSenses()[0];
    }

    /** Names each part of speech of the entry. */
    public void setLabels(PartOfSpeechLabels labels) {
        // Without meanings there is nothing to label.
        if (meanings == null) {
            return;
        }
        for (WordResult meaning : meanings) {
            // Writes the label field directly with the name that getLabel gives for the part of
            // speech.
            meaning.label = labels.getLabel(meaning.getPartOfSpeech());
        }
    }
}
