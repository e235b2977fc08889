/*
 * Runs a flashcard session over a batch of training entries pulled from the training store,
 * showing them one at a time in a FlashcardView with a progress count in the header and a
 * five-button nav bar. Both nav bar presses and swipes on the card end up in moveBy, which shifts
 * cardIndex and asks the view to animate to that entry. Once the view has bound the new card, it
 * calls back onCardChanged, which refreshes the count and the button states and speaks the prompt.
 * Stepping past the last card opens a dialog that either reloads a fresh batch or finishes the
 * activity.
 */
package com.bratenix.dictionarylibrary.flashcard;

import app.ui2.SymbolItem;

import ui.icons.FontIcon;

import app.popup.MessageBanner;

import app.core.Strings;

import app.ui3.AdScreen;

import app.dictionary.TtsManager;

import app.popup.MessageDialog;

import app.setup.CountView;
import app.setup.TrainingResult;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

import java.util.ArrayList;

public class FlashcardScreen extends AdScreen  {
    private final FlashcardView flashcardView;
    private ArrayList<TrainingEntry> cards;
    private final TrainingItemDatabase trainingStore;
    /**
     * Zero-based position in cards; -1 means nothing is shown yet, so the first moveBy(+1) lands
     * on index 0.
     */
    private int cardIndex = -1;
    private final CountView progressBar;

    public FlashcardScreen(Activity activity) {
        super(activity, false, false, true);

        trainingStore = TrainingItemDatabase.getInstance(appContext);

        RelativeLayout.LayoutParams progressBarLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);

        progressBar = new CountView(appContext);
        progressBar.setLayoutParams(progressBarLayout);

        getHeaderContainer().addView(progressBar);

        RelativeLayout.LayoutParams flashcardViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flashcardViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        flashcardViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // The view calls these back: onMove from horizontal flings, onCardChanged after a card is
        // bound, onSideChanged when a flip starts, and onSpeakRequested on a double tap.
        flashcardView = new FlashcardView(appContext, new FlashcardView.FlashcardListener() {
            @Override
            public void onMove(int delta) {
                moveBy(delta);
            }

            @Override
            public void onCardChanged(TrainingEntry newCard) {
                // A null card leaves the count and buttons as they were.
                if(newCard == null) return;

                // cardIndex is zero-based, so the first of 25 cards shows as 1 of 25.
                progressBar.showCount(cardIndex + 1, cards.size());
                getNavBar().findItem(menuMemorized).setEnabled(true);
                getNavBar().findItem(menuPrevious).setEnabled(cardIndex > 0);
                // getAnswerText returns a language code, not a word; the listen button is enabled
                // only when TTS supports that language.
                getNavBar().findItem(menuListen).setEnabled(TtsManager.isSupported(flashcardView.getAnswerText()));
                getNavBar().findItem(menuMemorized).setSymbol(newCard.isMemorized() ? FontIcon.Heart : FontIcon.HeartEmpty);

                speakCurrent();
            }

            @Override
            public void onSideChanged(FlashcardView.Side side) {
                if(flashcardView.getCard() == null) return;

                getNavBar().findItem(menuListen).setEnabled(TtsManager.isSupported(flashcardView.getAnswerText()));

                speakCurrent();
            }

            @Override
            public void onSpeakRequested() {
                speakCurrent();
            }
        });
        flashcardView.setLayoutParams(flashcardViewParams);

        getBodyLayout().addView(flashcardView);

        getNavBar().setColumnCount(5);
        getNavBar().addButton(FontIcon.Backward, Strings.getString(appContext,"previous"), menuPrevious);
        getNavBar().addButton(FontIcon.HeartEmpty, Strings.getString(appContext,"memorized"), menuMemorized);
        getNavBar().addButton(FontIcon.Sort, Strings.getString(appContext,"changeSide"), menuChangeSide);
        getNavBar().addButton(FontIcon.VolumeUp, Strings.getString(appContext,"listen"), menuListen);
        getNavBar().addButton(FontIcon.Forward, Strings.getString(appContext,"next"), menuNext);

        // These stay disabled until the first onCardChanged sets them from a real card.
        getNavBar().findItem(menuPrevious).setEnabled(false);
        getNavBar().findItem(menuListen).setEnabled(false);
        getNavBar().findItem(menuMemorized).setEnabled(false);

        getNavBar().setItemListener((item, action) -> onMenuAction(item, action));

