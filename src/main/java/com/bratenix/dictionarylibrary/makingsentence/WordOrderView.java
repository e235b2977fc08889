/*
 * Shows a word-order question: a prompt, a hidden sentence revealed by showAnswer, optional volume
 * buttons, and two chip areas, the answer above a pool of shuffled words. Tapping a chip moves it
 * between the areas; each move into or out of the answer rebuilds the item's chosen string from
 * the answer chips in order, and verify runs once the pool is empty. refresh rebuilds both areas
 * from the current item's words and requires questionItem to be a WordOrderItem.
 */
package com.bratenix.dictionarylibrary.makingsentence;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;
import app.dictionary.search.AssetDictionary;
import app.ui3.AdScreen;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.VolumeButtons;
import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;

import java.util.ArrayList;

public class WordOrderView extends QuestionView {
    private final TextView questionText;
    private final WordOrderArea wordArea;
    private final TextView answerText;
    /**
     * 5dp base unit for margins and chip elevation.
     */
    private final int margin;

    public WordOrderView(Context context, boolean isListenable){
        super(context);
        margin = Dimens.dpToPx(context, 5f);

        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Shared by questionText and answerText, so any change resizes both.
        layoutParams.setMargins( margin, margin, margin, 2 * margin);
        layoutParams.width = Dimens.dpToPx(context,340f );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // word
        questionText = new TextView(context);
        questionText.setTextSize(Prefs.getFontSize());
        questionText.setTextColor(ThemeColors.getFontColor());
        questionText.setTypeface(null, Typeface.NORMAL);
        questionText.setLayoutParams(layoutParams);
        questionText.setGravity(Gravity.CENTER_HORIZONTAL);
        // When isListenable, the written prompt stays hidden and volume buttons are added below
        // the chip areas.
        if ( isListenable ){
            questionText.setVisibility(GONE);
        }
        addView(questionText);

        answerText = new TextView(context);
        answerText.setTextSize(Prefs.getFontSize()-1);
        answerText.setTextColor(ThemeColors.getFontColor());
        answerText.setTypeface(null, Typeface.NORMAL);
        answerText.setLayoutParams(layoutParams);
        answerText.setGravity(Gravity.CENTER_HORIZONTAL);
        // Hidden until showAnswer; refresh hides it again.
        answerText.setVisibility(GONE);
        addView(answerText);

        LinearLayout.LayoutParams wptParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wptParams.gravity = Gravity.CENTER_HORIZONTAL;
        wordArea = new WordOrderArea();
        wordArea.setLayoutParams(wptParams);
        addView(wordArea);

        if ( isListenable ) {
            LinearLayout.LayoutParams listenParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listenParams.gravity = Gravity.CENTER_HORIZONTAL;
            VolumeButtons volumeButtons = new VolumeButtons(context);
            volumeButtons.setLayoutParams(listenParams);
            // Results from the volume buttons go straight to the listener as a grade for the
            // current question.
            volumeButtons.setOnListenRequested( (isCorrect) ->  notifyGraded(isCorrect)  );
            addView(volumeButtons);
        }
    }

    private void notifyGraded( boolean isCorrect ){
        if ( listener != null) {
            listener.onQuestionGraded( questionItem, isCorrect );
        }
    }

    @Override
    protected void refresh() {
        if ( questionItem != null ){
            answerText.setVisibility(GONE);
            // Clears the tint left by showAnswer before the new words are dealt.
            wordArea.answerLayout.setBackgroundColor(ThemeColors.getLightBackColor());

            questionText.setText( questionItem.getPrompt());
            answerText.setText(((WordOrderItem) questionItem).getText());
            // Empties both areas and deals the words into the pool in random order.
            wordArea.setWords(((WordOrderItem) questionItem).getWords());
        }
    }

    /**
     * Only delegates; chips stop reacting to clicks once the question is marked done.
     */
    @Override
    protected void setIsEnable(boolean enabled) {
        super.setIsEnable(enabled);
    }

    /**
     * Green only for Correct; Wrong and Empty both tint red.
     */
    public void showAnswer(Question question){
        if (question.getState() == AnswerResult.Correct){
            wordArea.answerLayout.setBackgroundColor(ThemeColors.withAlpha(50, ThemeColors.GREEN));
        } else {
            wordArea.answerLayout.setBackgroundColor(ThemeColors.withAlpha(50, ThemeColors.RED));
        }
        answerText.setVisibility(VISIBLE);
    }

