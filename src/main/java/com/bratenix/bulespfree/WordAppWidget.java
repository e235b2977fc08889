/*
 * Shows a dictionary entry on a home-screen widget: a headword, up to three meaning lines with up
 * to three translations each, and an example pair, for 3 stars per display. loadWord takes a
 * training item either from a random favorite or from the list id stored in Prefs, and
 * AssetDictionary turns it into a Definition. applyTheme and bindWord then fill a RemoteViews.
 * bindClickIntents wires five buttons that open MainActivity with page or menu extras, plus a
 * refresh button whose broadcast returns to onReceive. Prefs.initPrefs runs before all of this
 * because the theme, the list id and the counters are read from Prefs.
 */
package com.bratenix.bulespfree;

import app.dictionary.history.FavoritesDb;
import app.dictionary.history.TranslationEntry;

import app.core.LessonTracker;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import app.setup.TrainingResult;

import app.dictionary.search.AssetDictionary;
import app.dictionary.search.Definition;
import app.dictionary.search.HashKey;
import app.dictionary.search.PartOfSpeechLabels;

import language.Language;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;
import com.bratenix.dictionarylibrary.training.TrainingEntry;

import res.R;

public class WordAppWidget extends AppWidgetProvider {

    private Definition loadWord(Context context) {
        // sourceItem stays null when there are no favorites, and in that case findEntryOrRandom
        // receives null.
        TrainingEntry sourceItem = null;
        // -2 selects the favorites list as the word source
        if (Prefs.getWidgetListId() == -2) {
            TranslationEntry favorite = FavoritesDb.getInstance(context).getRandomEntry();
            if (favorite != null) {
                sourceItem = new TrainingEntry();
                sourceItem.setWord1(favorite.getHeadword());
                sourceItem.setTranslation(favorite.getTranslation());
                sourceItem.setFromLanguage(Language.fromCode(favorite.getFromLanguage()).getCode());
                sourceItem.setToLanguage(Language.fromCode(favorite.getToLanguage()).getCode());
            }
        } else {
            // The filter carries the list id from Prefs as its source, together with target 0,
            // count 1 and finished set, and is passed to findRandomItem as it is.
            TrainingResult filter = new TrainingResult();
            filter.setTargetId(0);
            filter.setCount(1);
            filter.setFinished(true);
            filter.setSourceId(Prefs.getWidgetListId());
            sourceItem = TrainingItemDatabase.getInstance(context).findRandomItem(filter);
        }
        return AssetDictionary.findEntryOrRandom(context, sourceItem);
    }

    private void applyTheme(RemoteViews views) {
        int backColor = Prefs.getInt("widgetBackColor", Color.argb(155, 55, 66, 71));
        int textColor = Prefs.getInt("widgetTextColor", ThemeColors.WHITE);
        float fontSize = Prefs.getFloat("fontSize", 19f) - 3f;
        views.setInt(R.id.root, "setBackgroundColor", backColor);
        views.setInt(R.id.wordTitle, "setTextColor", textColor);
        views.setInt(R.id.senses, "setTextColor", textColor);
        // Example text is drawn 2 units smaller than the rest, with a -0.1 contrast shift, and the
        // five icon buttons are tinted with the text color.
        views.setInt(R.id.examples, "setTextColor", ThemeColors.adjustBrightnessByContrast(textColor, -0.1f));
        views.setFloat(R.id.wordTitle, "setTextSize", fontSize);
        views.setFloat(R.id.senses, "setTextSize", fontSize);
        views.setFloat(R.id.examples, "setTextSize", fontSize - 2);
        views.setInt(R.id.pageOne, "setColorFilter", textColor);
        views.setInt(R.id.pageTwo, "setColorFilter", textColor);
        views.setInt(R.id.menu0, "setColorFilter", textColor);
        views.setInt(R.id.menu1, "setColorFilter", textColor);
        views.setInt(R.id.menu2, "setColorFilter", textColor);
    }

