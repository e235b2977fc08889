/*
 * Builds a screen for exporting a word list, the favorites or a backup, and then either shares the
 * result or saves it to Downloads. The Share and Save buttons set exportAction and call
 * startExport. startExport reads the selections, shows a loading overlay and hands prepareExport
 * to a BackgroundTask, whose Uri result goes to onExportFinished. prepareExport turns the rows
 * from buildRows into CSV, TXT, XML or HTML text, or reads the backup content. It then writes that
 * text either to the app files directory behind a FileProvider URI or into MediaStore Downloads.
 * exportAction is shared by the click handler, prepareExport and onExportFinished, so it must be
 * set before startExport; a null result means a message was already posted through runOnUiThread.
 */
package app.about;

import tasks.BackgroundTask;
import language.Language;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.bratenix.dictionarylibrary.training.DbListManager;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.ListSpinnerView;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.dictionary.AppLogger;
import app.dictionary.history.FavoritesDb;
import app.dictionary.history.TranslationEntry;
import app.popup.LoadingOverlay;
import app.popup.MessageBanner;
import app.popup.MessageDialog;
import app.setup.AppGate;
import app.setup.TrainingResult;
import app.ui3.AdScreen;
import com.bratenix.dictionarylibrary.controls.LanguageDirectionView;
import ui.icons.FontIcon;
import ui.icons.IconLabelButton;
import widget.DropdownSpinner;

public class ExportDialog extends AdScreen
{
    /**
     * CSV settings used by toCsv and quoteField: a field that needs it is wrapped in quoteChar,
     * fields are joined by separator, and each row ends with CRLF.
     */
    private final char quoteChar = '"';
    private final char escapeChar = '\\';
    private final char separator = ',';
    private final String lineBreak = "\r\n";

    /**
     * The first item is the backup entry and the second is favorites, followed by the word lists
     * from DbListManager.
     */
    private final ListSpinnerView databaseList;
    private final LanguageDirectionView languagePicker;
    private final DropdownSpinner formatSpinner;
    private final DropdownSpinner encodingSpinner;
    private final int spacing;
    /**
     * -1 means share and 1 means save; any value other than -1, including the initial 0, takes the
     * save branch in prepareExport and onExportFinished.
     */
    private int exportAction = 0;

