package intro;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.popup.MessageBanner;

import ui.icons.FontIcon;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.QuestionView2;
import com.bratenix.dictionarylibrary.test.TrainingScreen;
import com.bratenix.dictionarylibrary.test.VocabQuestion;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

import java.util.ArrayList;

/**
 * The dual game (test type 1): two players answer the same multiple-choice questions from the
 * training words in turn. Player 1 answers the first half of the round, player 2 then gets the
 * same words with the same choices. Each right answer scores a point for the player on turn, and
 * the winner is shown when the round ends.
 */
public class SetupPage extends TrainingScreen {
    private final TextView[] playerViews = new TextView[2];
    private final int[] scores = new int[2];
    private final String[][] choiceSets = new String[questionCount / 2][];

    public SetupPage(Activity activity) {
        super(activity, 1);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        questionView = new QuestionView2(appContext);
        questionView.setLayoutParams(params);
        questionView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            @Override
            public void onQuestionSet(Question question) {
                showQuestion(question);
                showPlayers();
            }

            @Override
            public void onQuestionAnswered(Question question) {
                if (question.getState() == AnswerResult.Correct) scores[playerOf(question)]++;
                showFeedback(question);
                showPlayers();
            }

            @Override
            public void onQuestionGraded(Question question, boolean correct) {
            }

            @Override
            public void onQuestionChecked(Question question) {
                showVerify();
            }
        });
        actionArea.addView(questionView, 0);

        // The two players' names and scores across the top of the body; the one on turn is marked.
        LinearLayout players = new LinearLayout(appContext);
        players.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < 2; i++) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.weight = 1;
            p.setMargins(Dimens.dp(appContext, 10), Dimens.dp(appContext, 10), Dimens.dp(appContext, 10), 0);
            playerViews[i] = new TextView(appContext);
            playerViews[i].setLayoutParams(p);
            playerViews[i].setGravity(Gravity.CENTER);
            playerViews[i].setTextSize(Prefs.getFontSize());
            playerViews[i].setPadding(0, Dimens.dp(appContext, 5), 0, Dimens.dp(appContext, 5));
            players.addView(playerViews[i]);
        }
        getBodyLayout().addView(players);

        restartTest();
    }

    /** 0 for player 1 (the first half of the round), 1 for player 2. */
    private int playerOf(Question question) {
        return questions.indexOf(question) < questionCount / 2 ? 0 : 1;
    }

    private void showPlayers() {
        int onTurn = questions.size() <= questionCount / 2 ? 0 : 1;
        for (int i = 0; i < 2; i++) {
            playerViews[i].setText(String.format(Strings.get(appContext, "playerScore"), i + 1, scores[i]));
            playerViews[i].setBackgroundColor(i == onTurn && !finished ? ThemeColors.getThemeColor() : ThemeColors.TRANSPARENT);
            playerViews[i].setTextColor(i == onTurn && !finished ? ThemeColors.WHITE : ThemeColors.getFontColor());
        }
    }

    @Override
    protected void loadNextQuestion() {
        int index = questions.size();
        int word = index % (questionCount / 2);
        if (index == 0) scores[0] = scores[1] = 0;

        TrainingEntry entry = (TrainingEntry) sessionItems.get(word);
        // The prompt is the source-language side, as in the test.
        boolean same = getAdConfig().getSourceLanguage().getCode().equals(entry.getLanguageCode());
        String answer = same ? entry.getMeaning() : entry.getWord();
        if (index == word) choiceSets[word] = createChoices(answer);

        VocabQuestion question = new VocabQuestion(same ? entry.getWord() : entry.getMeaning(), answer, choiceSets[word], entry.getId());
        questions.add(question);
        questionView.setQuestionItem(question);
    }

    /** Other training words' answers, as many as the test asks for, none equal to the answer. */
    private String[] createChoices(String answer) {
        String code = getAdConfig().getSourceLanguage().getCode();
        ArrayList<String> choices = new ArrayList<>();
        while (choices.size() < Prefs.getAlternativeCount()) {
            for (TrainingEntry other : TrainingItemDatabase.getInstance(appContext).getRandomItems(Prefs.getAlternativeCount())) {
                String text = code.equals(other.getLanguageCode()) ? other.getMeaning() : other.getWord();
                if (choices.size() < Prefs.getAlternativeCount() && !text.equals(answer) && !choices.contains(text))
                    choices.add(text);
            }
        }
        return choices.toArray(new String[0]);
    }

    @Override
    protected void finishSession() {
        boolean running = !finished;
        super.finishSession();
        if (!running) return;

        showPlayers();
        String result = scores[0] == scores[1] ? Strings.get(appContext, "draw")
                : String.format(Strings.get(appContext, "playerWins"), scores[0] > scores[1] ? 1 : 2);
        MessageBanner.show(getRootLayout(), result, FontIcon.Crown, 5000);
    }
}
