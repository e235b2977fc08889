/*
 * Builds a popup card with up to three filter rows above a cancel and an OK button; each row
 * offers three exclusive options with the values -1, 0 and 1. show() copies levelId, targetId and
 * answers from a TrainingResult into the bookmark, known and sentence rows, then shows the card.
 * Tapping an option cell goes through the shared OptionSelectListener back into that row's
 * setCheckedIndex, which redraws the check glyphs. OK dismisses and, when a ResultListener is set,
 * hands back a new TrainingResult built from the three rows; cancel only dismisses. The known and
 * sentence rows always exist, even when they are not added to the card.
 */
package app.setup;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import ui.icons.FontIcon;

import app.core.Strings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ThemeColors;
import app.core.Dimens;
import app.popup.PopupOverlay;
import ui.icons.IconLabelButton;
import ui.icons.IconTextView;

public class FilterDialog extends PopupOverlay {

    private final FilterRow bookmarkFilter;
    private final FilterRow knownFilter;
    private final FilterRow sentenceFilter;
    private ResultListener resultListener;

    /**
     * Shows only the bookmark row; the known and sentence rows are still built and still read on
     * OK, and they keep whatever index show() gave them.
     */
    public FilterDialog(Context context) {
        this(context, false, false);
    }

    public FilterDialog(Context context, boolean showKnownFilter, boolean showSentenceFilter) {

        super(context);

        // The outer spacing is 10dp and the tighter spacing is 5dp; both are converted to pixels
        // once and reused for margins, corner radius and elevation.
        final int padding = Dimens.dpToPx(context, 10);
        final int padding2 = Dimens.dpToPx(context, 5);

        int bcolor = ThemeColors.getThemeColor();
        int fcolor = ThemeColors.WHITE;

        // Sets buttons param
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // Weight 1 on each button, together with weightSum 2 on their container, gives each button
        // exactly half the row width; both buttons share this params object.
        layoutParams2.weight = 1;
        layoutParams2.setMargins(padding2, padding, padding2, padding);

        // Sets ok character
        IconLabelButton okCharacter = new IconLabelButton(context);
        // Colours are inverted against the card: a white button face with theme-coloured text on
        // the theme-coloured card.
        okCharacter.setBackColor(fcolor);
        okCharacter.setFontColor(bcolor);
        okCharacter.setText(Strings.getString(context, "ok"));
        okCharacter.setSymbol(FontIcon.Check);
        okCharacter.setLayoutParams(layoutParams2);
        okCharacter.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog closes first, whether or not a result listener is set.
                dismiss();

                if (resultListener != null) {

                    // The bookmark index is stored as levelId and the known index as targetId, the
                    // same fields show() reads back, so a result can be fed straight into show().
                    // sourceId, count and duration stay -1 and finished stays false.
                    TrainingResult result = new TrainingResult(bookmarkFilter.getCheckedIndex(),knownFilter.getCheckedIndex());
                    // answers is set separately because the two-argument constructor takes only
                    // levelId and targetId.
                    result.setAnswers(sentenceFilter.getCheckedIndex());

                    resultListener.onResult(result);
                }

            }
        });

        // Sets cancel character
        IconLabelButton cancelCharacter = new IconLabelButton(context);
        cancelCharacter.setFontColor(bcolor);
        cancelCharacter.setBackColor(fcolor);
        cancelCharacter.setText(Strings.getString(context, "cancel"));
        cancelCharacter.setSymbol(FontIcon.Cancel);
        cancelCharacter.setLayoutParams(layoutParams2);
        // Cancel only closes the dialog; no result is reported and the rows keep their current
        // marks.
        cancelCharacter.setOnClickListener(this::onCancel);

        // Sets components (ok,cancel character) container layout
        ViewGroup.MarginLayoutParams layoutParams1 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParams1.setMargins(padding2, padding, padding2, padding);

        // Sets (ok,cancel character) container
        LinearLayout container4 = new LinearLayout(context);
        container4.setOrientation(LinearLayout.HORIZONTAL);
        container4.setLayoutParams(layoutParams1);

        // Cancel is added before OK, so it sits on the left half and OK on the right.
        container4.setWeightSum(2);

        container4.addView(cancelCharacter);
        container4.addView(okCharacter);

        // Sets parent view shape
        GradientDrawable containerShape = new GradientDrawable();
        containerShape.setColor(bcolor);
        containerShape.setCornerRadius(padding);

        // Sets parent view layout
        RelativeLayout.LayoutParams containerLayout = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // No vertical margin: the card is centred vertically by the rule below, with 10dp on the
        // left and right.
        containerLayout.setMargins(padding, 0, padding, 0);
        containerLayout.addRule(RelativeLayout.CENTER_VERTICAL);

        LinearLayout container5 = new LinearLayout(context);
        container5.setOrientation(LinearLayout.VERTICAL);
        container5.setBackground(containerShape);
        container5.setLayoutParams(containerLayout);
        container5.setElevation(padding2);

        // One listener serves all rows; it stores the tapped value in the row that reported it, so
        // each row holds a single choice independent of the others.
        OptionSelectListener listener = FilterDialog::updateFilterRow;

        // Header row with the option captions
        FilterRow noFilter = new FilterRow(context,"",true);
        noFilter.setOptionLabels(new String[] {Strings.getString(context, "noFilter"), FontIcon.Cancel.glyph, FontIcon.Check.glyph} );

        // Option cells have no text until setCheckedIndex runs, so the rows look blank until
        // show() seeds them.
        bookmarkFilter = new FilterRow(context, Strings.getString(context,"bookmark"),false);
        bookmarkFilter.setListener(listener);

        knownFilter = new FilterRow(context, Strings.getString(context,"knowns"),false);
        knownFilter.setListener(listener);

        sentenceFilter = new FilterRow(context, Strings.getString(context,"mySentences"),false);
        sentenceFilter.setListener(listener);

        container5.addView(noFilter);
        container5.addView(bookmarkFilter);

        // A row that is left out here is never seen, but its checked index still goes into the
        // result on OK.
        if (showKnownFilter)
            container5.addView(knownFilter);

        if (showSentenceFilter)
            container5.addView(sentenceFilter);

        // The button bar is added last so it sits under every row that was added.
        container5.addView(container4);

        getRootLayout().addView(container5);

    }

    private static void updateFilterRow(FilterRow filterRow, int selectedIndex) {
        filterRow.setCheckedIndex(selectedIndex);
    }

    private void onCancel(View view) {
        dismiss();
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    /**
     * param must be non-null. A fresh TrainingResult has -1 in all three fields, so every row
     * starts with its first option (-1) checked.
     */
    public void show(View anchor, TrainingResult param) {

        bookmarkFilter.setCheckedIndex(param.getLevelId());
        knownFilter.setCheckedIndex(param.getTargetId());
        sentenceFilter.setCheckedIndex(param.getAnswers());

        show2(anchor);
    }

    /**
     * One horizontal row made of a description text (child 0) followed by exactly three option
     * cells (children 1 to 3).
     */
    private static class FilterRow extends LinearLayout {

        private OptionSelectListener listener;
        /**
         * Set to -1, 0 or 1 by taps; show() can store any int, and a value outside that range
         * leaves every box empty.
         */
        private int checkedIndex;

        public FilterRow(Context context, String text, boolean isCharacterView) {

            super(context);

            int padding = Dimens.dpToPx(context, 5);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);

            int pTop = Dimens.dpToPx(context,1);
            int pBottom = Dimens.dpToPx(context,1);
            layoutParams.setMargins(0, pTop, 0, pBottom);

            setOrientation(HORIZONTAL);
            setBackgroundColor(Color.argb(25,255,255,255));
            setLayoutParams(layoutParams);

            // 4.6 is the description's weight of 1 plus three cells at 1.2 each, so all four
            // children fill the row exactly.
            setWeightSum(4.6f);

            LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            textLayout.gravity = Gravity.CENTER_VERTICAL;
            // Width 0 lets the weight alone decide each child's share of the row.
            textLayout.width = 0;
            textLayout.setMargins(padding, 0, padding, 0);
            textLayout.weight = 1;

            TextView descriptionText = new TextView(context);
            descriptionText.setText(text);
            descriptionText.setTextColor(ThemeColors.LIGHT_GREY);
            descriptionText.setTextSize(15);
            descriptionText.setLayoutParams(textLayout);
            descriptionText.setSingleLine(true);

            addView(descriptionText);

            View.OnClickListener optionClickListener = this::onOptionClick;

            LinearLayout.LayoutParams charLayout = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            charLayout.gravity = Gravity.CENTER_VERTICAL;
            charLayout.width = 0;
            charLayout.weight = 1.2f;

            int p1 = Dimens.dpToPx(context,1);
            charLayout.setMargins(p1, 0, p1, 0);

            for (int i = 0; i < 3; i++) {

                TextView characterText = new TextView(context);
                characterText.setTextColor(ThemeColors.WHITE);
                characterText.setBackgroundColor(Color.argb(25,255,255,255));
                characterText.setLayoutParams(charLayout);
                // Vertical padding is three times the horizontal padding (15dp against 5dp), and
                // the minimum height is 8 × 5dp = 40dp.
                int p2 = padding * 3;
                characterText.setPadding(padding, p2, padding, p2);
                characterText.setMinHeight(padding * 8);
                characterText.setGravity(Gravity.CENTER);

                if (!isCharacterView) {
                    characterText.setTypeface(IconTextView.loadTypeface(context));
                    // Option values are -1, 0 and 1
                    characterText.setTag(i - 1);
                    characterText.setOnClickListener(optionClickListener);
                    characterText.setTextSize(29);
                }
                else {
                    // In the header row, cell 0 keeps the normal font because it shows the
                    // "noFilter" caption; cells 1 and 2 use the icon font for their glyphs.
                    if (i != 0) {
                        characterText.setTypeface(IconTextView.loadTypeface(context));
                        characterText.setTextSize(20);
                    } else {
                        characterText.setTextSize(15);
                    }
                }

                addView(characterText);
            }
        }

        private void onOptionClick(View view) {
            // Cells without a tag, and rows with no listener set, ignore the tap.
            if (listener != null && view.getTag() != null)
                listener.onOptionSelected(this, (Integer) view.getTag());
        }

        public int getCheckedIndex() {
            return this.checkedIndex;
        }

        public void setCheckedIndex(int checkedIndex) {

            this.checkedIndex = checkedIndex;
            // Child 0 is the description, child i holds option value i - 2
            for (int i = 1; i < getChildCount(); i++) {

                final TextView child = (TextView) getChildAt(i);
                child.setText((checkedIndex == i - 2 ? FontIcon.CheckBoxChecked : FontIcon.CheckBoxEmpty).glyph);

            }
        }

        public void setOptionLabels(String[] labels) {

            // Arrays of any length other than three are ignored; labels[0] goes to child 1,
            // labels[1] to child 2 and labels[2] to child 3.
            if (labels.length != 3)
                return;

            for (int i = 1; i < this.getChildCount(); i++) {
                ((TextView) getChildAt(i)).setText(labels[i - 1]);
            }

        }

        public void setListener(OptionSelectListener optionSelectListener) {
            listener = optionSelectListener;
        }
    }

    /**
     * Receives the row that was tapped and the option value from the cell's tag.
     */
    private interface OptionSelectListener {
        void onOptionSelected(FilterRow filterRow, int i);
    }

    /**
     * Called at most once per OK tap, with a freshly built result.
     */
    public interface ResultListener {
        void onResult(TrainingResult trainingResult);
    }

}
