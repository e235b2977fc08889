/*
 * Lets the user import words by restoring a backup file or by reading a two-column CSV file into
 * the training database. The constructor shows the options popup and, when the launching intent
 * carries a "URI" extra, dispatches on the file name's suffix; picker results come back through
 * onActivityResult under request codes 1010 and 1011. A backup is read whole as UTF-32, validated,
 * confirmed and restored on a BackgroundTask with progress; a CSV is decoded in a chosen charset,
 * filtered, previewed and saved on a BackgroundTask. setImportMode keeps the options popup and the
 * download button in opposite states, driven by each dialog's visibility listener.
 */
package app.about;

import tasks.BackgroundTask;

import app.core.Dimens;
import app.core.Prefs;
import app.core.StringUtil;
import app.core.Strings;
import app.core.ThemeColors;

import app.dictionary.AppLogger;

import app.popup.LoadingOverlay;
import app.popup.MessageBanner;
import app.popup.MessageDialog;
import app.popup.PopupOverlay;

import app.setup.AppGate;

import app.ui3.AdScreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.provider.DocumentsContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ui.icons.FontIcon;
import ui.icons.IconLabelButton;
import ui.icons.IconTextView;

import widget.DropdownSpinner;
import widget.PercentBar;

import com.bratenix.dictionarylibrary.controls.LanguageDirectionView;
import com.bratenix.dictionarylibrary.training.DbListManager;
import com.bratenix.dictionarylibrary.training.ListSpinnerView;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;
import com.bratenix.dictionarylibrary.training.WordListPanel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ImportPage extends AdScreen {

    /**
     * Enabled only while the options popup is hidden, because setImportMode sets it to the
     * opposite of the popup's state; non-premium users get it disabled for good.
     */
    private final IconTextView downloadButton;
    /**
     * Created on the first setImportMode(true) and reused afterwards, so showing and dismissing it
     * repeatedly does not rebuild the popup.
     */
    private ImportOptionsDialog importOptions;

    public ImportPage(Activity activity) {
        super (activity, false, true, false);
        // 10dp in pixels, the base spacing unit; the message below gets 20dp side margins and a
        // 10dp top margin.
        final int p = Dimens.dpToPx(appContext, 10);

        downloadButton = this.createSymbolButton(FontIcon.Download);
        downloadButton.setOnClickListener(view -> onDownloadClick(view));

        var importPageMessage = new TextView(appContext);
        importPageMessage.setTextSize(16);
        importPageMessage.setText(Strings.get(appContext, "importPageMessage"));
        importPageMessage.setTextColor(ThemeColors.getFontColor());

        var rpf = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rpf.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rpf.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rpf.setMargins(p * 2, p, p * 2, 0);
        importPageMessage.setLayoutParams(rpf);
        this.getBodyLayout().addView(importPageMessage);

        // Non-premium users get the gate overlay and a disabled download button, and the
        // constructor returns before the options popup is shown or any intent URI is handled.
        if (!Prefs.isPremium()){
            new AppGate(this.activity, this.activity.getClass()).attachTo(this.getRootLayout());
            downloadButton.setEnabled(false);
            return;
        }

        // The options popup is shown first; the backup and CSV dialogs opened below hide it
        // through their visibility listeners while they are visible.
        setImportMode(true);

        // Read the file Uri passed with the intent //
        var intent = activity.getIntent();
        Uri intentUri;
        // From API 33 the typed getParcelableExtra is used; older releases read the bundle untyped
        // and cast, and an intent with no extras leaves intentUri null.
        if (Build.VERSION.SDK_INT >= 33) {
            intentUri = intent.getParcelableExtra("URI", Uri.class);
        } else {
            @SuppressWarnings("deprecation")
            BaseBundle b = intent.getExtras();
            if (b != null) {
                intentUri = (Uri) b.get("URI");
            } else {
                intentUri = null;
            }
        }

        // With no URI extra nothing else happens, and the user picks a file from the options
        // popup.
        if (intentUri != null){
            var fileName = getFileName(intentUri);
            // If neither the display name nor the path yields a name, the file is ignored without
            // a message.
            if (fileName == null){
                return;
            }
            // The suffix test is case-sensitive: "list.csv" goes to the CSV flow and "list.efl" to
            // backup restore, while "LIST.CSV" falls through to the unknown-file message.
            if (fileName.endsWith(".csv")){
                importCsv(intentUri);
            } else if (fileName.endsWith(".efl")) {
                importBackup(intentUri);
            } else {
                MessageDialog mp = MessageDialog.createMessage(appContext,
                        Strings.get(appContext, "unknownFile"),
                        Strings.get(appContext, "unknownFileMessage"));
                // Once the message hides, setImportMode(true) makes sure the options popup is
                // showing and the download button disabled.
                mp.setVisibilityListener(r -> onUnknownFileResult(r));
                mp.show2(this.getRootLayout());
            }
        }

    }

    ////////////////
    // Functions //
    //////////////
    private String getFileName(Uri uri) {
        String result = null;
        if ("content".equals(uri.getScheme())) {
            // The query may return null, which skips straight to the path fallback; a non-null
            // cursor is closed in the finally block even if reading it throws.
            @SuppressLint("Recycle") Cursor cursor = appContext.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int displayNameIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
                        // getColumnIndex returns -1 when the provider has no display-name column,
                        // leaving result null.
                        if (displayNameIndex > -1) {
                            result = cursor.getString(displayNameIndex);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            if (result == null){
                return null;
            }
            // A path without any slash is used whole.
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * true shows the options popup, creating it on first use; false dismisses it only if it was
     * ever created. Either way the download button ends up enabled exactly when the popup is not
     * requested.
     */
    private void setImportMode(boolean b){
        // Set Options //
        if (b) {
            if (importOptions == null){
                importOptions = new ImportOptionsDialog();
            }
            importOptions.showPanel();
        } else if (importOptions != null){
            importOptions.dismiss();
        }

        // Set Navigation //
        this.downloadButton.setEnabled(!b);
    }

    /**
     * Reads the whole picked file into one string decoded as UTF-32, then hands it to a new
     * BackupImportDialog that validates it and, after confirmation, restores it. A null stream
     * from the resolver ends here silently; an IOException is shown and logged.
     */
    private void importBackup(Uri pickedFileUri) {
        try {
            InputStream is = activity.getContentResolver().openInputStream(pickedFileUri);
            if (is == null){
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-32"));

            StringBuilder total= new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops each line terminator, so every line, the last included, is
                // rejoined with a single '\n' whatever endings the file used.
                total.append(line).append('\n');
            }
            is.close();
            var backupImportDialog = new BackupImportDialog();
            // setImportMode(!visible): while the restore dialog shows, the options popup is
            // hidden, and when it is dismissed the popup comes back.
            backupImportDialog.setVisibilityListener(v -> onBackupFinished(v));
            backupImportDialog.startImport(total.toString());
        } catch (IOException e) {
            MessageDialog.showMessage(this.getRootLayout(), Strings.get(appContext, "error"), e.getMessage());
            AppLogger.logException(e);
        }
    }

    /**
     * Only opens the encoding dialog; the file is not read until the user confirms an encoding
     * there.
     */
    private void importCsv(Uri uri){
        var csvDialog = new CsvEncodingDialog(uri);
        // Same pairing as for backups: while the encoding dialog is visible the options popup is
        // hidden, and its dismissal brings the popup back.
        csvDialog.setVisibilityListener(v -> onCsvFinished(v));
        csvDialog.showPanel();
    }

    private void onBackupFinished(boolean visible){
        setImportMode(!visible);
    }

    private void onCsvFinished(boolean visible){
        setImportMode(!visible);
    }

    /**
     * The download button is enabled only while the options popup is hidden, so a click brings the
     * popup back and disables the button again.
     */
    private void onDownloadClick(View view){
        setImportMode(true);
    }

    /**
     * Only the hiding of the unknown-file message matters; showing it changes nothing.
     */
    private void onUnknownFileResult(boolean visible){
        if (!visible){
            setImportMode(true);
        }
    }

    /**
     * Must be called by the hosting activity, since the pickers are started on the activity. 1010
     * is the CSV picker's request code and 1011 the backup picker's; a cancelled pick with no data
     * or no URI is ignored, and any other code does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && data.getData() != null) {
            if (requestCode == 1010) {
                importCsv(data.getData());
            } else if (requestCode == 1011) {
                importBackup(data.getData());
            }
        }
    }

    ////////////
    // Views //
    //////////
    class BackupImportDialog extends PopupOverlay {

        /**
         * Package-visible because ImportBackupListener sets its percentage, with each update
         * posted to the UI thread.
         */
        final PercentBar progressView;

        private BackupImportDialog(){
            super(appContext);

            final int p = Dimens.dpToPx(context, 10);
            final int p2 = Dimens.dpToPx(context, 5);
            // Not dismissible by the user, so it stays up until onBackupResult dismisses it after
            // the restore finishes.
            this.setDismissible(false);

            GradientDrawable containerBackground = new GradientDrawable();
            containerBackground.setColor(ThemeColors.getThemeColor());
            containerBackground.setCornerRadius(p);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(p, 0, p, 0);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            var popupContentLayout = new LinearLayout(context);
            popupContentLayout.setOrientation(LinearLayout.VERTICAL);
            popupContentLayout.setBackground(containerBackground);
            popupContentLayout.setLayoutParams(layoutParams);
            popupContentLayout.setElevation(p2);
            this.getRootLayout().addView(popupContentLayout);

            // Title //
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.CENTER_HORIZONTAL;
            textParams.setMargins(p, p, p, p2);
            var titleView = new TextView(context);
            titleView.setTextColor(ThemeColors.WHITE);
            titleView.setTextSize(17);
            titleView.setText(Strings.get(context ,"dbInsTitle"));
            titleView.setLayoutParams(textParams);

            popupContentLayout.addView(titleView);

            LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            progressBarParams.setMargins(p, p*2, p, p*3);
            // Fixed height of five 5dp units, 25dp, overriding WRAP_CONTENT.
            progressBarParams.height = p2 * 5;
            progressView = new PercentBar(context);
            progressView.setLayoutParams(progressBarParams);

            popupContentLayout.addView(progressView);
        }

        /**
         * Validates the content before asking anything: a thrown exception is shown and logged, a
         * false result ends quietly, and only a valid backup leads to the yes/no confirmation.
         * This dialog itself is not shown until the user confirms.
         */
        public void startImport(String filecontent){
            var backupRestorer = new BackupRestorer();
            boolean result;
            try {
                result = backupRestorer.validate(context, filecontent);
            } catch (Exception e) {
                MessageDialog.showMessage(ImportPage.this.getRootLayout(), Strings.get(context, "error"), e.getMessage());
                AppLogger.logException(e);
                return;
            }
            if (!result){
                return;
            }
            MessageDialog importResponse = new MessageDialog(context);
            importResponse.setMessage(Strings.get(context,"importConfirmation"));
            importResponse.setCancelText(Strings.get(context,"no"));
            importResponse.setOkText(Strings.get(context,"yes"));
            // The same restorer and content that passed validation are handed on, so the restore
            // works on exactly the checked text.
            importResponse.setResultListener(v -> onImportConfirmed(backupRestorer, filecontent, v));
            importResponse.show2(ImportPage.this.getRootLayout());
        }

        private void onImportConfirmed(BackupRestorer backupRestorer, String filecontent, MessageDialog.ButtonResult r){
            // Any answer other than OK ends here, and the restore dialog is never shown.
            if (r != MessageDialog.ButtonResult.OK){
                return;
            }
            // Showing this dialog fires its visibility listener, which hides the options popup for
            // the length of the restore.
            this.show2(ImportPage.this.getRootLayout());

            // runBackup is the background work; the exception it returns, or null, is delivered to
            // onBackupResult.
            new BackgroundTask().execute(() -> runBackup(backupRestorer, filecontent),
                    v -> onBackupResult(v));
        }

        /**
         * Collects the outcome in a one-element array shared with ImportBackupListener: onComplete
         * clears slot 0, onError fills it, and an exception thrown by restore overwrites it.
         * Whatever the slot holds when restore returns or throws is the result; if restore returns
         * without calling either callback, the slot is still null and onBackupResult reports
         * success.
         */
        private Exception runBackup(BackupRestorer backupRestorer, String filecontent){
            final Exception[] errors = new Exception[1];
            try {
                backupRestorer.restore(context, filecontent, new ImportBackupListener(this, errors, activity));
            } catch (Exception e) {
                errors[0] = e;
            }
            return errors[0];
        }

        /**
         * Dismisses first, so the visibility listener brings the options popup back, then reports:
         * success shows the completion message and logs an event, failure logs the exception and
         * shows its message, or "Unknown error." when that message is null.
         */
        private void onBackupResult(Exception exception) {
            dismiss();
            if (exception == null){
                MessageDialog.showMessage(ImportPage.this.getRootLayout(), "", Strings.get(context, "importBackupCompleted"));
                AppLogger.logEvent(context, "IMP_backup");
            } else {
                AppLogger.logException(exception);
                MessageDialog.showMessage(ImportPage.this.getRootLayout(), Strings.get(context, "error"), exception.getMessage() != null ? exception.getMessage() : "Unknown error.");
            }
        }
    }

    /**
     * Anchor popup of the screen: a transparent overlay the user can neither cancel nor dismiss,
     * so it stays until setImportMode(false) removes it. Its two buttons only launch system
     * pickers, and the chosen file comes back through onActivityResult.
     */
    private class ImportOptionsDialog extends PopupOverlay{

        private ImportOptionsDialog(){
            super(appContext);

            final int p = Dimens.dpToPx(context, 10);
            final int p2 = Dimens.dpToPx(context, 5);

            this.setOverlayColor(ThemeColors.TRANSPARENT);
            this.setCancelable(false);
            this.setDismissible(false);

            GradientDrawable containerBackground = new GradientDrawable();
            containerBackground.setColor(ThemeColors.getLightBackColor());
            containerBackground.setCornerRadius(p);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(p, 0, p, 0);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            var popupLayout = new LinearLayout(context);
            popupLayout.setOrientation(LinearLayout.VERTICAL);
            popupLayout.setBackground(containerBackground);
            popupLayout.setLayoutParams(layoutParams);
            popupLayout.setElevation(p2);
            this.getRootLayout().addView(popupLayout);

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each button takes weight 1 of the container's weight sum of 2 set below, so both get
            // equal shares.
            buttonParams.weight = 1;
            buttonParams.setMargins(p2, p, p2, p);

            var backupButton = new IconLabelButton(context);
            backupButton.setBackColor(ThemeColors.getThemeColor());
            backupButton.setFontColor(ThemeColors.WHITE);
            backupButton.setText(Strings.get(context, "importBackup"));
            backupButton.setSymbol(FontIcon.Download);
            backupButton.setLayoutParams(buttonParams);
            backupButton.setOnClickListener(v -> pickEflFile(v));

            var csvButton = new IconLabelButton(context);
            csvButton.setFontColor(ThemeColors.WHITE);
            csvButton.setBackColor(ThemeColors.getThemeColor());
            csvButton.setText(Strings.get(context, "importCsv"));
            csvButton.setSymbol(FontIcon.Download);
            csvButton.setLayoutParams(buttonParams);
            csvButton.setOnClickListener(v -> pickCsvFile(v));

            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.setMargins(p2, p, p2, p);
            var buttonsLayout = new LinearLayout(context);
            buttonsLayout.setOrientation(LinearLayout.VERTICAL);
            buttonsLayout.setLayoutParams(buttonLayoutParams);
            buttonsLayout.setWeightSum(2);

            buttonsLayout.addView(backupButton);
            buttonsLayout.addView(csvButton);

            popupLayout.addView(buttonsLayout);
        }

        /**
         * The action given to the constructor is replaced by ACTION_GET_CONTENT; the octet-stream
         * type lets a binary file be chosen, and the result returns under request code 1011, which
         * onActivityResult routes to importBackup.
         */
        private void pickEflFile(View view){
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("application/octet-stream");
            i.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(Intent.createChooser(i, "Select efl file"), 1011);
        }

        /**
         * Same pattern as pickEflFile with a CSV MIME type and request code 1010, which
         * onActivityResult routes to importCsv.
         */
        private void pickCsvFile(View view){
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("text/comma-separated-values");
            i.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(Intent.createChooser(i,"Select csv file"), 1010);
        }

        public void showPanel() {
            super.show2(ImportPage.this.getRootLayout());
        }

    }

    /**
     * Asks for the character set of a picked CSV file, titled with its file name, and on OK reads
     * and parses the file and opens the preview above itself. It stays open behind the preview; a
     * successful save, the cancel button or an IOException while reading dismisses it.
     */
    private class CsvEncodingDialog extends PopupOverlay{

        /**
         * The selected string is passed as a charset name to InputStreamReader; a name the runtime
         * does not support throws UnsupportedEncodingException, an IOException handled in
         * readCsvFile.
         */
        private final DropdownSpinner encodingSpinner;
        private final Uri sourceUri;

        private CsvEncodingDialog(Uri uri){
            super(appContext);

            sourceUri = uri;
            // May be null when no name can be resolved, in which case the title shows no text.
            var fileName = getFileName(sourceUri);

            final int p = Dimens.dpToPx(context, 10);
            final int p2 = Dimens.dpToPx(context, 5);

            GradientDrawable containerBackground = new GradientDrawable();
            containerBackground.setColor(ThemeColors.getDimBackColor());
            containerBackground.setCornerRadius(p);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(p, 0, p, 0);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            var popupContentLayout = new LinearLayout(context);
            popupContentLayout.setOrientation(LinearLayout.VERTICAL);
            popupContentLayout.setBackground(containerBackground);
            popupContentLayout.setLayoutParams(layoutParams);
            popupContentLayout.setElevation(p2);
            this.getRootLayout().addView(popupContentLayout);

            // Title //
            var titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            titleLayoutParams.setMargins(0, p, 0, p);
            var titleView = new TextView(context);
            titleView.setTextSize(21);
            titleView.setText(fileName);
            titleView.setTextColor(ThemeColors.getDimFontColor());
            titleView.setLayoutParams(titleLayoutParams);
            popupContentLayout.addView(titleView);

            // Encodings //
            var encodingTitleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            encodingTitleLayoutParams.gravity = Gravity.LEFT;
            encodingTitleLayoutParams.setMargins(p*2, p*2, 0, p);
            var encodingTitle = new TextView(context);
            encodingTitle.setTextSize(18);
            encodingTitle.setText("Encoding");
            encodingTitle.setTextColor(ThemeColors.getDimFontColor());
            encodingTitle.setLayoutParams(encodingTitleLayoutParams);
            popupContentLayout.addView(encodingTitle);

            LinearLayout.LayoutParams encodingSpinnerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            encodingSpinnerParams.setMargins(p*2, 0, p*2, 0);
            encodingSpinnerParams.gravity = Gravity.CENTER_HORIZONTAL;
            encodingSpinner = new DropdownSpinner(context);

            encodingSpinner.setLayoutParams(encodingSpinnerParams);
            encodingSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                    new String[]{"UTF-8", "UTF-16", "UTF-32", "ISO_8859_1", "US-ASCII"}));
            popupContentLayout.addView(encodingSpinner);

            // Buttons //
            LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonsLayoutParams.setMargins(p, p*3, p, p*2);
            var buttonsLayout = new LinearLayout(context);
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonsLayout.setLayoutParams(buttonsLayoutParams);
            popupContentLayout.addView(buttonsLayout);

            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.setMargins(p, 0, p, 0);
            buttonLayoutParams.weight = 1;

            IconLabelButton button = new IconLabelButton(context);
            button.setText(Strings.get(context, "cancel"));
            button.setSymbol(FontIcon.Cancel);
            button.setLayoutParams(buttonLayoutParams);
            button.setOnClickListener(v -> onCancelClick(v));
            buttonsLayout.addView(button);

            button = new IconLabelButton(context);
            button.setText(Strings.get(context, "ok"));
            button.setSymbol(FontIcon.Check);
            button.setLayoutParams(buttonLayoutParams);
            button.setOnClickListener(v -> readCsvFile(v));
            buttonsLayout.addView(button);
        }

        private void onCancelClick(View view){
            dismiss();
        }

        /**
         * Reads every line in the selected charset, without terminators, and gives them to a new
         * preview. A false loadWords result (an empty file or no usable rows) shows the read-error
         * message above this dialog, which stays open; an IOException dismisses this dialog, logs
         * and shows the error.
         */
        private void readCsvFile(View view){
            InputStream is;
            try {
                is = activity.getContentResolver().openInputStream(sourceUri);
                if (is == null){
                    return;
                }

                // Read file content //
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, encodingSpinner.getSelectedItem().toString()));
                ArrayList<String> fileLines = new ArrayList<>();
                String line;
                while ((line = reader.readLine()) != null) {
                    fileLines.add(line);
                }
                is.close();

                // Create preview //
                CsvPreviewDialog csvPreviewDialog = new CsvPreviewDialog(this);
                var loadResult = csvPreviewDialog.loadWords(fileLines);
                if (loadResult){
                    this.showAbove(csvPreviewDialog);
                } else {
                    this.showAbove(MessageDialog.createMessage(context, Strings.get(context, "error"), Strings.get(context, "csvReadErrorMess")));
                }
            } catch (IOException e) {
                dismiss();
                AppLogger.logException(e);
                MessageDialog.showMessage(ImportPage.this.getRootLayout(), Strings.get(context, "error"), e.getMessage());
            }
        }

        private void showPanel(){
            super.show2(ImportPage.this.getRootLayout());
        }
    }

    /**
     * Shows the parsed CSV rows with a target word list and a language direction, and saves them
     * on a background task. rows is filled by loadWords, which runs before the dialog is shown,
     * and the same list backs the ListView adapter, so storeWords saves exactly the rows on
     * screen.
     */
    private class CsvPreviewDialog extends PopupOverlay {

        /**
         * Null until loadWords parses the file; storeWords treats null like an empty list.
         */
        private ArrayList<String[]> rows;
        private final CsvParser parser;

        private final LanguageDirectionView languagePair;
        private final ListSpinnerView dbSpinner;
        private final ListView wordList;

        private CsvPreviewDialog(CsvEncodingDialog csvEncodingDialog) {
            super(appContext);
            final int p = Dimens.dpToPx(context, 10);
            final int p2 = Dimens.dpToPx(context, 5);
            parser = new CsvParser();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            var popupView = new LinearLayout(context);
            popupView.setOrientation(LinearLayout.VERTICAL);
            popupView.setBackgroundColor(ThemeColors.getThemeColor());
            popupView.setLayoutParams(layoutParams);
            popupView.setElevation(p2);
            this.getRootLayout().addView(popupView);

            ///////////////////////
            // DB LIST SELECTOR //
            /////////////////////
            LinearLayout.LayoutParams selectorsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            selectorsParams.setMargins(p2 * 4, p2, p2 * 4, p2 * 2);
            var selectorsLayout = new RelativeLayout(context);
            selectorsLayout.setLayoutParams(selectorsParams);
            popupView.addView(selectorsLayout);

            // List Spinner //
            RelativeLayout.LayoutParams rowSpinnerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The 55dp right margin keeps the spinner clear of the 45dp word-list button aligned
            // to the right.
            rowSpinnerParams.setMargins(0, 0, Dimens.dpToPx(context, 55), 0);
            dbSpinner = new ListSpinnerView(context);
            dbSpinner.setLayoutParams(rowSpinnerParams);
            dbSpinner.refreshSpinner();
            dbSpinner.setSelectedIndex(1);
            dbSpinner.setOnSpinnerClickListener(v -> onDbSpinnerClick(v));
            selectorsLayout.addView(dbSpinner);

            // Word list button //
            RelativeLayout.LayoutParams listTextViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            listTextViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            listTextViewParam.addRule(RelativeLayout.CENTER_VERTICAL);
            IconTextView wordListButton = new IconTextView(context);
            wordListButton.setLayoutParams(listTextViewParam);
            wordListButton.setSymbol(FontIcon.ListBullet);
            wordListButton.setSize(Dimens.dpToPx(context, 45));
            wordListButton.setForeground(ThemeColors.WHITE);
            wordListButton.setPressedForeground(ThemeColors.WHITE);
            wordListButton.setPressedBackground(ThemeColors.SEMI_WHITE);
            wordListButton.setOnClickListener(v -> onWordListClick(v));
            selectorsLayout.addView(wordListButton);

            ///////////////////////
            // LANGUAGE CHOOSER //
            /////////////////////
            languagePair = new LanguageDirectionView(context);
            // Starting direction from the ad config; loadWords may replace it when the first row
            // names a language.
            languagePair.setLanguages(AdScreen.getAdConfig().getFromLanguage(), AdScreen.getAdConfig().getToLanguage());
            var languagePairParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            languagePairParam.gravity = Gravity.CENTER_HORIZONTAL;
            languagePair.setLayoutParams(languagePairParam);
            var bg = new GradientDrawable();
            bg.setColor(ThemeColors.getThemeColor());
            bg.setCornerRadius(p2);
            languagePair.setBackground(bg);
            popupView.addView(languagePair);

            var tableLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Weight 1 lets the list take whatever height the selectors, language view and buttons
            // leave.
            tableLayoutParam.weight = 1;
            wordList = new ListView(context);
            wordList.setLayoutParams(tableLayoutParam);
            wordList.setPadding(0, p, 0 ,p);
            wordList.setBackgroundColor(ThemeColors.WHITE);
            popupView.addView(wordList);

            var buttonsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonsParams.setMargins(p, p2 * 3, p, p2 * 3);
            buttonsParams.gravity = Gravity.CENTER_HORIZONTAL;
            var buttonsLayout = new LinearLayout(context);
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonsLayout.setLayoutParams(buttonsParams);
            buttonsLayout.setWeightSum(2);
            popupView.addView(buttonsLayout);

            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.setMargins(p, 0, p, 0);
            buttonLayoutParams.weight = 1;

            /* Cancel/Save buttons */
            IconLabelButton button = new IconLabelButton(context);
            button.setSymbol(FontIcon.Cancel);
            button.setText(Strings.get(context, "cancel"));
            button.setLayoutParams(buttonLayoutParams);
            button.setFontColor(ThemeColors.getThemeColor());
            button.setBackColor(ThemeColors.WHITE);
            button.setOnClickListener(v -> onCancelClick(v));
            buttonsLayout.addView(button);

            button = new IconLabelButton(context);
            button.setSymbol(FontIcon.Save);
            button.setText(Strings.get(context, "save"));
            button.setLayoutParams(buttonLayoutParams);
            button.setFontColor(ThemeColors.getThemeColor());
            button.setBackColor(ThemeColors.WHITE);
            button.setOnClickListener(v -> onSaveClick(csvEncodingDialog, v));
            buttonsLayout.addView(button);
        }

        /**
         * Only when exactly one word list exists does tapping the spinner offer to add a list;
         * with any other count this returns at once.
         */
        private void onDbSpinnerClick(View view){
            if (DbListManager.getInstance().getLists().size() != 1) return;

            var dialog = new MessageDialog(context);
            dialog.setOkText(Strings.get(context, "yes"));
            dialog.setCancelText(Strings.get(context, "no"));
            dialog.setMessage(Strings.get(context, "addDBListMessage"));
            dialog.setResultListener(r -> onAddConfirmed(r));
            this.showAbove(dialog);
        }

        private void onWordListClick(View view){
            openDbPicker();
        }

        private void onAddConfirmed(MessageDialog.ButtonResult result){
            if (result == MessageDialog.ButtonResult.OK) {
                openDbPicker();
            }
        }

        private void onCancelClick(View view) {
            dismiss();
        }

        /**
         * The loading overlay stays up while storeWords runs as background work; its Boolean
         * result goes to onSaveDone, which dismisses the overlay.
         */
        private void onSaveClick(CsvEncodingDialog encodingDialog, View view) {
            var pd = new LoadingOverlay(context);
            pd.show2(ImportPage.this.getRootLayout());
            new BackgroundTask().execute(this::saveInBackground,
                    v -> onSaveDone(pd, encodingDialog, v));
        }

        private Boolean saveInBackground(){
            return storeWords();
        }

        private void onSaveDone(LoadingOverlay pd, CsvEncodingDialog encodingDialog, Boolean success){
            // The loading overlay is dismissed first; on failure the CSV read error is shown.
            pd.dismiss();
            if (!success) {
                this.showAbove(MessageDialog.createMessage(context, Strings.get(context, "error"), Strings.get(context, "csvReadErrorMess")));
                return;
            }
            // On success the preview and the encoding dialog are both dismissed, the encoding
            // dialog's listener bringing the options popup back, and the saved banner is shown
            // with a duration of 5000.
            AppLogger.logEvent(context, "IMP_csv");
            this.dismiss();
            encodingDialog.dismiss();
            MessageBanner.show(ImportPage.this.getRootLayout(),
                    Strings.get(context, "saved"), FontIcon.Save, 5000);
        }

        /**
         * Returns false only for null or empty rows; otherwise every row is offered to the
         * database and the result is true, even when all of them were duplicates.
         */
        private boolean storeWords(){
            if (rows == null || rows.isEmpty()){
                return false;
            }
            for (String[] s : rows){
                // The entry is oriented by the database's first language code: if it equals the
                // pair's from code, column 0 is the word and column 1 the translation; otherwise
                // both the pair and the columns are swapped. For example, with database code "de"
                // and pair en to de, row ["cat","Katze"] becomes from de, word "Katze", word2
                // "cat".
                var fLang = TrainingItemDatabase.getInstance(context).getLangCodes();
                var direction = fLang[0];

                var list = dbSpinner.getSelectedDBListItem();

                var item = new TrainingEntry();
                if (direction.equals(languagePair.getFromLanguage().getCode())){
                    item.setFromLanguage(languagePair.getFromLanguage().getCode());
                    item.setToLanguage(languagePair.getToLanguage().getCode());
                    item.setWord(s[0]);
                    item.setWord2(s[1]);
                } else {
                    item.setFromLanguage(languagePair.getToLanguage().getCode());
                    item.setToLanguage(languagePair.getFromLanguage().getCode());
                    item.setWord(s[1]);
                    item.setWord2(s[0]);
                }
                // Without a selected list the entry gets list id 0.
                item.setListId(list != null ? list.getListId() : 0);
                // A row is skipped when the database already holds the same word in the same from
                // language and list, so importing a file a second time adds nothing.
                if (!TrainingItemDatabase.getInstance(context).containsItem(item.getFromLanguage(), item.getWord(), item.getListId())){
                    TrainingItemDatabase.getInstance(context).addItem(item);
                }
            }
            return true;
        }

        /**
         * Builds the preview rows from raw lines. Rows parsed into anything but exactly two cells
         * are dropped; both cells are trimmed, and the row is dropped if either is empty or longer
         * than 25 characters. For example ["  cat ", "Katze"] is kept as ["cat", "Katze"], while
         * ["a", "b", "c"] and ["", "dog"] are removed. Returns false for no lines or no surviving
         * rows.
         */
        private boolean loadWords(ArrayList<String> fileLines){
            if (fileLines.isEmpty()){
                return false;
            }

            rows = parser.parse(fileLines);
            for (int i = 0; i < rows.size(); i++){
                var row = rows.get(i);
                if (row.length != 2){
                    rows.remove(i);
                    // Stepping i back re-examines the same index, since remove shifts the next row
                    // into it.
                    i -= 1;
                } else {
                    row[0] = StringUtil.trim(row[0], StringUtil.TRIM_CHARS);
                    row[1] = StringUtil.trim(row[1], StringUtil.TRIM_CHARS);
                    if (row[0].isEmpty() || row[0].length() > 25 || row[1].isEmpty() || row[1].length() > 25){
                        rows.remove(i);
                        i -= 1;
                    }
                }
            }
            if (rows.isEmpty()){
                return false;
            }

            // A header row naming a language sets the direction //
            if (getAdConfig().getFirstLanguage().getName().equalsIgnoreCase(rows.get(0)[0])){
                languagePair.setLanguages(getAdConfig().getFirstLanguage(), getAdConfig().getSecondLanguage());
                rows.remove(0);
            } else if (getAdConfig().getSecondLanguage().getName().equalsIgnoreCase(rows.get(0)[0])) {
                languagePair.setLanguages(getAdConfig().getSecondLanguage(), getAdConfig().getFirstLanguage());
                rows.remove(0);
            }
            // The adapter shares this rows list, so the removals above are already reflected and
            // no copy is kept.
            wordList.setAdapter(new ImportRowAdapter(context, rows));
            return true;
        }

        /**
         * When the picker hides (b false) after its lists changed, the spinner reloads so it shows
         * the current lists.
         */
        private void onDbPicked(WordListPanel dbListPicker, boolean b){
            if (!b && dbListPicker.isModified()){
                dbSpinner.refreshSpinner();
            }
        }

        /**
         * Shared by the list button and the add-list confirmation; the picker opens above this
         * preview.
         */
        private void openDbPicker(){
            WordListPanel dbListPicker = new WordListPanel(activity);
            dbListPicker.setVisibilityListener(v -> onDbPicked(dbListPicker, v));
            showAbove(dbListPicker);
        }

    }

    /**
     * Numbers the rows from 1 and reuses row views the ListView hands back.
     */
    private static class ImportRowAdapter extends ArrayAdapter<String[]>{

        private final ArrayList<String[]> rows;
        private final Context context;

        private ImportRowAdapter(Context context, ArrayList<String[]> rows) {
            super(context, android.R.layout.simple_list_item_1, rows);
            this.rows = rows;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImportRowView importRowView;
            if (convertView == null) {
                importRowView = new ImportRowView(context);
            } else {
                // Recycled views come from this adapter's own getView, so they are ImportRowViews
                // and only need rebinding.
                importRowView = (ImportRowView) convertView;
            }


            importRowView.bindRow(position + 1, rows.get(position));
            return importRowView;
        }

    }

    /**
     * One preview row: a count column and two word columns whose widths come from weights 0.4, 1
     * and 1 out of a sum of 2.4, so the count gets one sixth of the row and each word five
     * twelfths.
     */
    private static class ImportRowView extends LinearLayout {

        private final TextView countView;
        private final TextView firstView;
        private final TextView secondView;


        private ImportRowView(Context c){
            super(c);
            this.setOrientation(LinearLayout.HORIZONTAL);
            this.setWeightSum(2.4f);
            final int p2 = Dimens.dpToPx(c, 3);

            this.setBackgroundColor(ThemeColors.WHITE);

            LinearLayout.LayoutParams countParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            countParam.width = 0;
            countParam.weight = .4f;
            this.countView = new TextView(c);
            this.countView.setLayoutParams(countParam);
            // The count text is one unit below the user's font size preference and the words two
            // below.
            this.countView.setTextSize(Prefs.getFontSize() - 1);
            this.countView.setGravity(Gravity.CENTER_HORIZONTAL);
            this.countView.setTextColor(ThemeColors.DARK_TEXT);
            this.addView(this.countView);

            LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParam.width = 0;
            textParam.weight = 1;
            this.firstView = new TextView(c);
            this.firstView.setLayoutParams(textParam);
            this.firstView.setTextSize(Prefs.getFontSize() - 2);
            this.firstView.setPadding(p2,0,p2,0);
            this.firstView.setTextColor(ThemeColors.DARK_TEXT);
            this.addView(firstView);

            this.secondView = new TextView(c);
            // The same layout params object serves both word views, giving them equal widths.
            this.secondView.setLayoutParams(textParam);
            this.secondView.setTextSize(Prefs.getFontSize() - 2);
            this.secondView.setPadding(p2,0,p2,0);
            this.secondView.setTextColor(ThemeColors.DARK_TEXT);
            this.addView(secondView);
        }

        private void bindRow(int count, String[] row) {
            this.countView.setText(String.valueOf(count));
            this.firstView.setText(row[0]);
            this.secondView.setText(row[1]);
        }

    }

}
