/*
 * Handles two failure paths for speech features: a missing microphone permission and speech error
 * codes. checkMicPermission returns true only when the permission is granted; otherwise it either
 * requests the permission or explains where to grant it, and returns false. showTtsError maps an
 * error code to a short banner or to a dialog whose OK button opens a settings page or a store
 * listing. It returns true when it chose the banner.
 */
package app.dictionary;

import app.core.Prefs;
import app.core.RateUtils;
import app.core.Strings;
import ui.icons.FontIcon;
import app.popup.MessageBanner;
import app.popup.MessageDialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class TtsErrorHelper {
    public static boolean checkMicPermission(Activity activity, View view) {
        // Compares against 0, the granted value, so any other result counts as missing.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != 0) {
            // The rationale check is false both before the first request and after a permanent
            // denial. The stored micPermRequested flag separates these cases, so the first attempt
            // goes to the system prompt and later attempts go to the settings dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.RECORD_AUDIO")
                    || Prefs.getBoolean("micPermRequested", false)) {
                MessageDialog dialog = new MessageDialog(activity.getApplicationContext());
                dialog.setTitle(Strings.get(activity.getApplicationContext(), "micPermTitle"));
                dialog.setMessage(Strings.get(activity.getApplicationContext(), "micPermMessage"));
                dialog.setOkSymbol(FontIcon.Settings);
                dialog.setOkText(Strings.get(activity.getApplicationContext(), "title_activity_settings"));
                dialog.setResultListener(result -> showInfo(activity, result));
                dialog.show2(view);
            } else {
                Prefs.putBoolean("micPermRequested", true);
                // Uses request code 1; the result arrives in the activity's permission callback,
                // not here.
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, 1);
            }
            return false;
        }
        return true;
    }

    /**
     * Opens this app's own details page, but only when OK was pressed; other buttons do nothing.
     */
    private static void showInfo(Activity activity, MessageDialog.ButtonResult result) {
        if (result == MessageDialog.ButtonResult.OK) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    /**
     * Works like showInfo but opens the details page of the text-to-speech engine package named in
     * the URI.
     */
    private static void showSettings(Activity activity, MessageDialog.ButtonResult result) {
        if (result == MessageDialog.ButtonResult.OK) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.parse("package:com.google.android.tts");
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    /**
     * The store intent is launched whatever the button result is. If no app can handle it, a
     * banner appears instead of a crash.
     */
    private static void openPlayStore(Activity activity, View parentView, MessageDialog.ButtonResult buttonResult) {
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=com.google.android.tts")));
        } catch (ActivityNotFoundException e) {
            MessageBanner.show(parentView, "Play Store is not installed on device!", FontIcon.Exclamation);
        }
    }

    public static boolean showTtsError(Activity activity, View parentView, int errorCode) {
        String message;
        boolean isServiceUnavailable = false;

        Context context = activity.getApplicationContext();
        // Codes 2, 4 and 12 always give the pcic banner, and 13 gives it only when RateUtils
        // reports no network, otherwise the errorAudio dialog. Code 9 gives the errorAudio dialog,
        // 64 a fixed-text dialog, and 65 the speechRecMessage dialog. Any other code gives the pta
        // banner.
        if (errorCode != 2 && errorCode != 4) {
            isServiceUnavailable = false;
            if (errorCode == 9) {
                message = Strings.get(context, "errorAudio");
            } else if (errorCode == 12) {
                message = Strings.get(context, "pcic");
                isServiceUnavailable = true;
            } else if (errorCode != 13) {
                if (errorCode == 64) {
                    message = "The default Speech Recognizer Service is a private service.\nIt does not allow to use from 3rd-party apps.\nPlease install \"Google Speech Recognition Synthesis\" app to use this feature.";
                } else if (errorCode != 65) {
                    message = Strings.get(context, "pta");
                    isServiceUnavailable = true;
                } else {
                    message = Strings.get(context, "speechRecMessage");
                }
            } else {
                if (RateUtils.isNetworkAvailable(context)) {
                    message = Strings.get(context, "errorAudio");
                } else {
                    message = Strings.get(context, "pcic");
                    isServiceUnavailable = true;
                }
            }
        } else {
            message = Strings.get(context, "pcic");
            isServiceUnavailable = true;
        }

        if (isServiceUnavailable) {
            MessageBanner.show(parentView, message, FontIcon.Exclamation, 3000);
        } else {
            MessageDialog dialog = new MessageDialog(activity.getApplicationContext(), 1);
            dialog.setMessage(message);
            // Codes 9 and 13 reach this point only as errorAudio dialogs and link to the engine's
            // settings; the other dialog codes, 64 and 65, offer the store listing.
            if (errorCode == 9 || errorCode == 13) {
                dialog.setOkSymbol(FontIcon.Settings);
                dialog.setOkText("Google TTS settings");
                dialog.setResultListener(result -> showSettings(activity, result));
            } else {
                dialog.setOkText("Install Google TTS engine");
                dialog.setOkSymbol(FontIcon.Download);
                dialog.setResultListener(result -> openPlayStore(activity, parentView, result));
            }
            dialog.show2(parentView);
        }
        return isServiceUnavailable;
    }
}
