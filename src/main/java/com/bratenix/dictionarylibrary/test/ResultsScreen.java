/*
 * Lists stored test results by test type. A dropdown in the header picks the type, and its
 * selection loads that type's rows from TestResultsDb into a ListView through a new
 * QuestionListAdapter. If the chosen type has no rows, an empty-state hint is shown over the
 * screen; otherwise any shown hint is dismissed. A trash button asks for confirmation, then
 * deletes every stored result and empties the list.
 */
package com.bratenix.dictionarylibrary.test;

import widget.DropdownSpinner;

import ui.icons.FontIcon;

import app.core.Strings;
import app.popup.MessageDialog;
import app.setup.EmptyHintHelper;
import app.ui3.AdScreen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class ResultsScreen extends AdScreen {
    private final TestResultsDb database;
    private EmptyHintHelper helpDialog;
    private final ListView resultsList;

    public ResultsScreen(Activity activity) {
        super(activity, false, true, false);
        // Every instance shares the same database singleton.
        database = TestResultsDb.getInstance(appContext);

        DropdownSpinner spinner = new DropdownSpinner(appContext);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The spinner position is passed straight in as the test type. This only works because
            // the spinner entries from TestResultStats.getTitles are in test-type order.
            public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                ArrayList data = database.getResultsByType(position);
                resultsList.setAdapter(new QuestionListAdapter(appContext, data));
                if (data.isEmpty()) {
                    // The hint helper is created on the first empty result and then reused, so
                    // later selections can dismiss the same instance.
                    if (helpDialog == null) {
                        helpDialog = new EmptyHintHelper(appContext);
                    }
                    helpDialog.show2(getRootLayout());
                } else if (helpDialog != null) {
                    helpDialog.dismiss();
                }
            }

            public void onNothingSelected(AdapterView adapterView) {
            }
        });
        getHeaderContainer().addView(spinner);

        // The selection listener only reads resultsList once a selection arrives. No selection can
        // arrive before the spinner gets its adapter at the end of this constructor, by which time
        // the list exists.
        resultsList = new ListView(appContext);
        resultsList.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        resultsList.setDividerHeight(0);
        getBodyLayout().addView(resultsList);

        spinner.setAdapter(new ArrayAdapter(appContext,
                android.R.layout.simple_spinner_dropdown_item,
                TestResultStats.getTitles(appContext)));

        createSymbolButton(FontIcon.TrashBold).setOnClickListener(this::onClearClicked);
    }

    private void onClearConfirmed(MessageDialog.ButtonResult result) {
        if (result == MessageDialog.ButtonResult.OK) {
            // The table is cleared first, and then an empty adapter replaces the shown rows so the
            // screen matches the emptied table.
            database.clear();
            resultsList.setAdapter(new QuestionListAdapter(appContext, new ArrayList()));
        }
    }

    private void onClearClicked(View v) {
        MessageDialog dialog = new MessageDialog(appContext);
        dialog.setTitle(Strings.get(appContext, "areYouSure"));
        dialog.setMessage(Strings.get(appContext, "allResCleared"));
        dialog.setOkSymbol(FontIcon.TrashBold);
        dialog.setOkText(Strings.get(appContext, "delete"));
        // The delete only happens when the dialog reports OK; any other result leaves the data
        // untouched.
        dialog.setResultListener(result -> onClearConfirmed(result));
        dialog.show2(getRootLayout());
    }
}
