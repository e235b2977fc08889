/*
 * Callbacks for a dismissal and for a boolean result on a given question.
 */
package app.dictionary;

import com.bratenix.dictionarylibrary.test.Question;

public interface ResultListener {
    void onDismiss();
    void onResult(boolean result, Question question);
}
