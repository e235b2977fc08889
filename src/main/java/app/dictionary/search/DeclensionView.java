/*
 * A LinearLayout that is made only through create, since its constructor is private. Callers must
 * handle a null result and pass in the tap callback through setOnTouchAction.
 */
package app.dictionary.search;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The declension table of a headword, shown under a dictionary result. The app's language pair
 * ships no declension data, so create finds no table and gives null.
 */
public class DeclensionView extends LinearLayout {

    /** Gets a tapped form: whatToDo 0 speaks it, 1 copies it. */
    public interface OnTouchAction {
        void onTouchAction(String word, int whatToDo);
    }

    /**
     * Set by setOnTouchAction and null until then.
     */
    private OnTouchAction touchAction;

    private DeclensionView(Context context) {
        super(context);
    }

    /** The table of the word, or null when there is none. */
    public static DeclensionView create(Context context, String word) {
        return null;
    }

    public void setOnTouchAction(OnTouchAction action) {
        touchAction = action;
    }
}
