/*
 * Shows one saved translation as a popup card, with the source text in an upper pane and the
 * translation plus a detail line in a lower pane, each pane with its own row of round action
 * buttons. The constructor builds the whole view tree once, and bind then loads a history row's
 * TranslationEntry into it, resets the per-item button state and shows the overlay. All six
 * buttons share one click listener that dispatches on the view tag and acts on the bound entry:
 * speech, clipboard copy, bookmark toggling and a two-tap delete. Bookmark and delete changes are
 * written through HistoryDatabase. The changed flag, cleared on each bind, lets the caller see
 * whether the shown entry's bookmark was toggled or the entry was deleted.
 */
package app.dictionary.translate;

import ui.icons.FontIcon;
import ui.icons.OvalIconButton;

import app.popup.MessageBanner;
import app.popup.PopupOverlay;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.HelpVideoDialog;

import app.dictionary.PathUtils;
import app.dictionary.TtsManager;

class TranslationCardView extends PopupOverlay {
    private final OvalIconButton listenSourceButton;
    private final OvalIconButton copySourceButton;
    private final OvalIconButton listenTranslationButton;
    private final OvalIconButton copyTranslationButton;
    private final OvalIconButton bookmarkButton;
    private final OvalIconButton deleteButton;
    private final TextView sourceView;
    private final TextView translatedView;
    private final TextView detailView;
    /**
     * Kept separately from the application context given to the superclass, because the clipboard
     * lookup and the speech dialog go through the activity.
     */
    private final Activity parentActivity;
    /**
     * Outer vertical layout holding both panes; it also hosts the banner shown after a copy.
     */
    private final LinearLayout container2;

    /**
     * Replaced on every bind and returned unchanged by getItem, so the caller can find the row
     * that was shown.
     */
    private HistoryAdapter.HistoryItemView item;

    public HistoryAdapter.HistoryItemView getItem() {
        return item;
    }

    /**
     * Stays null until the first bind, and the click listener ignores every tap while it is null.
     */
    private TranslationEntry entry;
    /**
     * Set by a bookmark toggle or a confirmed delete, and reset to false by bind, so it only
     * reflects the entry currently shown.
     */
    private boolean changed = false;

    public boolean isChanged() {
        return changed;
    }

