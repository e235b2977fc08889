/*
 * Builds one vertical column of the matching game from a list of TrainingItem objects. setItems
 * makes one MatchingTile per item. A LEFT column shows the prompt and stores the answer as the
 * tile's couple; a RIGHT column does the reverse. Each tile also stores its list position, and
 * tiles are inserted at random positions. A shared check listener tracks the single selected tile
 * and reports it to the ColumnListener. hideSelected later disables a matched tile and moves it to
 * the top.
 */
package app.matching;

import app.widgets.MatchingTile;

import app.core.Dimens;
import app.core.Prefs;

import app.ui3.AdScreen;

import app.dictionary.TrainingItem;
import app.dictionary.search.AssetDictionary;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

class MatchingColumn extends LinearLayout {

    interface ColumnListener {
        void onSelected(MatchingColumn column, MatchingTile tile);
    }

    static final int LEFT = 1;
    static final int RIGHT = 2;

    private final int side;
    private final Context context;
    /**
     * Currently checked tile, or null once that tile is unchecked.
     */
    private MatchingTile selected;
    private ColumnListener listener;
    private ArrayList items;

    public MatchingColumn(Context context, int side) {
        super(context);

        this.context = context;
        this.setOrientation(VERTICAL);

        this.side = side;
    }

    /**
     * Disabled tiles are skipped here because hideSelected has already unchecked them.
     */
    private void select(MatchingTile tile) {
        // deseleziono l'eventuale selezionato
        if (selected != null && selected.isEnabled())
            selected.setChecked(false);

        // imposto il selezionato alla parola passata
        selected = tile;
    }

    public MatchingTile getSelected() { return selected; }

    /**
     * Needs a non-null selection. The tile is removed and then added back at index 0, so matched
     * tiles gather at the top, with the latest match first.
     */
    public void hideSelected() {
        // disabilito il selezionato e lo sposto in cima
        MatchingTile selectedView = selected;

        this.removeView(selectedView);

        selectedView.setChecked(false);
        selectedView.setEnabled(false);
        this.addView(selectedView, 0);
    }

    // gestisco la selezione delle parole
    private final MatchingTile.CheckListener tileListener = new MatchingTile.CheckListener() {
        @Override
        public void onCheckedChanged(MatchingTile tile, boolean checked) {
            if (checked) {
                select(tile);
                if (listener != null)
                    listener.onSelected(MatchingColumn.this, selected);
            } else if (selected == tile) {
                selected = null;
            }
        }
    };

    public void setItems(ArrayList items) {
        this.items = items;
        this.removeAllViews();

        if (this.items == null || this.items.isEmpty())
            return;

        // Weight sum equals the tile count and every tile has weight 1, so tiles share the height
        // evenly; for example, 12 items give each tile one twelfth.
        this.setWeightSum(this.items.size());

        int padding = Dimens.dp(context, 1);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.setMargins(padding, padding, padding, padding);

        String firstLangCode = AdScreen.getAdConfig().getFirstLanguage().getCode();
        String secondLangCode = AdScreen.getAdConfig().getSecondLanguage().getCode();

        for (int i = 0; i < this.items.size(); i++) {
            TrainingItem item = (TrainingItem) this.items.get(i);

            MatchingTile tile = new MatchingTile(context);

            tile.setFontSize(Prefs.getFontSize());
            tile.setLayoutParams(params);
            tile.setQuestionItemIndex(i);
            if (side == LEFT) {
                // For German as first language, the prompt gets a word-type prefix from the
                // dictionary lookup; a null lookup adds nothing.
                String wordType = "de".equals(firstLangCode) ? AssetDictionary.lookupWordType(context, item.getPrompt()) : null;
                tile.setText((wordType == null ? "" : wordType) + item.getPrompt());
                tile.setCouple(item.getAnswer());
                tile.setLangCode(firstLangCode);
            } else {
                tile.setText(item.getAnswer());
                tile.setCouple(item.getPrompt());
                tile.setLangCode(secondLangCode);
            }
            tile.setOnCheckedChangedListener(tileListener);
            // A random index from 0 to the current child count inclusive shuffles the column. With
            // 3 tiles placed, for example, the new tile lands at 0, 1, 2 or 3. Each column
            // shuffles on its own draws.
            this.addView(tile, AssetDictionary.random.nextInt(this.getChildCount() + 1));
        }
    }

    public void setListener(ColumnListener listener) { this.listener = listener; }
}
