/*
 * Hosts one AdScreen page per activity instance, chosen from the "pageId" intent extra, and
 * forwards lifecycle events to that page: restart, ad enabling and disabling, and destroy when
 * finishing. Activity results go only to an ImportPage. While the activity is started and the user
 * is not premium, a network callback reloads the page's interstitial ad whenever a network becomes
 * available. Each stop adds the visible time to Prefs usage and saves training statistics. A
 * pageId with no matching case leaves currentPage null, and the activity then shows no content and
 * installs no back handler.
 */
package com.bratenix.bulespfree;

import intro.SetupPage;

import app.about.AboutPage;
import app.about.ExportDialog;
import app.about.ImportPage;
import app.about.OptionsView;
import app.core.Prefs;
import app.core.RateUtils;
import app.dictionary.AppLogger;
import app.dictionary.history.WordListPage;
import app.dictionary.translate.HistoryScreen;
import app.dictionary.translate.TranslatorPanel;
import app.dictionary.search.SearchPage;
import app.lesson.LessonView;
import app.matching.MatchingGameScreen;
import com.bratenix.dictionarylibrary.test.QuizScreen;
import app.sounds.SoundListPage;
import app.ui.ModeMenuView;
import app.ui3.AdScreen;
import app.setup.SearchPanel;
import app.popup.PopupOverlay;
import app.verbs.VerbActivity;
import app.wordlist.AddWordDialog;
import app.wordlist.WordListScreen;

import com.bratenix.dictionarylibrary.flashcard.FlashcardScreen;
import com.bratenix.dictionarylibrary.test.ReverseTestView;
import com.bratenix.dictionarylibrary.test.ResultsScreen;
import app.quiz.view.TestScreen;
import com.bratenix.dictionarylibrary.training.TrainingScreen;
import com.bratenix.dictionarylibrary.training.TrainingScreen2;
import com.bratenix.dictionarylibrary.training.TrainingStatistics;
import com.bratenix.dictionarylibrary.training.WordAddDialog;
import com.bratenix.dictionarylibrary.writing.WritingPracticeActivity;
import com.bratenix.dictionarylibrary.writing.WritingTestActivity;

import app.quiz.ui.FallGameScreen;
import features.FeaturePage;
import lists.ListPage;
import choice.ChoicePage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import app.common.AdConfig;

import search.WordSearchActivity;

public class AppsActivity extends AppCompatActivity {
    /**
     * Null when pageId matched no case, which is why the lifecycle methods check it before use.
     */
    private AdScreen currentPage;
    /**
     * Kept after onCreate because onResume uses it to look up the screen name for analytics.
     */
    private int pageId = 0;

    /**
     * Set in every onStart; onStop subtracts it to get the length of that visible span.
     */
    private long startTime = 0;

