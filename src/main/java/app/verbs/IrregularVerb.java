/*
 * Holds one irregular verb's five forms and its meaning, and keeps a single list of all verbs in a
 * static cache shared by find and loadAll. The first call of either method loads the list through
 * AssetDictionary, and later calls reuse it. A failed load leaves the cache null, so the next call
 * tries again. find compares a word exactly against the five forms and never against the meaning.
 */
package app.verbs;

import android.content.Context;

import java.util.ArrayList;

import app.dictionary.search.AssetDictionary;

public class IrregularVerb {
    private static ArrayList verbCache;

    private final String base;
    private final String pastSimple;
    private final String pastParticiple;
    private final String thirdPersonSingular;
    private final String presentParticiple;
    private final String meaning;

    /**
     * Expects at least six columns, in the order base, past simple, past participle, third person,
     * present participle, meaning.
     */
    public IrregularVerb(String[] row) {
        base = row[0];
        pastSimple = row[1];
        pastParticiple = row[2];
        thirdPersonSingular = row[3];
        presentParticiple = row[4];
        meaning = row[5];
    }

    public static IrregularVerb find(Context context, String word) {
        if (word == null || word.isEmpty()) {
            return null;
        }

        if ((verbCache == null) && (verbCache = AssetDictionary.loadIrregularForms(context)) == null) {
            return null;
        }

        // Returns the first verb in list order with a form equal to the word, case included; no
        // match gives null.
        for (IrregularVerb x : (ArrayList<IrregularVerb>) verbCache) {
            if (word.equals(x.base) || word.equals(x.pastParticiple) || word.equals(x.pastSimple) || word.equals(x.presentParticiple) || word.equals(x.thirdPersonSingular)) {
                return x;
            }
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    public static ArrayList loadAll(Context context) {
        if (verbCache == null) {
            verbCache =  AssetDictionary.loadIrregularForms(context);
        }

        return verbCache;
    }

    public String getBase() {
        return base;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getPastParticiple() {
        return pastParticiple;
    }

    public String getPastSimple() {
        return pastSimple;
    }

    public String getPresentParticiple() {
        return presentParticiple;
    }

    public String getThirdPersonSingular() {
        return thirdPersonSingular;
    }

    @Override
    public String toString() {
        return base;
    }
}
