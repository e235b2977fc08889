/*
 * Loads the label array once and shares it with every caller as a lazily created singleton;
 * getLabel maps a WordResult type to its label by array index.
 */
package app.dictionary.search;

import android.content.Context;

import res.R;

/**
 * The names of the parts of speech, by WordResult type (string-array pos_labels).
 */
public class PartOfSpeechLabels {

    private static PartOfSpeechLabels instance;

    private final String[] labels;

    private PartOfSpeechLabels(Context context) {
        labels = context.getResources().getStringArray(R.array.pos_labels);
    }

    public static PartOfSpeechLabels getInstance(Context context) {
        if (instance == null) {
            // The application context is used instead of the caller's, so the singleton holds no
            // activity. The labels are read once, from the resources seen at the first call.
            instance = new PartOfSpeechLabels(context.getApplicationContext());
        }
        return instance;
    }

    /** The name of a type, or "" for a type without one. */
    public String getLabel(int type) {
        return type >= 0 && type < labels.length ? labels[type] : "";
    }
}
