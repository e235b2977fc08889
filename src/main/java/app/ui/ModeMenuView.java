/*
 * Builds a scrolling menu whose look comes from a mode stored in preferences under "MainMenuMode".
 * A header column, which subclasses fill, sits above a WeightedGridLayout grid of icon buttons.
 * Subclasses call addButton after this constructor has run, and addButton picks the button style
 * from the same mode and gives each button an integer tag. A click forwards that tag to the
 * MenuButtonListener set most recently; clicks made before any listener is set are dropped.
 */
package app.ui;

import app.core.Dimens;
import app.ui3.WeightedGridLayout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public abstract class ModeMenuView extends ScrollView {
    public static final String[] layoutNames = {"List","Tile","Flat","Frame"};
    /**
     * Each position matches a tag that TrainingMenuView passes to addButton, for example tag 8 is
     * TEST and tag 27 is MYWORDLIST.
     */
    public static final String[] modeNames = {"UNKNOWN", "DICTIONARY", "TRANSLATOR", "FAVORITES", "PHRASES", "IRREVERBS", "PHRASALVERBS", "FLASHCARD", "TEST", "DUALGAME", "MATCHING", "WRITING", "WORDFILLING", "", "LISTENTEST", "LISTENWRITE", "SPEAKINGTEST", "FALLGAME", "GAPFILLING", "ALIGNGAME", "TESTRESULTS", "ADDING", "WORDLIST", "SETTINGS", "HISTORIES", "FINDINGW", "DICHISTORIES", "MYWORDLIST", "STATISTICS", "LEARNING", "PHRASEADDING", "EXPORT", "OPTIONS", "BGLISTENING", "IMPORT"};
    public interface MenuButtonListener { void onMenuButtonClick(int m); }
    /**
     * Starts at 1, which is also the fallback handed to Prefs.getInt when the constructor reads
     * the stored mode.
     */
    protected int mode = 1;
    protected final LinearLayout buttonContainer;
    protected final WeightedGridLayout buttonPager;
    protected MenuButtonListener buttonListener;
    protected final Context context;

    public ModeMenuView(Context ctx) {
        super(ctx);
        context = ctx;
        mode = app.core.Prefs.getInt("MainMenuMode", mode);
        // -1 and -2 are the platform's MATCH_PARENT and WRAP_CONTENT sizes, here and in the layout
        // params below.
        setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(-1, -2);
        buttonContainer = new LinearLayout(ctx);
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        buttonContainer.setLayoutParams(buttonsParams);

        buttonContainer.setBackgroundColor(app.core.ThemeColors.getThemeColor());


        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(-1, -1);
        // Weight 1 lets the grid take the height left below the header.
        pagerParams.weight = 1;
        buttonPager = new WeightedGridLayout(ctx);
        buttonPager.setContainerParams(pagerParams);
        // Mode 0 gives one column and mode 1 gives two; mode 2 or higher is capped at three.
        buttonPager.setColumnCount(Math.min(mode + 1, 3));

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-1, -1);
        LinearLayout content = new LinearLayout(ctx);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(contentParams);
        content.addView(buttonContainer);
        content.addView(buttonPager.getContainer());

        addView(content);
    }

    private final View.OnClickListener buttonClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is unboxed as an Integer, which holds for buttons made by addButton because
            // it stores an int tag.
            MenuButtonListener l = buttonListener;
            if (l != null)
                l.onMenuButtonClick((Integer) view.getTag());
        }
    };

    protected void addButton(int icon, String label, int tag) {
        IconButtonView button;
        // Modes 0 to 2 each pick their own button style; mode 3 and above all use the elevated
        // one.
        if (mode == 0) button = new IconButtonView.HighlightIconButton(context);
        else if (mode == 1) button = new IconButtonView.GradientIconButton(context);
        else if (mode == 2) button = new IconButtonView.RingIconButton(context);
        else button = new IconButtonView.ElevatedIconButton(context);

        button.setIcon(icon); button.setText(label); button.setTag(tag);
        button.setOnClickListener(buttonClickHandler);
        // 2 dp converted to pixels and handed to the grid along with the button.
        final int margin = Dimens.dpToPx(context, 2);
        buttonPager.addView(button, margin);
    }

    public void setOnMenuButtonClickListener(MenuButtonListener l) { buttonListener = l; }
}
