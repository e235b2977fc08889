/*
 * Serves as the main menu: a BackgroundLayout holds a NavigationView, and each page request starts
 * AppsActivity with a pageId. On first run, before setup is done, it shows a TTS setup view and
 * initializes the training database; the consent check follows once setup is not cancelled. After
 * setup, it checks billing and consent, routes the launch intent (shared file, notification word,
 * shared text, or explicit page or tab), and can fall back to the dictionary page. Ads
 * initialization starts at most once, on a worker thread, once billing reports ready. Every
 * creation also reports usage counters and syncs the daily-word alarm, and onRestart recreates the
 * activity after option changes.
 */
package com.bratenix.bulespfree;

import app.about.OptionsView;
import consent.ConsentInfo;
import app.core.BillingHelper;
import app.core.ConsentChecker;
import app.core.Prefs;
import app.core.ThemeColors;
import app.dictionary.AppLogger;
import app.dictionary.TtsManager;
import app.popup.ColorPicker;
import app.popup.PopupOverlay;
import app.popup.RatePrompt;
import app.dictionary.search.AssetDictionary;
import app.setup.SearchPanel;
import app.setup.TtsSetupView;
import app.ui.NavigationView;
import app.ui3.AdScreen;
import app.ui3.BackgroundLayout;
import app.ui3.ConsentWarningView;
import app.ui3.PremiumView;
import tasks.BackgroundTask;

import com.bratenix.dictionarylibrary.player.PlayerNotification;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;
import com.google.android.gms.ads.MobileAds;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import app.common.AdConfig;

public class MainActivity extends AppCompatActivity {

    private BackgroundLayout root;
    private NavigationView navigation;

    private Context appContext;

    /**
     * Stays null after a recreation, so the same launch intent is not replayed after recreate() or
     * a configuration change.
     */
    private Intent launchIntent;  // captured in onCreate

    /**
     * Both checkConsent and onConsentInfo can call startAdsInit, and getAndSet lets only the first
     * call start the worker thread.
     */
    private final AtomicBoolean adsInitStarted = new AtomicBoolean(false);

    private void initAds() {
        // Runs on the thread started by startAdsInit, off the main thread.
        MobileAds.initialize(this);
    }

    /**
     * Called by the TTS setup view's visibility listener; consent is checked only when setup
     * finished rather than being cancelled.
     */
    private void onSetupDone(boolean isCancelledSetup) {
        if (!isCancelledSetup)
            checkConsent();
    }

    private void openPage(int pageId, int optionsId) {
        // Before page 33 (SoundListPage in AppsActivity) opens, PlayerNotification.activityClass
        // is pointed at this class.
        if (pageId == 33) {
            PlayerNotification.activityClass = MainActivity.class;
        }

        Intent i = new Intent(getApplicationContext(), AppsActivity.class);
        i.putExtra("pageId", pageId);
        // Sent for every page, though AppsActivity reads it only for page 32.
        i.putExtra("optionsId", optionsId);
        startActivity(i);
    }

    /**
     * Counters are reported in batches of 20, one batch per call. For example, a word count of 47
     * logs one event and leaves 27; the next launch logs again and leaves 7.
     */
    private void reportDailyStats() {
        int val;

        if (Prefs.getWordCount() > 19) {
            AppLogger.logEvent(getApplicationContext(), "WI_wc_count");
            Prefs.setWordCount(Prefs.getWordCount() - 20);
        }

        if (Prefs.getPhraseCount() > 19) {
            AppLogger.logEvent(getApplicationContext(), "WI_ph_count");
            Prefs.setPhraseCount(Prefs.getPhraseCount() - 20);
        }


        long themeChangedTime = Prefs.getLong("themeColorChangedTime", 0);
        if (themeChangedTime > 0) {
            // About one day after a theme change, the chosen color index is logged as two letters
            // in base 20. For example, index 45 gives 'A'+2 and 'A'+5, so "thco_CF". The timestamp
            // is reset to 0 even when the color is not in the picker, so each change is reported
            // at most once.
            if (System.currentTimeMillis() - themeChangedTime > (1000L * 60 * 60 * 24)) { // after one day
                if ((val = ColorPicker.indexOfColor(ThemeColors.getThemeColor())) > -1) {
                    String name = String.valueOf((char) ('A' + val / 20)) + (char) ('A' + val % 20);
                    AppLogger.logEvent(appContext, "thco_" + name);
                }
                Prefs.putLong("themeColorChangedTime", 0);
            }
        }
    }