    /**
     * Registered in onStart and unregistered in onStop, so it only reacts while the activity is
     * started.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        private void reloadInterstitial() {
            currentPage.loadInterstitial();
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);

            // onAvailable is delivered on a connectivity thread, which is why the reload is posted
            // to the main looper.
            if (!Prefs.isPremium()) {
                // reload on the main thread
                new Handler(Looper.getMainLooper()).post(this::reloadInterstitial);
            }
        }
    };

    @Override
    public void finish() {

        // A loaded interstitial is shown and the page releases its resources before finishing, so
        // the page does not outlive the activity.
        AdScreen.showInterstitial(this, null);
        if (currentPage != null)
            currentPage.destroy();
        super.finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only ImportPage consumes activity results; every other page ignores them.
        if (currentPage instanceof ImportPage i) {
            i.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The application context is used so that Prefs and AdConfig keep no reference to this
        // activity.
        Context context = getApplicationContext();
        Prefs.init(context);

        // MainActivity normally sets the ad config. This covers the case where this activity
        // starts in a process where that has not happened yet.
        if (AdScreen.getAdConfig() == null)
            AdScreen.setAdConfig(AdConfig.getInstance(context));

        // Defaults to 1, the search page. The values 19 and 22 have no case below.
        pageId = getIntent().getIntExtra("pageId", 1);

        switch (pageId) {

            case 1:
                currentPage = new SearchPage(this);
                break;

            case 2:
                currentPage = new TranslatorPanel(this);
                break;

            case 3:
                currentPage = new WordListPage(this, -1);
                break;
            case 4:
                currentPage = new WordListScreen(this);
                break;

            case 5:
                currentPage = new VerbActivity(this);
                break;

            case 6:
                currentPage = new WordSearchActivity(this);
                break;

            case 7:
                currentPage = new FlashcardScreen(this);
                break;

            case 8:
                currentPage = new ReverseTestView(this);
                break;
            case 9:
                currentPage = new SetupPage(this);
                break;

            case 10:
                currentPage = new MatchingGameScreen(this);
                break;

            case 11:
                currentPage = new WritingPracticeActivity(this);
                break;

            case 12:
                currentPage = new ChoicePage(this);
                break;

            case 13:
                currentPage = new QuizScreen(this);
                break;

            case 14:
                currentPage = new TestScreen(this);
                break;

            case 15:
                currentPage = new WritingTestActivity(this);
                break;
            case 16:
                currentPage = new app.quiz.QuizScreen(this);
                break;

            case 17:
                // Only the fall game page is locked to portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                currentPage = new FallGameScreen(this);
                break;

            case 18:
                currentPage = new ListPage(this);
                break;


            case 20:
                currentPage = new ResultsScreen(this);
                break;

            case 21:
                currentPage = new WordAddDialog(this);
                break;

            case 23:
                currentPage = new AboutPage(this);
                break;

            case 24:
                currentPage = new HistoryScreen(this);
                break;

            case 25:
                currentPage = new FeaturePage(this);
                break;

            case 26:
                currentPage = new WordListPage(this, 1);
                break;

            case 27:
                currentPage = new TrainingScreen(this);
                break;

            case 28:
                currentPage = new TrainingScreen2(this);
                break;

            case 29:
                currentPage = new LessonView(this);
                break;

            case 30:
                currentPage = new AddWordDialog(this);
                break;

            case 31:
                currentPage = new ExportDialog(this);
                break;

            case 32:
                // optionsId is read only for this page; MainActivity.openPage always sends it, and
                // -1 is the default when it is absent.
                int optionsId = getIntent().getIntExtra("optionsId", -1);
                currentPage = new OptionsView(this, optionsId);
                break;

            case 33:
                currentPage = new SoundListPage(this);
                break;

            case 34:
                currentPage = new ImportPage(this);
                break;
        }


        if (currentPage != null) {
            // The back callback is added only when a page exists. Otherwise the default back
            // behaviour applies.
            setContentView(currentPage.getRootLayout());

            getOnBackPressedDispatcher()
                    .addCallback(
                            new OnBackPressedCallback(true) {
                                @Override
                                public void handleOnBackPressed() {

                                    // The activity finishes only when all three calls return true.
                                    // Because of &&, once PopupOverlay returns false, neither the
                                    // page's navigation nor SearchPanel is consulted for that
                                    // press.
                                    if (PopupOverlay.dispatchBackPress() && currentPage.closeNavIfOpen() && SearchPanel.isAllowed()) {
                                        finish();

                                    }
                                }
                            });
        }
    }

    @Override
    protected void onRestart() {
        // The page is restarted before the superclass call, so it is already refreshed when the
        // rest of the activity lifecycle continues.
        if (currentPage != null)
            currentPage.restart();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Bundle params = new Bundle();
        // pageId indexes modeNames directly, so every pageId reaching here must be within that
        // array.
        params.putString("screen_name",  ModeMenuView.modeNames[pageId]);
        params.putString("screen_class", "AppsActivity");
        AppLogger.logEvent(getApplicationContext(), "screen_view", params);
    }

    @Override
    protected void onStart() {
        // Recorded on every start, so usage accumulates one visible span at a time across
        // stop/start cycles.
        startTime = System.currentTimeMillis();
        if (currentPage != null)
            currentPage.setAdsEnabled(true);

        // Registration failures are logged and swallowed, so a connectivity error never prevents
        // the page from starting.
        if (!Prefs.isPremium()) {
            try {
                RateUtils.registerNetworkCallback(getApplicationContext(), networkCallback);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        super.onStart();
    }

    @Override
    protected void onStop() {

        // Adds the length of the span that began in the matching onStart.
        Prefs.addUsageTime(System.currentTimeMillis() - startTime);

        if (currentPage != null)
            currentPage.setAdsEnabled(false);

        // Premium status is checked again here; unregistration errors are logged, so onStop always
        // reaches the statistics save.
        if (!Prefs.isPremium()) {
            try {
                RateUtils.unregisterNetworkCallback(getApplicationContext(), networkCallback);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }


        // Training statistics are persisted on every stop, not only when the activity finishes.
        TrainingStatistics.getInstance().save();

        super.onStop();
    }

}
