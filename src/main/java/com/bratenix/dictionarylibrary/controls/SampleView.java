/*
 * Shows one example sentence pair for a Definition: the source-language line with the looked-up
 * word highlighted, and the target-language line below it. Each entry of definition.getKeys()
 * names a sample, and both lines are loaded from the asset dictionary with the same key, once per
 * language. The index field cycles through the keys. The constructor shows the first sample, and a
 * refresh button, added only when there is more than one key, moves to the next sample with
 * wrap-around.
 */
package com.bratenix.dictionarylibrary.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import ui.icons.FontIcon;
import ui.icons.IconTextView;
import language.Language;
import app.dictionary.search.AssetDictionary;
import app.dictionary.search.Definition;
import app.dictionary.search.HashKey;

public class SampleView extends RelativeLayout {

    private final Context context;
    private final TextView wordView;
    private final TextView translationView;

    private final Definition definition;

    /**
     * Starts at -1 so that the first pre-increment in showNextSample lands on 0.
     */
    private int index = -1;

    public SampleView(Context context, Definition definition, boolean vertical) {
        super(context);
        this.context = context;
        this.definition = definition;

        final int _5 = Dimens.toPx(context, 5);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The margins are 15dp left and 30dp right, and the right margin leaves room for the 30dp
        // refresh button at the right edge.
        layoutParams.setMargins(_5 * 3, 0, _5 * 6, 0);

        LinearLayout wordList = new LinearLayout(context);
        wordList.setOrientation(LinearLayout.VERTICAL);
        wordList.setLayoutParams(layoutParams);
        addView(wordList);

        // A vertical layout adds a "Samples:" heading and pushes the refresh button down to a 30dp
        // top margin instead of 10dp.
        if (vertical) {
            TextView txtSamples = new TextView(context);
            txtSamples.setTextSize(Prefs.getTextSize());
            txtSamples.setTextColor(ThemeColors.getThemeColor());
            txtSamples.setText(Strings.get(context, "Samples") + ":");
            txtSamples.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            txtSamples.setAlpha(.9f);

            wordList.addView(txtSamples);
        }

        LinearLayout.LayoutParams circleA = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        circleA.setMargins(0, _5, 0, 0);

        wordView = new TextView(context);
        wordView.setTextColor(ThemeColors.getFontColor());
        // The sample text is 3 points smaller than the preferred size, and the translation line
        // below is 4 points smaller.
        wordView.setTextSize(Prefs.getTextSize() - 3);
        wordView.setLayoutParams(circleA);
        wordView.setTextIsSelectable(true);
        wordList.addView(wordView);

        LinearLayout.LayoutParams circleB = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        circleB.setMargins(0, _5 / 2, 0, _5);

        translationView = new TextView(context);
        translationView.setTextColor(ThemeColors.getDimFontColor());
        translationView.setTextSize(Prefs.getTextSize() - 4);
        translationView.setLayoutParams(circleB);
        translationView.setTextIsSelectable(true);
        wordList.addView(translationView);

        // Requires at least one key. With an empty array the index resets to 0 and getKeys()[0]
        // throws ArrayIndexOutOfBoundsException.
        showNextSample();

        if (definition.getKeys().length > 1) {
            RelativeLayout.LayoutParams refreshParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            refreshParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            refreshParam.setMargins(0, (vertical ? 6 : 2) * _5, 0, 0);

            IconTextView button = new IconTextView(context);
            button.setSymbol(FontIcon.Refresh);
            button.setSize(_5 * 6);
            button.setForeground(ThemeColors.getDeepBackColor());
            button.setLayoutParams(refreshParam);

            button.setOnClickListener(this::onRefreshClicked);
            addView(button);
        }
    }

    private void showNextSample() {
        // With 3 keys, successive calls use index 0, 1, 2, then 0 again.
        if (++index >= definition.getKeys().length)
            index = 0;

        String searchStr = definition.getKeys()[index];
        HashKey hkA = AssetDictionary.loadSection(context, definition.getLookup().getSourceLanguage().getCode(), searchStr);
        HashKey hkB = AssetDictionary.loadSection(context, definition.getLookup().getTargetLanguage().getCode(), searchStr);

        // A null section leaves that view's previous text in place. On the first call, this means
        // the view stays empty.
        if (hkA != null)
            wordView.setText(highlightMatches(hkA.getSuffix(), definition.getLookup().getWord(), definition.getLookup().getSourceLanguage()));
        if (hkB != null)
            translationView.setText(hkB.getSuffix());
    }

    /**
     * Both strings are lowercased with lowerSameLength, so positions found in the lowered text
     * line up with the original. Only whole-word matches are coloured and bolded.
     */
    private SpannableString highlightMatches(String text, String search, Language language) {
        final SpannableString spannable = new SpannableString(text);

        String sLower = lowerSameLength(text, language.getLocale());
        String qLower = lowerSameLength(search, language.getLocale());

        int from = 0, n = 0;
        // Trace for text "postman is a man" and search "man". The search finds 4, but 't' precedes
        // it, so the match is rejected, from resets to 4 and n becomes 1. The next search, from 5,
        // finds 13. ' ' precedes it and 16 is the end, so 13 to 16 is highlighted and from=16 ends
        // the loop.
        while (from < sLower.length() - 1) {
            int start = sLower.indexOf(qLower, from + n);
            // n is cleared at once so the one-character skip applies only to the retry that
            // directly follows a rejected match.
            n = 0;
            if (start == -1)
                break;

            spannable.setSpan(null, from, start, 0);
            from = start + qLower.length();

            if ((start > 0 && Character.isLetter(sLower.charAt(start - 1)))
                    || (from < sLower.length() && Character.isLetter(sLower.charAt(from)))) {
                // Only whole words are highlighted,
                // so that search=man is not marked in manage or postman.
                from = start;
                // The next indexOf then starts one past the rejected position. Without this, it
                // would find the same spot again and loop forever.
                n++;
                continue;
            }

            spannable.setSpan(new ForegroundColorSpan(ThemeColors.getThemeColor()), start, start + qLower.length(), 0);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + qLower.length(), 0);
        }

        spannable.setSpan(null, from, text.length(), 0);
        return spannable;
    }

    private void onRefreshClicked(View v) {
        showNextSample();
    }

    /**
     * Lowercases char by char with the locale, but falls back to Character.toLowerCase when the
     * locale mapping changes the length. For example, 'İ' becomes two chars under an English
     * locale, so the output always keeps the input's length.
     */
    private static String lowerSameLength(String s, Locale locale) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            String c = String.valueOf(s.charAt(i)).toLowerCase(locale);
            sb.append(c.length() == 1 ? c.charAt(0) : Character.toLowerCase(s.charAt(i)));
        }
        return sb.toString();
    }
}
