/*
 * Shows two MatchingColumn views side by side, prompts on the left and answers on the right, and
 * judges each pair the user picks. setItems converts training entries into TrainingItem objects
 * oriented by the configured first language, then gives the same list to both columns. When a tile
 * is checked, the shared listener may speak it. Once both columns have a selection, it compares
 * the left tile's couple with the right tile's text. A match disables both tiles and reports
 * success; a mismatch unchecks both and reports failure. After a match, checkFinished calls
 * onDismiss when no left tile is still enabled.
 */
package app.matching;

import app.widgets.MatchingTile;

import app.core.Dimens;

import app.dictionary.ResultListener;
import app.dictionary.TrainingItem;
import app.dictionary.TtsManager;

import app.ui3.AdScreen;

import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.training.TrainingEntry;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

class MatchingView extends LinearLayout {

    private final MatchingColumn leftColumn;
    private final MatchingColumn rightColumn;

    private boolean listening = false;
    private ArrayList items;
    private ResultListener listener;

    public MatchingView(Context context) {
        super(context);

        int padding = Dimens.dp(context, 25);

        this.setOrientation(HORIZONTAL);
        // Weight sum 2, with weight 1 and width 0 per column, splits the width in half; the 25dp
        // inner margins leave a 50dp gap.
        this.setWeightSum(2);

        LayoutParams leftParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        leftParams.weight = 1;
        leftParams.width = 0;
        leftParams.setMargins(0, 0, padding, 0);
        leftColumn = new MatchingColumn(context, MatchingColumn.LEFT);
        leftColumn.setLayoutParams(leftParams);

        LayoutParams rightParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rightParams.weight = 1;
        rightParams.width = 0;
        rightParams.setMargins(padding, 0, 0, 0);
        rightColumn = new MatchingColumn(context, MatchingColumn.RIGHT);
        rightColumn.setLayoutParams(rightParams);

        leftColumn.setListener(columnListener);
        rightColumn.setListener(columnListener);

        this.addView(leftColumn);
        this.addView(rightColumn);
    }

    private void checkFinished() {
        // 1) gruppi disabilitati
        for (int i = 0; i < leftColumn.getChildCount(); i++) {
            View v = leftColumn.getChildAt(i);
            // Checking the left column is enough, since each match disables exactly one tile on
            // each side.
            if (v.isEnabled()) return; // c'e' ancora qualcosa da indovinare...
        }

        // 2) chiudo
        if (listener != null)
            listener.onDismiss();
    }

    private void acceptMatch(int index) {
        // disabilito i selezionati e li sposto in cima
        leftColumn.hideSelected();
        rightColumn.hideSelected();

        // index is the list position stored on the left tile, the same list both columns were
        // built from.
        TrainingItem result = (TrainingItem) items.get(index);
        result.setAnswer(result.getAnswer());
        result.setState(AnswerResult.Correct);

        // segnalo il risultato
        if (listener != null)
            listener.onResult(true, result);

        checkFinished();
    }

    private void rejectMatch(int index) {
        // deseleziono i selezionati
        leftColumn.getSelected().setChecked(false);
        rightColumn.getSelected().setChecked(false);

        // restituisco l'accaduto
        if (listener != null)
            listener.onResult(false, (Question) items.get(index));
    }

    private final MatchingColumn.ColumnListener columnListener = new MatchingColumn.ColumnListener() {
        @Override
        public void onSelected(MatchingColumn column, MatchingTile tile) {
            // se è attivo l'audio
            if (listening && tile != null && tile.isChecked()) {
                // se c'è un testo da leggere
                if (AdScreen.getAdConfig().getFirstLanguage().getCode().equals(tile.getLangCode())
                        && TtsManager.isSupported(tile.getLangCode()) && tile.getText() != null)
                    TtsManager.speak(tile.getText().toString(), tile.getLangCode());
            }

            if (leftColumn.getSelected() != null && rightColumn.getSelected() != null) {
                // Matching compares text. The left tile's couple is its item's answer, so an
                // answer tile on the right matches its prompt, as with forest and foresta. Any
                // right tile with identical text also counts as a match.
                if (leftColumn.getSelected().getCouple().equals(rightColumn.getSelected().getText().toString()))
                    acceptMatch(leftColumn.getSelected().getQuestionItemIndex());
                else
                    rejectMatch(leftColumn.getSelected().getQuestionItemIndex());
            }
        }
    };

    public ArrayList getItems() { return items; }

    public void setListening(boolean listening) { this.listening = listening; }

    public void setItems(ArrayList start) {
        items = new ArrayList();
        for (TrainingEntry e : (ArrayList<TrainingEntry>)start) {
            // Entries whose first language code equals the configured first language keep the word
            // as prompt; otherwise word and translation are swapped.
            if (AdScreen.getAdConfig().getFirstLanguage().getCode().equals(e.getLangCode1()))
                items.add(new TrainingItem(e.getWord(), e.getTranslation(), e.getDifficulty(), 0));
            else
                items.add(new TrainingItem(e.getTranslation(), e.getWord(), e.getDifficulty(), 0));
        }

        // carico ciascuna colonna con le coppie (foresta/forest)
        leftColumn.setItems(items);
        rightColumn.setItems(items);
    }

    public void setListener(ResultListener trainingItemListener) { this.listener = trainingItemListener; }
}
