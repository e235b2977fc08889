/*
 * Links the sound list screen to a background player through PlayerConnection. Once onAttached
 * supplies the PlayerManager, the list is filled and the bar shows any track already loaded. Row
 * actions play a file, open its transcript popup or delete it. The generate button opens a
 * speech-synthesis popup whose GenerateCallback later calls saveSoundData and refreshList.
 * Transcripts are text files in a "soundsdata" folder, keyed by the sound's display name. Player
 * events switch the bar's visibility and play icon and mark the current row, which relies on list
 * rows and playlist tracks sharing one order.
 */
package app.sounds;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import app.popup.MessageBanner;
import app.popup.MessageDialog;

import app.core.Dimens;
import app.core.LessonTracker;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import app.dictionary.AppLogger;
import app.dictionary.TtsManager;

import app.setup.EmptyHintHelper;
import app.setup.MissingVoiceDialog;
import app.setup.RewardPrompt;

import app.ui3.AdScreen;

import com.bratenix.dictionarylibrary.player.PlayerConnection;
import com.bratenix.dictionarylibrary.player.PlayerManager;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing the sound files stored under the app's "sounds" folder, with a bottom player bar.
 * The player manager only exists once the player connection reports back through onAttached,
 * so most actions return early while it is null.
 */
public class SoundListPage extends AdScreen implements PlayerListener {
    private final ListView soundList;
    /**
     * Package-private so GenerateCallback can enable and disable it.
     */
    final IconTextView generateButton;

    private final PlayerConnection playerConnector;
    /**
     * Stays null until onAttached; every use before that point is guarded or skipped.
     */
    private PlayerManager playerManager;

    private final PlayerControls playerBar;
    private SoundChooserPopup chooserPopup;

    /**
     * Created on first generate click and reused after that, keeping the same GenerateCallback.
     */
    private SpeechTrainingView generatePopup;

    /**
     * Field initializers run after the superclass constructor, so appContext is already set here.
     */
    private final File soundsDir = new File(appContext.getFilesDir() + "/sounds");
    private LinearLayout emptyMessageLayout;
    private EmptyHintHelper loadingPopup;


    /**
     * Button codes: 0 plays, 1 shows the transcript, -1 deletes the file.
     */
    private final TranslationRow.RowListener itemListener = new TranslationRow.RowListener() {
        @Override
        public void onAction(SoundFile file, int button) {
            if (playerManager == null) {
                return;
            }

            // Skips rows whose file has vanished from disk since the list was built.
            if (!file.getFile().exists()) {
                return;
            }

            // Same 15 stars that the empty-list hint quotes as the play cost.
            int songCost = 15;
            switch (button) {
                case 0: //play
                    // Logged only while the manager has no media player yet.
                    if (!playerManager.hasMediaPlayer()) {
                        AppLogger.logEvent(appContext, "AU_played");
                    }

                    // The sleep timer restarts on every play tap, even when the reward prompt then
                    // opens instead.
                    playerManager.startSleepTimer(Prefs.getMaxAudioPlayTime());

                    // Stars are checked here but not deducted. With, say, 10 stars the reward
                    // prompt opens and the track is not queued, so the user must tap again after
                    // earning.
                    if (songCost > LessonTracker.getStars()) {
                        RewardPrompt diaolg = new RewardPrompt(activity, songCost, this::grantReward);
                        diaolg.show2(getRootLayout());
                    } else {
                        playerManager.addTrack(file);
                        requestNotificationPermission();
                    }

                    // Runs on every play tap, whether or not a track was queued.
                    checkPlayMinutes();

                    break;
                case 1: //show transcription
                    // The transcript is looked up by the sound's display name; a missing or
                    // unreadable file gives null and nothing opens.
                    SoundData soundData = readSoundData(file.getName());
                    if (soundData != null) {
                        // The popup is built once and reused; show swaps in the new data each
                        // time.
                        if (chooserPopup == null) {
                            chooserPopup = new SoundChooserPopup(appContext);
                        }
                        chooserPopup.show(getRootLayout(), soundData);
                    }
                    break;
                case -1: //delete
                    // The list is reloaded from disk only when the delete succeeds.
                    if (file.getFile().delete()) {
                        refreshList(true);
                        AppLogger.logEvent(appContext, "AU_deleted");
                    }
                    break;
            }
        }

        // Adds whatever amount the reward prompt passes back.
        private void grantReward(int songCost) {
            LessonTracker.addStars(songCost);
            MessageBanner.show(getRootLayout(),
                    Strings.get(appContext, "congratu") + Strings.get(appContext, "rewardedMessa"),
                    FontIcon.Like, 3500, 1);
        }
    };