    /**
     * Initializes a new instance of the {@link TranslationCardView} class with the given parent activity.
     * @param activity The activity used for clipboard access and speech playback.
     */
    TranslationCardView(Activity activity) {
        super(activity.getApplicationContext());
        parentActivity = activity;
        setOverlayColor(ThemeColors.getBackColor());
        // pad is 5dp, and rad reuses it as both corner radius and elevation; albw is 42dp, the
        // size of every round button and the bottom space kept free for them.
        int pad = Dimens.dpToPx(context, 5.0f);
        int rad = pad;
        int albw = Dimens.dpToPx(context, 42.0f);

        container2 = new LinearLayout(context);
        container2.setOrientation(LinearLayout.VERTICAL);
        // The weight sum of 2 and the weight of 1 on each pane give the upper and lower pane half
        // the height each.
        container2.setWeightSum(2.0f);
        container2.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        getRootLayout().addView(container2);
        LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lllp1.setMargins(pad * 2, pad * 2, pad * 2, pad * 2);
        lllp1.weight = 1.0f;
        // A zero height lets the weight alone decide each pane's height, instead of MATCH_PARENT.
        lllp1.height = 0;
        RelativeLayout container1 = new RelativeLayout(context);
        container1.setLayoutParams(lllp1);
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(rad);
        gd.setColor(ThemeColors.getBackColor());
        container1.setBackground(gd);
        container2.addView(container1);
        container1.setElevation(rad);

        RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        ScrollView scroll1 = new ScrollView(context);
        scroll1.setLayoutParams(rlp3);
        // Fill-viewport stretches the source content to at least the pane height even when the
        // text is short; the lower scroll view does not set it.
        scroll1.setFillViewport(true);
        container1.addView(scroll1);
        lllp1 = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The top margin is 0 because the upper pane's bottom margin of pad * 2 (10dp) already
        // separates the two panes.
        lllp1.setMargins(pad * 2, 0, pad * 2, pad * 2);
        lllp1.weight = 1.0f;
        lllp1.height = 0;
        RelativeLayout container4 = new RelativeLayout(context);
        container4.setLayoutParams(lllp1);
        gd = new GradientDrawable();
        gd.setCornerRadius(rad);
        gd.setColor(ThemeColors.getThemeColor());
        container4.setBackground(gd);
        container2.addView(container4);
        container4.setElevation(rad);

        ScrollView scroll2 = new ScrollView(context);
        // The same LayoutParams object is shared by both scroll views; rlp3 is reassigned right
        // after, so later changes do not touch them.
        scroll2.setLayoutParams(rlp3);
        container4.addView(scroll2);

        rlp3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The bottom margin of albw (42dp) lets the last source line scroll clear of the button
        // row, which sits over the scroll view at the pane bottom; the right margin is pad * 9, or
        // 45dp.
        rlp3.setMargins(pad * 2, pad, pad * 9, albw);
        rlp3.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        sourceView = new TextView(context);
        sourceView.setLayoutParams(rlp3);
        sourceView.setTextColor(ThemeColors.getFontColor());
        sourceView.setTextSize(Prefs.getFontSize());
        sourceView.setBackgroundColor(ThemeColors.TRANSPARENT);
        sourceView.setGravity(Gravity.TOP);
        RelativeLayout c3 = new RelativeLayout(context);
        c3.setLayoutParams(new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        c3.addView(sourceView);
        scroll1.addView(c3);

        LinearLayout container6 = new LinearLayout(context);
        container6.setOrientation(LinearLayout.VERTICAL);
        container6.setLayoutParams(new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        scroll2.addView(container6);
        lllp1 = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lllp1.setMargins(pad * 2, pad, pad * 9, 0);
        translatedView = new TextView(context);
        translatedView.setLayoutParams(lllp1);
        translatedView.setTextSize(Prefs.getFontSize());
        // The lower pane inverts the colours: its text uses the background colour on a
        // theme-coloured pane.
        translatedView.setTextColor(ThemeColors.getBackColor());
        translatedView.setBackgroundColor(ThemeColors.TRANSPARENT);
        container6.addView(translatedView);
        lllp1 = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The bottom margin of pad + albw (47dp) keeps the detail line clear of the lower button
        // row, just as the source text clears the upper one.
        lllp1.setMargins(pad * 2, pad, pad * 9, pad + albw);
        // This view is built with the activity rather than the context, and its text can be
        // selected.
        detailView = new TextView(activity);
        detailView.setLayoutParams(lllp1);
        // The detail text is two points below the preferred font size, italic, and drawn in the
        // background colour at alpha 175 of 255.
        detailView.setTextSize(Prefs.getFontSize() - 2.0f);
        detailView.setTextColor(ThemeColors.withAlpha(175, ThemeColors.getBackColor()));
        detailView.setBackgroundColor(ThemeColors.TRANSPARENT);
        detailView.setTypeface(null, Typeface.ITALIC);
        detailView.setTextIsSelectable(true);
        container6.addView(detailView);

        rlp3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp3.addRule(RelativeLayout.CENTER_HORIZONTAL);

        LinearLayout container5 = new LinearLayout(context);
        container5.setLayoutParams(rlp3);

        // This row is added after the scroll view, so the RelativeLayout draws it on top of the
        // scroll view, at the bottom centre of the upper pane.
        container1.addView(container5);
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object is shared by all six buttons, so changing these margins moves
        // every button.
        llp1.setMargins(pad * 2, 0, pad * 2, pad);
        listenSourceButton = new OvalIconButton(context);
        listenSourceButton.setSymbol(FontIcon.VolumeUp);
        listenSourceButton.setSize(albw);
        listenSourceButton.setLayoutParams(llp1);
        listenSourceButton.setBackColor(ThemeColors.getThemeColor());
        listenSourceButton.setFontColor(ThemeColors.getBackColor());
        listenSourceButton.setTag("fromListen");
        listenSourceButton.setElevation(rad);
        // clickListener is declared further down, but Java runs instance field initializers before
        // the constructor body, so it is already set here.
        listenSourceButton.setOnClickListener(clickListener);
        container5.addView(listenSourceButton);
        copySourceButton = new OvalIconButton(context);
        copySourceButton.setSymbol(FontIcon.Copy);
        copySourceButton.setSize(albw);
        copySourceButton.setLayoutParams(llp1);
        copySourceButton.setBackColor(ThemeColors.getThemeColor());
        copySourceButton.setFontColor(ThemeColors.getBackColor());
        copySourceButton.setTag("fromCopy");
        copySourceButton.setElevation(rad);
        copySourceButton.setOnClickListener(clickListener);
        container5.addView(copySourceButton);

        rlp3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp3.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // container5 is reassigned to a second row that holds four buttons and is attached to the
        // lower pane.
        container5 = new LinearLayout(context);
        container5.setLayoutParams(rlp3);
        container4.addView(container5);
        listenTranslationButton = new OvalIconButton(context);
        listenTranslationButton.setSymbol(FontIcon.VolumeUp);
        listenTranslationButton.setSize(albw);
        listenTranslationButton.setLayoutParams(llp1);
        // The lower buttons reverse the upper buttons' colours so they stand out against the
        // theme-coloured pane.
        listenTranslationButton.setBackColor(ThemeColors.getBackColor());
        listenTranslationButton.setFontColor(ThemeColors.getThemeColor());
        listenTranslationButton.setTag("toListen");
        listenTranslationButton.setElevation(rad);
        listenTranslationButton.setOnClickListener(clickListener);
        container5.addView(listenTranslationButton);
        copyTranslationButton = new OvalIconButton(context);
        copyTranslationButton.setSymbol(FontIcon.Copy);
        copyTranslationButton.setSize(albw);
        copyTranslationButton.setLayoutParams(llp1);
        copyTranslationButton.setBackColor(ThemeColors.getBackColor());
        copyTranslationButton.setFontColor(ThemeColors.getThemeColor());
        copyTranslationButton.setTag("toCopy");
        copyTranslationButton.setElevation(rad);
        copyTranslationButton.setOnClickListener(clickListener);
        container5.addView(copyTranslationButton);
        bookmarkButton = new OvalIconButton(context);
        bookmarkButton.setSymbol(FontIcon.BookmarkEmpty);
        bookmarkButton.setSize(albw);
        bookmarkButton.setLayoutParams(llp1);
        bookmarkButton.setBackColor(ThemeColors.getBackColor());
        bookmarkButton.setFontColor(ThemeColors.getThemeColor());
        bookmarkButton.setTag("addBookmark");
        bookmarkButton.setElevation(rad);
        bookmarkButton.setOnClickListener(clickListener);
        container5.addView(bookmarkButton);
        deleteButton = new OvalIconButton(context);
        deleteButton.setSymbol(FontIcon.TrashBold);
        deleteButton.setSize(albw);
        deleteButton.setLayoutParams(llp1);
        deleteButton.setBackColor(ThemeColors.getBackColor());
        deleteButton.setFontColor(ThemeColors.getThemeColor());
        deleteButton.setTag("delete");
        deleteButton.setElevation(rad);
        deleteButton.setOnClickListener(clickListener);
        container5.addView(deleteButton);

        ensureCloseButton();
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored when the view has no tag or when bind has not yet supplied an
            // entry.
            if (v.getTag() != null && entry != null) {
                String s = v.getTag().toString();
                switch (s) {
                    case "toListen":
                        if (entry.getTranslatedText() != null) {
                            // Speaks the translated text using the target language's code, and
                            // passes the speech result to HelpVideoDialog.show together with
                            // container and the activity.
                            HelpVideoDialog.show(container, parentActivity, TtsManager.speak(entry.getTranslatedText(), entry.getTargetLanguage().getCode()));
                        }
                        break;
                    case "fromListen":
                        if (entry.getSourceText() != null) {
                            HelpVideoDialog.show(container, parentActivity, TtsManager.speak(entry.getSourceText(), entry.getSourceLanguage().getCode()));
                        }
                        break;
                    case "toCopy":
                        if (entry.getTranslatedText() != null) {
                            // When the clipboard service is unavailable, nothing is copied and no
                            // banner appears.
                            ClipboardManager clipboard = (ClipboardManager) parentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Both copy cases use the clip label "translation", including the copy
                            // of the source text.
                            ClipData clip = ClipData.newPlainText("translation", entry.getTranslatedText());
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(clip);
                                // The banner shows the localized "copiedTo" string, a colon and
                                // the copied text inside container2.
                                MessageBanner.show(container2, Strings.get(context, "copiedTo") + " : " + entry.getTranslatedText(), FontIcon.Copy);
                            }
                        }
                        break;
                    case "fromCopy":
                        if (entry.getSourceText() != null) {
                            ClipboardManager clipboard = (ClipboardManager) parentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("translation", entry.getSourceText());
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(clip);
                                MessageBanner.show(container2, Strings.get(context, "copiedTo") + " : " + entry.getSourceText(), FontIcon.Copy);
                            }
                        }
                        break;
                    case "addBookmark":
                        // The flag is flipped in memory first, then saved, and the icon is then
                        // drawn from the new state.
                        entry.setBookmarked(!entry.getBookmarked());
                        HistoryDatabase.getInstance(context).updateBookmark(entry);
                        bookmarkButton.setSymbol(entry.getBookmarked() ? FontIcon.Bookmark : FontIcon.BookmarkEmpty);
                        changed = true;
                        break;
                    // The first tap only arms the deletion: the icon becomes a check and the tag
                    // changes to "deleteOk", so the next tap on this button reaches the case
                    // below.
                    case "delete":
                        deleteButton.setSymbol(FontIcon.Check);
                        deleteButton.setTag("deleteOk");
                        break;
                    case "deleteOk":
                        // The button is disabled before the database call so that further taps
                        // cannot enter this case again before the dismiss.
                        deleteButton.setEnabled(false);
                        if (entry != null) {
                            entry.setDeleted(true);
                            HistoryDatabase.getInstance(context).delete(entry);
                            changed = true;
                        }
                        dismiss();
                        break;
                }
            }
        }
    };

    public void bind(View anchor, HistoryAdapter.HistoryItemView view) {
        // Per-item state is reset here; without it, a delete armed on the previous entry would
        // delete this entry on a single tap.
        changed = false;
        deleteButton.setEnabled(true);
        deleteButton.setTag("delete");
        deleteButton.setSymbol(FontIcon.TrashBold);

        item = view;
        entry = item.getItem();

        // All three texts are cleared first, so no text from the previous entry remains when the
        // new one gets no detail line.
        sourceView.setText("");
        translatedView.setText("");
        detailView.setText("");

        // The card is shown only for a non-null entry with non-null translated text; otherwise
        // item and entry are still replaced, but nothing is shown.
        if (entry != null && entry.getTranslatedText() != null) {
            bookmarkButton.setSymbol(entry.getBookmarked() ? FontIcon.Bookmark : FontIcon.BookmarkEmpty);
            sourceView.setText(entry.getSourceText());
            translatedView.setText(entry.getTranslatedText());

            // The detail line comes from PathUtils.buildPathSegment for the translated text and
            // the target language, and stays empty when that returns null.
            String s = PathUtils.buildPathSegment(context, entry.getTranslatedText(), entry.getTargetLanguage());
            if (s != null) {
                detailView.setText(s);
            }
            TranslationCardView.super.show2(anchor);
        }
    }

}