        // Runs last, because moveBy and the card callbacks use the nav bar items and the card view
        // built above.
        loadCards();
    }

    /**
     * Moves are ignored while the view is still sliding to a card (ready is false from showCard
     * until the card is bound). With 25 cards at index 24, delta +1 gives 25, which clamps back to
     * 24 and opens the exit dialog without re-showing the card. At index 0, delta -1 clamps to 0
     * and the same card slides in again. An empty list puts cardIndex at -1 and opens the dialog
     * at once.
     */
    private void moveBy(int delta) {
        if(!flashcardView.isReady()) return;

        cardIndex += delta;

        if (cardIndex >= cards.size()) {
            cardIndex = cards.size() - 1;
            showExitDialog();
            return;
        }
        if (cardIndex < 0) {
            cardIndex = 0;
        }

        // delta is passed on as the slide direction of the transition.
        flashcardView.showCard(cards.get(cardIndex), delta);
    }

    private void showExitDialog() {
        MessageDialog messageDialog = new MessageDialog(appContext);

        // With both flags off, the dialog only closes through one of its two buttons, which
        // onExitChoice handles.
        messageDialog.setCancelable(false);
        messageDialog.setDismissible(false);
        messageDialog.setCancelSymbol(FontIcon.LogOut);
        messageDialog.setCancelText(Strings.getString(appContext,"leave"));
        messageDialog.setOkSymbol(FontIcon.Refresh);
        messageDialog.setOkText(Strings.getString(appContext,"refresh"));
        messageDialog.setTitle(" ");

        messageDialog.setResultListener((r) -> onExitChoice(r));
        messageDialog.show2(getRootLayout());
    }

    private void onExitChoice(MessageDialog.ButtonResult result) {
        // Any result other than OK leaves the screen by finishing the activity.
        if(result == MessageDialog.ButtonResult.OK) {
            loadCards();
        }
        else {
            activity.finish();
        }
    }

    /**
     * Each string is both the nav bar item id and the key of its label in Strings.
     */
    private static final String menuPrevious = "previous";
    private static final String menuNext = "next";
    private static final String menuMemorized = "memorized";
    private static final String menuChangeSide = "changeSide";
    private static final String menuListen = "listen";
    private void onMenuAction(SymbolItem item, String cmd) {
        if(menuNext.equals(cmd)) {
            moveBy(+1);
        }
        else if(menuPrevious.equals(cmd)) {
            moveBy(-1);
        }
        else if(menuListen.equals(cmd)) {
            speakCurrent();
        }
        else if(menuMemorized.equals(cmd)) {
            // Toggles the flag on the shown entry, saves it through the store, and then swaps the
            // heart icon to match.
            if(flashcardView.getCard() != null) {
                flashcardView.getCard().setMemorized(!flashcardView.getCard().isMemorized());
                trainingStore.updateItem(flashcardView.getCard());
                getNavBar().findItem(menuMemorized).setSymbol(flashcardView.getCard().isMemorized() ? FontIcon.Heart : FontIcon.HeartEmpty);
            }
        }
        else if(menuChangeSide.equals(cmd)) {
            // setSide runs the flip animation, which in turn triggers onSideChanged and speaks the
            // new side.
            flashcardView.setSide(flashcardView.getSide() == FlashcardView.Side.Front ? FlashcardView.Side.Back : FlashcardView.Side.Front);
        }
    }

    /**
     * Speaks the visible face's text in the visible face's language.
     */
    private void speakCurrent() {
        // Speaking is gated by TtsManager.isSupported on the answer language code, the same check
        // that enables the listen button.
        if(TtsManager.isSupported(flashcardView.getAnswerText())) {
            String prompt = flashcardView.getPromptText();

            if (prompt != null) {
                TtsManager.TtsResult result = TtsManager.speak(prompt, flashcardView.getAnswerText());
                if(result.getStatus() != TtsManager.TtsStatus.SUCCESS) {
                    // When the engine is not open yet, it is initialised for this language
                    // instead, so this attempt stays silent. Any other failure shows a banner for
                    // 3000 ms.
                    if(result.getStatus() == TtsManager.TtsStatus.NOT_OPENED) {
                        TtsManager.init(appContext, flashcardView.getAnswerText());
                    }
                    else {
                        MessageBanner.show(getRootLayout(), result.getMessage() == null ? "Unknown error!" : result.getMessage(), FontIcon.Exclamation, 3000);
                    }
                }
            }
        }
    }

    private void loadCards() {
        // The old list is replaced wholesale by a fresh filtered batch from the store.
        cards = trainingStore.getFilteredItems(TrainingResult.create(25));

        // Reset to -1 so that moveBy(+1) shows index 0; it also covers the refresh choice in the
        // exit dialog.
        cardIndex = -1;
        moveBy(+1);
    }
}
