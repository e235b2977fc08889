/*
 * Fills the mode menu with a word-list header and a set of training buttons. The header holds a
 * label, a spinner of word lists, a filter button and a button that previews the selected list.
 * All of these read and write the same DbListManager singleton, which keeps the selected list, a
 * selected index and a sort mode. Training buttons carry tags that go to the listener set on the
 * base class, and some appear only for certain languages. When only one list exists, tapping the
 * spinner offers to open the list screen through tag 27.
 */
package app.ui;

import app.core.Dimens;
import app.core.Strings;
import app.core.ThemeColors;
import app.dictionary.AppLogger;
import app.dictionary.TtsManager;
import app.popup.MessageDialog;
import app.setup.FilterDialog;
import app.setup.TrainingResult;
import app.ui3.AdScreen;
import app.ui.ModeMenuView.MenuButtonListener;

import com.bratenix.dictionarylibrary.training.DbListManager;
import com.bratenix.dictionarylibrary.training.ListSpinnerView;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;
import com.bratenix.dictionarylibrary.training.TrainingScreen;

import ui.icons.FontIcon;
import ui.icons.OvalIconButton;

import app.resources.IconResources;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TrainingMenuView extends ModeMenuView {

    /**
     * Shared singleton; the spinner, the filter dialog and the preview all work on its selected
     * list, selected index and sort mode.
     */
    private final DbListManager wordListManager;

    public TrainingMenuView(Context ctx) {
        super(ctx);

        // 5 dp in pixels, reused for the margins and elevation of the header controls.
        final int mb5 = Dimens.dpToPx(context, 5);
        wordListManager = DbListManager.getInstance();

        LinearLayout.LayoutParams lbl2Layout = new LinearLayout.LayoutParams(-2, -2);
        lbl2Layout.setMargins(mb5, 0, 0, 0);
        TextView lbl2 = new TextView(ctx);
        lbl2.setTextColor(ThemeColors.WHITE);
        lbl2.setTextSize(17f);
        lbl2.setLayoutParams(lbl2Layout);
        lbl2.setText(Strings.get(ctx, ""));
        buttonContainer.addView(lbl2);

        LinearLayout buttonContainerHor = new LinearLayout(ctx);
        buttonContainerHor.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainerHor.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        buttonContainer.addView(buttonContainerHor);

        LinearLayout.LayoutParams wordlistViewParams = new LinearLayout.LayoutParams(-1, -2);
        wordlistViewParams.gravity = Gravity.CENTER_VERTICAL;
        // Weight 1 makes the spinner take the row width that the two round buttons leave over.
        wordlistViewParams.weight = 1;
        wordlistViewParams.setMargins(mb5, mb5, mb5, mb5);
        final ListSpinnerView wordListView = new ListSpinnerView(ctx);
        wordListView.setLayoutParams(wordlistViewParams);
        wordListView.refreshSpinner();
        // The spinner starts on the list the manager already has selected.
        wordListView.setSelectedItem(wordListManager.getSelectedList());
        wordListView.setElevation(mb5);
        wordListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DbListManager.DbList selectedList = wordListView.getSelectedDBListItem();
                if (selectedList == null) return;
                // Ids are compared, so choosing the list that is already selected, such as the one
                // set at startup, neither writes the manager nor logs WL_selected.
                if (wordListManager.getSelectedList().getListId() != selectedList.getListId()) {
                    wordListManager.setSelectedList(selectedList);
                    AppLogger.logEvent(context, "WL_selected");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        wordListView.setOnSpinnerClickListener(this::showAddListPrompt);
        buttonContainerHor.addView(wordListView);

        // Both round buttons share this one params object.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        buttonParams.setMargins(mb5, mb5, mb5, mb5);
        OvalIconButton wordListFilterButton = new OvalIconButton(ctx);
        wordListFilterButton.setBackColor(ThemeColors.WHITE);
        // Dark text means no filter, that is selected index -1 and sort mode 0; any other pair
        // shows the theme color. applyFilterSettings applies the same rule, so the two must stay
        // in step.
        wordListFilterButton.setFontColor(wordListManager.getSelectedIndex() == -1 && wordListManager.getSortMode() == 0 ? ThemeColors.DARK_TEXT : ThemeColors.getThemeColor());
        wordListFilterButton.setSymbol(FontIcon.Filter);
        wordListFilterButton.setSize(Dimens.dpToPx(context, 52));
        wordListFilterButton.setLayoutParams(buttonParams);
        wordListFilterButton.setElevation(mb5);
        wordListFilterButton.setOnClickListener(v -> showFilterDialog(wordListFilterButton, v));
        buttonContainerHor.addView(wordListFilterButton);

        OvalIconButton wordListButton = new OvalIconButton(ctx);
        wordListButton.setBackColor(ThemeColors.WHITE);
        wordListButton.setFontColor(ThemeColors.DARK_TEXT);
        wordListButton.setSymbol(FontIcon.List);
        wordListButton.setSize(Dimens.dpToPx(context, 52));
        wordListButton.setLayoutParams(buttonParams);
        wordListButton.setElevation(mb5);
        wordListButton.setOnClickListener(v -> openWordList(v));
        buttonContainerHor.addView(wordListButton);

        boolean isTranslator = "".equals(AdScreen.getAdConfig().getLanguage().getCode()) || ("".equals(AdScreen.getAdConfig().getLanguage().getCode())) || ("".equals(AdScreen.getAdConfig().getLanguage().getCode()));

        // Buttons fill the grid in the order they are added; each tag is the number handed to the
        // menu listener on click.
        addButton(IconResources.testIcon, Strings.get(context, "title_activity_test"), 8);
        addButton(IconResources.writingTestIcon, Strings.get(context, "title_activity_writing_test"), 11);
        // Word filling, find word and gap filling are left out when isTranslator is true.
        if (!isTranslator) {
            addButton(IconResources.wordFillingIcon, Strings.get(context, "wordFilling"), 12);
        }
        // The listening and speaking buttons, tags 14 to 16, are added only when TtsManager
        // supports the configured language code.
        if (TtsManager.isSupported(AdScreen.getAdConfig().getLanguage().getCode())) {
            addButton(IconResources.listenTestIcon, Strings.get(context, "listTest"), 14);
            addButton(IconResources.listenWriteIcon, Strings.get(context, ""), 15);
            addButton(IconResources.speakingTestIcon, Strings.get(context, ""), 16);
        }
        addButton(IconResources.dualGameIcon, Strings.get(context, "title_activity_dual_game"), 9);
        addButton(IconResources.matchingGameIcon, Strings.get(context, "matcGame"), 10);
        addButton(IconResources.trainingGameIcon, Strings.get(context, ""), 13);
        addButton(IconResources.fallGameIcon, Strings.get(context, "fallGame"), 17);
        if (!isTranslator) {
            addButton(IconResources.findWordIcon, Strings.get(context, "findWord"), 25);
            addButton(IconResources.gapFillingIcon, Strings.get(context, ""), 18);
        }
        // This label is a fixed literal and is not looked up through Strings.
        addButton(IconResources.flashcardIcon, "Flashcard", 7);

    }

    // Offers to add a word list when only one list exists
    private void showAddListPrompt(View v) {
        // The prompt appears only when exactly one list exists; with more lists, a spinner click
        // does nothing here.
        if (wordListManager.getLists().size() == 1) {
            MessageDialog adialog = new MessageDialog(context);
            adialog.setOkText(Strings.get(context, "yes"));
            adialog.setCancelText(Strings.get(context, ""));
            adialog.setMessage(Strings.get(context, "addDBListMessage"));
            adialog.setResultListener(result -> onConfirmResult(result));
            adialog.show2(this);
        }
    }

    /**
     * Only OK acts; if no listener is set, nothing happens and the flag is left untouched.
     */
    private void onConfirmResult(MessageDialog.ButtonResult buttonResult) {
        if (buttonResult == MessageDialog.ButtonResult.OK) {
            MenuButtonListener l = this.buttonListener;
            if (l != null) {
                // The flag is set before tag 27 is fired, so it is already in place when the
                // listener handles that tag.
                TrainingScreen.showSettingsOnCreate = true;
                l.onMenuButtonClick(27);
            }
        }
    }

    /**
     * Created on first use and kept; later opens reuse it with the result listener bound when it
     * was created.
     */
    private FilterDialog wordListDialog;

    private void applyFilterSettings(OvalIconButton wordListFilterButton, TrainingResult result) {
        // The result's level id becomes the selected index and its target id becomes the sort
        // mode; the button color is then recomputed from those two values.
        wordListManager.setSelectedIndex(result.getLevelId());
        wordListManager.setSortMode(result.getTargetId());
        wordListFilterButton.setFontColor(wordListManager.getSelectedIndex() == -1 && wordListManager.getSortMode() == 0
                ? ThemeColors.DARK_TEXT : ThemeColors.getThemeColor());
    }

    private void showFilterDialog(final OvalIconButton wordListFilterButton, View v) {
        if (wordListDialog == null) {
            wordListDialog = new FilterDialog(context, true, false);
            wordListDialog.setResultListener(result -> applyFilterSettings(wordListFilterButton, result));
        }
        // Each open seeds the dialog with the manager's current index and sort mode.
        wordListDialog.show(this, new TrainingResult(wordListManager.getSelectedIndex(), wordListManager.getSortMode()));
    }

    /**
     * Previews up to 100 items of the selected list under its current filter, duration and sort,
     * and adds a row that counts the rest.
     */
    private void openWordList(View v) {
        TrainingResult result = new TrainingResult(wordListManager.getSelectedIndex(), wordListManager.getSortMode());
        result.setSourceId(wordListManager.getSelectedList().getListId());
        result.setDuration(app.core.Prefs.getDuration());
        // The full count is taken before the query is limited to 100 rows below.
        int countAll = TrainingItemDatabase.getInstance(context).countItems(result);
        result.setCount(100);
        ArrayList<TrainingEntry> items = TrainingItemDatabase.getInstance(context).getItems(result);
        // Example: 250 matches give 100 rows plus "...More 150 words..."; 100 or fewer matches add
        // no extra row.
        if (countAll - 100 > 0) {
            TrainingEntry end = new TrainingEntry();
            end.setWord1("...More " + (countAll - 100) + " words...");
            items.add(end);
        }
        ResultsPanel rPan = new ResultsPanel(context);
        rPan.showResults(this, items);
    }

}
