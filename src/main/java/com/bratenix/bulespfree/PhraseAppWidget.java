/*
 * Shows a random two-part phrase from PhraseDatabase on a home-screen widget and charges 3 stars
 * from LessonTracker each time one is shown. onUpdate and the tap broadcast follow the same path:
 * load Prefs, build a RemoteViews from the phrase layout, apply colors and font size, bind the
 * phrase, then attach a broadcast PendingIntent. That broadcast's action brings the next tap back
 * into onReceive. The star balance and the phrase counter are shared app state, so every refresh
 * changes them.
 */
package com.bratenix.bulespfree;

import app.wordlist.PhraseDatabase;
import app.wordlist.WordPair;

import app.core.LessonTracker;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import res.R;

public class PhraseAppWidget extends AppWidgetProvider {
    
    /**
     * A new phrase is picked on each call, and onUpdate calls this once per widget id, so separate
     * instances can show different phrases.
     */
    private WordPair loadPhrase(Context context) {
        return PhraseDatabase.getInstance(context).getRandomPhrase();
    }
    
    private void applyTheme(RemoteViews views) {
        // These values are read from Prefs, so Prefs.initPrefs must run first, and both callers do
        // that. The font is 3 below the app setting, so the default 19 gives 16.
        int backColor = Prefs.getInt("widgetBackColor", Color.argb(155, 55, 66, 71));
        int textColor = Prefs.getInt("widgetTextColor", ThemeColors.WHITE);
        float fontSize = Prefs.getFloat("fontSize", 19f) - 3f;
        views.setInt(R.id.background, "setBackgroundColor", backColor);
        views.setInt(R.id.title, "setTextColor", textColor);
        views.setInt(R.id.text, "setTextColor", textColor);
        views.setFloat(R.id.title, "setTextSize", fontSize);
        views.setFloat(R.id.text, "setTextSize", fontSize);
    }
    
    private void bindPhrase(Context context, RemoteViews views, WordPair phrase) {
        // With no phrase, the views keep the layout's own text, and no stars are spent or counted.
        if (phrase == null) {
            return;
        }
        
        // Below 3 stars, a notice showing the star cost replaces the phrase, and neither the
        // balance nor the counter changes.
        if (LessonTracker.getStars() < 3) {
            views.setTextViewText(R.id.title, Strings.getString(context, "inadequateStarsTitle"));
            views.setTextViewText(R.id.text, Strings.getString(context, "neededStars") + "3");
            return;
        }
        
        // Each phrase shown costs 3 stars and adds 1 to the counter. Two widgets filled in one
        // onUpdate with enough stars cost 6 and add 2.
        LessonTracker.spendStars(3);
        views.setTextViewText(R.id.title, phrase.getWordA());
        views.setTextViewText(R.id.text, phrase.getWordB());
        int count = Prefs.getPhraseCount();
        count++;
        Prefs.setPhraseCount(count);
    }
    
    private void bindClickIntent(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The action set here is the one onReceive matches. Request code 0 with
        // FLAG_UPDATE_CURRENT gives every widget id the same broadcast PendingIntent.
        Intent intent = new Intent(context, getClass());
        intent.setAction("com.bratenix.PhraseAppWidget.mainClick");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.background, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // A tap rebuilds the views once and pushes them, with the click intent bound again, to
        // every instance of this provider, so all copies change together.
        if ("com.bratenix.PhraseAppWidget.mainClick".equals(intent.getAction())) {
            Prefs.initPrefs(context);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.phrase);
            applyTheme(views);
            bindPhrase(context, views, loadPhrase(context));
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int identifier : appWidgetManager.getAppWidgetIds(new ComponentName(context, PhraseAppWidget.class)))
                bindClickIntent(context, views, appWidgetManager, identifier);
        }
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id gets its own views and its own phrase, so each instance is charged separately,
        // while a tap charges once for all instances.
        Prefs.initPrefs(context);
        for (int identifier : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.phrase);
            applyTheme(views);
            bindPhrase(context, views, loadPhrase(context));
            bindClickIntent(context, views, appWidgetManager, identifier);
            appWidgetManager.updateAppWidget(identifier, views);
        }
    }
    
    @Override
    public void onEnabled(Context context) {}
    
    @Override
    public void onDisabled(Context context) {}
}
