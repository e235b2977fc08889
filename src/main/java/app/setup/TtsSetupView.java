/*
 * Runs a first-run setup overlay: a rounded card shows one step view at a time above a
 * Previous/Next row. The stage counter drives showStep, which slides the old step out and the
 * matching one in, building each step lazily and caching it in steps so a revisited stage reuses
 * its view. Stages 0 to 2 edit language, level and font size preferences. Stage 3 waits on the
 * speech-engine callback, and stage 4 offers engine or voice-data installs plus a start button.
 * Once that callback has fired, the start button stores the shown flag and dismisses the overlay.
 */
package app.setup;

import ui.icons.FontIcon;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.core.ViewEffects;

import app.dictionary.AppLogger;
import app.dictionary.TtsManager;

import app.popup.MessageBanner;
import app.popup.PopupOverlay;

import app.ui3.AdScreen;

import tasks.BackgroundTask;

import ui.icons.IconLabelButton;

import widget.RateBar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TtsSetupView extends PopupOverlay {
    /**
     * This is the upper bound onNextClicked checks before it increments stage.
     */
    private final int maxStage = 4;
    private final Activity activity;
    /**
     * Set only by onEngineReady. It decides whether stage 3 shows the installing step or jumps to
     * the engine step, and whether finishSetup does anything.
     */
    private boolean setupShown = false;
    /**
     * The index of the wanted step; showStep compares it with currentStep.stage to decide what to
     * show.
     */
    private int stage = 0;
    private final RelativeLayout stepContainer;
    /**
     * Every step view created so far, searched by findStepForStage so that each step is built once
     * and reused on later visits.
     */
    private final ArrayList steps = new ArrayList();
    private final LinearLayout buttonRow;
    /**
     * The step now on screen, or null before the first showStep call.
     */
    private SetupStep currentStep;

    public TtsSetupView(Activity activity) {
        super(activity.getApplicationContext());

        this.activity = activity;
        this.setDismissible(false);
        this.getRootLayout().setBackgroundColor(ThemeColors.getThemeColor());

        // Holds 10dp in pixels, used as the card's corner radius, doubled for the card margins and
        // halved for the gap between the two buttons.
        int padding = Dimens.dpToPx(this.context, 10.0F);
        GradientDrawable card = new GradientDrawable();
        card.setColor(ThemeColors.getBackColor());
        card.setCornerRadius((float) padding);

        RelativeLayout.LayoutParams outerParams = new RelativeLayout.LayoutParams(-1, -2);
        outerParams.setMargins(padding * 2, padding * 2, padding * 2, padding * 2);
        outerParams.addRule(15);

        LinearLayout outer = new LinearLayout(this.context);
        outer.setOrientation(LinearLayout.VERTICAL);
        outer.setLayoutParams(outerParams);
        outer.setBackground(card);
        this.getRootLayout().addView(outer);

        LinearLayout.LayoutParams contParams = new android.widget.LinearLayout.LayoutParams(-1, -2);
        this.stepContainer = new RelativeLayout(this.context);
        this.stepContainer.setLayoutParams(contParams);
        // Steps are placed in this container, and the 160dp minimum keeps the card at least that
        // tall even for short steps.
        this.stepContainer.setMinimumHeight(Dimens.dpToPx(this.context, 160.0F));

        outer.addView(this.stepContainer);

        this.buttonRow = new LinearLayout(this.context);
        this.buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 2 with weight 1 on each button splits the row evenly between Previous
        // and Next.
        this.buttonRow.setWeightSum(2.0F);
        this.buttonRow.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -2));
        outer.addView(this.buttonRow);

        android.widget.LinearLayout.LayoutParams prevParams = new android.widget.LinearLayout.LayoutParams(-1, -2);
        prevParams.setMargins(padding, padding, padding / 2, padding);
        prevParams.weight = 1.0F;

        IconLabelButton previous = new IconLabelButton(this.context);
        previous.setSymbol(FontIcon.Backward);
        previous.setText(Strings.get(this.context, "previous"));
        previous.setLayoutParams(prevParams);
        // Hidden at stage 0. INVISIBLE rather than GONE keeps its half of the row, so Next does
        // not move.
        previous.setVisibility(View.INVISIBLE);
        previous.setOnClickListener((v) -> {
            this.onPreviousClicked(previous, v);
        });
        this.buttonRow.addView(previous);

        android.widget.LinearLayout.LayoutParams nextParams = new android.widget.LinearLayout.LayoutParams(-1, -2);
        nextParams.setMargins(padding / 2, padding, padding, padding);
        nextParams.weight = 1.0F;

        IconLabelButton next = new IconLabelButton(this.context, true);
        next.setSymbol(FontIcon.Forward);
        next.setText(Strings.get(this.context, "next"));
        next.setLayoutParams(nextParams);
        // Next also receives the Previous button so that advancing can reveal it.
        next.setOnClickListener((v) -> {
            this.onNextClicked(previous, v);
        });
        this.buttonRow.addView(next);

        // The first call runs with stage 0 and no current step, so it builds the language step and
        // slides it in with direction 1.
        this.showStep();
        // The callback casts its result to Boolean, so any other result type would throw
        // ClassCastException before onEngineReady runs.
        this.speechListener = (result) -> {
            this.onEngineReady((Boolean) result);
        };
    }

    /**
     * Returns early when the step for the current stage is already shown. Otherwise the slide
     * direction is the stage difference: going from stage 2 back to 1 gives -1, so the old step
     * leaves and the new one enters in that direction. A cached step is reused, and a new one is
     * created only when none matches.
     */
    private void showStep() {
        int dir = 1;
        if (this.currentStep != null) {
            if (this.currentStep.stage == this.stage) {
                return;
            }

            dir = this.stage - this.currentStep.stage;
            this.currentStep.animateOut(dir);
        }

        this.currentStep = this.findStepForStage();
        switch (this.stage) {
            case 0 -> {
                if (this.currentStep == null) {
                    this.currentStep = new LanguageStep();
                    this.steps.add(this.currentStep);
                }
            }
            case 1 -> {
                if (this.currentStep == null) {
                    this.currentStep = new LevelStep();
                    this.steps.add(this.currentStep);
                }
            }
            case 2 -> {
                if (this.currentStep == null) {
                    this.currentStep = new FontSizeStep();
                    this.steps.add(this.currentStep);
                }
            }
            // Before the engine callback, stage 3 shows the installing step. After it, stage is
            // moved straight to 4 and the engine step is built, so a callback that arrived during
            // an earlier stage skips the waiting screen. Either way the navigation row is hidden,
            // and nothing in this class shows it again.
            case 3 -> {
                if (this.currentStep == null) {
                    if (!this.setupShown) {
                        this.currentStep = new InstallingStep();
                    } else {
                        this.stage = 4;
                        this.currentStep = new TtsEngineStep();
                    }
                    this.steps.add(this.currentStep);
                    this.buttonRow.setVisibility(View.GONE);
                }
            }
        }

        // A stage with no case and no cached step, such as 4, gets a new engine step.
        if (this.currentStep == null) {
            this.currentStep = new TtsEngineStep();
            this.steps.add(this.currentStep);
            this.buttonRow.setVisibility(View.GONE);
        }

        View stepView = (View) this.currentStep;
        if (stepView != null) {
            // A cached step keeps its parent, so it is added to the container only the first time
            // and later visits just animate it in again.
            if (stepView.getParent() == null) {
                this.stepContainer.addView((View) this.currentStep);
            }

            this.currentStep.animateIn(dir);
        }
    }

    /**
     * Goes back one stage but never below 0, then hides Previous once stage 0 is reached.
     */
    private void onPreviousClicked(IconLabelButton previous, View v) {
        if (this.stage > 0) {
            --this.stage;
            this.showStep();
        }

        if (this.stage < 1) {
            previous.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Advances one stage while stage is at most maxStage and reveals Previous. This row is hidden
     * when stage 3 is first shown, so clicks come only from earlier stages.
     */
    private void onNextClicked(IconLabelButton previous, View v) {
        if (this.stage <= this.maxStage) {
            ++this.stage;
            this.showStep();
        }

        if (this.stage > 0) {
            previous.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the engine as ready whatever the success value. It advances only when the installing
     * step's stage is current; if it fires earlier, reaching stage 3 later jumps straight to the
     * engine step.
     */
    private void onEngineReady(Boolean success) {
        this.setupShown = true;
        if (this.stage == 3) {
            ++this.stage;
            this.showStep();
        }
    }

    /**
     * A linear search of the cache that returns the first step whose stage equals the current
     * stage, or null.
     */
    private SetupStep findStepForStage() {
        for (SetupStep step : (ArrayList<SetupStep>) this.steps) {
            if (step.stage == this.stage) {
                return step;
            }
        }

        return null;
    }

    /**
     * Returns false until this key is stored as true, which finishSetup does.
     */
    public static boolean wasSetupShown() {
        return Prefs.getBoolean("isSetupDialogShowedBefore", false);
    }

    /**
     * Does nothing until onEngineReady has set setupShown. After that it persists the shown flag
     * before dismissing, so every engine-step button relies on the callback having fired.
     */
    private void finishSetup() {
        if (this.setupShown) {
            Prefs.putBoolean("isSetupDialogShowedBefore", true);
            this.dismiss();
        }
    }

    /**
     * Exposes the callback that moves the wizard past stage 3; nothing in this class invokes it
     * itself.
     */
    public BackgroundTask.ResultCallback getSpeechListener() {
        return this.speechListener;
    }

    private final BackgroundTask.ResultCallback speechListener;

    @Override
    public void show2(View targetView) {
        super.show2(targetView);
    }

    /**
     * Stage 2 shows a label drawn at the stored font size above a rate bar that edits that size
     * live.
     */
    private class FontSizeStep extends SetupStep {
        /**
         * Maps a fraction to a size from 10 to 30 (0 gives 10, 0.5 gives 20, 1 gives 30) and
         * stores it. It then resizes the preview to the value read back from Prefs.
         */
        private static void applyFontSize(TextView previewText, float percentage) {
            Prefs.setFontSize(10.0F + percentage * 20.0F);
            previewText.setTextSize(Prefs.getFontSize());
        }

        private FontSizeStep() {
            super(2);

            TextView label = this.createLabel(Strings.get(TtsSetupView.this.context, "fontSize"));
            label.setTextSize(Prefs.getFontSize());

            RelativeLayout container = new RelativeLayout(TtsSetupView.this.context);
            container.setMinimumHeight(Dimens.dpToPx(TtsSetupView.this.context, 60.0F));
            container.addView(label);
            this.addView(container);

            android.widget.LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(-1, -2);
            barParams.setMargins(this.padding / 2, this.padding / 2, this.padding / 2, this.padding * 2);
            RateBar bar = new RateBar(TtsSetupView.this.context, 20);
            // This is the inverse of applyFontSize, so a stored size of 16 starts the bar at 0.3.
            bar.setRate((Prefs.getFontSize() - 10.0F) / 20.0F);
            bar.setLayoutParams(barParams);
            bar.setElevation(this.padding / 2.0F);
            // The label doubles as the preview, so moving the bar resizes it at once.
            bar.setOnValueChangedListener((value) -> applyFontSize(label, value));
            this.addView(bar);
        }
    }

    /**
     * Stage 1 is a single button that shows the user level and raises it on each click.
     */
    private class LevelStep extends SetupStep {
        /**
         * Each click stores the level plus one and relabels the button from the value read back
         * from Prefs: the number, two tabs, and the string under userLevel plus that number. From
         * level 2, a click shows 3 with the userLevel3 text.
         */
        private void onLevelClicked(IconLabelButton button, View v) {
            int nextLevel = Prefs.getUserLevel() + 1;
            Prefs.setUserLevel(nextLevel);
            button.setText(Prefs.getUserLevel() + "\t\t" + Strings.get(TtsSetupView.this.context, "userLevel" + Prefs.getUserLevel()));
        }

        private LevelStep() {
            super(1);
            super.addView(createLabel(Strings.get(TtsSetupView.this.context, "yourLevel")));

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, -2);
            buttonParams.setMargins(super.padding / 2, super.padding, super.padding / 2, super.padding);
            IconLabelButton levelButton = new IconLabelButton(TtsSetupView.this.context);
            levelButton.setText(Prefs.getUserLevel() + "\t\t" + Strings.get(TtsSetupView.this.context, "userLevel" + Prefs.getUserLevel()));
            levelButton.setLayoutParams(buttonParams);
            levelButton.setElevation(super.padding / 2.0F);

            levelButton.setOnClickListener((v) -> {
                this.onLevelClicked(levelButton, v);
            });

            levelButton.setElevation(super.padding / 2.0F);
            this.addView(levelButton);
        }
    }

    /**
     * Stage 0 is a button showing the native language's name and flag.
     */
    private class LanguageStep extends SetupStep {
        // 点击切换母语
        private static void chooseLanguage(ImageView icon, IconLabelButton languageButton, View v) {
            // The native language is set to the learning language's code. The new native code is
            // then saved under nativeLangCode, and the button's flag and text are refreshed from
            // it.
            AdScreen.getAdConfig().setNativeLanguage(AdScreen.getAdConfig().getLearningLanguage().getCode());
            // 更新Prefs的nativeLangCode
            Prefs.putString("nativeLangCode", AdScreen.getAdConfig().getNativeLanguage().getCode());
            // 更新自己的字符界面和图标
            icon.setImageResource(AdScreen.getAdConfig().getNativeLanguage().getFlagResource());
            languageButton.setText(AdScreen.getAdConfig().getNativeLanguage().getName());
        }

        private LanguageStep() {
            super(0);
            super.addView(this.createLabel(Strings.get(TtsSetupView.this.context, "yourLang")));

            LinearLayout.LayoutParams languageParams = new LinearLayout.LayoutParams(-1, -2);
            languageParams.setMargins(super.padding / 2, super.padding, super.padding / 2, super.padding);

            IconLabelButton languageButton = new IconLabelButton(TtsSetupView.this.context);
            languageButton.setBackColor(ThemeColors.getBackColor());
            languageButton.setFontColor(ThemeColors.getFontColor());
            languageButton.setLayoutParams(languageParams);
            languageButton.setText(AdScreen.getAdConfig().getNativeLanguage().getName());
            languageButton.setElevation((float) super.padding / 2.0F);

            int iconSize = Dimens.dpToPx(TtsSetupView.this.context, 48.0F);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
            iconParams.width = iconSize;
            iconParams.height = iconSize;
            iconParams.setMargins(super.padding, super.padding, super.padding, super.padding);

            ImageView icon = new ImageView(TtsSetupView.this.context);
            icon.setLayoutParams(iconParams);
            // The flag is inserted as the button's second child rather than appended at the end.
            languageButton.addView(icon, 1);
            icon.setImageResource(AdScreen.getAdConfig().getNativeLanguage().getFlagResource());
            languageButton.setOnClickListener((v) -> LanguageStep.chooseLanguage(icon, languageButton, v));

            this.addView(languageButton);
        }
    }

    /**
     * Base view for every step: a vertical LinearLayout tagged with its stage. It starts GONE and
     * supplies shared padding, label styling and slide animations.
     */
    private abstract class SetupStep extends LinearLayout {
        private final LinearLayout.LayoutParams textLayoutParams;
        protected final int padding;

        final int stage;

        protected TextView createLabel(String text) {
            TextView label = new TextView(TtsSetupView.this.context);
            label.setTextSize(18.0F);
            label.setAlpha(0.9F);
            label.setText(text);
            label.setTextColor(ThemeColors.getFontColor());
            label.setLayoutParams(this.textLayoutParams);

            return label;
        }

        /**
         * The step becomes visible only when its slide starts, since steps are created GONE and
         * left GONE after sliding out.
         */
        public void animateIn(int direction) {
            final AnimatorSet animation = ViewEffects.slideInFromSide(this, direction);
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(View.VISIBLE);
                }
            });
            animation.start();
        }

        /**
         * The step ends GONE whether the slide finishes or is cancelled, so an interrupted step
         * does not stay visible behind the incoming one.
         */
        public void animateOut(int direction) {
            final AnimatorSet animation = ViewEffects.slideOutToSide(this, direction);
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    setVisibility(View.GONE);
                }
            });
            animation.start();
        }

        /**
         * Each subclass passes its fixed stage. The view fills the container's width with a 10dp
         * margin and stays GONE until animateIn.
         */
        private SetupStep(int stage) {
            super(TtsSetupView.this.context);
            this.stage = stage;
            this.setOrientation(VERTICAL);
            this.padding = Dimens.dpToPx(TtsSetupView.this.context, 10.0F);
            this.textLayoutParams = new LinearLayout.LayoutParams(-2, -2);
            this.textLayoutParams.setMargins(this.padding / 2, this.padding, 0, this.padding / 2);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            params.setMargins(this.padding, this.padding, this.padding, this.padding);
            this.setLayoutParams(params);
            super.setVisibility(View.GONE);
        }
    }

    /**
     * Stage 4 is the final screen, whose content depends on speech-engine state checked once, when
     * the step is constructed.
     */
    private class TtsEngineStep extends SetupStep {
        /**
         * Releases the speech manager and finishes setup before opening the store page for an
         * engine. If no activity can handle that link, a banner reports it instead.
         */
        private void openStore(View v) {
            TtsManager.release();
            TtsSetupView.this.finishSetup();

            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.android.tts"));
                TtsSetupView.this.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MessageBanner.show(TtsSetupView.this.container, "Play Store is not installed on device!", FontIcon.Exclamation);
            }

        }

        /**
         * Finishes setup, then asks the system to open voice-data installation. Any launch failure
         * is shown in a banner and logged.
         */
        private void openTtsSettings(View v) {
            TtsSetupView.this.finishSetup();

            try {
                Intent intent = new Intent();
                intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                TtsSetupView.this.activity.startActivity(intent);
            } catch (Exception e) {
                MessageBanner.show(TtsSetupView.this.container, "Text-to-speech engine settings cannot open.", FontIcon.Exclamation);
                AppLogger.logException(e);
            }

        }

        private void onStartClicked(View v) {
            TtsSetupView.this.finishSetup();
        }

        private TtsEngineStep() {
            super(4);

            // One LayoutParams object is shared by every button in this step, centring each
            // horizontally with doubled vertical margins.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
            buttonParams.setMargins(super.padding, super.padding * 2, super.padding, super.padding * 2);
            buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
            // The install prompt appears only when the engine state is -1 and no engine is
            // available. Otherwise voice data for the source and target languages is checked.
            if (TtsManager.getEngineState() == -1 && !TtsManager.isEngineAvailable()) {
                TextView dbInfo = this.createLabel(Strings.get(TtsSetupView.this.context, "notFoundTtsEngineMessage"));
                dbInfo.setTextSize(20.0F);
                this.addView(dbInfo);

                IconLabelButton installTts = new IconLabelButton(TtsSetupView.this.context);
                installTts.setText("Install Google TTS engine");
                installTts.setSymbol(FontIcon.Download);
                installTts.setLayoutParams(buttonParams);

                // 下载TTS引擎
                installTts.setOnClickListener((v) -> {
                    this.openStore(v);
                });

                this.addView(installTts);
            } else {
                // Both codes are normalized before checkLanguages, whose result holds the source's
                // availability at index 0 and the target's at index 1.
                String fromLang = Strings.normalizeLanguageCode(AdScreen.getAdConfig().getSourceLanguage().getCode());
                String toLang = Strings.normalizeLanguageCode(AdScreen.getAdConfig().getTargetLanguage().getCode());
                Boolean[] langAvialabilities = TtsManager.checkLanguages(fromLang, toLang);

                // Warns only when a language lacks voice data and is also supported; a null result
                // from checkLanguages skips the warning.
                if (langAvialabilities != null && (!langAvialabilities[0] && TtsManager.isSupported(fromLang) || !langAvialabilities[1] && TtsManager.isSupported(toLang))) {
                    TextView missingVoiceData = this.createLabel(Strings.get(TtsSetupView.this.context, "missingVoiceData"));
                    missingVoiceData.setTextSize(23.0F);
                    this.addView(missingVoiceData);

                    String voiceDataMessage = Strings.get(TtsSetupView.this.context, "missingVoiceDataMessage");
                    // Names the source language when its data is missing, otherwise the target;
                    // when both lack data, only the source is named.
                    String langName = (!langAvialabilities[0] ? Strings.toLocale(fromLang) : Strings.toLocale(toLang)).getDisplayName();
                    this.addView(this.createLabel(voiceDataMessage + langName));

                    IconLabelButton installVoiceData = new IconLabelButton(TtsSetupView.this.context);
                    installVoiceData.setSymbol(FontIcon.Download);
                    installVoiceData.setText(Strings.get(TtsSetupView.this.context, "installVoiceData"));
                    installVoiceData.setLayoutParams(buttonParams);
                    installVoiceData.setElevation(super.padding / 2.0F);
                    installVoiceData.setOnClickListener((v) -> {
                        this.openTtsSettings(v);
                    });

                    this.addView(installVoiceData);
                }
            }

            // Added in every branch, so the step always offers a way to finish.
            IconLabelButton startButton = new IconLabelButton(TtsSetupView.this.context);
            startButton.setSymbol(FontIcon.Check);
            startButton.setText(Strings.get(TtsSetupView.this.context, "letsStart"));
            startButton.setLayoutParams(buttonParams);
            startButton.setElevation((float) super.padding / 2.0F);
            startButton.setOnClickListener((v) -> {
                this.onStartClicked(v);
            });
            this.addView(startButton);
        }
    }

    /**
     * Stage 3 shows a title and an indeterminate progress bar tinted with the theme color. It has
     * no buttons, so only onEngineReady moves the wizard past it.
     */
    private class InstallingStep extends SetupStep {
        private InstallingStep() {
            super(3);
            super.addView(createLabel(Strings.get(TtsSetupView.this.context, "dbInsTitle")));
            ProgressBar progressbar = new ProgressBar(TtsSetupView.this.context);
            progressbar.setIndeterminate(true);
            progressbar.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            progressbar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(ThemeColors.getThemeColor(), ThemeColors.getThemeColor()));
            super.addView(progressbar);
        }
    }
}
