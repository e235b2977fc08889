/*
 * Shows a popup overlay that lists training entries as numbered rows with two word columns, with
 * an OK button at the bottom that dismisses it. The constructor builds the fixed frame of list and
 * button. showResults then shows the popup and either attaches an adapter or, for an empty list,
 * adds a message to the root layout. Each row puts the entry's two words in an order based on
 * whether the entry's language code equals the configured primary language code.
 */
package app.ui;

import app.popup.PopupOverlay;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import app.ui3.AdScreen;

import com.bratenix.dictionarylibrary.training.TrainingEntry;

import ui.icons.FontIcon;
import ui.icons.IconLabelButton;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

class ResultsPanel extends PopupOverlay {

    /**
     * Has no adapter until showResults gets a non-empty list, so it stays blank otherwise.
     */
    private final ListView resultList;


    ResultsPanel(Context context) {
        super(context);

        // Get padding
        int padding = Dimens.dpToPx(this.context, 10);
        // Padding is 10 dp and elevation 5 dp, so the OK button's bottom margin of three times the
        // elevation comes to 15 dp.
        int elevation = Dimens.dpToPx(this.context, 5);


        // Create main container
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mainParams.addRule(RelativeLayout.CENTER_VERTICAL);

        LinearLayout mainContainer = new LinearLayout(this.context);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setBackgroundColor(ThemeColors.getThemeColor());
        mainContainer.setLayoutParams(mainParams);
        mainContainer.setElevation(elevation);

        getRootLayout().addView(mainContainer);   // Add main container to panel root


        // Create result list box
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Weight 1 lets the list take all the height the OK button does not use, so the button
        // stays visible under a long list.
        listParams.weight = 1;

        resultList = new ListView(this.context);
        resultList.setLayoutParams(listParams);
        resultList.setPadding(0, padding, 0, padding);
        resultList.setBackgroundColor(ThemeColors.WHITE);


        mainContainer.addView(resultList);    // Add result list box into main container


        // Create bottom button
        LinearLayout.LayoutParams okButtonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        okButtonParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        okButtonParams.setMargins(padding, padding, padding, 3 * elevation);

        IconLabelButton okButton = new IconLabelButton(this.context);
        okButton.setSymbol(FontIcon.Check);
        okButton.setText(Strings.get(this.context, "ok"));
        okButton.setLayoutParams(okButtonParams);
        okButton.setFontColor(ThemeColors.getThemeColor());
        okButton.setBackColor(ThemeColors.WHITE);
        // Twelve times the 10 dp padding gives a minimum width of 120 dp, in pixels.
        okButton.setMinimumWidth(12 * padding);  // Minimum button width

        okButton.setOnClickListener(this::onOkClick);

        mainContainer.addView(okButton);   // Add bottom button into main container

    }



    // Bottom button 'OK Clicked'
    private void onOkClick(View view) {

        this.dismiss();
    }

    void showResults(View anchor, ArrayList resultItems) {
        // The popup is shown before its content is filled in, so the adapter or the empty message
        // is attached to a view that is already showing.
        show2(anchor);

        // With an empty list, the message text is added to the root layout rather than to the
        // list.
        if(!resultItems.isEmpty())
            resultList.setAdapter(new ResultAdapter(context, resultItems));
        else {
            //Show no items found message

            // Get padding
            int padding = Dimens.dpToPx(context, 5);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            textParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textParams.setMargins(2 * padding, 0, 2 * padding, 0);

            TextView noItemText = new TextView(context);
            noItemText.setTextSize(21f);
            noItemText.setTextColor(ThemeColors.DARK_TEXT);
            noItemText.setLayoutParams(textParams);
            // The two strings are joined with a line break, so the message shows on two lines.
            noItemText.setText(Strings.get(context, "listEmptyMessage") + "\n"
                    + Strings.get(context, "csvReadErrorMess"));
            noItemText.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            noItemText.setElevation(padding);

            this.getRootLayout().addView(noItemText);



        }
    }


    // Result list adapter
    private static class ResultAdapter extends ArrayAdapter {

        private final Context context;
        private final ArrayList items;

        private ResultAdapter(Context context, ArrayList items) {
            // The built-in row layout is only passed to the superclass; getView below never calls
            // super, so every row is a ResultRowView.
            super(context, android.R.layout.simple_list_item_1, items);
            this.items = items;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ResultRowView resultRow;

            // Recycled views come only from this adapter, so the cast to ResultRowView holds.
            if (convertView == null)
                resultRow = new ResultRowView(context);
            else
                resultRow = (ResultRowView) convertView;


            // Numbers shown are 1-based: position 0 displays as 1.
            resultRow.bind(position + 1, (TrainingEntry) items.get(position));

            return resultRow;
        }

    }

    // Result list row
    private static class ResultRowView extends LinearLayout {
        private final TextView numberText;
        private final TextView firstText;
        private final TextView secondText;

        private ResultRowView(Context context) {
            super(context);

            LayoutParams nParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            LayoutParams fParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            LayoutParams sParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            this.setOrientation(LinearLayout.HORIZONTAL);

            // Each column has width 0 and a weight, out of a total of 2.4: the number column gets
            // 0.4/2.4, a sixth of the row, and each word column gets 1/2.4, five twelfths.
            this.setWeightSum(2.4f);

            nParam.width = 0;
            nParam.weight = .4f;

            fParam.width = 0;
            fParam.weight = 1f;

            sParam.width = 0;
            sParam.weight = 1f;

            this.setOrientation(LinearLayout.HORIZONTAL);


            int padding = Dimens.dpToPx(context, 3);

            this.setBackgroundColor(ThemeColors.WHITE);


            // Add number text
            numberText = new TextView(context);
            numberText.setLayoutParams(nParam);
            // Sizes come from the user's base text size: the number is 1 unit smaller and both
            // words 2 units smaller, in sp, the default unit of setTextSize.
            numberText.setTextSize(Prefs.getBaseTextSize() - 1f);
            numberText.setGravity(Gravity.CENTER_HORIZONTAL);
            numberText.setTextColor(ThemeColors.DARK_TEXT);
            this.addView(numberText);


            // Add first text
            firstText = new TextView(context);
            firstText.setLayoutParams(fParam);
            firstText.setTextSize(Prefs.getBaseTextSize() - 2f);
            firstText.setPadding(padding, 0, padding, 0);
            firstText.setTextColor(ThemeColors.DARK_TEXT);
            this.addView(firstText);

            // Add second text
            secondText = new TextView(context);
            secondText.setLayoutParams(sParam);
            secondText.setTextSize(Prefs.getBaseTextSize() - 2f);
            secondText.setPadding(padding, 0, padding, 0);
            secondText.setTextColor(ThemeColors.DARK_TEXT);
            this.addView(secondText);
        }

        private void bind(int number, TrainingEntry item) {

            numberText.setText(String.valueOf(number));

            // When the codes match, word1 goes in the first column; any other code swaps the two
            // words, so the first column always holds the word the match test chose.
            if(AdScreen.getAdConfig().getPrimaryLanguage().getCode()
                    .equals(item.getLanguageCode())) {
                firstText.setText(item.getWord1());
                secondText.setText(item.getWord2());
            }
            else {
                firstText.setText(item.getWord2());
                secondText.setText(item.getWord1());
            }


        }


    }

}
