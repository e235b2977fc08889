/*
 * Reads every value from resources once, in the private constructor, on the first getInstance
 * call, and returns that same instance afterwards. Apart from nativeLanguage, all fields are
 * final, so a changed resource value appears only in a new process. The many language getters
 * return just the two Language objects built here, which is what lets getLearningLanguage compare
 * with equals against first.
 */
package app.common;

import android.content.Context;

import app.core.Prefs;
import language.Language;
import res.R;

/**
 * The app's settings from res/values/config.xml: its language pair, whether phrases and irregular
 * verbs ship for it, and the ad unit ids. AdScreen keeps the one instance (setAdConfig).
 *
 * The pair is en (first) and de (second). The getters name the sides this way:
 * - first side, the dictionary's first language and the one the lessons, tests and speech teach:
 *   getSourceLanguage = getFirstLanguage = getFromLanguage = getLanguage;
 * - second side: getTargetLanguage = getSecondLanguage = getToLanguage;
 * - primary/secondary name the pair from the other end: getPrimaryLanguage = getFirst is the second
 *   side (the speech engine falls back to it when the taught language has no voice; the irregular
 *   verbs' meanings are in it) and getSecondaryLanguage = getSecond the first;
 * - getNativeLanguage is the user's own language, the second side until setNativeLanguage
 *   switches it (callers keep the choice under Prefs "nativeLangCode"); getLearningLanguage is
 *   the other one of the pair.
 */
public class AdConfig {
    private static AdConfig instance;

    private final Language first;
    private final Language second;
    /**
     * Always the very same object as first or second, never a third one; setNativeLanguage
     * guarantees that.
     */
    private Language nativeLanguage;
    private final boolean phrases;
    private final boolean verbs;
    private final String bannerAdUnitId;
    private final String interstitialAdUnitId;
    private final String rewardedAdUnitId;

    private AdConfig(Context context) {
        first = new Language(context.getString(R.string.first_language));
        second = new Language(context.getString(R.string.second_language));
        phrases = context.getResources().getBoolean(R.bool.has_phrases);
        verbs = context.getResources().getBoolean(R.bool.has_verbs);
        bannerAdUnitId = context.getString(R.string.banner_ad_unit_id);
        interstitialAdUnitId = context.getString(R.string.interstitial_ad_unit_id);
        rewardedAdUnitId = context.getString(R.string.rewarded_ad_unit_id);
        // The stored code is read back here; with nothing stored, the second side's own code is
        // passed, so the second side is native on first start.
        setNativeLanguage(Prefs.getString("nativeLangCode", second.getCode()));
    }

    public static AdConfig getInstance(Context context) {
        // Later calls ignore their context and return the instance that the first call built.
        if (instance == null) {
            instance = new AdConfig(context.getApplicationContext());
        }
        return instance;
    }

    public Language getSourceLanguage() {
        return first;
    }

    public Language getFirstLanguage() {
        return first;
    }

    public Language getPrimaryLanguage() {
        return second;
    }

    public Language getFromLanguage() {
        return first;
    }

    public Language getLanguage() {
        return first;
    }

    public Language getFirst() {
        return second;
    }

    public Language getTargetLanguage() {
        return second;
    }

    public Language getSecondLanguage() {
        return second;
    }

    public Language getSecondaryLanguage() {
        return first;
    }

    public Language getToLanguage() {
        return second;
    }

    public Language getSecond() {
        return first;
    }

    public Language getNativeLanguage() {
        return nativeLanguage;
    }

    public Language getLearningLanguage() {
        // Example: with native set to the first side this returns second; in every other case it
        // returns first.
        return nativeLanguage.equals(first) ? second : first;
    }

    /** A code outside the pair leaves the second side as the native language. */
    public void setNativeLanguage(String code) {
        // Example: passing first's code selects first, while second's code or any unknown code
        // selects second.
        nativeLanguage = first.getCode().equals(code) ? first : second;
    }

    public boolean hasPhrases() {
        return phrases;
    }

    public boolean hasVerbs() {
        return verbs;
    }

    public String getBannerAdUnitId() {
        return bannerAdUnitId;
    }

    public String getInterstitialAdUnitId() {
        return interstitialAdUnitId;
    }

    public String getRewardedAdUnitId() {
        return rewardedAdUnitId;
    }
}
