/*
 * Builds a popup card that lists the user's word lists as editable rows, leaving out list id 0,
 * and lets the user rename, delete or create lists. The constructor reads the lists from
 * DbListManager once and adds one WordListRow per list. It then adds a new-list button, which
 * either opens a reward prompt when the user has under 1000 stars or inserts a blank row. Each row
 * switches among its edit, delete, save and cancel buttons on its own and writes to DbListManager
 * only on save or on a confirmed delete. Either of those sets the shared modified flag, which
 * callers read through isModified.
 */
package com.bratenix.dictionarylibrary.training;

import ui.icons.FontIcon;
import ui.icons.IconLabelButton;
import ui.icons.OvalIconButton;

import app.popup.MessageBanner;
import app.popup.MessageDialog;
import app.popup.PopupOverlay;

import app.core.Dimens;
import app.core.LessonTracker;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import app.dictionary.AppLogger;

import app.setup.RewardPrompt;
import app.setup.StarCountView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class WordListPanel extends PopupOverlay {
    /**
     * Upper bound on lists. The constructor compares it with the full list count from
     * DbListManager, including list 0, while onNewListClicked compares it with the rows layout's
     * child count, which includes the new-list button and any hidden deleted rows.
     */
    private final int maxLists = 31;
    /**
     * Set to true by rows after a save or a confirmed delete; nothing in this class sets it back
     * to false.
     */
    private boolean modified = false;

    public WordListPanel(Activity activity) {
        super(activity.getApplicationContext());
        final Context context = activity.getApplicationContext();
        super.ensureCloseButton();
        // All sizes come from a 5dp unit: the card gets a 10dp corner radius, 10dp side and top
        // margins, a 100dp bottom margin and 5dp elevation.
        int marginPx = Dimens.dpToPx(context, 5);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ThemeColors.getThemeColor());
        bg.setCornerRadius(marginPx * 2);
        RelativeLayout.LayoutParams outerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        outerParams.setMargins(marginPx * 2,marginPx * 2,marginPx * 2, marginPx * 20);
        outerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout card = new RelativeLayout(context);
        card.setLayoutParams(outerParams);
        card.setBackground(bg);
        card.setElevation(marginPx);
        // The scroll view wraps the vertical rows layout, so a long set of lists scrolls inside
        // the card.
        ScrollView scrollView = new ScrollView(context);
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        scrollView.setLayoutParams(scrollParams);
        card.addView(scrollView);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams rowsParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        rowsParams.setMargins(marginPx,marginPx,marginPx,marginPx);
        rows.setLayoutParams(rowsParams);
        scrollView.addView(rows);

        ArrayList<DbListManager.DbList> lists = DbListManager.getInstance().getLists();
        for (DbListManager.DbList l : lists) {
            // List id 0 gets no row, so it cannot be renamed or deleted here, though it is still
            // counted in the enable check for the new-list button.
            if (l.getListId() == 0)
                continue;
            WordListRow r = new WordListRow(context, l);
            rows.addView(r);
        }
        LinearLayout.LayoutParams newListParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        newListParams.setMargins(0, marginPx * 2, 0, marginPx * 3);
        newListParams.gravity = Gravity.CENTER_HORIZONTAL;

        IconLabelButton newListButton = new IconLabelButton(this.context);
        newListButton.setSymbol(FontIcon.Plus);
        newListButton.setText(Strings.get(context, "newList"));
        newListButton.setLayoutParams(newListParams);
        newListButton.setFontColor(ThemeColors.getThemeColor());
        newListButton.setBackColor(ThemeColors.WHITE);
        // Example: with 31 stored lists, including list 0, the button starts disabled; with 30 it
        // starts enabled.
        newListButton.setEnabled(DbListManager.getInstance().getLists().size() < maxLists);
        newListButton.setOnClickListener(v -> onNewListClicked(activity, rows, newListButton, context, v));
        rows.addView(newListButton);
        getRootLayout().addView(card);
    }

    private void onNewListClicked(Activity activity, LinearLayout rows, IconLabelButton newListButton, Context context, View v) {
        // The 1000-star price checked here is the same amount the save button checks again and
        // spends when a blank row is stored.
        if (1000 > LessonTracker.getStars()) {
            // Not enough stars for a new list: offer a rewarded prompt instead
            dismiss();
            // This panel is already dismissed at this point, so the granted stars only reach the
            // tracker and a banner; no row is added.
            RewardPrompt rp = new RewardPrompt(activity, 1000, (starsEarned) -> onRewardGranted(starsEarned));
            rp.show2(container);
        } else if (rows.getChildCount() < maxLists) {
            // Only add a new row when the previous one has already been saved
            if (rows.getChildCount() == 1 || (rows.getChildCount() > 1
                    && rows.getChildAt(rows.indexOfChild(newListButton) - 1) instanceof WordListRow
                    && ((WordListRow) rows.getChildAt(rows.indexOfChild(newListButton) - 1)).list != null)) {
                // The blank row is inserted just before the button. Example: with two saved rows
                // the layout holds three children, the check passes and the new row goes in at
                // index 2. A second click then fails, because the row before the button still has
                // a null list.
                rows.addView(new WordListRow(context, null), rows.indexOfChild(newListButton));
                // The limit here counts layout children, so the button disables once the rows plus
                // the button reach 31.
                newListButton.setEnabled(rows.getChildCount() < maxLists);
            }
        }
    }

    private void onRewardGranted(int starsEarned) {
        // Adds the stars returned by the prompt, then shows the congratulation banner in the
        // container.
        LessonTracker.addStars(starsEarned);
        MessageBanner.show(
                container,
                Strings.get(context, "congratu") + Strings.get(context, "rewardedMessa"),
                FontIcon.Like,
                3500,
                1);
    }

    public boolean isModified() {
        return modified;
    }

    @Override
    public void show2(View anchor) {
        // Delegates unchanged to the base overlay.
        super.show2(anchor);
    }

    /**
     * One row per list: a single-line name field, followed by four round buttons when the list is
     * null or has a nonzero id; only one pair of buttons is visible at a time. A null list marks a
     * blank row not yet saved.
     */
    private class WordListRow extends LinearLayout {
        /**
         * Stays null until a blank row is saved and creation succeeds; onNewListClicked reads it
         * to decide whether another blank row may be added.
         */
        private DbListManager.DbList list;
        private WordListRow(Context context, DbListManager.DbList list) {
            super(context);
            this.list = list;
            setOrientation(HORIZONTAL);
            int marginPx = Dimens.dpToPx(context, 5);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(ThemeColors.LIGHT_BACKGROUND);
            bg.setCornerRadius(marginPx);
            LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            editParams.setMargins(marginPx * 2,marginPx,marginPx,marginPx);
            editParams.weight = 1;
            EditText text = new EditText(context);
            text.setHint(Strings.get(context, "enterListName"));
            text.setHintTextColor(ThemeColors.SHADOW);
            text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
            text.setTextColor(ThemeColors.DARK_TEXT);
            text.setBackground(bg);
            text.setHighlightColor(ThemeColors.withAlpha(150, ThemeColors.getThemeColor()));
            text.setLayoutParams(editParams);
            text.setSingleLine(true);
            text.setTextSize(Prefs.getTextSize());
            // Saved rows start read-only, dimmed to 0.7 alpha; blank rows start editable at full
            // alpha and take focus.
            text.setAlpha(this.list != null ? 0.7f : 1);
            if (this.list != null) {
                text.setEnabled(false);
                text.setText(list.getListName());
            } else {
                text.requestFocus();
            }
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start,
                                          int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Caps names at 20 characters by cutting longer input and moving the cursor to
                    // the end. The setText call fires this watcher again, but the length is then
                    // exactly 20, so it stops.
                    if (s.length() > 20) {
                        text.setText(s.subSequence(0, 20));
                        text.setSelection(20);
                    }
                }
            });
            addView(text);
            // Buttons are built only for blank rows or for lists with a nonzero id.
            if (this.list == null || this.list.getListId() != 0) {
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                buttonParams.gravity = Gravity.CENTER_VERTICAL;
                buttonParams.setMargins(marginPx,0,marginPx,0);

                OvalIconButton editButton = new OvalIconButton(WordListPanel.this.context);
                editButton.setSymbol(FontIcon.Edit);
                editButton.setSize(Dimens.dpToPx(WordListPanel.this.context, 49));
                editButton.setLayoutParams(buttonParams);
                editButton.setBackColor(ThemeColors.getThemeColor());
                editButton.setFontColor(ThemeColors.WHITE);
                // Initial state: saved rows show edit and delete, blank rows show save and cancel.
                editButton.setVisibility(this.list!= null ? View.VISIBLE : View.GONE);

                OvalIconButton deleteButton = new OvalIconButton(WordListPanel.this.context);
                deleteButton.setSymbol(FontIcon.TrashBold);
                deleteButton.setSize(Dimens.dpToPx(WordListPanel.this.context, 49));
                deleteButton.setLayoutParams(buttonParams);
                deleteButton.setBackColor(ThemeColors.getThemeColor());
                deleteButton.setFontColor(ThemeColors.WHITE);
                deleteButton.setEnabled(this.list != null && this.list.getListId() != 0);
                deleteButton.setVisibility(this.list != null ? View.VISIBLE : View.GONE);

                OvalIconButton saveButton = new OvalIconButton(WordListPanel.this.context);
                saveButton.setSymbol(FontIcon.Check);
                saveButton.setSize(Dimens.dpToPx(WordListPanel.this.context, 49));
                saveButton.setLayoutParams(buttonParams);
                saveButton.setBackColor(ThemeColors.getThemeColor());
                saveButton.setFontColor(ThemeColors.WHITE);
                saveButton.setVisibility(this.list!= null ? View.GONE : View.VISIBLE);

                OvalIconButton cancelButton = new OvalIconButton(WordListPanel.this.context);
                cancelButton.setSymbol(FontIcon.Cancel);
                cancelButton.setSize(Dimens.dpToPx(WordListPanel.this.context, 49));
                cancelButton.setLayoutParams(buttonParams);
                cancelButton.setBackColor(ThemeColors.getThemeColor());
                cancelButton.setFontColor(ThemeColors.WHITE);
                cancelButton.setVisibility(this.list != null ? View.GONE : View.VISIBLE);

                addView(editButton);
                addView(deleteButton);
                addView(saveButton);
                addView(cancelButton);
                // The save button's tag tells whether it confirms an edit or a deletion
                editButton.setOnClickListener(v ->{
                    text.setEnabled(true);
                    text.setAlpha(1);
                    editButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    saveButton.setVisibility(View.VISIBLE);
                    saveButton.setTag("edit");
                    cancelButton.setVisibility(View.VISIBLE);
                });
                deleteButton.setOnClickListener(v ->{
                    // Delete only arms the row: the field dims to 0.3 and save becomes the confirm
                    // button; nothing is removed until the dialog is accepted.
                    if (this.list != null) {
                        text.setEnabled(false);
                        text.setAlpha(0.3f);
                        editButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                        saveButton.setVisibility(View.VISIBLE);
                        saveButton.setTag("delete");
                        cancelButton.setVisibility(View.VISIBLE);
                    } else cancelButton.setEnabled(false);
                });
                saveButton.setOnClickListener(v ->{
                    // A blank row takes this path whatever the tag, since no tag has been set on
                    // it.
                    if (this.list == null || "edit".equals(saveButton.getTag())) {
                        if (text.getText() == null) {
                            MessageBanner.show(WordListRow.this, Strings.get(WordListPanel.this.context, "enterListName"));
                            return;
                        }
                        // The name is trimmed in place before the empty check, so a name of only
                        // spaces is rejected with the hint banner and the row stays in edit mode.
                        text.setText(text.getText().toString().trim());
                        if (text.getText().length() == 0) {
                            MessageBanner.show(WordListRow.this, Strings.get(WordListPanel.this.context, "enterListName"));
                            return;
                        }
                        text.setEnabled(false);
                        text.setAlpha(0.7f);
                        // The row returns to its read-only look before the name is stored.
                        editButton.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        saveButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        if (this.list != null) {
                            DbListManager.getInstance().renameList(this.list, text.getText().toString());
                            // Shows the name as DbListManager holds it after the rename, rather
                            // than the typed text.
                            text.setText(this.list.getListName());
                        } else if (LessonTracker.getStars() >= 1000) {
                            this.list = DbListManager.getInstance().createList(text.getText().toString());
                            deleteButton.setEnabled(this.list != null && this.list.getListId() != 0);
                            LessonTracker.spendStars(1000);
                            StarCountView.showPopup(WordListPanel.this.container);
                            AppLogger.logEvent(WordListPanel.this.context, "WL_generated");
                        }
                        // The saved banner and the modified flag follow both the rename and the
                        // create branches.
                        MessageBanner.show(WordListRow.this, Strings.get(WordListPanel.this.context, "listSaved"));
                        WordListPanel.this.modified = true;
                    } else if (this.list != null && "delete".equals(saveButton.getTag())) {
                        // A confirmation dialog guards deletion; it is shown above this panel
                        // through showAbove.
                        MessageDialog md = new MessageDialog(WordListPanel.this.context);
                        md.setOkSymbol(FontIcon.TrashBold);
                        md.setOkText(Strings.get(WordListPanel.this.context, "delete"));
                        md.setTitle(Strings.get(WordListPanel.this.context, "areYouSure"));
                        md.setResultListener(result -> {
                            if (result == MessageDialog.ButtonResult.OK) {
                                // On OK, deleteByCorrectCount is called with the list id before
                                // the list itself is removed. The row is then hidden with GONE
                                // rather than removed, so it stays a child of the rows layout.
                                TrainingItemDatabase.getInstance(WordListPanel.this.context).deleteByCorrectCount(this.list.getListId());
                                DbListManager.getInstance().deleteList(this.list);
                                WordListRow.this.setVisibility(View.GONE);
                                MessageBanner.show(WordListRow.this, Strings.get(WordListPanel.this.context, "listDeleted"));
                                WordListPanel.this.modified = true;
                                AppLogger.logEvent(WordListPanel.this.context,  "WL_deleted");
                            }
                        });
                        showAbove(md);
                    }
                });
                cancelButton.setOnClickListener(v ->{
                    // Cancel restores the read-only look. For an existing list the stored name
                    // replaces any typed text, while a blank row removes itself from the layout so
                    // the new-list button can add another.
                    text.setEnabled(false);
                    text.setAlpha(0.7f);
                    editButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    if (this.list != null)
                        text.setText(this.list.getListName());
                    else if (getParent() != null)
                        ((ViewGroup)getParent()).removeView(this);
                });
            }
        }
    }
}
