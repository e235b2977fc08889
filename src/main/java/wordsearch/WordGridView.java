/*
 * Shows a word-search puzzle on a 12-row by 8-column board of ChoiceButton tiles. loadWords turns
 * training entries into candidate questions. populateGrid then lays up to ten 4-to-8-letter
 * answers in straight lines (right, down, left or up) and fills the remaining cells with letters
 * taken from the answers. A transparent view on top receives touches: handleTouch draws a
 * stretching bar while dragging and, on release, checks the start and end tiles. The shared tile
 * listener pairs the first and second checked tiles and reads the letters between them. On a match
 * it disables those tiles, removes the word from placedWords and reports it, until no words
 * remain.
 */
package wordsearch;

import app.widget.ChoiceButton;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

import app.dictionary.ResultListener;
import app.dictionary.TrainingItem;
import app.dictionary.search.AssetDictionary;

import app.popup.MessageDialog;

import app.ui3.WeightedGridLayout;

import views.BarView;

import language.Language;

import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.training.TrainingEntry;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The listener, the touch handler and setup all share the fields below; tiles exist only after
 * loadWords has run populateGrid.
 */
public class WordGridView
extends RelativeLayout {
    /**
     * One instance is attached to every tile; it reads and updates firstSelected and placedWords.
     */
    private final ChoiceButton.CheckedListener tileListener;
    private final WeightedGridLayout board;
    private final View touchArea;
    private final BarView selectionOverlay;
    /**
     * margin is 1 dp and padding 10 dp, both in pixels; margin surrounds each tile and padding
     * sizes the selection bar.
     */
    private final int margin;
    private final int padding;
    private final Context context;
    /**
     * Number of words placed at setup; finding a word does not lower it.
     */
    private int foundCount;
    /**
     * Words placed on the board and not yet found; each find removes one, and an empty list ends
     * the game.
     */
    private ArrayList placedWords;
    /**
     * Start and end cell indices (row * 8 + column) of each placed word; canPlaceWord refuses to
     * cross these cells.
     */
    private ArrayList placedIndices;
    /**
     * Letters indexed [row][column]; null marks a free cell until populateGrid fills it.
     */
    private Character[][] grid;
    /**
     * Optional receiver of results and of the end-of-game dismissal; every call checks it for
     * null.
     */
    private ResultListener listener;
    /**
     * Down position of the current gesture; null before the first down and after a cancel.
     */
    private TouchPoint touchPoint;
    /**
     * Tile checked first, waiting for a second tile to complete the selection.
     */
    private ChoiceButton firstSelected;
    /**
     * Questions built by loadWords; findWordInfo looks up found answers here.
     */
    private ArrayList candidates;
    /**
     * Once true, tile changes are ignored; it is set when every word is found or when no word
     * could be placed.
     */
    private boolean finished;
    /**
     * The dimensions also appear as literal numbers in the layout setup, the index math (start /
     * 8), the bounds checks and the 96-cell random start, so all of them must change together.
     */
    private final int gridRows;
    private final int gridCols;

    public WordGridView(Context context) {
        super(context);
        this.gridRows = 12;
        this.gridCols = 8;
        this.foundCount = 0;
        this.finished = false;
        this.tileListener = new ChoiceButton.CheckedListener(){

            @Override
            public void onCheckedChanged(ChoiceButton choiceButton, boolean checked) {
                if (WordGridView.this.finished) {
                    return;
                }
                if (choiceButton.isChecked()) {
                    if (WordGridView.this.firstSelected != null && WordGridView.this.firstSelected.isChecked()) {
                        // Text is read from the first tile toward this one, so a word matches only
                        // when it is selected from its first letter; two tiles not in one row or
                        // column give null.
                        String word = WordGridView.this.getWordBetween(WordGridView.this.firstSelected, choiceButton);
                        if (WordGridView.this.placedWords.contains(word)) {
                            // handleTouch skips disabled tiles, so the cells of a found word
                            // cannot start or end a new selection.
                            WordGridView.this.disableRange(WordGridView.this.firstSelected, choiceButton);
                            WordGridView.this.firstSelected = null;
                            WordGridView.this.placedWords.remove(word);
                            if (WordGridView.this.listener != null) {
                                WordGridView.this.listener.onResult(true, WordGridView.this.findWordInfo(word));
                            }
                            WordGridView.this.checkFinished();
                        } else {
                            // A miss clears both tiles; it is reported only for a straight
                            // selection of at least 4 letters, the shortest length a placed word
                            // can have.
                            choiceButton.setChecked(false);
                            WordGridView.this.firstSelected.setChecked(false);
                            WordGridView.this.firstSelected = null;
                            if (WordGridView.this.listener != null && word != null && word.length() >= 4) {
                                WordGridView.this.listener.onResult(false, WordGridView.this.findWordInfo(null));
                            }
                        }
                    } else {
                        // Starts a new pair when there is no first tile or the previous one is no
                        // longer checked.
                        WordGridView.this.firstSelected = choiceButton;
                    }
                } else if (WordGridView.this.firstSelected == choiceButton) {
                    // Unchecking the waiting tile cancels the pair.
                    WordGridView.this.firstSelected = null;
                }
            }
        };
        this.context = context;
        this.margin = Dimens.toPixels(context, 1.0f);
        this.padding = Dimens.toPixels(context, 10.0f);
        // -1 is MATCH_PARENT, so the board fills the view, and so does the touch area, which
        // reuses these params.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        this.board = new WeightedGridLayout(context);
        this.board.setRowCount(12);
        this.board.setColumnCount(8);
        this.board.setContainerParams(layoutParams);
        this.addView(this.board.getContainer());
        // The bar starts as a 2 * padding square; dragging stretches its width, but its height
        // stays 2 * padding.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams2.width = layoutParams2.height = this.padding * 2;
        this.selectionOverlay = new BarView(context);
        this.selectionOverlay.setInsets(this.padding, this.padding, this.padding, this.padding);
        this.selectionOverlay.setColor(Color.argb(80, 230, 230, 230));
        this.selectionOverlay.setLayoutParams(layoutParams2);
        this.selectionOverlay.setClickable(false);
        this.selectionOverlay.setVisibility(View.GONE);
        this.addView((View)this.selectionOverlay);
        // Added last, so it lies above the board and the bar and receives every touch. Because it
        // is clickable, its own touch handling consumes the gesture even though handleTouch
        // returns false, so move and up events keep arriving.
        this.touchArea = new View(context);
        this.touchArea.setLayoutParams(layoutParams);
        this.touchArea.setClickable(true);
        this.touchArea.setBackgroundColor(ThemeColors.TRANSPARENT);
        this.touchArea.setOnTouchListener((view, motionEvent) -> this.handleTouch(view, motionEvent));
        this.addView(this.touchArea);
    }

    // start is row * 8 + column; direction 0 = right, 1 = down, 2 = left, 3 = up
    private void placeWord(int start, int direction, String word) {
        // Records both ends of the word in placedIndices. Example: start 10, direction 1 and
        // "tree" write rows 1 to 4 of column 2 and record indices 10 and 34.
        int row = start / 8;
        int col = start % 8;
        this.placedIndices.add(start);
        for (int i = 0; i < word.length(); ++i) {
            this.grid[row][col] = Character.valueOf(word.charAt(i));
            if (i == word.length() - 1) {
                this.placedIndices.add(row * 8 + col);
            }
            // The position advances once more after the last letter without writing; there is no
            // bounds check here, so canPlaceWord must accept the path first.
            switch (direction) {
                case 0: {
                    ++col;
                    break;
                }
                case 1: {
                    ++row;
                    break;
                }
                case 2: {
                    --col;
                    break;
                }
                case 3: {
                    --row;
                }
            }
        }
    }

    /**
     * Accepts a path only if its first and last cells are free and every cell stays within rows
     * 0–11 and columns 0–7. Each occupied middle cell must already hold the same letter and must
     * not be another word's end. Example: "tree" placed downward from start 10 may cross an
     * existing r at (2,2), but not another word's first or last cell.
     */
    private boolean canPlaceWord(int start, int direction, String word) {
        int row = start / 8;
        int col = start % 8;
        if (this.grid[row][col] != null) {
            return false;
        }
        for (int i = 1; i < word.length(); ++i) {
            switch (direction) {
                case 0: {
                    ++col;
                    break;
                }
                case 1: {
                    ++row;
                    break;
                }
                case 2: {
                    --col;
                    break;
                }
                case 3: {
                    --row;
                    break;
                }
                default: {
                    return false;
                }
            }
            if (row > 11 || row < 0 || col > 7 || col < 0) {
                return false;
            }
            if (this.grid[row][col] == null) continue;
            if (this.placedIndices.contains(row * 8 + col)) {
                return false;
            }
            if (this.grid[row][col].charValue() == word.charAt(i)) continue;
            return false;
        }
        // After the loop, row and col point at the last letter, which must be a free cell.
        return this.grid[row][col] == null;
    }

    /**
     * Called after each find; when the list is empty, onDismiss fires once, since the listener
     * ignores all later changes.
     */
    private void checkFinished() {
        if (this.placedWords.isEmpty()) {
            this.finished = true;
            if (this.listener != null) {
                this.listener.onDismiss();
            }
        }
    }

    /**
     * Returns the candidate whose answer equals the word; for null or no match it returns a new
     * placeholder TrainingItem holding the word, or an empty string for null, with -1 as its id.
     */
    private Question findWordInfo(String word) {
        if (this.candidates != null && word != null) {
            for (Question question : (ArrayList<Question>) this.candidates) {
                if (!question.getAnswer().equals(word)) continue;
                return question;
            }
        }
        return new TrainingItem("", word == null ? "" : word, -1, 0);
    }

    /**
     * Reads the tile texts from first to last inclusive along a shared row or column, using
     * indexOfView as the column. Example: first at (2,5) and last at (2,2) reads columns 5, 4, 3,
     * 2. Tiles sharing neither row nor column give null.
     */
    private String getWordBetween(ChoiceButton first, ChoiceButton last) {
        int firstRow = this.board.rowOfView(first);
        int firstCol = this.board.indexOfView(first);
        int lastRow = this.board.rowOfView(last);
        int lastCol = this.board.indexOfView(last);
        int index = firstCol;
        if (firstRow == lastRow) {
            StringBuilder stringBuilder = new StringBuilder();
            while (index != lastCol) {
                stringBuilder.append(((ChoiceButton)this.board.getCellAt(firstRow, index)).getText());
                index = firstCol < lastCol ? ++index : --index;
            }
            stringBuilder.append(((ChoiceButton)this.board.getCellAt(firstRow, index)).getText());
            return stringBuilder.toString();
        }
        if (firstCol == lastCol) {
            StringBuilder stringBuilder = new StringBuilder();
            index = firstRow;
            while (index != lastRow) {
                stringBuilder.append(((ChoiceButton)this.board.getCellAt(index, firstCol)).getText());
                index = firstRow < lastRow ? ++index : --index;
            }
            stringBuilder.append(((ChoiceButton)this.board.getCellAt(index, firstCol)).getText());
            return stringBuilder.toString();
        }
        return null;
    }

    /**
     * True when any listed word contains this word or is contained in it; an empty list gives
     * false. Without this check a short word could be read off inside a longer placed one, such as
     * "tree" inside "street".
     */
    private boolean overlapsAny(ArrayList words, String word) {
        String other;
        Iterator iterator = words.iterator();
        do {
            if (iterator.hasNext()) continue;
            return false;
        } while (!(other = (String)iterator.next()).contains(word) && !word.contains(other));
        return true;
    }

    private boolean handleTouch(View view, MotionEvent motionEvent) {
        // Action 0 is ACTION_DOWN: the bar's left end is placed at the touch, raised by padding so
        // its 2 * padding height is centred on the finger, and its width is reset to the minimum.
        if (motionEvent.getAction() == 0) {
            this.touchPoint = new TouchPoint(motionEvent);
            this.selectionOverlay.setTranslationX(this.touchPoint.getX());
            this.selectionOverlay.setTranslationY(this.touchPoint.getY() - (float)this.padding);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.selectionOverlay.getLayoutParams();
            layoutParams.width = this.padding * 2;
            this.selectionOverlay.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
            this.selectionOverlay.setVisibility(View.VISIBLE);
        } else if (motionEvent.getAction() == 1 && this.touchPoint != null && this.touchPoint.getPointerId() == motionEvent.getPointerId(0)) {
            View sampleCell = this.board.getViewAt(0);
            if (sampleCell == null) {
                return false;
            }
            // The cell pitch is the first tile's measured size plus a margin on each side, and
            // integer division maps coordinates to cells. Example: a 40 x 50 tile with a 3 px
            // margin gives a 46 x 56 pitch, so a touch at (100, 130) falls in row 2, column 2.
            int cellWidth = sampleCell.getMeasuredWidth() + this.margin * 2;
            int cellHeight = sampleCell.getMeasuredHeight() + this.margin * 2;
            View startCell = this.board.getCellAt((int)(this.touchPoint.getY() / (float)cellHeight), (int)(this.touchPoint.getX() / (float)cellWidth));
            int endRow = (int)(motionEvent.getY() / (float)cellHeight);
            int endCol = (int)(motionEvent.getX() / (float)cellWidth);
            View endCell = this.board.getCellAt(endRow, endCol);
            // Disabled tiles belong to found words, so a drag that starts or ends on one is
            // ignored, as is an end with no cell.
            if (startCell != null && startCell.isEnabled() && endCell != null && endCell.isEnabled()) {
                // A tap toggles a single tile, so the two ends can also be chosen one tap at a
                // time.
                if (startCell == endCell) {
                    ChoiceButton choiceButton = (ChoiceButton)startCell;
                    choiceButton.setChecked(!choiceButton.isChecked());
                } else {
                    // Clears a tile left checked by an earlier tap; start is then checked before
                    // end, because the listener reads from the first checked tile toward the
                    // second.
                    if (this.firstSelected != null && this.firstSelected.isEnabled() && this.firstSelected.isChecked()) {
                        this.firstSelected.setChecked(false);
                    }
                    ((ChoiceButton)startCell).setChecked(true);
                    ((ChoiceButton)endCell).setChecked(true);
                }
            }
            this.selectionOverlay.setVisibility(View.GONE);
        } else if (motionEvent.getAction() == 3) {
            this.touchPoint = null;
            this.selectionOverlay.setVisibility(View.GONE);
        } else if (motionEvent.getAction() == 2 && this.touchPoint != null) {
            float dx = motionEvent.getX() - this.touchPoint.getX();
            float dy = motionEvent.getY() - this.touchPoint.getY();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.selectionOverlay.getLayoutParams();
            layoutParams.width = Math.max((int)Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0)), this.padding * 2);
            this.selectionOverlay.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
            this.selectionOverlay.setRotation((float)Math.toDegrees(Math.atan2(dy, dx)));
            this.selectionOverlay.setPivotY(this.margin * 10);
            this.selectionOverlay.setPivotX(0.0f);
        }
        // Always false; the touch area's own clickable handling consumes the events.
        return false;
    }

    /**
     * Disables the tiles from first to last inclusive along the same row or column walk as
     * getWordBetween; a pair sharing neither changes nothing.
     */
    private void disableRange(ChoiceButton first, ChoiceButton last) {
        int firstRow = this.board.rowOfView(first);
        int firstCol = this.board.indexOfView(first);
        int lastRow = this.board.rowOfView(last);
        int lastCol = this.board.indexOfView(last);
        int index = firstCol;
        if (firstRow == lastRow) {
            while (index != lastCol) {
                this.board.getCellAt(firstRow, index).setEnabled(false);
                index = firstCol < lastCol ? ++index : --index;
            }
            this.board.getCellAt(firstRow, index).setEnabled(false);
        } else if (firstCol == lastCol) {
            index = firstRow;
            while (index != lastRow) {
                this.board.getCellAt(index, firstCol).setEnabled(false);
                index = firstRow < lastRow ? ++index : --index;
            }
            this.board.getCellAt(index, firstCol).setEnabled(false);
        }
    }

    /**
     * Resets all game state before building; an empty list leaves an empty board with no words and
     * finished still false.
     */
    private void populateGrid(ArrayList questions) {
        this.finished = false;
        this.board.removeAllViews2();
        this.placedIndices = new ArrayList();
        this.placedWords = new ArrayList();
        this.foundCount = 0;
        this.grid = new Character[12][8];
        if (questions.isEmpty()) {
            return;
        }
        ArrayList<String> words = new ArrayList<String>();
        ArrayList<Character> letters = new ArrayList<Character>();
        block0 : for (Question question : (ArrayList<Question>) questions) {
            String word = question.getAnswer();
            // Skips repeated answers, lengths outside 4–8 (8 is the column count, so any kept word
            // fits across a row) and answers overlapping one already kept.
            if (words.contains(word) || word.length() > 8 || word.length() < 4 || this.overlapsAny(words, word)) continue;
            for (char c : word.toCharArray()) {
                if (!Character.isLetter(c)) continue block0;
                // The filler pool keeps the first 15 distinct letters met across the words, so
                // filler uses only letters that occur in answers.
                if (letters.size() >= 15 || letters.contains(Character.valueOf(c))) continue;
                letters.add(Character.valueOf(c));
            }
            words.add(word);
        }
        // Makes up to 250 random tries to place at most 10 words; a placed word leaves the pool,
        // so it appears only once. 96 is 12 * 8 cells, and directions 0–3 are as in placeWord.
        for (int attempt = 0; this.placedWords.size() < 10 && attempt < 250 && !words.isEmpty(); ++attempt) {
            int start = AssetDictionary.random.nextInt(96);
            int direction = AssetDictionary.random.nextInt(4);
            String word = words.get(AssetDictionary.random.nextInt(words.size()));
            if (!this.canPlaceWord(start, direction, word)) continue;
            this.placeWord(start, direction, word);
            words.remove(word);
            this.placedWords.add(word);
        }
        this.foundCount = this.placedWords.size();
        // With nothing placed, the user is told and the game is marked finished, leaving the board
        // without tiles.
        if (this.foundCount == 0) {
            MessageDialog.showMessage(this, "The game cannot install.", "The reason : Appropriate words could not find.");
            this.finished = true;
            return;
        }
        for (int row = 0; row < 12; ++row) {
            for (int col = 0; col < 8; ++col) {
                Character[] gridRow = this.grid[row];
                if (gridRow[col] == null) {
                    // The pool is non-empty here, because any kept word added at least one letter
                    // unless 15 were already collected.
                    gridRow[col] = letters.get(AssetDictionary.random.nextInt(letters.size()));
                }
                // Tiles are added row by row and column by column, all sharing tileListener.
                ChoiceButton choiceButton = new ChoiceButton(this.context);
                choiceButton.setFontSize(Prefs.getFontSize() + 2.0f);
                choiceButton.setText(String.valueOf(this.grid[row][col]));
                choiceButton.setOnCheckedChangedListener(this.tileListener);
                this.board.addView(choiceButton, this.margin);
            }
        }
    }

    /**
     * Returns the live list of words still to find, not a copy; it shrinks as words are found.
     */
    public ArrayList getFoundWords() {
        return this.placedWords;
    }

    public int getFoundCount() {
        return this.foundCount;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setListener(ResultListener resultListener) {
        this.listener = resultListener;
    }

    /**
     * Applies the size to every existing tile; with no board built, nothing changes.
     */
    public void setFontSize(int size) {
        for (int row = 0; row < 12; ++row) {
            for (int col = 0; col < 8; ++col) {
                View cell = this.board.getCellAt(row, col);
                if (cell != null) {
                    ((ChoiceButton)cell).setFontSize((float)size);
                }
            }
        }
    }

    /**
     * Entries in the given language use their word as the answer, and other entries use their
     * meaning. The answer is lowercased with the language's locale, and the other text becomes the
     * first field. The board is rebuilt on each call.
     */
    public void loadWords(ArrayList words, Language language) {
        this.candidates = new ArrayList();
        for (TrainingEntry trainingWord : (ArrayList<TrainingEntry>) words) {
            if (language.getCode().equals(trainingWord.getLanguageCode())) {
                this.candidates.add(new TrainingItem(trainingWord.getMeaning(), trainingWord.getWord().toLowerCase(language.getLocale()), trainingWord.getId(), 1));
                continue;
            }
            this.candidates.add(new TrainingItem(trainingWord.getWord(), trainingWord.getMeaning().toLowerCase(language.getLocale()), trainingWord.getId(), 1));
        }
        this.populateGrid(this.candidates);
    }

    /**
     * Snapshot of the down event, holding its position and the id of its first pointer, which the
     * up event must match.
     */
    private static class TouchPoint {
        private final float x;
        private final float y;
        private final int pointerId;

        public TouchPoint(MotionEvent motionEvent) {
            this.x = motionEvent.getX();
            this.y = motionEvent.getY();
            this.pointerId = motionEvent.getPointerId(0);
        }

        public int getPointerId() {
            return this.pointerId;
        }

        public float getX() {
            return this.x;
        }

        public float getY() {
            return this.y;
        }
    }
}