    /**
     * Returns true only when it started an AppsActivity; onCreate then skips the default page. The
     * checks run in order: shared stream (import page 34), menu tab, explicit pageId, and finally
     * a word from a notification or shared plain text.
     */
    private boolean handleLaunchIntent() {
        if (launchIntent == null) return false;


        Uri fileUri = null;
        // From API 33 the typed getParcelableExtra is used; older versions read the same extra
        // through the untyped Bundle lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            fileUri = launchIntent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        } else {
            Bundle extras = launchIntent.getExtras();
            if (extras != null) {
                fileUri = (Uri) extras.get(Intent.EXTRA_STREAM);
            }
        }

        if (fileUri != null) {
            Intent i = new Intent(getApplicationContext(), AppsActivity.class);
            i.putExtra("pageId", 34);
            i.putExtra("URI", fileUri);
            startActivity(i);
            return true;
        }

        int menuId = launchIntent.getIntExtra("menuId", -1);
        if (menuId != -1) {
            if (menuId < 3)
                navigation.showTab(menuId);
            // Returns false even after switching tabs, so onCreate may still open the dictionary
            // page when start-with-dictionary is on. Tab ids of 3 or more are ignored.
            return false;
        }

        int pageId = launchIntent.getIntExtra("pageId", -1);
        int optionsId = launchIntent.getIntExtra("optionsId", -1);
        if (pageId != -1) {
            openPage(pageId, optionsId);
            return true;
        }


        // Set when the launch came from a daily-word notification; that notification is removed
        // once its word is handled.
        int notID = launchIntent.getIntExtra("Not_ID", -1);

        if (notID != -1) {
            NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(notID);
        }

        String action = launchIntent.getAction();
        String type = launchIntent.getType();


        String text = null;

        // A word from a notification takes precedence over shared plain text.
        text = launchIntent.getStringExtra("word");

        if (text == null && Intent.ACTION_SEND.equals(action) && "text/plain".equals(type)) {

            text = launchIntent.getStringExtra(Intent.EXTRA_TEXT);
        }