    private class WordOrderArea extends LinearLayout{
        private final ChipFlowLayout answerLayout;
        private final ChipFlowLayout wordPool;
        /**
         * One listener shared by every chip.
         */
        private final OnClickListener clickListener = this::onChipClicked;

        private void addToPool( WordChip chip ){
            wordPool.addChip(chip);
        }

        /**
         * Called after the chip has left the pool, so a zero pool count means every word is now in
         * the answer.
         */
        private void addToAnswer( WordChip chip ){
            answerLayout.addChip(chip);
            updateSentence();

            if ( wordPool.getMSCount()==0 ){
                verify();    // all words moved, so, let's verify answer
            }
        }

        /**
         * Ignores clicks when there is no question, once it is done, or from views other than
         * chips. Location 1 means the chip is in the answer; any other value is treated as the
         * pool.
         */
        private void onChipClicked( View view ){
            if ( questionItem==null || questionItem.isDone() || !(view instanceof WordChip) ){
                return;
            }
            WordChip chip = (WordChip)view;

            if ( chip.getLocation()==1 ){
                // move from answer to pool
                removeFromAnswer(chip);
                addToPool(chip);
                chip.setLocation(-1);
            } else {
                // move from pool to answer
                removeFromPool(chip);
                addToAnswer(chip);
                chip.setLocation(1);
            }
        }

        private void removeFromPool( WordChip chip ){
            wordPool.removeChip(chip);
        }

        private void removeFromAnswer( WordChip chip ){
            answerLayout.removeChip(chip);
            updateSentence();
        }


        /**
         * Reads chips through getChip so RTL rows still give insertion order, joining their texts
         * with single spaces to match WordOrderItem's answer format.
         */
        private void updateSentence(){
            if ( questionItem != null ){
                StringBuilder answer = new StringBuilder();
                for( int i=0; i<answerLayout.getMSCount(); i++ ){
                    WordChip chip = answerLayout.getChip(i);
                    answer.append(chip.getText());
                    if (i < answerLayout.getMSCount()-1 ){   // last word not needing space too.
                        answer.append(" ");
                    }
                }
                ((WordOrderItem)questionItem).setChosen(answer.toString());
            }
        }

        /**
         * The shuffle inserts each word at a random position among size+1 slots. Example for a, b,
         * c: a gives [a]; b goes before or after it; c takes one of three slots.
         */
        private void setWords(String[] words){
            answerLayout.removeAllViews();
            wordPool.removeAllViews();

            // shuffle words
            ArrayList<String> shuffled = new ArrayList<>();
            for( String word: words ){
                int size = shuffled.size();
                shuffled.add(AssetDictionary.random.nextInt(size + 1), word);
            }

            for( String word: shuffled ){
                WordChip chip = new WordChip(context);
                chip.setText( word );
                // New chips start in the pool.
                chip.setLocation(-1);
                // Half the base margin is used as elevation, raising chips above the area
                // background.
                chip.setElevation(margin /2f);
                chip.setOnClickListener(clickListener);
                wordPool.addChip(chip);
            }
        }

        private WordOrderArea(){
            super(context);
            setOrientation(VERTICAL);

            LinearLayout.LayoutParams chipAreaParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            chipAreaParams.setMargins(0, 0, 0, 2 * margin);
            // 340dp matches ChipFlowLayout's row width limit.
            chipAreaParams.width = Dimens.dpToPx(context,340f );

            answerLayout = new ChipFlowLayout(context);
            answerLayout.setLayoutParams(chipAreaParams);
            // Minimum height keeps an empty area visible.
            answerLayout.setMinimumHeight(Dimens.dpToPx(context, 80f));
            answerLayout.setBackgroundColor(ThemeColors.getLightBackColor());

            addView(answerLayout);

            wordPool = new ChipFlowLayout(context);
            // Both areas share the same params object.
            wordPool.setLayoutParams(chipAreaParams);
            wordPool.setMinimumHeight(Dimens.dpToPx(context, 80f));
            wordPool.setBackgroundColor(ThemeColors.getLightBackColor());

            addView(wordPool);

            // Arabic as the first language switches both areas to right-to-left chip order; this
            // runs before any chip is added.
            if ( "ar".equals( AdScreen.getAdConfig().getFirstLanguage().getCode())) {
                answerLayout.setDirection(ChipFlowLayout.RTL);
                wordPool.setDirection(ChipFlowLayout.RTL);
            }
        }
    }
}
