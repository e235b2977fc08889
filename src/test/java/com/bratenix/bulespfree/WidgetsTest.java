/*
 * Checks the phrase and word home-screen widgets, the daily reminder alarm and the daily-word
 * notification against Robolectric's widget, alarm and notification shadows. Star counts are set
 * exactly before each widget is built, because showing an entry costs stars and an empty balance
 * changes what the widget shows. A widget tap is replayed by handing the last broadcast sent to a
 * new provider instance, as the system would. Data goes in through the app's singleton stores,
 * which each test clears first.
 */
package com.bratenix.bulespfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

import app.about.NotificationStore;
import app.core.LessonTracker;
import app.core.Prefs;
import app.dictionary.history.FavoritesDb;
import app.dictionary.search.Definition;
import app.dictionary.search.LookupResult;
import app.dictionary.search.Meaning;
import app.dictionary.search.WordResult;
import app.wordlist.PhraseDatabase;
import app.wordlist.WordPair;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;
import language.Language;
import res.R;

/** The home-screen widgets and the daily-word notification. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * The test application, which is both the context and the broadcast and activity recorder for
     * shadowOf.
     */
    private Application context;
    /**
     * Creates widgets and returns the view each one currently shows.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        // a real host inflates the layout afresh on each update, so stale click handlers don't survive
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /**
     * The id must name a TextView, or the cast throws.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A tap on a widget's broadcast button; the system hands the explicit broadcast to the provider. */
    private void tap(View root, int id, AppWidgetProvider provider) {
        root.findViewById(id).performClick();
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        provider.onReceive(context, sent.get(sent.size() - 1));
    }

    /**
     * Idles before reading, so an activity started by a posted callback is also recorded; returns
     * null if nothing started.
     */
    private Intent clickAndGetStartedActivity(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void phraseWidgetShowsAPhraseForThreeStarsAndATapRefreshesIt() {
        WordPair pair = new WordPair();
        pair.setWordA("Good morning");
        pair.setWordB("Guten Morgen");
        pair.setLanguageA("en");
        pair.setLanguageB("de");
        PhraseDatabase.getInstance(context).clearAll();
        PhraseDatabase.getInstance(context).addPhrase(pair);
        // addStars of 6 minus the current count sets the balance to exactly 6 whatever it was, for
        // example 2 + 4.
        LessonTracker.addStars(6 - LessonTracker.getStars());
        Prefs.putInt("widgetTextColor", Color.YELLOW);
        // With a font size of 20 set, the title is expected at 17 further down.
        Prefs.setFontSize(20f);

        // Creating the widget runs its update, which shows the phrase and takes 3 stars, so 6
        // leaves 3.
        int id = widgets.createWidget(PhraseAppWidget.class, R.layout.phrase);
        View view = widgets.getViewFor(id);
        assertEquals("Good morning", text(view, R.id.title));
        assertEquals("Guten Morgen", text(view, R.id.text));
        TextView title = view.findViewById(R.id.title);
        assertEquals(Color.YELLOW, title.getCurrentTextColor());
        assertEquals(17f, title.getTextSize(), 0.01f);
        assertEquals(3, LessonTracker.getStars());

        // the tap refreshes, and the click is still bound afterwards: the second tap runs out of stars
        tap(view, R.id.background, new PhraseAppWidget());
        // The refresh took the last 3 stars.
        assertEquals(0, LessonTracker.getStars());
        // The second tap needs a fresh view, because views are recreated on every update; with 0
        // stars it shows the star prompt and the needed 3 instead of a phrase.
        tap(widgets.getViewFor(id), R.id.background, new PhraseAppWidget());
        view = widgets.getViewFor(id);
        assertEquals(context.getString(R.string.inadequateStarsTitle), text(view, R.id.title));
        assertEquals(context.getString(R.string.neededStars) + "3", text(view, R.id.text));
        assertEquals(0, LessonTracker.getStars());
    }

    @Test
    public void wordWidgetShowsAnEntryAndItsButtonsOpenTheAppAfterARefresh() {
        // Sets the balance to exactly 3, enough for the first entry only.
        LessonTracker.addStars(3 - LessonTracker.getStars());
        Prefs.setWidgetListId(-2);
        FavoritesDb.getInstance(context).clearAll();
        // The favourites store is cleared first, so the one entry added is the only one the widget
        // can show.
        FavoritesDb.getInstance(context).addEntry(favoriteOf("accident", "Unfall"));

        int id = widgets.createWidget(WordAppWidget.class, R.layout.word);
        View view = widgets.getViewFor(id);
        // the favourite is looked up from either side
        boolean english = text(view, R.id.wordTitle).equals("accident");
        assertEquals(english ? "accident" : "Unfall", text(view, R.id.wordTitle));
        // The sense line is a bullet, the noun label in brackets, then the other side of the pair.
        assertEquals("• (" + noun() + ") " + (english ? "Unfall" : "accident"), text(view, R.id.senses));
        assertEquals(english ? "He had an accident.\n\t\t(Er hatte einen Unfall.)"
                : "Er hatte einen Unfall.\n\t\t(He had an accident.)", text(view, R.id.examples));

        // The refresh finds 0 stars left after the first entry.
        tap(view, R.id.refresh, new WordAppWidget());
        view = widgets.getViewFor(id);
        assertEquals(context.getString(R.string.inadequateStarsTitle), text(view, R.id.wordTitle));
        // After a refresh the page buttons still open pages 1 and 2, and menu2 still opens
        // MainActivity with menu 2.
        assertEquals(1, clickAndGetStartedActivity(view, R.id.pageOne).getIntExtra("pageId", -1));
        assertEquals(2, clickAndGetStartedActivity(view, R.id.pageTwo).getIntExtra("pageId", -1));
        Intent menu = clickAndGetStartedActivity(view, R.id.menu2);
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(2, menu.getIntExtra("menuId", -1));
    }

    @Test
    public void wordWidgetSkipsAFirstSenseOfTypeSeventeen() throws Exception {
        // Sets the balance to exactly 3, as in the test above.
        LessonTracker.addStars(3 - LessonTracker.getStars());
        WordResult phrase = new WordResult();
        // The first result has type 17 and the second type 8, which matches the noun label at
        // index 8.
        phrase.setPartOfSpeech(17);
        phrase.setSenses(new Meaning[]{new Meaning("Redewendung", 40)});
        WordResult noun = new WordResult();
        noun.setPartOfSpeech(8);
        noun.setSenses(new Meaning[]{new Meaning("Unfall", 40)});
        Definition definition = new Definition();
        definition.setLookup(new LookupResult("accident|#|Unfall|0.mer|e10", new Language("en"), new Language("de")));
        definition.setMeanings(new WordResult[]{phrase, noun});

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.word);
        // bindWord is called by reflection with setAccessible, so the test feeds it a built
        // Definition directly instead of going through a widget update.
        Method bindWord = WordAppWidget.class.getDeclaredMethod("bindWord",
                android.content.Context.class, RemoteViews.class, Definition.class);
        bindWord.setAccessible(true);
        bindWord.invoke(new WordAppWidget(), context, views, definition);
        // Applying the RemoteViews inflates the layout with the bound values, so it can be read
        // like a widget view.
        View view = views.apply(context, null);
        // Only the type-8 sense shows, so the type-17 result is left out.
        assertEquals("• (" + noun() + ") Unfall", text(view, R.id.senses));
    }

    private String noun() {
        // Label index 8 matches the part of speech set on the noun results.
        return context.getResources().getStringArray(R.array.pos_labels)[8];
    }

    private static app.dictionary.history.TranslationEntry favoriteOf(String word, String translation) {
        app.dictionary.history.TranslationEntry entry = new app.dictionary.history.TranslationEntry();
        entry.setHeadword(word);
        entry.setTranslation(translation);
        entry.setFromLanguage("en");
        entry.setToLanguage("de");
        return entry;
    }

    @Test
    public void nextAlarmIsTheSoonestReminderRolledToTomorrowWhenPast() {
        NotificationStore store = NotificationStore.getInstance();
        // The store is a singleton, so earlier entries are cleared first.
        store.getEntries().clear();
        Calendar now = Calendar.getInstance();
        NotificationStore.NotificationEntry past = store.createEntry();
        // A reminder at the current hour and minute has already passed by the current seconds, so
        // it rolls to tomorrow, about 24 h away.
        past.setHour(now.get(Calendar.HOUR_OF_DAY));
        past.setMinute(now.get(Calendar.MINUTE));
        past.setListId(5);
        store.add(past);
        NotificationStore.NotificationEntry later = store.createEntry();
        // Two hours ahead, wrapping past midnight with % 24, for example 23 becomes 1. It is
        // muted, so the alarm it fires is expected to be silent.
        later.setHour((now.get(Calendar.HOUR_OF_DAY) + 2) % 24);
        later.setMinute(now.get(Calendar.MINUTE));
        later.setListId(7);
        later.setMuted(true);
        store.add(later);

        AlarmBroadcastReceiver.scheduleNextAlarm(context);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The later reminder fires at the start of its minute. At 10:15:42 it is 12:15:00, which
        // is now + 7200 s − 42 s. Dividing both sides by 60000 compares only to the minute, which
        // ignores the milliseconds.
        long expected = now.getTimeInMillis() + 2 * 3600_000L - now.get(Calendar.SECOND) * 1000L;
        assertEquals(expected / 60_000, alarm.triggerAtTime / 60_000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The scheduled intent belongs to the soonest reminder, with its list id 7 and its mute as
        // the silent extra.
        assertEquals(7, fired.getIntExtra("listID", 0));
        assertTrue(fired.getBooleanExtra("silent", false));

        AlarmBroadcastReceiver.cancelAlarm(context);
        // Cancelling leaves no alarm scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void dailyWordPostsOneNotificationWhoseActionAddsTheWordToFavorites() {
        NotificationStore.getInstance().getEntries().clear();
        // One default reminder is stored, so handling the alarm has a next alarm to schedule, as
        // the check below expects.
        NotificationStore.getInstance().add(NotificationStore.getInstance().createEntry());
        TrainingEntry item = new TrainingEntry();
        item.setWord1("accident");
        item.setWord2("Unfall");
        item.setLangCode1("en");
        item.setLangCode2("de");
        // List 4 matches the listID the alarm intent carries below.
        item.setListId(4);
        TrainingItemDatabase.getInstance(context).deleteAllItems();
        TrainingItemDatabase.getInstance(context).addItem(item);

        new AlarmBroadcastReceiver().onReceive(context, new Intent().putExtra("listID", 4));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Exactly one notification, on the daily_word channel, titled with the word; tapping it
        // opens an intent carrying the word.
        assertEquals(1, manager.getActiveNotifications().length);
        Notification notification = manager.getActiveNotifications()[0].getNotification();
        assertEquals("daily_word", notification.getChannelId());
        assertEquals("accident", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("accident", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("word"));
        assertEquals(2, notification.actions.length);
        // Handling the alarm also schedules the next one.
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(AlarmManager.class)).getNextScheduledAlarm());

        // Favourites are cleared first, so the random entry read back can only be the added word.
        FavoritesDb.getInstance(context).clearAll();
        // The second action adds the word to favourites; its saved intent is replayed to the
        // receiver directly.
        Intent addFavorite = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        new AlarmBroadcastReceiver.AddFavoritesReceiver().onReceive(context, addFavorite);
        app.dictionary.history.TranslationEntry favorite = FavoritesDb.getInstance(context).getRandomEntry();
        assertEquals("accident", favorite.getHeadword());
        assertEquals("Unfall", favorite.getTranslation());
        assertEquals("de", Language.fromCode(favorite.getToLanguage()).getCode());
        // Adding the favourite also dismisses the notification.
        assertEquals(0, manager.getActiveNotifications().length);
    }
}
