/*
 * Hosts one lesson from start to finish. The constructor loads the lesson named by the static
 * lessonId unless currentLesson is already set, charges its coin price on first opening, reads its
 * word lists and shows either the stage wheel or the finished screen. The wheel's next button
 * calls createStage, which maps the lesson state 0–11 to a stage, stepping past speech stages
 * without text-to-speech and past sentence stages for some languages. When a stage finishes,
 * stageListener saves state stageID + 1 and returns to the wheel until state 12, which shows
 * FinishedStage.
 */
package app.lesson;

import app.core.Dimens;
import app.core.LessonTracker;
import app.core.Prefs;
import app.core.StringUtil;
import app.core.Strings;
import app.core.ThemeColors;
import app.dictionary.AppLogger;
import app.dictionary.DictionaryLoader;
import app.dictionary.TtsManager;
import app.popup.MessageDialog;
import app.setup.StarCountView;
import app.ui3.AdScreen;
import ui.icons.FontIcon;
import ui.icons.IconLabelButton;
import ui.icons.IconTextView;
import app.resources.IconResources;
import views.BarView;
import app.widget.ProgressRing;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Screen that runs a single lesson.
 *  Sets up the current lesson state, builds the
 *  sequence of stages, and tracks progress and stage changes. */
public class LessonView extends AdScreen
{
    /**
     * Static and shared across screens. If it is already set when a view is created it is used as
     * is; otherwise it is loaded from the database by lessonId.
     */
    public static Lesson currentLesson;
    /**
     * The stage shown in the body; both the skip button and the back key act on it.
     */
    private BaseStage currentStage;
    /**
     * Built once per view and reused after every finished stage, with its wheel re-highlighted to
     * the new state.
     */
    private WheelStage introStage;

    /** Set when a lesson is started or one of its stages is finished. */
    public static boolean started = false;
    /** The ID of the lesson that is being processed. */
    public static int lessonId;

    private final TextView titleView;
    private final IconTextView forwardButton;
    /**
     * Sits in the header under the title and is widened through onProgress as stages report
     * progress.
     */
    private final ProgressBar2 progressBar;

    /** The listener that receives notifications when the lesson's stages change. */
    private final BaseStage.StageListener stageListener = new BaseStage.StageListener()
    {
        /** Closes the activity when the stage asks to exit. */
        @Override
        public void onExit() { activity.finish(); }

        /** Updates the progress bar as the current stage advances. */
        @Override public void onProgress(int n, int all) { progressBar.setProgress(n, all); }

        /** Moves the lesson state forward when the current stage is done. */
        @Override
        public void onStageFinished(int stageID, int score)
        {
            started = true;

            // Stage IDs run from 0 to 11, so the state names the next stage, e.g. finishing stage
            // 4 saves state 5. A stage with ID -1 would set the state back to 0.
            currentLesson.setState(stageID + 1);
            // Stars are added and the popup shown only while the lesson is unfinished, so
            // replaying a finished lesson earns nothing.
            if(!currentLesson.isFinished())
            {
                LessonTracker.addStars(score);
                // State 12 follows the last stage, ID 11, and is the only point where the lesson
                // gets marked finished.
                if(currentLesson.getState() == 12)
                {
                    currentLesson.setFinished(true);
                    AppLogger.logEvent(appContext, "LS_finished");
                }
                StarCountView.showPopup(getRootLayout());
            }

            // Saved after every finished stage, so leaving mid-lesson resumes at the wheel on the
            // saved state.
            LessonDatabase.getInstance(appContext).updateLesson(currentLesson);
            // Below 12 the user goes back to the wheel, which highlights the next stage; at 12 or
            // more createStage falls through to FinishedStage.
            if(currentLesson.getState() < 12)
            {
                currentStage = introStage;
                introStage.wheelView.highlightIcon(currentLesson.getState());
                showStage();
            }
            else
            {
                createStage();
            }
        }
    };

