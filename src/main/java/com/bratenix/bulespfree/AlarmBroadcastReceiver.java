/*
 * Posts a daily-word notification each time a scheduled alarm fires, and keeps the alarm chain
 * going. scheduleNextAlarm picks the nearest upcoming slot from NotificationStore and arms one
 * RTC_WAKEUP alarm that targets this receiver, carrying the slot's list id and mute flag.
 * onReceive gets a word pair from loadWordTexts, posts a notification that opens MainActivity with
 * the word, adds an add-to-favorites action handled by AddFavoritesReceiver for non-favorite
 * lists, and then calls scheduleNextAlarm again. cancelAlarm removes that alarm by rebuilding a
 * matching PendingIntent.
 */
package com.bratenix.bulespfree;

import app.about.NotificationStore;
import app.core.Prefs;
import app.core.StringUtil;
import app.core.Strings;
import app.dictionary.history.FavoritesDb;
import app.dictionary.history.TranslationEntry;
import app.dictionary.search.AssetDictionary;
import app.setup.TrainingResult;
import language.Language;

import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.Random;

import config.Drawables;
import app.common.AdConfig;
import config.NotificationChannelFactory;

import app.resources.IconResources;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    public AlarmBroadcastReceiver() {
    }

    /**
     * Expects "traitem" as four '|'-separated fields (headword, translation, from, to), in the
     * order onReceive joins them. Any other field count saves nothing; for example, a headword
     * that itself contains '|' yields five fields. The notification is dismissed by Not_ID whether
     * or not an entry was saved.
     */
    public static class AddFavoritesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent !=null && intent.getExtras() !=null){
                String trItem = intent.getExtras().getString("traitem");
                if(trItem != null){
                    String[] items = StringUtil.split(trItem, '|');
                    if(items.length==4){
                        TranslationEntry te = new TranslationEntry();
                        te.setHeadword(items[0]);
                        te.setTranslation(items[1]);
                        te.setFromLanguage(items[2]);
                        te.setToLanguage(items[3]);
                        FavoritesDb.getInstance(context).addEntry(te);
                    }
                }

                // Not_ID falls back to -1 when the extra is missing, and then no notification is
                // cancelled.
                int notId = intent.getIntExtra("Not_ID", -1);
                if(notId != -1){
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(notId);
                }
            }

        }
    }

    /**
     * Returns {shown word, its counterpart, source language code, target language code}, or null
     * when neither favorites nor the training database yields an entry. listId -2 selects a random
     * favorite, and any other listId goes straight to the training database.
     */
    private String[] loadWordTexts(Context context, int listId) {

        String[] words = null;
        TrainingEntry  trEntry = null;

        //get random Favorite
        if(listId == -2) {
            TranslationEntry te = FavoritesDb.getInstance(context).getRandomEntry();
            if (te != null) {
                trEntry = new TrainingEntry();
                trEntry.setWord(te.getHeadword());
                trEntry.setTranslation(te.getTranslation());
                trEntry.setLangCode1(Language.fromCode(te.getFromLanguage()).getCode());
                trEntry.setLangCode2(Language.fromCode(te.getToLanguage()).getCode());
            }
        }

        if(trEntry == null){
            // Also reached for listId -2 when the favorites store is empty. The TrainingResult
            // only carries the selection parameters passed to findRandomItem: source list listId,
            // target 0, count 1, finished.
            TrainingResult tr = new TrainingResult();

            tr.setTargetId(0);
            tr.setCount(1);
            tr.setFinished(true);
            tr.setSourceId(listId);

            trEntry = TrainingItemDatabase.getInstance(context).findRandomItem(tr);
        }

        if (trEntry != null) {
            words = new String[4];
            AdConfig ss = AdConfig.getInstance(context);

            // If the entry's first language is the configured source language, the word comes
            // first; otherwise word and translation swap places. Slots 2 and 3 always come from
            // the configuration, never from the entry.
            if (ss.getSourceLanguage().getCode().equals(trEntry.getLangCode1())) {
                words[0] = trEntry.getWord();
                words[1] = trEntry.getTranslation();
            } else {
                words[0] = trEntry.getTranslation();
                words[1] = trEntry.getWord();
            }
            words[2] = Language.toCode(ss.getSourceLanguage());
            words[3] = Language.toCode(ss.getTargetLanguage());
        }
        return words;
    }

    /**
     * For each slot, the next occurrence of hour:minute is computed from now with seconds zeroed;
     * an occurrence at or before now moves to tomorrow. For example, at 14:30 with slots 09:00 and
     * 18:00, the 09:00 slot lands 18.5 h away and 18:00 lands 3.5 h away, so 18:00 wins. With no
     * entries the method returns without touching any alarm already set.
     */
    public static void scheduleNextAlarm(Context context) {

        Calendar calendar = Calendar.getInstance();

        long min = Long.MAX_VALUE;
        NotificationStore.NotificationEntry minSlot = null;

        for (NotificationStore.NotificationEntry s : NotificationStore.getInstance().getEntries()) {


            // The calendar is reset for every entry because add(DATE, 1) on an earlier entry would
            // otherwise carry over to the next one.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, s.getHour());
            calendar.set(Calendar.MINUTE, s.getMinute());
            calendar.set(Calendar.SECOND, 0);

            // "<= 0" pushes a slot that is not strictly in the future to the next day. When called
            // from onReceive, this keeps the slot that just fired from being re-armed for the same
            // moment.
            if (calendar.getTimeInMillis() - System.currentTimeMillis() <= 0) {
                calendar.add(Calendar.DATE, 1);
            }

            // The strict "<" keeps the first entry when two slots fall at the same time.
            if (calendar.getTimeInMillis() - System.currentTimeMillis() < min) {
                minSlot = s;
                min = calendar.getTimeInMillis() - System.currentTimeMillis();
            }

        }


        if (minSlot == null) return;


        // The target time is rebuilt for the chosen slot, because the calendar still holds the
        // last entry's time, not the winner's.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, minSlot.getHour());
        calendar.set(Calendar.MINUTE, minSlot.getMinute());
        calendar.set(Calendar.SECOND, 0);

        if (calendar.getTimeInMillis() - System.currentTimeMillis() <= 0) {
            calendar.add(Calendar.DATE, 1);
        }

        Intent bIntent = new Intent(context, AlarmBroadcastReceiver.class);
        bIntent.putExtra("listID", minSlot.getListId());
        bIntent.putExtra("silent", minSlot.isMuted());
        // Request code 0 with the same component gives the same PendingIntent on every call, and
        // FLAG_UPDATE_CURRENT replaces its extras. As a result only one alarm is ever pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, bIntent, PendingIntent.FLAG_IMMUTABLE |  PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // AlarmManager.set is inexact on current Android, so the system may deliver the alarm
        // somewhat later than the slot time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);


    }

    public static void cancelAlarm(Context context) {
        // No extras are needed here. PendingIntent matching ignores extras, so this intent matches
        // the one armed in scheduleNextAlarm.
        Intent bIntent = new Intent(context, AlarmBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, bIntent, PendingIntent.FLAG_IMMUTABLE |  PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // The receiver can run without any activity having been created in the process, so Prefs
        // is initialized here too.
        Prefs.init(context);

        int listID = intent.getIntExtra("listID", 0);
        // Without extras, list 0 is used and the notification is silent.
        boolean silent = intent.getBooleanExtra("silent", true);

        String[] words = loadWordTexts(context, listID);
        if (words == null) return;

        // The same id goes into both action intents so that either path, MainActivity or
        // AddFavoritesReceiver, can cancel this notification.
        int notID = new Random().nextInt();


        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("word", words[0]);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        mainIntent.putExtra("Not_ID", notID);
        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification overwrites the
        // extras of the previous pending intent. The cancelAll below ensures only the newest
        // notification can still use it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        Intent addFavIntent = new Intent(context, AddFavoritesReceiver.class);
        // Joined with '|' so that AddFavoritesReceiver can split it back into exactly four fields.
        addFavIntent.putExtra("traitem", words[0] + "|" + words[1] + "|" + words[2] + "|" + words[3]);
        addFavIntent.putExtra("Not_ID", notID);
        PendingIntent addFavPendInt = PendingIntent.getBroadcast(context, 0, addFavIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Running this on every alarm is harmless, because re-creating an existing channel id
            // keeps the user's settings for that channel.
            NotificationChannel channel = NotificationChannelFactory.create("daily_word",
                    "Daily Word",
                    NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationManager.createNotificationChannel(channel);
        }


        // Clears every notification this app has posted, so only the newest daily word stays
        // visible.
        mNotificationManager.cancelAll();


        String srcPron = null;
        String trgPron = null;

        // Only a German side gets the lookupWordType prefix. The source side is checked first, so
        // if both codes start with "de", only the title is prefixed.
        if (words[2].startsWith("de")) {
            srcPron = AssetDictionary.lookupWordType(context, words[0]);

        } else if (words[3].startsWith("de")) {

            trgPron = AssetDictionary.lookupWordType(context, words[1]);
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "daily_word")
                .setSmallIcon(IconResources.notificationIcon)
                .setContentTitle((srcPron == null ? "" : srcPron) + words[0])
                .setContentText((trgPron == null ? "" : trgPron) + words[1])
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSilent(silent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), Drawables.appIcon))
                .addAction(IconResources.notificationIcon, Strings.get(context, "title_activity_dictionary"), pendingIntent);
        if (listID != -2) // no add-to-favorites action for a favorite word
            builder.addAction(IconResources.favoriteIcon, Strings.get(context, "addFav"), addFavPendInt);

        mNotificationManager.notify(notID, builder.build());


        // Arms the following slot, so each delivered alarm schedules the next one.
        AlarmBroadcastReceiver.scheduleNextAlarm(context);

    }
}
