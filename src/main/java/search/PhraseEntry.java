/*
 * Splits one line of the phrase asset on '|' into a phrase (first field) and a meaning (second
 * field), both fixed once built.
 */
package search;

import app.core.StringUtil;

class PhraseEntry {
    private final String phrase;
    private final String meaning;

    PhraseEntry(String phraseLine) {
        String[] words = StringUtil.split(phraseLine, '|');
        phrase = words[0];
        meaning = words[1];
    }

    public String getMeaning() {
        return meaning;
    }

    public String getPhrase() {
        return phrase;
    }
}