    private void requestNotificationPermission() {
        // The flag defaults to -1 and is set to 1 after the dialog is first shown, so the
        // explanation appears at most once.
        int notificationPermissionRequested = Prefs.getInt("notificationPermissionRequested", -1);
        if (notificationPermissionRequested != 1 &&
                ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            MessageDialog m = new MessageDialog(appContext);
            m.setTitle("Notification permission is required");
            m.setMessage("To be able to control the media player from outside the app, please allow notifications in settings.");

            m.setResultListener(this::onNotificationDialogResult);

            m.show2(getRootLayout());
            // Stored when the dialog is shown, whatever the user answers.
            Prefs.putInt("notificationPermissionRequested", 1);
        }
    }

    private void onNotificationDialogResult(MessageDialog.ButtonResult result) {
        if (result == MessageDialog.ButtonResult.OK) {
            // From Android 13 (TIRAMISU) notifications need a runtime request; older versions open
            // the app's settings screen instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            } else {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + appContext.getPackageName()));
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Creates the sounds folder if needed and builds the list and player bar. The list stays empty
     * until the player connection calls onAttached, which triggers the first refresh.
     */
    public SoundListPage(Activity activity) {
        super(activity, false, false, false);

        if (!soundsDir.exists()) {
            // The files directory already exists, so mkdir only needs to add the last folder.
            soundsDir.mkdir();
        }

        int margin = Dimens.toPx(appContext, 10f);
        int playerHeight = Dimens.toPx(appContext, 70);

        soundList = new ListView(appContext);
        soundList.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        soundList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        soundList.setDividerHeight(0);
        // Bottom padding equal to the bar height, with clipping off, lets the last row scroll
        // above the player bar.
        soundList.setPadding(0, 0, 0, playerHeight);
        soundList.setClipToPadding(false);

        getBodyLayout().addView(soundList);

        //region generate button

        generateButton = createSymbolButton(FontIcon.Plus);
        // Starts disabled if a synthesis is already running.
        generateButton.setEnabled(!SpeechSynthesizer.isBusy());
        generateButton.setOnClickListener(this::onGenerateClick);

        //endregion

        //region player controls
        RelativeLayout.LayoutParams playerPar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        playerPar.setMargins(margin, 0, margin, 0);
        playerPar.height = playerHeight;
        playerPar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        playerBar = new PlayerControls(appContext, this::onPlayerButtonClick);
        playerBar.setLayoutParams(playerPar);
        // Hidden until a track is prepared or found in onAttached.
        playerBar.setVisibility(LinearLayout.INVISIBLE);

        getBodyLayout().addView(playerBar);
        //endregion

        playerConnector = new PlayerConnection(appContext, this);

        // Also runs on each play tap; see checkPlayMinutes.
        checkPlayMinutes();
    }

    private void showRewardedMessage(int amount) {
        LessonTracker.addStars(amount);
        MessageBanner.show(getRootLayout(),
                Strings.get(appContext, "congratu") + Strings.get(appContext, "rewardedMessa"),
                FontIcon.Like, 3500, 1);
    }

    private void onGenerateClick(View view) {
        // Ignores clicks while a synthesis is running.
        if (SpeechSynthesizer.isBusy()) {
            return;
        }

        String fromLanguage = AdScreen.getAdConfig().getFromLanguage().getCode();
        String toLanguage = AdScreen.getAdConfig().getToLanguage().getCode();
        // Both languages must be supported; the message names only the target language.
        if (!TtsManager.isSupported(fromLanguage) || !TtsManager.isSupported(toLanguage)) {
            MessageDialog.showMessage(getRootLayout(),
                    "Language is not Supported!",
                    "This language is not supported. Language: " + AdScreen.getAdConfig().getToLanguage().getLocale().getDisplayName());
            return;
        }

        // The engine is initialised again when it is missing or its state is not 1.
        if (TtsManager.getEngine() == null || TtsManager.getEngineState() != 1) {
            TtsManager.init(appContext, AdScreen.getAdConfig().getSourceLanguage().getCode());
        }

        //If empty, check languages
        if (soundList.getAdapter() != null && soundList.getAdapter().getCount() == 0) {
            fromLanguage = Strings.getLanguageName(fromLanguage);
            toLanguage = Strings.getLanguageName(toLanguage);

            Boolean[] res = TtsManager.checkLanguages(fromLanguage, toLanguage);
            // res[0] is for the source and res[1] for the target; the dialog names the one that
            // failed, the target when only it is missing.
            if (res != null && !(res[0] && res[1])) {
                MissingVoiceDialog prompt = new MissingVoiceDialog(activity, res[0] ? toLanguage : fromLanguage);
                prompt.show2(getRootLayout());
                return;
            }
        }

        int generationCost = 1000;
        // Premium users skip the 1000-star check. The stars are spent only when
        // GenerateCallback.onComplete runs.
        if (Prefs.isPremium() || generationCost <= LessonTracker.getStars()) {
            if (generatePopup == null) {
                generatePopup = new SpeechTrainingView(activity, new GenerateCallback(this));
            }

            generatePopup.show2(getRootLayout());
        } else {
            RewardPrompt diaolg = new RewardPrompt(activity, generationCost, this::showRewardedMessage);
            diaolg.show2(getRootLayout());
        }
    }

    private void onPlayerButtonClick(View v) {
        // Tags come from PlayerControls; clicks before onAttached do nothing.
        if (v.getTag() == null || playerManager == null) {
            return;
        }

        if ("play".equals(v.getTag().toString())) {
            // playPause runs only once the playlist holds a track list.
            if (playerManager.getPlaylist().getTracks() != null)
                playerManager.playPause();
        } else if ("stop".equals(v.getTag().toString())) {
            playerManager.stop();
        }
    }

    private SoundData readSoundData(String name) {
        // Returns null when the folder is missing; any read or parse failure is logged and also
        // gives null.
        File dir = new File(appContext.getFilesDir() + "/soundsdata");

        if (!dir.exists()) {
            return null;
        }

        SoundData soundData = null;
        try {
            File soundMetaFile = new File(dir, name + ".txt");
            InputStream inputStream = new FileInputStream(soundMetaFile);

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Each line gets a leading newline, so lines "a" and "b" become "\na\nb".
                sb.append("\n").append(line);
            }

            inputStream.close();

            soundData = SoundData.parse(sb.toString());
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        return soundData;
    }

    /**
     * Writes getText to <name>.txt, replacing any earlier file of that name. Null text writes
     * nothing, and if the folder cannot be made the method returns silently.
     */
    final void saveSoundData(SoundData soundData) {
        File dir = new File(appContext.getFilesDir() + "/soundsdata");
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                return;
            }
        }

        String tts = soundData.getText();
        try {
            if (tts != null) {
                File soundMetaFile = new File(dir, soundData.getName() + ".txt");
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(soundMetaFile));
                outputStreamWriter.write(tts);
                outputStreamWriter.close();
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    private void checkPlayMinutes() {
        // Play minutes are used up in blocks of five, one per call. Example: 12 logs once and
        // leaves 7; the next call logs again and leaves 2, which stays until it reaches 5.
        if (Prefs.getPlayMinutes() >= 5) {
            AppLogger.logEvent(appContext, "AU_play_minutes");
            Prefs.setPlayMinutes(Prefs.getPlayMinutes() - 5);
        }
    }

    /**
     * true always rereads the folder. false reuses the manager's playlist when it has tracks, and
     * reads from disk otherwise.
     */
    final void refreshList(boolean refreshFromFile) {
        if (refreshFromFile || playerManager == null || playerManager.getPlaylist().getTracks() == null || playerManager.getPlaylist().getTracks().isEmpty()) {
            File[] files = soundsDir.listFiles();
            if (files != null) {
                // The hint shows exactly when the folder holds no files.
                toggleEmptyMessage(!(files.length != 0));

                // More than 99 files disables generation; this method never enables the button
                // again.
                if (files.length > 99) {
                    generateButton.setEnabled(false);
                }

                List<SoundFile> fileList = new ArrayList<>();
                for (File f : files) {
                    fileList.add(new SoundFile(f));
                }

                if (playerManager != null) {
                    // The playlist gets the same list the adapter shows, so playlist indices match
                    // row positions for setItemChecked.
                    playerManager.getPlaylist().setTracks(fileList);
                }

                soundList.setAdapter(new TranslationRow(appContext, fileList, itemListener));
            } else {
                // A null listing, from a missing or unreadable folder, is treated as empty.
                toggleEmptyMessage(true);
            }
        } else {
            soundList.setAdapter(new TranslationRow(appContext, playerManager.getPlaylist().getTracks(), itemListener));
        }

    }

    private void toggleEmptyMessage(boolean showHint) {
        if (showHint) {
            // The hint layout is built once and kept.
            if (emptyMessageLayout == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                int margin = Dimens.toPx(appContext, 10f);
                params.setMargins(
                        Dimens.toPx(appContext, 15f),
                        margin,
                        Dimens.toPx(appContext, 11f),
                        0);

                emptyMessageLayout = new LinearLayout(appContext);
                emptyMessageLayout.setOrientation(LinearLayout.HORIZONTAL);
                emptyMessageLayout.setLayoutParams(params);

                getBodyLayout().addView(emptyMessageLayout);

                LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsText.weight = 1;

                TextView tv = new TextView(appContext);
                tv.setTextSize(21f);
                // The help text, plus the 1000-star file cost and 15-star play cost for users
                // without premium.
                tv.setText(Strings.get(appContext, "bgListeningPageMessage") +
                        "\n\t\t" +
                        (Prefs.isPremium() ? "" : String.format(Strings.get(appContext, "soundFileCostInfo"), 1000) + "\n\t\t" +
                        String.format(Strings.get(appContext, "soundPlayCostInfo"), 15)));
                tv.setTextColor(ThemeColors.getFontColor());
                tv.setLayoutParams(paramsText);

                emptyMessageLayout.addView(tv);

                paramsText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsText.setMargins(Dimens.toPx(appContext, 10), 0, 0, 0);

                tv = new TextView(appContext);
                tv.setTypeface(IconTextView.loadTypeface(appContext));
                tv.setTextSize(27f);
                tv.setText(FontIcon.ArrowUp.glyph);
                tv.setTextColor(ThemeColors.getThemeColor());
                tv.setLayoutParams(paramsText);

                // The arrow slides up from 60dp below to its place in 850ms; 7 repeats means 8
                // runs in all, then it stops.
                ObjectAnimator translationY = ObjectAnimator.ofFloat(tv, "translationY",
                        Dimens.toPx(appContext, 60), 0);

                translationY.setDuration(850);
                translationY.setRepeatCount(7);
                translationY.start();

                emptyMessageLayout.addView(tv);
            }

            if (loadingPopup == null) {
                loadingPopup = new EmptyHintHelper(appContext);
            }

            // The helper popup is shown on every call that asks for the hint.
            loadingPopup.show2(getRootLayout());

        } else if (loadingPopup != null) {
            loadingPopup.dismiss();
            if (emptyMessageLayout != null && emptyMessageLayout.getParent() != null) {
                getBodyLayout().removeView(emptyMessageLayout);
            }
        }
    }

    //region player listener

    @Override
    public void onTrackPrepared(SoundFile selectedTrack) {
        // A null track leaves the bar as it is.
        if (selectedTrack != null) {
            playerBar.setTitle(selectedTrack.getName());
            if (playerManager != null && playerManager.isPlaying()) {
                playerBar.setPlayState(0);
                // The checked row comes from the playlist index, which matches the rows because
                // refreshList fills both from one list.
                soundList.setItemChecked(playerManager.getPlaylist().getCurrentIndex(), true);
            } else {
                playerBar.setPlayState(1);
            }
            playerBar.setVisibility(LinearLayout.VISIBLE);
        }
    }

    @Override
    public void onStopped() {
        // The bar hides on stop and reappears on the next prepared track.
        playerBar.setVisibility(LinearLayout.INVISIBLE);

        // Uses playerManager without a null check, so it must only be called after
        // onAttached.
        soundList.setItemChecked(playerManager.getPlaylist().getCurrentIndex(), false);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Forwarded unchanged; 0 shows Pause and any other value shows Play.
        playerBar.setPlayState(state);
    }

    //endregion

    //region player service connection
    @Override
    public void onAttached() {
        // The manager exists only from here on. refreshList(false) keeps a playlist the player
        // already holds, such as one still playing when the page is reopened.
        playerManager = playerConnector.getManager();
        this.refreshList(false);

        // Restores the bar and checked row for a track the player had already loaded before this
        // page connected.
        if (playerManager.hasMediaPlayer()) {
            SoundFile selectedTrack = playerManager.getCurrentTrack();

            if (selectedTrack != null) {
                playerBar.setTitle(selectedTrack.getName());
                if (playerManager != null && playerManager.isPlaying()) {
                    playerBar.setPlayState(0);
                    soundList.setItemChecked(playerManager.getPlaylist().getCurrentIndex(), true);
                } else {
                    playerBar.setPlayState(1);
                }
                playerBar.setVisibility(LinearLayout.VISIBLE);
            }
        }
    }

    @Override
    public void destroy() {
        // Releases the player connection before the base screen is torn down.
        playerConnector.unbind();
        super.destroy();
    }
    //endregion
}