    public ExportDialog(Activity activity)
    {
        super(activity, false, true, false);

        // Base unit in pixels for this screen, derived from 10 through Dimens.toPx; margins,
        // padding, corner radii and the picker height are all multiples of it.
        spacing = Dimens.toPx(appContext, 10.0f);
        var backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(ThemeColors.getBackColor());
        backgroundDrawable.setCornerRadius(spacing);

        ScrollView scrollView = new ScrollView(appContext);
        // -1 and -2 are the Android MATCH_PARENT and WRAP_CONTENT constants, used this way
        // throughout the layout code.
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        // Bottom padding, with clipping turned off, lets the card scroll fully clear of the bottom
        // edge instead of cutting content off.
        scrollView.setPadding(0, 0, 0, spacing * 2);
        scrollView.setClipToPadding(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        getBodyLayout().addView(scrollView);

        LinearLayout linearLayout = new LinearLayout(appContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        linearLayout.setBackground(backgroundDrawable);
        linearLayout.setElevation((float) spacing / 2.0F);
        scrollView.addView(linearLayout);

        // The intro text appears only while the preference allows it, and it names the kinds of
        // data the screen can export.
        if (Prefs.isExportMessageVisible())
        {
            TextView textView = new TextView(appContext);
            textView.setTextSize(16.0F);
            textView.setText(Strings.get(appContext, "exportPageMessage") + Strings.get(appContext, "myWordLists") + ", " + Strings.get(appContext, "title_activity_phrases") + ", " + Strings.get(appContext, "title_activity_favorites") + ", " + Strings.get(appContext, "learning") + ", " + Strings.get(appContext, "statistics") + ".");
            textView.setTextColor(ThemeColors.getFontColor());
            var layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.setMargins(spacing * 2, spacing, spacing * 2, spacing);
            textView.setLayoutParams(layoutParams);
            linearLayout.addView(textView);
        }

        var dbListParams = new LinearLayout.LayoutParams(-1, -2);
        dbListParams.setMargins(spacing * 2, spacing * 2, spacing * 2, 0);
        databaseList = new ListSpinnerView(appContext);
        databaseList.setLayoutParams(dbListParams);

        // The list is cloned, so inserting the two extra entries below leaves the manager's own
        // list unchanged.
        var dbList = (ArrayList<DbListManager.DbList>) DbListManager.getInstance().getLists().clone();
        // The ids -1 and -2 are the list ids that buildRows and prepareExport test for favorites
        // and backup; both are inserted at index 0, so backup ends up first and favorites second.
        dbList.add(0, new DbListManager.DbList("-1|" + Strings.get(appContext, "title_activity_favorites")));
        dbList.add(0, new DbListManager.DbList("-2|" + Strings.get(appContext, "backupFile")));

        linearLayout.addView(databaseList);

        LinearLayout configLayout = new LinearLayout(appContext);
        configLayout.setOrientation(LinearLayout.VERTICAL);
        configLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        linearLayout.addView(configLayout);

        // The listener is attached before setItems, so a selection event raised while the items
        // are set already reaches it.
        databaseList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
            {
                // Position 0 is the backup entry, which ignores format, direction and encoding
                // (startExport fixes them), so those controls are hidden for it.
                configLayout.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
        databaseList.setItems(dbList);

        var spinnerParams = new LinearLayout.LayoutParams(-1, -2);
        spinnerParams.setMargins(spacing * 2, 0, spacing * 2, 0);

        TextView formatLabel = createLabel("Format");
        configLayout.addView(formatLabel);

        formatSpinner = new DropdownSpinner(appContext);
        formatSpinner.setLayoutParams(spinnerParams);

        // Only csv, xml and html have their own case in prepareExport; "txt" falls to the default
        // branch, which produces tab-separated text.
        String[] options = new String[]{"csv", "txt", "xml", "html"};
        var optionsAdapter = new ArrayAdapter<>(appContext, android.R.layout.simple_spinner_dropdown_item, options);
        formatSpinner.setAdapter(optionsAdapter);
        configLayout.addView(formatSpinner);

        TextView changeDirectionLabel = createLabel(Strings.get(appContext, "changeDirection"));
        configLayout.addView(changeDirectionLabel);

        var languagePickerParams = new LinearLayout.LayoutParams(-1, -2);
        languagePickerParams.setMargins(spacing * 2, 0, spacing * 2, 0);
        // A fixed height of five spacing units overrides the wrap-content height given above.
        languagePickerParams.height = spacing * 5;

        languagePicker = new LanguageDirectionView(appContext);
        // The initial export direction comes from the first and second languages of the ad config.
        languagePicker.setLanguages(getAdConfig().getFirstLanguage(), getAdConfig().getSecondLanguage());
        languagePicker.setLayoutParams(languagePickerParams);

        var directionDrawable = new GradientDrawable();
        directionDrawable.setColor(ThemeColors.getThemeColor());
        directionDrawable.setCornerRadius((float) spacing / 2.0F);
        languagePicker.setBackground(directionDrawable);

        configLayout.addView(languagePicker);

        TextView encodingLabel = createLabel("Encoding");
        configLayout.addView(encodingLabel);

        encodingSpinner = new DropdownSpinner(appContext);
        encodingSpinner.setLayoutParams(spinnerParams);

        // These names are passed as charset names to OutputStreamWriter and are also written into
        // the XML declaration or HTML meta tag. A name the runtime does not support makes the
        // writer throw, and prepareExport reports that as an error.
        String[] encodingOptions = new String[]{"UTF-8", "UTF-16", "UTF-32", "ISO_8859_1", "US-ASCII"};
        var encodingAdapter = new ArrayAdapter<>(appContext, android.R.layout.simple_spinner_dropdown_item, encodingOptions);
        encodingSpinner.setAdapter(encodingAdapter);
        configLayout.addView(encodingSpinner);

        var buttonPanelParams = new LinearLayout.LayoutParams(-2, -2);
        buttonPanelParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonPanelParams.setMargins(0, spacing * 2, 0, spacing * 2);

        LinearLayout buttonPanel = new LinearLayout(appContext);
        buttonPanel.setOrientation(LinearLayout.HORIZONTAL);
        buttonPanel.setLayoutParams(buttonPanelParams);
        linearLayout.addView(buttonPanel);

        // Both buttons share this one params object, each with weight 1 and the same margin.
        var buttonParams = new LinearLayout.LayoutParams(-1, -2);
        buttonParams.setMargins(spacing, spacing, spacing, spacing);
        buttonParams.weight = 1.0F;

        var shareBtn = new IconLabelButton(appContext);
        shareBtn.setText(Strings.get(appContext, "share"));
        shareBtn.setSymbol(FontIcon.Share);
        shareBtn.setLayoutParams(buttonParams);
        shareBtn.setOnClickListener(this::onShareClicked);
        buttonPanel.addView(shareBtn);

        var saveBtn = new IconLabelButton(appContext);
        saveBtn.setText(Strings.get(appContext, "save"));
        saveBtn.setSymbol(FontIcon.Save);
        saveBtn.setLayoutParams(buttonParams);
        saveBtn.setOnClickListener(this::onSaveClicked);
        buttonPanel.addView(saveBtn);

        // Users without premium get an AppGate attached to the root layout.
        if (!Prefs.isPremium())
        {
            new AppGate(this.activity, this.activity.getClass()).attachTo(getRootLayout());
        }
    }

    private void startExport()
    {
        // Every selection is read here, before the background task starts, so prepareExport only
        // receives plain values.
        var dbList = databaseList.getSelectedDBListItem();
        if (dbList == null)
        {
            MessageBanner.show(getRootLayout(), "Select database!", FontIcon.Exclamation, 3500, 1);
            return;
        }

        LoadingOverlay overlay = new LoadingOverlay(appContext);
        overlay.show2(getRootLayout());

        // Ids above -2 are word lists or favorites. The backup entry (-2) always uses format "efl"
        // and encoding "UTF-32", whatever the spinners show.
        String format = dbList.getListId() > -2 ? formatSpinner.getSelectedItem().toString() : "efl";
        String encoding = dbList.getListId() > -2 ? encodingSpinner.getSelectedItem().toString() : "UTF-32";
        Language from = languagePicker.getFromLanguage();
        Language to = languagePicker.getToLanguage();

        // The result is cast to Uri; it is null whenever prepareExport found nothing to export or
        // hit an error.
        new BackgroundTask()
                .execute(() -> prepareExport(dbList, from, to, format, encoding)
                        , result -> onExportFinished(overlay, format, (Uri) result)
                        );
    }

    private File writeTextFile(String content, String fileName, String encoding) throws IOException
    {
        // The file lives in the app-internal files directory and replaces any earlier file of the
        // same name; only the share path uses it.
        File file = new File(activity.getFilesDir(), fileName);
        var outputStream = new FileOutputStream(file);
        var writer = new OutputStreamWriter(outputStream, encoding);
        writer.append(content);
        writer.flush();
        writer.close();
        return file;
    }

    /**
     * Unlike toXml, toCsv includes the header pair at index 0. For example, the pair ("a,b", "c")
     * becomes "a,b" in quotes, then a comma, then c, then CRLF.
     */
    private String toCsv(ArrayList<WordPair> items)
    {
        var sb = new StringBuilder();
        for (WordPair wordPair : items)
        {
            sb.append(this.quoteField(wordPair.first));
            sb.append(separator);
            sb.append(this.quoteField(wordPair.second));
            sb.append(lineBreak);
        }
        return sb.toString();
    }

    private ArrayList<WordPair> buildRows(DbListManager.DbList dbList, Language fromLanguage, Language toLanguage)
    {
        // The result holds the language-name header at index 0 followed by the data rows, or it is
        // empty when there was nothing to export.
        var items = new ArrayList<WordPair>();

        // export my word list ?
        if (dbList.getListId() != -1)
        {
            // The query selects the training items by the chosen list id.
            var resultSet = new TrainingResult(-1, -1);
            resultSet.setSourceId(dbList.getListId());

            var entries = TrainingItemDatabase.getInstance(appContext).getItems(resultSet);
            if (!entries.isEmpty())
            {
                TrainingEntry firstEntry = entries.get(0);
                // The whole list is oriented by its first entry: if that entry's language code
                // equals the source code (say "en"), word1 goes first for every row; otherwise
                // word2 goes first for every row.
                if (fromLanguage.getCode().equals(firstEntry.getLanguageCode()))
                {
                    for (TrainingEntry entry : entries)
                    {
                        items.add(new WordPair(entry.getWord1(), entry.getWord2()));
                    }
                }
                else
                {
                    for (TrainingEntry entry : entries)
                    {
                        items.add(new WordPair(entry.getWord2(), entry.getWord1()));
                    }
                }
            }
        }
        else // or export favorites ?
        {
            // Favorites stored under the source language keep the order headword then translation;
            // those stored under the target language are swapped, so every row reads source then
            // target.
            for (TranslationEntry entry : FavoritesDb.getInstance(appContext).getEntriesByPrefix(fromLanguage.getCode(), false))
            {
                items.add(new WordPair(entry.getHeadword(), entry.getTranslation()));
            }
            for (TranslationEntry entry : FavoritesDb.getInstance(appContext).getEntriesByPrefix(toLanguage.getCode(), false))
            {
                items.add(new WordPair(entry.getTranslation(), entry.getHeadword()));
            }
        }

        // The header is added only when data exists, so prepareExport can treat an empty list as
        // "nothing to export".
        if (!items.isEmpty())
        {
            items.add(0, new WordPair(fromLanguage.getName(), toLanguage.getName()));
        }

        return items;
    }

    private String buildFileSuffix()
    {
        // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
        // MINUTE and SECOND; MONTH counts from 0, hence the +1 (field value 2 becomes "03").
        var calendar = Calendar.getInstance();
        var format = new DecimalFormat("00");
        // This yields the pattern "_YYYYMMDD_HHMMSS." with two-digit padding, and the trailing dot
        // is there so the caller can append the extension.
        return "_" + calendar.get(1) + format.format((long) (calendar.get(2) + 1)) + format.format((long) calendar.get(5)) + "_" + format.format((long) calendar.get(11)) + format.format((long) calendar.get(12)) + format.format((long) calendar.get(13)) + ".";
    }

    /**
     * Requires a non-empty list, because items.get(0) is read at once; prepareExport only calls
     * this after checking the rows are not empty.
     */
    private String toHtml(ArrayList<WordPair> items, String encoding)
    {
        // The charset declared in the meta tag is the same name the writer uses for the bytes, so
        // the two agree.
        var sb = new StringBuilder("<html>\n<head>\n<title>" + Strings.get(appContext, "app_name") + "</title>\n<meta charset=\"" + encoding + "\">\n<style>\ntable, th, td {\nborder: 1px solid black;\nborder-collapse: collapse;\nmargin: auto;\n}\n</style>\n</head>\n<body>\n<table>");

        sb.append("\n<tr>\n");
        sb.append("<th>");
        sb.append(escapeMarkup(items.get(0).first));
        sb.append("</th>\n");
        sb.append("<th>");
        sb.append(escapeMarkup(items.get(0).second));
        sb.append("</th>\n");
        sb.append("</tr>");

        for (int i = 1; i < items.size(); ++i)
        {
            // Data rows also use th cells, so every cell gets the same header styling.
            sb.append("\n<tr>\n");
            sb.append("<th>");
            sb.append(escapeMarkup(items.get(i).first));
            sb.append("</th>\n");
            sb.append("<th>");
            sb.append(escapeMarkup(items.get(i).second));
            sb.append("</th>\n");
            sb.append("</tr>");
        }

        return sb
                .append("\n</table>")
                .append("\n</body>")
                .append("\n</html>")
                .toString();
    }

    private TextView createLabel(String text)
    {
        var label = new TextView(appContext);
        label.setTextSize(18.0F);
        label.setText(text);
        label.setTextColor(ThemeColors.getFontColor());

        var params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.LEFT;
        params.setMargins(spacing * 2, spacing * 2, 0, spacing);

        label.setLayoutParams(params);
        return label;
    }

    /**
     * Values are written unescaped with three tabs between them, and the header pair is included
     * as the first line.
     */
    private String toTxt(ArrayList<WordPair> items)
    {
        StringBuilder sb = new StringBuilder();

        for (var pair : items)
        {
            sb.append(pair.first).append("\t\t\t").append(pair.second).append(lineBreak);
        }

        return sb.toString();
    }

    /**
     * The header pair's language names become the attribute names of every word element, and the
     * data rows start at index 1. Those names are reduced to valid XML name characters, while the
     * values are escaped.
     */
    private String toXml(ArrayList<WordPair> items, String encoding)
    {
        // Each data row becomes one self-closing word element with two attributes; for a header of
        // ("English", "German") the element reads word English="..." German="...".
        var sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\r\n<wordsList>");

        for (int i = 1; i < items.size(); ++i)
        {
            sb.append("\r\n<word\r\n").append(
                    toXmlName(items.get(0).first)).append("=\"").append(
                            escapeMarkup(items.get(i).first)).append("\"\r\n").append(
                                    toXmlName(items.get(0).second)).append("=\"").append(
                                            escapeMarkup(items.get(i).second)).append("\"/>");
        }

        return sb.append("\r\n</wordsList>").toString();
    }

    // replaces characters that are not allowed in an XML attribute name
    private static String toXmlName(String s)
    {
        // For example, "Chinese (Simplified)" becomes "Chinese__Simplified_", a name that starts
        // with a digit such as "1x" becomes "_1x", and an empty string becomes "_".
        String name = s.replaceAll("[^\\p{L}\\p{N}_.\\-]", "_");
        return name.isEmpty() || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_') ? "_" + name : name;
    }

    // escapes text for use as HTML/XML content or attribute value
    private static String escapeMarkup(String s)
    {
        // Null is returned unchanged, and StringBuilder.append then writes the text "null".
        if (s == null)
        {
            return null;
        }
        // The ampersand is replaced first. Otherwise the "&" inside entities that were already
        // produced would be escaped again, for example "<" would end up as "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void showEmptyMessage()
    {
        // Shows the empty-list message as a banner for 3500 ms.
        MessageBanner.show(getRootLayout(), Strings.get(appContext, "listEmptyMessage"), FontIcon.Exclamation, 3500, 1);
    }

    private void showErrorDialog(Exception e)
    {
        String errorMessage = e.getMessage();
        // Uses the exception message as the dialog text, so an exception without a message gives
        // an empty body.
        MessageDialog.showMessage(getRootLayout(), "ERROR", errorMessage);
    }

    private void showErrorToast(Exception e)
    {
        MessageDialog.showMessage(getRootLayout(), "Error", e.getMessage());
    }


    /**
     * Returns a URI that is ready to share or already saved, or null after posting an empty, error
     * or not-approved message to the UI thread.
     */
    private Uri prepareExport(DbListManager.DbList dbList, Language from, Language to, String format, String encoding)
    {
        String fileName = null;
        String content = null;

        // Covers word lists and favorites; the backup entry (-2) goes to the else branch.
        if (dbList.getListId() > -2)
        {
            var rows = buildRows(dbList, from, to);
            if (rows.isEmpty())
            {
                activity.runOnUiThread(() -> showEmptyMessage());
                return null;
            }
            var fileSuffix = buildFileSuffix();
            // For example, a list named "Verbs" exported as csv gets a name like
            // "Verbs_YYYYMMDD_HHMMSS.csv".
            fileName = dbList.getListName() + fileSuffix + format;
            // The order of the cases does not matter: "txt" and any unknown value reach the
            // default branch.
            switch (format)
            {
            case "csv":
                content = toCsv(rows);
                break;
            default:
                content = toTxt(rows);
                break;
            case "xml":
                content = toXml(rows, encoding);
                break;
            case "html":
                content = toHtml(rows, encoding);
                break;
            }
        }
        else
        {
            try
            {
                // The backup text is exported only when isApproved accepts it; a rejection is
                // thrown here so that it shares the catch with read failures.
                BackupRestorer backupRestorer = new BackupRestorer();
                content = backupRestorer.readBackup(appContext);
                // format is "efl" here, so the name ends in ".efl".
                fileName = Strings.get(appContext, "app_name") + buildFileSuffix() + format;
                if (!backupRestorer.isApproved(appContext, content))
                {
                    throw new Exception("Backup file not approved.");
                }
            }
            catch (Exception e)
            {
                activity.runOnUiThread(() -> showErrorDialog(e));
                AppLogger.logException(e);
                return null;
            }
        }

        // Both branches can throw, for example on an unsupported encoding or a failed MediaStore
        // insert, and the catch turns that into a null result.
        try
        {
            if (exportAction == -1) // share the exported file
            {
                File outputFile = writeTextFile(content, fileName, encoding);
                // The authority must be the package name plus ".provider" to match the app's
                // FileProvider declaration.
                return FileProvider.getUriForFile(appContext
                        , appContext.getPackageName() + ".provider"
                        , outputFile
                ); // get uri to pass to share intent
            }
            else // save the file to the Downloads folder
            {
                return saveToDownloads(content, fileName, encoding, format); // return the file uri
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(e);
            activity.runOnUiThread(() -> showErrorToast(e));
            return null;
        }
    }

    private void onExportFinished(LoadingOverlay overlay, String format, Uri contentUri)
    {
        // The overlay is dismissed on every outcome, and a null URI needs nothing else because
        // prepareExport has already shown the message.
        overlay.dismiss();

        if (contentUri != null)
        {
            // Records one analytics event per format; "efl" is logged as a backup export.
            switch (format)
            {
                case "csv":
                    AppLogger.logEvent(appContext, "EX_csv");
                    break;
                case "txt":
                    AppLogger.logEvent(appContext, "EX_txt");
                    break;
                case "xml":
                    AppLogger.logEvent(appContext, "EX_xml");
                    break;
                case "efl":
                    AppLogger.logEvent(appContext, "EX_backup");
                    break;
                case "html":
                    AppLogger.logEvent(appContext, "EX_html");
                    break;
            }

            if (exportAction == -1) // share the exported file
            {
                shareFile(contentUri);
            }
            else // save the file to the Downloads folder
            {
                MessageDialog.showMessage(
                        getRootLayout()
                        , ""
                        , Strings.get(appContext, "fileSavedDownloads")
                        );
            }

            // The pending-export flag is cleared only after a successful share or save.
            Prefs.setExportPending(false);
        }
    }

    private void onShareClicked(View v)
    {
        // exportAction must be set before startExport, because the background work and the
        // callback read it later.
        exportAction = -1;
        startExport();
    }

    private void onSaveClicked(View v)
    {
        exportAction = 1;
        startExport();
    }

    /**
     * Inserts a Downloads entry through MediaStore, writes the content into it with the chosen
     * charset, and then clears its pending state.
     */
    private Uri saveToDownloads(String fileContent, String fileName, String encoding, String format) throws IOException
    {
        String mimeType = switch (format)
        {
            case "csv" -> "text/csv";
            case "txt" -> "text/plain";
            case "xml" -> "application/xml";
            case "html" -> "text/html";
            case "efl" -> "application/octet-stream";
            default -> "application/*";
        };

        var parentDirectory = Environment.DIRECTORY_DOWNLOADS;
        var valuesCV = new ContentValues();

        valuesCV.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        valuesCV.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        valuesCV.put(MediaStore.MediaColumns.RELATIVE_PATH, parentDirectory);
        valuesCV.put(MediaStore.MediaColumns.TITLE, "SomeName");
        // DATE_ADDED is stored in seconds while DATE_TAKEN is stored in milliseconds.
        valuesCV.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000L);
        valuesCV.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());

        ContentResolver resolver = appContext.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), valuesCV);

        // A null insert result becomes an exception that prepareExport catches and reports.
        if (uri == null)
            throw new NullPointerException("uri cannot be null.");

        // Opens the new entry in write mode so the encoded text can be streamed into it.
        ParcelFileDescriptor parcelFileDescriptor =
                appContext.getContentResolver().openFileDescriptor(uri, "w");

        if (parcelFileDescriptor == null)
            throw new NullPointerException("ParcelFileDescriptor cannot be null.");

        FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
        var writer = new OutputStreamWriter(fileOutputStream, encoding);
        writer.append(fileContent);
        writer.flush();
        writer.close();
        parcelFileDescriptor.close();

        valuesCV.clear();

        // Resets the values, then sets IS_PENDING to 0 and updates the entry, marking it as no
        // longer pending.
        valuesCV.put(MediaStore.Images.Media.IS_PENDING, 0);
        appContext.getContentResolver().update(uri, valuesCV, null, null);

        // Opens the entry in append mode and closes it again; if the resolver returns no stream,
        // the inserted row is deleted and an IOException is raised.
        OutputStream stream = resolver.openOutputStream(uri, "wa");
        if (stream == null)
        {
            resolver.delete(uri, null, null);
            throw new IOException("Failed to get output stream.");
        }
        stream.close();

        return uri;
    }

    /**
     * Sends the URI through a system chooser as ACTION_SEND.
     */
    private void shareFile(Uri contentUri)
    {
        var builder = new ShareCompat.IntentBuilder(appContext);
        builder.setStream(contentUri);
        var intent = builder.getIntent();

        intent.setType("application/*");
        intent.setAction(Intent.ACTION_SEND);
        // The read grant lets the receiving app open the FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share File"));
    }

    private boolean needsQuoting(String s)
    {
        // The codes 34, 92, 44, 10 and 13 are the double quote, backslash, comma, line feed and
        // carriage return.
        return s.indexOf(34) != -1 || s.indexOf(92) != -1 || s.indexOf(44) != -1 || s.indexOf(10) != -1 || s.indexOf(13) != -1;
    }

    public String quoteField(String s)
    {
        // For example, cat is returned as it is, while say "hi" becomes "say \"hi\"" with outer
        // quotes added.
        return this.needsQuoting(s) ? quoteChar + this.escapeQuotes(s).toString() + quoteChar : s;
    }

    /**
     * Escapes a quote or backslash by putting a backslash before it rather than by doubling it, so
     * a\b becomes a\\b.
     */
    protected StringBuilder escapeQuotes(String s)
    {
        var buffer = new StringBuilder();

        for (int i = 0; i < s.length(); ++i)
        {
            char c = s.charAt(i);
            if (c == '"' || c == '\\')
            {
                buffer.append('\\');
            }
            buffer.append(c);
        }

        return buffer;
    }

    /**
     * An immutable pair in export order (source text, then target text); index 0 of a row list
     * holds the language names.
     */
    private static class WordPair
    {
        final String first;
        final String second;

        WordPair(String first, String second)
        {
            this.first = first;
            this.second = second;
        }
    }
}