    private void bindWord(Context context, RemoteViews views, Definition definition) {
        // With no definition, the layout text stays, no stars are spent and the word counter is
        // not raised.
        if (definition == null) {
            return;
        }

        // Below 3 stars, the notice fills the title and senses and examples is cleared. The method
        // returns before any charge or count.
        if (LessonTracker.getStars() < 3) {
            views.setTextViewText(R.id.wordTitle, Strings.getString(context, "inadequateStarsTitle"));
            views.setTextViewText(R.id.senses, Strings.getString(context, "neededStars") + "3");
            views.setTextViewText(R.id.examples, "");
            return;
        }

        LessonTracker.spendStars(3);
        // Labels are attached here because the loop below reads getLabel from each meaning.
        definition.setLabels(PartOfSpeechLabels.getInstance(context));
        int textColor = Prefs.getInt("widgetTextColor", ThemeColors.WHITE);

        // Builds one line per meaning in the form "• (label) a, b, c" followed by a newline. Only
        // meaning indices 0 to 2 are examined, and any of them with part-of-speech code 17 adds no
        // line, so fewer than three lines can result.
        StringBuilder senseText = new StringBuilder();
        int mainWordStart = -1;
        int mainWordEnd = -1;

        for (int senseIndex = 0; senseIndex < definition.getMeanings().length && senseIndex < 3; senseIndex++) {
            if (definition.getMeanings()[senseIndex].getPartOfSpeech() != 17) {
                senseText.append("• ");

                if (definition.getMeanings()[senseIndex].getLabel() != null &&
                    !definition.getMeanings()[senseIndex].getLabel().trim().isEmpty()) {
                    senseText.append("(");
                    senseText.append(definition.getMeanings()[senseIndex].getLabel());
                    senseText.append(") ");
                }

                // For code 8 with a German target, each translation gets the string from
                // lookupWordType put in front, and a null result counts as empty.
                boolean applyArticlesForVerb = definition.getMeanings()[senseIndex].getPartOfSpeech() == 8 &&
                        "de".equals(definition.getLookup().getTargetLanguage().getCode());

                for (int translationIndex = 0;
                     translationIndex < definition.getMeanings()[senseIndex].getSenses().length && translationIndex < 3;
                     translationIndex++) {

                    String translationText = definition.getMeanings()[senseIndex].getSenses()[translationIndex].getText();
                    if (applyArticlesForVerb) {
                        String wordType = AssetDictionary.lookupWordType(context, translationText);
                        if (wordType == null) {
                            wordType = "";
                        }
                        translationText = wordType + translationText;
                    }

                    // The first translation's span is measured after its prefix is added, so the
                    // bold and color cover the prefixed text as it is shown.
                    if (senseIndex == 0 && translationIndex == 0) {
                        mainWordStart = senseText.length();
                        mainWordEnd = mainWordStart + translationText.length();
                    }

                    senseText.append(translationText);

                    // A comma follows each shown translation except the last. With 5 senses,
                    // indices 0 and 1 get commas and index 2, the third and final one shown, does
                    // not.
                    if (translationIndex < definition.getMeanings()[senseIndex].getSenses().length - 1 &&
                        translationIndex < 2) {
                        senseText.append(", ");
                    }
                }

                senseText.append("\n");
            }
        }

        String wordPrefix = "";
        String headword = definition.getLookup().getWord();
        // For a German source, the headword gets the same lookupWordType prefix, with null treated
        // as empty.
        if ("de".equals(definition.getLookup().getSourceLanguage().getCode())) {
            wordPrefix = AssetDictionary.lookupWordType(context, headword);
            if (wordPrefix == null) {
                wordPrefix = "";
            }
            headword = wordPrefix + headword;
        }
        views.setTextViewText(R.id.wordTitle, headword);

        if (senseText.length() > 0) {
            // Only the trailing newline is cut, so the bold span recorded earlier still points at
            // the same characters.
            String finalText = senseText.substring(0, senseText.length() - 1);
            SpannableString richText = new SpannableString(finalText);
            // mainWordStart and mainWordEnd stay -1 when sense 0 was type 17: nothing is bolded.
            if (mainWordStart != -1) {
                richText.setSpan(new StyleSpan(Typeface.BOLD), mainWordStart, mainWordEnd, 0);
                richText.setSpan(new ForegroundColorSpan(textColor), mainWordStart, mainWordEnd, 0);
            }

            // Finds every "• (" label opener and styles from "(" at searchPos+2 to just past ")".
            // For "• (x) a", the ")" is at 4 and the span 2..5 covers "(x)". Restarting the search
            // at the ")" moves past each match so the loop ends. A start of -1 searches from 0.
            int searchPos = -1;
            while (true) {
                String bullet = "• (";
                searchPos = finalText.indexOf(bullet, searchPos);
                if (searchPos != -1) {
                    String closeParen = ") ";
                    int closeParenPos = finalText.indexOf(closeParen, searchPos);
                    if (closeParenPos != -1) {
                        richText.setSpan(new StyleSpan(Typeface.ITALIC), searchPos + 2, closeParenPos + 1, 0);
                        richText.setSpan(new ForegroundColorSpan(ThemeColors.adjustBrightnessByContrast(textColor, -0.2f)), searchPos + 2, closeParenPos + 1, 0);
                        searchPos = closeParenPos;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }

            views.setTextViewText(R.id.senses, richText);
        }

        // Only the first key is used, loaded once per language. If either section is missing,
        // examples keeps whatever text it had; an empty or null key list clears it.
        if (definition.getKeys() != null && definition.getKeys().length > 0) {
            String key = definition.getKeys()[0];
            HashKey fromSuffix = AssetDictionary.loadSection(context, definition.getLookup().getSourceLanguage().getCode(), key);
            HashKey toSuffix = AssetDictionary.loadSection(context, definition.getLookup().getTargetLanguage().getCode(), key);
            if (fromSuffix != null && toSuffix != null) {
                views.setTextViewText(R.id.examples, fromSuffix.getSuffix() + "\n\t\t(" + toSuffix.getSuffix() + ")");
            }
        } else {
            views.setTextViewText(R.id.examples, "");
        }

        // The word counter rises only when a word was actually shown and charged.
        int totalWords = Prefs.getWordCount();
        totalWords++;
        Prefs.setWordCount(totalWords);
    }

    private void bindClickIntents(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Each intent gets a data URI built from its own extras, so the five intents differ under
        // Intent.filterEquals. Without this, the shared request code 0 with FLAG_UPDATE_CURRENT
        // would make them one PendingIntent, and the last extras written would win.
        Intent pageOneIntent = new Intent(context, MainActivity.class);
        pageOneIntent.putExtra("appWidgetId", appWidgetId);
        pageOneIntent.putExtra("pageId", 1);
        pageOneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pageOneIntent.setData(Uri.parse(pageOneIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pageOneActivity = PendingIntent.getActivity(context, 0, pageOneIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.pageOne, pageOneActivity);

        Intent pageTwoIntent = new Intent(context, MainActivity.class);
        pageTwoIntent.putExtra("appWidgetId", appWidgetId);
        pageTwoIntent.putExtra("pageId", 2);
        pageTwoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pageTwoIntent.setData(Uri.parse(pageTwoIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pageTwoActivity = PendingIntent.getActivity(context, 0, pageTwoIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.pageTwo, pageTwoActivity);

        Intent menu0Intent = new Intent(context, MainActivity.class);
        menu0Intent.putExtra("appWidgetId", appWidgetId);
        menu0Intent.putExtra("menuId", 0);
        menu0Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        menu0Intent.setData(Uri.parse(menu0Intent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent menu0Activity = PendingIntent.getActivity(context, 0, menu0Intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.menu0, menu0Activity);

        Intent menu1Intent = new Intent(context, MainActivity.class);
        menu1Intent.putExtra("appWidgetId", appWidgetId);
        menu1Intent.putExtra("menuId", 1);
        menu1Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        menu1Intent.setData(Uri.parse(menu1Intent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent menu1Activity = PendingIntent.getActivity(context, 0, menu1Intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.menu1, menu1Activity);

        Intent menu2Intent = new Intent(context, MainActivity.class);
        menu2Intent.putExtra("appWidgetId", appWidgetId);
        menu2Intent.putExtra("menuId", 2);
        menu2Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        menu2Intent.setData(Uri.parse(menu2Intent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent menu2Activity = PendingIntent.getActivity(context, 0, menu2Intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.menu2, menu2Activity);

        // The refresh broadcast uses a fixed action and no data, so all widget ids share one
        // PendingIntent, and onReceive refreshes every instance.
        Intent refreshIntent = new Intent(context, getClass());
        refreshIntent.setAction("com.bratenix.WordAppWidget.mainClick");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.refresh, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // A refresh rebuilds all widget instances from one loaded word and charges 3 stars once.
        // The click intents are bound again for each instance.
        if ("com.bratenix.WordAppWidget.mainClick".equals(intent.getAction())) {
            Prefs.initPrefs(context);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.word);
            applyTheme(views);
            bindWord(context, views, loadWord(context));
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int identifier : appWidgetManager.getAppWidgetIds(new ComponentName(context, WordAppWidget.class)))
                bindClickIntents(context, views, appWidgetManager, identifier);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id loads its own word and is charged 3 stars separately, while a refresh tap
        // charges once for all.
        Prefs.initPrefs(context);
        for (int identifier : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.word);
            applyTheme(views);
            bindWord(context, views, loadWord(context));
            bindClickIntents(context, views, appWidgetManager, identifier);
            appWidgetManager.updateAppWidget(identifier, views);
        }
    }

    @Override
    public void onEnabled(Context context) {}

    @Override
    public void onDisabled(Context context) {}
}