        if (text != null) {
            text = text.trim();

            // Text of 30 or more characters goes to the translator (page 2). Shorter text goes to
            // the dictionary search (page 1) if an entry exists in either language direction, and
            // to the translator otherwise.
            if (text.length() < 30)
                if (AssetDictionary.hasEntry(appContext,
                        text,
                        AdConfig.getInstance(appContext).getPrimaryLanguage(),
                        AdConfig.getInstance(appContext).getSecondaryLanguage()))
                    pageId =  1;       //found as a primary-language word
                    //otherwise try it as a secondary-language word
                else if (AssetDictionary.hasEntry(appContext, text,
                        AdConfig.getInstance(appContext).getSecondaryLanguage(),
                        AdConfig.getInstance(appContext).getPrimaryLanguage()))
                    pageId =  1;
                else
                    pageId =  2;
            else
                pageId =  2;

            Intent i = new Intent(getApplicationContext(), AppsActivity.class);
            i.putExtra("pageId", pageId);
            i.putExtra("word", text);
            startActivity(i);
            return true;
        }
        return false;
    }

    /**
     * Arms the next daily-word alarm when notifications are enabled, and cancels it otherwise.
     */
    private void syncAlarm() {
        if (Prefs.isNotificationEnabled())
            AlarmBroadcastReceiver.scheduleNextAlarm(appContext);
        else
            if (!Prefs.isNotificationEnabled())
                AlarmBroadcastReceiver.cancelAlarm(appContext);
    }

    private void checkConsent() {
        // onConsentInfo is the callback; if billing is already ready, ads start right away, and
        // the adsInitStarted guard keeps the callback from starting them a second time.
        BillingHelper.getInstance(appContext).purchase(this, this::onConsentInfo);

        if (BillingHelper.getInstance(appContext).isReady()) {
            startAdsInit();
        }
    }

    private void startAdsInit() {
        if (adsInitStarted.getAndSet(true)) return;
        (new Thread(this::initAds)).start();
    }

    private void onConsentInfo(ConsentInfo consentInfo) {
        // When all these conditions hold and consent is neither granted nor accepted in this
        // session, a ConsentWarningView is attached that leads to the options page (32) with
        // optionsId 0. In that case the method returns and ads are not initialized.
        if (consentInfo == null && BillingHelper.getInstance(appContext).getStatus() == 3 && ConsentWarningView.shouldShowWarning() && ConsentChecker.getInstance().isApplicable(appContext)) {
            if (!ConsentChecker.getInstance().isGranted(appContext) && !ConsentWarningView.consentAccepted) {
                new ConsentWarningView(this, AppsActivity.class, 32, 0).attachTo(root);
                return;
            }
        }

        if (BillingHelper.getInstance(appContext).isReady()) {
            startAdsInit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured only on a fresh creation.
        if (savedInstanceState == null) {
            launchIntent = getIntent();
        }

        Window w = getWindow();
        if (w != null) {
            // Keeps the soft keyboard hidden when the menu first appears.
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        appContext = getApplicationContext();
        Prefs.init(appContext);

        RatePrompt.init();


        AdScreen.setAdConfig(AdConfig.getInstance(appContext));

        // TTS uses the source language when the engine supports it, and falls back to the primary
        // language otherwise.
        if (TtsManager.isSupported(AdConfig.getInstance(appContext).getSourceLanguage().getCode()))
            TtsManager.init(appContext, AdConfig.getInstance(appContext).getSourceLanguage().getCode());
        else
            TtsManager.init(appContext, AdConfig.getInstance(appContext).getPrimaryLanguage().getCode());


        root = new BackgroundLayout(this);

        navigation = new NavigationView(this);
        navigation.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        navigation.setOnNavigateRequestListener(this::openPage);
        root.addView(navigation);

        setContentView(root);

        getOnBackPressedDispatcher()
                .addCallback(
                        new OnBackPressedCallback(true) {
                            @Override
                            public void handleOnBackPressed() {

                                if (PopupOverlay.dispatchBackPress() && navigation.handleBack() && SearchPanel.isAllowed()) {
                                    finish();
                                }
                            }
                        });

        if (!Prefs.isSetupDone()) {
            BackgroundTask.ResultCallback listener = null;

            // The TTS setup view is shown only once; if it was already shown, the database
            // initializes with a null listener.
            if (!TtsSetupView.wasSetupShown()) {
                TtsSetupView ts = new TtsSetupView(this);
                listener = ts.getSpeechListener();
                ts.show2(root);
                ts.setVisibilityListener(this::onSetupDone);
            }

            TrainingItemDatabase.getInstance(appContext).initialize(getApplicationContext(), listener);
        } else {

            if (!Prefs.isPremium()) {

                // Reset on every creation so the consent warning can appear again in this session.
                ConsentWarningView.consentAccepted = false;

                checkConsent();
                // If consent applies and is not granted, onCreate stops here: the launch intent is
                // not handled, the run count is not incremented, and the premium check, daily
                // stats and alarm sync are skipped for this creation.
                if (ConsentWarningView.shouldShowWarning() && ConsentChecker.getInstance().isApplicable(appContext)) {
                    if (!ConsentChecker.getInstance().isGranted(appContext))
                        return;
                }
            }

            // The start page opens only when the launch intent did not already open one.
            if (!handleLaunchIntent())
                if (Prefs.isStartWithDictionary())
                    openPage(1, -1);   // Initial Page

            RatePrompt.incrementRunCount(); RatePrompt.refreshPromptState(appContext);
        }



        // A premium restore runs at most once per 24 hours; 1000*60*60*24 = 86,400,000, which fits
        // in an int.
        if ((System.currentTimeMillis() - PremiumView.getLastRestoreTime()) > 1000 * 60 * 60 * 24) //daily check
            PremiumView.launchPremium(appContext);

        reportDailyStats();
        syncAlarm();
    }

    @Override
    protected void onDestroy() {
        TtsManager.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        // The flags are cleared before recreate() so the recreated activity does not loop. After
        // recreation launchIntent stays null, because savedInstanceState is no longer null.
        if (OptionsView.dataChanged || Prefs.recreateRequired) {
            OptionsView.dataChanged = false;
            Prefs.recreateRequired = false;
            recreate();
        } else {
            // A rate prompt left open when the user navigated away is dismissed on return.
            if (RatePrompt.isShown()) {
                new RatePrompt(this).onDismissClicked(root);
            }

            navigation.refresh();
        }


        // Checked after either branch, so notification setting changes are applied whether or not
        // the activity is being recreated.
        if (OptionsView.notificationsChanged) {
            OptionsView.notificationsChanged = false;
            syncAlarm();
        }

    }

    @Override

    protected void onResume() {
        super.onResume();

        Bundle params = new Bundle();
        params.putString("screen_name", "Menu");
        params.putString("screen_class", "MainActivity");
        AppLogger.logEvent(appContext, "screen_view", params);
    }


}