    /** Opens a lesson view for the current lesson. */
    public LessonView(Activity activity)
    {
        super(activity, true, false, false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView = new TextView(appContext);
        titleView.setTextSize(19);
        titleView.setTextColor(ThemeColors.WHITE);
        titleView.setLayoutParams(params);
        getHeaderContainer().addView(titleView);

        // Stays hidden until showStage sees a stage whose ID is not -1.
        forwardButton = createSymbolButton(FontIcon.Forward);
        forwardButton.setVisibility(View.INVISIBLE);
        forwardButton.setOnClickListener(this::onForwardClicked);

        // prepare current lesson.
        if(currentLesson == null)
        {
            // Throws if no row has this lesson ID, so the lesson rows must exist before the view
            // opens.
            currentLesson = LessonDatabase.getInstance(appContext).findByLessonId(lessonId);
            if(currentLesson == null)
                throw new RuntimeException(new NullPointerException("LessonItem cannot be null!"));
        }

        // First opening only: marks the lesson started, records premium as extint and charges
        // the lesson's coin price once.
        if(!currentLesson.isStarted())
        {
            currentLesson.setStarted(true);
            currentLesson.setExtint(Prefs.isPremium());
            LessonDatabase.getInstance(appContext).updateLesson(currentLesson);
            LessonTracker.spendStars(currentLesson.getNeededCoins());
            started = true;

            AppLogger.logEvent(appContext, "LS_started");
        }

        // first stage of lesson is introduction.
        introStage = new WheelStage(activity, new String[]{""});
        // The bar starts 3 dp high and 0 px wide, 42 dp below the header top;
        // ProgressBar2.setProgress sets its width later.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = Dimens.dpToPx(appContext, 3);
        params.width = 0;
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(0, Dimens.dpToPx(appContext, 42), 0, 0);

        // add a progress bar to header.
        progressBar = new ProgressBar2(appContext);
        progressBar.setLayoutParams(params);
        header.addView(progressBar);

        // The line holds '|'-separated fields and needs at least three: field 1 lists the lesson
        // words and field 2 the extra strings used by the sentence stages, each split on ','.
        String line = DictionaryLoader.getInstance().findLessLine(appContext, currentLesson.getLessonId());
        if(line == null)
        {
            // On a missing line the view keeps no stage, so the skip button does nothing and back
            // handling falls to the base class.
            MessageDialog.showMessage(getRootLayout(), "Error!", "Lesson could not read from the file!");
            AppLogger.logException(new Exception("Lesson could not read from the file!"));

            return;
        }
        String[] arr = StringUtil.split(line, '|');
        currentLesson.setStrings(StringUtil.split(arr[1], ','));
        currentLesson.setExtStrings(StringUtil.split(arr[2], ','));

        // A state of 12 or more means the lesson was completed, so the finished screen is built
        // directly instead of the wheel.
        if(currentLesson.getState() < 12)
        {
            currentStage = introStage;
            introStage.wheelView.highlightIcon(currentLesson.getState());
            showStage();
        }
        else
        {
            createStage();
        }
    }

    /** Finishes the current stage when the skip confirmation returns OK. */
    private void onSkipConfirmed(MessageDialog.ButtonResult result)
    {
        // Any other result leaves the current stage running.
        if(result == MessageDialog.ButtonResult.OK)
        {
            currentStage.finishStage();
        }
    }

    /** Asks to confirm before skipping the current stage. */
    private void onForwardClicked(View v)
    {
        // The wheel and the finished screen both use ID -1, so the skip dialog appears only for
        // real stages.
        if(currentStage != null && currentStage.getStageID() != -1)
        {
            MessageDialog d = new MessageDialog(appContext);
            d.setMessage(Strings.get(appContext, "skipLesson"));
            d.setOkSymbol(FontIcon.Forward);
            d.setOkText(Strings.get(appContext, "skip"));
            d.setResultListener(this::onSkipConfirmed);
            d.show2(getRootLayout());
        }
    }

    /** Shows the current stage in the lesson body.
     *  Updates the stage listener, title text, and skip button visibility. */
    private void showStage()
    {
        // show other lesson parts.
        getBodyLayout().removeAllViews();
        // Every stage shown, including the reused wheel, gets the same listener.
        currentStage.setOnStageActionListener(stageListener);
        // Only orientation 0 is applied here; onOrientationChanged applies any later change.
        if(orientation == 0)
        {
            currentStage.applyOrientation(orientation);
        }
        getBodyLayout().addView(currentStage);
        // Called after addView, so the stage starts once it is in the body.
        currentStage.next();
        titleView.setText(currentStage.getStageName());
        forwardButton.setVisibility(currentStage.getStageID() == -1 ? View.INVISIBLE : View.VISIBLE);
    }


    /** Creates the stage for the current lesson state, following the introduction screen. */
    private void createStage()
    {
        // The ad config's language code decides which stages can be shown.
        String lang = AdScreen.getAdConfig().getLanguage().getCode();
        if(!TtsManager.isSupported(lang))
        {
            // Unless the language is supported, states 3, 5, 7, 10 and 11 are skipped by one, e.g.
            // state 5 becomes 6. A skipped state is not saved until that stage finishes.
            if(currentLesson.getState() == 3 || currentLesson.getState() == 5 || 
                currentLesson.getState() == 10 || currentLesson.getState() == 7 || 
                currentLesson.getState() == 11)
            {
                // The step runs only once, so a state moves to the next one even if that one is
                // also listed, e.g. 10 becomes 11 (ReviewStage) and 11 becomes 12 (FinishedStage).
                currentLesson.setState(currentLesson.getState() + 1);
            }
        }

        // for zh, ja and th, stages 6 to 8 are skipped.
        if((currentLesson.getState() == 6 || currentLesson.getState() == 8 ||
                currentLesson.getState() == 7) && ("zh".equals(lang) || "ja".equals(lang) || "th".equals(lang)))
        {
            // Runs after the speech step, so without text-to-speech a zh lesson at state 5 becomes
            // 6 and then 9.
            currentLesson.setState(9);
        }

        // Cases follow the wheel icon order, 0 to 11; state 12, or any other value, gives
        // FinishedStage.
        switch (currentLesson.getState())
        {
            case 0 : currentStage = new FlashcardView(activity, currentLesson.getStrings()); break;
            case 2 : currentStage = new WordFillingStage(activity, currentLesson.getStrings()); break;
            case 3 : currentStage = new ListeningStage(activity, currentLesson.getStrings()); break;
            case 4 : currentStage = new WritingTestStage(activity, currentLesson.getStrings()); break;
            case 5 : currentStage = new ListenWordStage(activity, currentLesson.getStrings()); break;
            // States 6 to 9 and 11 also take the extra strings; the others use only the lesson
            // words.
            case 6 : currentStage = new GapFillView(activity, currentLesson.getStrings(), currentLesson.getExtStrings()); break;
            case 7 : currentStage = new ListenMakeSentenceStage(activity, currentLesson.getStrings(), currentLesson.getExtStrings()); break;
            case 8 : currentStage = new ListenSentenceStage(activity, currentLesson.getStrings(), currentLesson.getExtStrings()); break;
            case 9 : currentStage = new WriteSentenceStage(activity, currentLesson.getStrings(), currentLesson.getExtStrings()); break;
            case 10 : currentStage = new SpeakingStage(activity, currentLesson.getStrings()); break;
            case 11 :
                currentStage = new ReviewStage(activity, currentLesson.getStrings(), currentLesson.getExtStrings());
                break;
            case 1 : currentStage = new TestStage(activity, currentLesson.getStrings()); break;
            default : currentStage = new FinishedStage(activity); break;
        }
        showStage();
    }

    /** Gives the current stage a chance to handle the back action. */
    @Override
    public boolean closeNavIfOpen()
    {
        if(currentStage != null)
        {
            // When a stage exists, its confirmLeave answer alone decides, and the base handling
            // runs only without a stage; the wheel and finished stages return true.
            return currentStage.confirmLeave();
        }
        return super.closeNavIfOpen();
    }

    /** Notifies the current stage before the base handling. */
    @Override
    public void destroy()
    {
        if(currentStage != null)
        {
            // Resources are released before the base handling.
            currentStage.releaseResources();
        }
        super.destroy();
    }

    /** Updates the current stage layout when the device orientation changes. */
    @Override
    protected void onOrientationChanged(int newOrientation, int oldOrientation)
    {
        if(currentStage != null)
        {
            currentStage.applyOrientation(newOrientation);
        }

        // The header, with its title and progress bar, is hidden in orientation 0 and shown
        // otherwise.
        header.setVisibility(newOrientation == 0 ? View.GONE : View.VISIBLE);
    }

    /** A progress bar that grows according to the completed share of stages. */
    private static class ProgressBar2 extends BarView
    {
        /** The completed work done so far. */
        int progress = 0;
        /** The total work to be done. */
        int total =1;

        public ProgressBar2(Context ctx) 
        {
            super(ctx);
            setColor(ThemeColors.WHITE);
        }

        /** Updates the visible progress based on completed work. */
        public void setProgress(int n, int total)
        {
            this.progress = n;
            this.total = total;
            // The total is raised to at least 1 and to at least the progress, so the division
            // below never divides by zero and the width never exceeds the parent.
            if(total < 1)
                this.total = 1;
            if(progress < 0)
                progress = 0;
            if(this.total < progress)
                this.total = progress;

            // Before the bar is attached, the values are only stored and the width stays as it
            // was.
            if(getParent() != null && getLayoutParams() != null)
            {
                // E.g. a 400 px parent at 3 of 12 gives 400 * 0.25 = 100 px.
                getLayoutParams().width = (int)(((ViewGroup)getParent()).getWidth() * (progress * 1.0f / this.total));
                setLayoutParams(getLayoutParams());
            }
        }
    }

    /** The closing stage that congratulates the user and offers leave and refresh buttons. */
    private static class FinishedStage extends BaseStage
    {
        public FinishedStage(Activity activity)
        {
            super(activity, new String[]{""});
            // ID -1 hides the skip button and makes the skip dialog ignore this screen.
            stageId = -1;
            score = 0;
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            TextView title = new TextView(context);
            title.setTextColor(ThemeColors.getFontColor());
            title.setTextSize(23);
            title.setLayoutParams(params);
            title.setText(Strings.get(context, "congratu") +"\n"+ Strings.get(context, "lessonCompMes"));
            questionHolder.addView(title);

            int m = Dimens.dpToPx(context, 5);
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnParams.gravity = Gravity.CENTER_HORIZONTAL;
            btnParams.setMargins(m, m * 4, m, m * 2);

            IconLabelButton btn = new IconLabelButton(context, true);
            btn.setSymbol(FontIcon.LogOut);
            btn.setText(Strings.get(context, "leave"));
            btn.setDisabledForeground(ThemeColors.WHITE);
            btn.setClipToPadding(false);
            btn.setElevation(m);
            btn.setLayoutParams(btnParams);
            btn.setOnClickListener(this::onLeaveClicked);

            IconLabelButton refreshBtn = new IconLabelButton(context);
            refreshBtn.setSymbol(FontIcon.Refresh);
            refreshBtn.setText(Strings.get(context, "refresh"));
            refreshBtn.setDisabledForeground(ThemeColors.WHITE);
            refreshBtn.setClipToPadding(false);
            refreshBtn.setElevation(m);
            refreshBtn.setLayoutParams(btnParams);
            refreshBtn.setOnClickListener(this::onRefreshClicked);
            // Refresh is added first, so it sits before leave in the controls row.
            controlsRow.addView(refreshBtn);

            controlsRow.addView(btn);
        }

        private void onLeaveClicked(View v)
        {
            exitStage();
        }

        private void onRefreshClicked(View v)
        {
            // If finishStage reports through the stage listener, ID -1 makes onStageFinished store
            // state 0 and reopen the wheel at the first stage.
            finishStage();
        }

        @Override public boolean confirmLeave() { return true; }
    }

    /**
     * Receives the wheel position, 0 to 11, of a tapped icon.
     */
    private interface WheelListener
    {
        void onSelected(int index);
    }

    /** A circular wheel of stage icons that shows the current stage and reports the chosen one. */
    private static class WheelView extends RelativeLayout
    {
        /**
         * Child 0 of the wheel, so icon i is child i + 1.
         */
        private final ProgressRing sweepIndicator; 

        public WheelView(Context ctx, WheelListener listener)
        {
            super(ctx);
            int  m = Dimens.dpToPx(ctx, 5); // margin
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(m, m, m, m);
            params.addRule(CENTER_IN_PARENT);

            sweepIndicator = new ProgressRing(ctx);
            sweepIndicator.setStartAngle(270);
            sweepIndicator.setFillColor(ThemeColors.withAlpha(35, ThemeColors.getThemeColor()));
            sweepIndicator.setStrokeWidth(m);
            sweepIndicator.setStrokeColor(ThemeColors.getThemeColor());
            sweepIndicator.setShadowWidth(m);
            sweepIndicator.setShadowColor(ThemeColors.withAlpha(35, ThemeColors.getFontColor()));
            sweepIndicator.setLayoutParams(params);
            addView(sweepIndicator);

            View.OnClickListener onClickListener = v -> onIconClicked(listener, v);

            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = params.height = Dimens.dpToPx(ctx, 33);
            
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            // One icon per lesson state from 0 to 11, in the same order as the cases in
            // createStage; the loop reads exactly 12 entries.
            int[] ids = {
                IconResources.chooseWord, IconResources.test, IconResources.wordFilling,
                IconResources.listening, IconResources.writing, IconResources.listenWord, IconResources.readSentence,
                IconResources.listenSentence, IconResources.listenSentence, IconResources.writing, IconResources.speaking, IconResources.speaking
            };

            for(int i = 0; i < 12; i++)
            {
                ImageView view = new ImageView(ctx);
                view.setLayoutParams(params);
                view.setImageResource(ids[i]);
                // Icons sit 30 degrees apart, starting 15 degrees clockwise from the top, on a 110
                // dp radius; e.g. i = 3 gives 105 degrees, just below the right side.
                double angle = Math.toRadians(i * 30f + 15f);
                float y = (float) Dimens.dpToPx(ctx, 110) * (float) Math.cos(angle), x = (float) Dimens.dpToPx(ctx, 110) * (float) Math.sin(angle);
                view.setTranslationX((float)x);
                // Y is negated because screen Y grows downward, so a positive cosine places the
                // icon above the centre.
                view.setTranslationY((float) -y);
                view.setOnClickListener(onClickListener);
                addView(view);
            }
        }
        
        private void onIconClicked(WheelListener listener, View v)
        {
            // indexOfChild returns -1 for a view that is not a child of the wheel.
            int index = indexOfChild(v);
            if(index != -1)
            {
                index--; // -1 for sweep indicator.
                highlightIcon(index);
                // The chosen index only changes the lesson state in memory; it is saved when the
                // chosen stage finishes.
                listener.onSelected(index);
            }
        }

        /** Sets the sweep to the given index and highlights the icon at that index. */
        public void highlightIcon(int index)
        {
            // Each stage is a twelfth of the circle, e.g. index 4 sweeps 120 degrees; index 12
            // sweeps the full ring and, since there is no child 13, highlights no icon.
            sweepIndicator.setSweepAngle((index) * 360f / 12f);
            // Starts at 1 to pass over the ring; the instanceof check limits the loop to the
            // icons.
            for(int i = 1; i < getChildCount(); i++)
            {
                if(getChildAt(i) instanceof ImageView)
                {
                    ((ImageView)getChildAt(i)).setColorFilter(i == index + 1 ? ThemeColors.getThemeColor() : ThemeColors.getFontColor());
                }
            }
        }
    }

    /** The introduction stage that shows the stage wheel and a next button. */
    private class WheelStage extends BaseStage
    {
        /**
         * Shared with LessonView, which re-highlights it after each finished stage.
         */
        private final WheelView wheelView;

        /** Creates a wheel screen that opens the next lesson stage when next is pressed. */
        public WheelStage(Activity activity, String[] lessonWords)
        {
            super(activity, lessonWords);
            // ID -1 keeps the skip button hidden while the wheel is shown.
            stageId = -1;
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = params.height = Dimens.dpToPx(context, 300);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            // Taps only write the chosen index into the static lesson state; nothing changes on
            // screen until next is pressed.
            wheelView = new WheelView(context, WheelStage::setStageIndex);
            wheelView.setLayoutParams(params);
            questionHolder.addView(wheelView);

            int m = Dimens.dpToPx(context, 5);
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnParams.gravity = Gravity.CENTER_HORIZONTAL;
            btnParams.setMargins(m, m * 4, m, m * 2);

            IconLabelButton vBtn = new IconLabelButton(context, true);
            vBtn.setSymbol(FontIcon.ArrowRight);
            vBtn.setText(Strings.get(context, "next"));
            vBtn.setDisabledForeground(ThemeColors.WHITE);
            vBtn.setSize(m * 11);
            vBtn.setMinimumWidth(Dimens.dpToPx(context, 120));
            vBtn.setClipToPadding(false);
            vBtn.setElevation(m);
            vBtn.setLayoutParams(btnParams);
            vBtn.setOnClickListener(this::onNextClicked);
            controlsRow.addView(vBtn);
        }

        /**
         * Writes to the lesson in memory only; the database row is updated when the chosen stage
         * finishes.
         */
        private static void setStageIndex(int index)
        {
            LessonView.currentLesson.setState(index);
        }

        private void onNextClicked(View v) 
        { 
            // Builds the stage for whatever state is current: the saved one, or the one picked on
            // the wheel.
            createStage();
        }
        
        /**
         * Leaving from the wheel never needs confirmation.
         */
        @Override public boolean confirmLeave() { return true; }
    }
}
