/*
 * Tells the user that text-to-speech voice data for a locale is missing and offers to install it.
 * The constructor fills in the title, the message and the OK button, then routes the dialog's
 * result to handleInstallChoice. That method launches the system voice-data installer when OK is
 * chosen, and it finishes the host activity whatever the result.
 */
package app.setup;

import app.core.Strings;
import app.dictionary.AppLogger;
import app.popup.MessageDialog;
import ui.icons.FontIcon;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

public class MissingVoiceDialog extends MessageDialog {

    public MissingVoiceDialog(Activity activity, String locale) {
        // The dialog is built on the application context, and the activity is kept only in the
        // result listener so it can start the installer and then finish.
        super(activity.getApplicationContext(), 1);
        setCancelable(false);

        super.setTitle(Strings.get(context,"missingVoiceData"));
        // The locale string is converted with Strings.toLocale, and its display name is appended
        // to the end of the message.
        super.setMessage(Strings.get(context,
                "missingVoiceDataMessage")
                + Strings.toLocale(locale).getDisplayName());

        super.setOkText(Strings.get(context,"installVoiceData"));
        super.setOkSymbol(FontIcon.Download);

        super.setResultListener((choice) -> handleInstallChoice(activity, choice));
    }

    /**
     * Only OK launches the installer. If no activity can handle the install action, the exception
     * is caught, an error message is shown and the exception is logged.
     */
    private void handleInstallChoice(Activity activity, ButtonResult choice) {
        if(choice == ButtonResult.OK) {
            try {
                Intent installIntent = new Intent();
                installIntent.setAction(
                        TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                activity.startActivity(installIntent);
            } catch (Exception ex) {
                showMessage(container, "Error!",
                        "Text-to-speech engine settings cannot open.");
                AppLogger.logException(ex);
            }
        }
        // This runs on every path, including a non-OK choice and a failed launch, so the host
        // activity always closes once the dialog returns a result.
        activity.finish();
    }
}
