package app.lesson;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dictionary.TtsErrorHelper;
import app.dictionary.search.AssetDictionary;
import app.popup.MessageDialog;
import ui.icons.FontIcon;
import ui.icons.OvalIconButton;

import com.bratenix.dictionarylibrary.controls.SpeechInputView;
import com.bratenix.dictionarylibrary.makingsentence.TypingView;
import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.VerifyNextBar;

import java.util.ArrayList;

/**
 * Speaking stage (id 10): the translation is shown and the user says the word; the speech
 * recognizer's text is graded as a typed sentence is (TypingItem).
 */
public class SpeakingStage extends BaseStage {
  private final SpeakingView speakingView;
  private final VerifyNextBar controlPanel;

  @Override
  public void next() {
    if (!items.isEmpty()) {
      showNextQuestion();
    } else {
      finishStage();
    }
  }

  public SpeakingStage(Activity activity, final String[] stageKeys) {
    super(activity, stageKeys);
    this.stageId = 10;
    this.stageName = Strings.get(context, "speTest");

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    speakingView = new SpeakingView();
    speakingView.setLayoutParams(params);
    speakingView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
      @Override
      public void onQuestionSet(Question q) {
        controlPanel.setNextVisibility(View.INVISIBLE);
        controlPanel.setVerifyVisibility(View.INVISIBLE);
      }

      @Override
      public void onQuestionChecked(Question q) {
        controlPanel.setVerifyVisibility(View.VISIBLE);
      }

      @Override
      public void onQuestionAnswered(Question q) {
        controlPanel.setVerifyVisibility(View.INVISIBLE);
        controlPanel.setNextEnabled(true);
        controlPanel.setNextVisibility(View.VISIBLE);
        scoreAnswer(q);
      }

      @Override
      public void onQuestionGraded(Question q, boolean slow) {

      }
    });
    questionHolder.addView(speakingView);

    LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    cParams.gravity = Gravity.CENTER_HORIZONTAL;
    this.controlPanel = new VerifyNextBar(this.context, new VerifyNextBar.ActionListener() {
      @Override
      public void onVerify() {
        speakingView.checkAnswer();
      }

      @Override
      public void onNext() {
        controlPanel.setNextEnabled(false);
        showNextQuestion();
      }
    });
    this.controlPanel.setLayoutParams(cParams);
    this.controlsRow.addView(this.controlPanel);

    ArrayList rawItems = AssetDictionary.findTrainingLines(context, stageKeys);
    if (rawItems != null) {
      for (Object pObj : this.itemBuilder.parseAll(rawItems, this.wordStore.getCode())) {
        LessonSpec spec = (LessonSpec) pObj;
        this.items.add(new TypingView.TypingItem(spec.getAnswerSubtitle(), spec.getSubtitle(), this.wordStore.getLocale()));
      }
    } else {
      MessageDialog.showMessage(this, "Error!", "The data file cannot read!");
    }
  }

  private void showNextQuestion() {
    questionIndex++;
    if (questionIndex >= items.size()) {
      finishStage();
    } else {
      this.speakingView.setQuestionItem((Question) items.get(questionIndex));
      reportProgress(questionIndex + 1, items.size());
    }
  }

  /** The translation, the microphone button and the recognized text, tinted once graded. */
  private class SpeakingView extends QuestionView {
    private final TextView promptView;
    private final TextView heardView;
    private final OvalIconButton micButton;

    SpeakingView() {
      super(SpeakingStage.this.context);
      LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      p.gravity = Gravity.CENTER_HORIZONTAL;
      p.setMargins(smallPadding, smallPadding, smallPadding, smallPadding * 2);

      promptView = new TextView(context);
      promptView.setTextSize(Prefs.getFontSize() + 5);
      promptView.setTextColor(ThemeColors.getThemeColor());
      promptView.setLayoutParams(p);
      addView(promptView);

      micButton = new OvalIconButton(context);
      micButton.setSymbol(FontIcon.Microphone);
      micButton.setSize(Dimens.dpToPx(context, 72));
      micButton.setBackColor(ThemeColors.getBackColor());
      micButton.setFontColor(ThemeColors.RED);
      micButton.setLayoutParams(p);
      micButton.setOnClickListener(v -> listen());
      addView(micButton);

      heardView = new TextView(context);
      heardView.setTextSize(Prefs.getFontSize());
      heardView.setLayoutParams(p);
      addView(heardView);
    }

    /** Asks for the microphone first, as the search page does. */
    private void listen() {
      if (TtsErrorHelper.checkMicPermission(activity, SpeakingStage.this)) {
        SpeechInputView input = new SpeechInputView(activity);
        input.setResultListener(this::onHeard);
        input.show2(SpeakingStage.this);
      }
    }

    private void onHeard(String text, String languageCode) {
      if (questionItem != null && !questionItem.isDone()) {
        ((TypingView.TypingItem) questionItem).setChosen(text);
        heardView.setText(text);
        verify();
      }
    }

    @Override
    protected void refresh() {
      if (questionItem != null) {
        promptView.setText(questionItem.getPrompt());
        heardView.setText(questionItem.getChosen() != null ? questionItem.getChosen() : "");
      }
    }

    @Override
    protected void setIsEnable(boolean value) {
      micButton.setEnabled(value);
      // once graded, the word that was asked for stands beside its translation
      if (!value && questionItem != null) {
        promptView.setText(questionItem.getPrompt() + " - " + ((TypingView.TypingItem) questionItem).getSentence());
      }
      heardView.setTextColor(value || questionItem == null ? ThemeColors.getFontColor()
          : questionItem.getState() == AnswerResult.Correct ? ThemeColors.GREEN : ThemeColors.RED);
    }
  }
}
