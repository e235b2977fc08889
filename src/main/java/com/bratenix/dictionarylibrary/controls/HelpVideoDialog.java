package com.bratenix.dictionarylibrary.controls;

import app.popup.MessageBanner;
import app.popup.MessageDialog;

import app.core.Strings;

import app.dictionary.AppLogger;
import app.dictionary.TtsManager;

import app.ui3.AdScreen;

import ui.icons.FontIcon;
import ui.icons.IconLabelButton;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Modal dialog that reports text-to-speech problems and offers a tutorial
 * video explaining how to fix them.
 *
 * <p>The dialog is a {@link MessageDialog} subclass that adds optional,
 * contextual actions below the message (opening the TTS voice data
 * installer, a Google TTS engine install prompt). The static method
 * {@link #show} builds and shows a dialog for the supplied
 * {@link TtsManager.TtsResult}.</p>
 */
public class HelpVideoDialog extends MessageDialog {

    /** Activity used to start external intents; null when none was given. */
    private Activity activity;

    /** Tutorial video URL opened by the OK button. */
    private final String videoUrl = "https://www.youtube.com/watch?v=5oXOMJC-rQQ";

    /**
     * Shows a help-video dialog reflecting the supplied TTS result.
     *
     * <p>Nothing is shown when {@code ttsResult} indicates {@code SUCCESS}.
     * For {@code NOT_OPENED} the TTS engine is initialised instead of showing
     * a dialog. All other failure modes get a dialog with the result's title
     * and message.</p>
     *
     * @param view           anchor view used to derive the {@link Context}
     * @param activity       Activity used to launch external intents; when
     *                       {@code null} the cancel button is hidden
     * @param ttsResult      result of the text-to-speech check
     */
    public static void show(View view, Activity activity, TtsManager.TtsResult ttsResult) {
        // A successful result shows nothing, even when the view is null.
        if(ttsResult.getStatus() == TtsManager.TtsStatus.SUCCESS){
            return;
        }

        if(view == null){
            return;
        }

        Context context = view.getContext();
        if(null == context){
            return;
        }

        // NOT_OPENED triggers initialisation of the target-language engine and shows no dialog.
        if(ttsResult.getStatus() == TtsManager.TtsStatus.NOT_OPENED){
            // Engine not opened yet - initialise it instead of showing the dialog.
            TtsManager.init(context, AdScreen.getAdConfig().getTargetLanguage().getCode());
            return;
        }

        // Build the configured dialog.
        HelpVideoDialog messageDialog = new HelpVideoDialog(context);
        // A missing title or message falls back to fixed English text.
        messageDialog.titleView.setText(null != ttsResult.getTitle() ? ttsResult.getTitle() : "Error!");
        messageDialog.messageView.setText(null != ttsResult.getMessage() ? ttsResult.getMessage() : "Unknown error.");

        // Attach optional fix-it buttons if we have an activity to launch from
        if(null != activity){
            // The activity is set before the buttons are added, because both add methods return
            // early without it.
            messageDialog.activity = activity;

            if(ttsResult.getStatus() == TtsManager.TtsStatus.LANG_MISSING_DATA){
                messageDialog.addInstallDataButton();
            }
            else if(ttsResult.getStatus() == TtsManager.TtsStatus.NOT_INSTALL){
                messageDialog.addInstallEngineButton();
            }
        }
        else{
            // No activity -> hide Cancel.
            messageDialog.cancelButton.setVisibility(View.INVISIBLE);
        }

        messageDialog.show2(view);
    }

    /**
     * Constructs the dialog pre-configured for the help-video prompt.
     *
     * @param context context used by the dialog
     */
    private HelpVideoDialog(Context context){
        // The second constructor argument to MessageDialog is 1.
        super(context, 1);

        this.okButton.setText(Strings.getString(context, "helpVideo"));
        this.okButton.setSymbol(FontIcon.Youtube);

        // Only the OK result opens the video; other results just close the dialog.
        this.setResultListener(this::onVideoDialogResult);
    }

    /**
     * Appends an "Install voice data" button that starts the TTS engine's
     * voice data installer. Used when the TTS engine is installed but lacks
     * the requested language data.
     */
    private void addInstallDataButton() {
        if (null == this.activity) {
            return;
        }

        int margin = this.padding;

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // The large bottom margin separates the extra action from the dialog's own buttons.
        buttonLayoutParams.setMargins(margin * 2, 0, margin * 2, margin * 4);

        IconLabelButton installButton = new IconLabelButton(context);
        installButton.setBackColor(textColor);
        installButton.setFontColor(accentColor);
        installButton.setText(Strings.getString(context, "installVoiceData"));
        installButton.setSymbol(FontIcon.Download);
        installButton.setLayoutParams(buttonLayoutParams);
        installButton.setOnClickListener(this::openTtsSettings);

        contentLayout.addView(installButton);
    }

    /**
     * Appends an "Install Google TTS engine" button that hands off to the
     * Play Store via market URI. Used when no TTS engine is installed.
     */
    private void addInstallEngineButton(){
        if(null == this.activity){
            return;
        }
        
        int margin = this.padding;
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        buttonLayoutParams.setMargins(margin * 2, 0, margin * 2, margin * 4);

        IconLabelButton installButton = new IconLabelButton(this.context);
        installButton.setBackColor(this.textColor);
        installButton.setFontColor(this.accentColor);
        // Unlike the voice-data label, this label is fixed English text, not a looked-up string.
        installButton.setText("Install Google TTS engine");
        installButton.setSymbol(FontIcon.Download);
        installButton.setLayoutParams(buttonLayoutParams);
        installButton.setOnClickListener(this::openPlayStore);

        this.contentLayout.addView(installButton);
    }

    /**
     * Listener for the dialog result.
     *
     * <p>On OK, launches the tutorial video via a {@link Intent#ACTION_VIEW}
     * intent. If the launch fails the video URL is copied to the
     * system clipboard and a confirmation banner is shown.</p>
     *
     * @param buttonResult the result code returned by the {@link MessageDialog} base
     */
    private void onVideoDialogResult(ButtonResult buttonResult){
        if(buttonResult == ButtonResult.OK){
            try{
                // With no activity the OK button only closes the dialog.
                if(null != this.activity) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                    activity.startActivity(intent);
                }
            }
            catch (Exception e){
                // Launch failed - fall back to clipboard.
                if(null != this.activity) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip label is empty; only the URL text matters.
                    ClipData clip = ClipData.newPlainText("", this.videoUrl);
                    // The banner appears only if the copy succeeded.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        MessageBanner.show(this.container, Strings.getString(this.context, "copiedTo") + " : " + videoUrl, FontIcon.Copy);
                    }
                }
            }
        }
    }

    /**
     * Listener for the "Install voice data" button. Opens the
     * text-to-speech voice data installer.
     *
     * @param view the clicked button (unused)
     */
    private void openTtsSettings(View view){
        // The dialog is dismissed first so the error dialog, if any, shows on the container alone.
        this.dismiss();

        try{
            Intent intent = new Intent();
            // This is the Android TTS engine action string for installing voice data.
            intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
            this.activity.startActivity(intent);
        }
        catch (Exception e){
            MessageDialog.showMessage(this.container, "Error!", "Text-to-speech engine settings cannot open.");
            AppLogger.logException(e);
        }
    }

    /**
     * Listener for the "Install Google TTS engine" button. Attempts to open
     * the {@code com.google.android.tts} listing in the Play Store via the
     * {@code market://} URI scheme. Shows a banner if the Play Store is not
     * present on the device.
     *
     * @param view the clicked button (unused)
     */
    private void openPlayStore(View view){
        this.dismiss();

        try{
            this.activity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.google.android.tts")));
        }
        catch (ActivityNotFoundException e){
            MessageBanner.show(this.container, "Play Store is not installed on device!", FontIcon.Exclamation);
        }
    }
}
