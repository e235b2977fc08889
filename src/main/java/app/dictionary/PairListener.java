/*
 * A callback that receives the two languages selected as a pair.
 */
package app.dictionary;

import language.Language;

public interface PairListener {
    void onPairChanged(Language selectedPair1, Language selectedPair2);
}
