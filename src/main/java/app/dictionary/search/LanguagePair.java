/*
 * Holds the current search direction. Every change goes through setLanguages, so swap and
 * swapIfDifferent also notify the listener with the new input and output.
 */
package app.dictionary.search;

import app.dictionary.PairListener;

import language.Language;

/**
 * The search direction: the input and output language, without a view (LanguageDirectionView is
 * the same with a view). Every change is reported to the pair listener.
 */
public class LanguagePair {

    private Language inputLanguage;
    private Language outputLanguage;
    private PairListener pairListener;

    /**
     * Replaces any earlier listener; null stops the notifications.
     */
    public void setPairLoader(PairListener listener) {
        pairListener = listener;
    }

    public void setLanguages(Language input, Language output) {
        inputLanguage = input;
        outputLanguage = output;
        notifyPairChanged();
    }

    public void swap() {
        // Exchanges the two roles, e.g. input de and output en become en and de.
        setLanguages(outputLanguage, inputLanguage);
    }

    /** Swaps when the given code is not the input language's. */
    public void swapIfDifferent(String code) {
        // Needs the languages to be set first, since it reads the input language's code.
        if (!inputLanguage.getCode().equals(code)) {
            swap();
        }
    }

    public Language getInputLanguage() {
        return inputLanguage;
    }

    public Language getOutputLanguage() {
        return outputLanguage;
    }

    private void notifyPairChanged() {
        // Without a listener the change is only stored.
        if (pairListener != null) {
            pairListener.onPairChanged(inputLanguage, outputLanguage);
        }
    }
}
