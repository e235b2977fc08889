/*
 * Runs a staged like-and-rate prompt and decides when it is due. Static methods keep an hourly run
 * counter and the persisted like, rated and last-asked state in Prefs. refreshPromptState sets the
 * due flag once enough runs have passed since the last ask. The instance builds a No/Yes card
 * whose button tags carry the stage. A first Yes switches the card to a rating request, and a
 * second Yes (or any Yes after 24 runs) marks the app rated and opens the store page. A first No
 * records a dislike and swaps in a feedback form that ends in a timed thank-you.
 */
package app.popup;

import ui.icons.FontIcon;
import ui.icons.IconLabelButton;

import app.core.Dimens;
import app.core.Prefs;
import app.core.RateUtils;
import app.core.Strings;
import app.core.ThemeColors;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class RatePrompt extends PopupOverlay
{
    /**
     * Due flag, set by refreshPromptState, cleared by init and onDismissClicked, and read through
     * isShown.
     */
    private static boolean shown2 = false;
    /**
     * Cached copy of the persisted run count; -1 means it has not been loaded yet.
     */
    private static int runCount = -1;

    /**
     * Used to start the store intent, read the package name and hide the keyboard. The views
     * themselves are created with the application context.
     */
    private final Activity activity;
    /**
     * Card holding the prompt's current stage. A first No and the feedback Send clear it and
     * rebuild its children.
     */
    private final LinearLayout container3;

    public RatePrompt(Activity docViewWindow)
    {
        super(docViewWindow.getApplicationContext());

        activity = docViewWindow;
        Context appContext = docViewWindow.getApplicationContext();

        setDismissible(false);

        int sm = Dimens.dp(docViewWindow.getApplicationContext(), 5);
        int themeColor = ThemeColors.getThemeColor();
        int whiteColor = ThemeColors.WHITE;

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ThemeColors.getThemeColor());
        drawable.setCornerRadius(sm);
        rp.setMargins(sm * 3, sm * 2, sm * 3, sm * 2);

        rp.addRule(RelativeLayout.CENTER_VERTICAL);

        container3 = new LinearLayout(docViewWindow.getApplicationContext());
        container3.setOrientation(LinearLayout.VERTICAL);
        container3.setBackground(drawable);
        container3.setLayoutParams(rp);
        container3.setClipToPadding(false);
        container3.setElevation(sm);

        LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l1.gravity = Gravity.CENTER_HORIZONTAL;
        l1.setMargins(sm * 2, sm * 3, sm * 2, sm * 2);

        TextView titleText = new TextView(docViewWindow.getApplicationContext());
        titleText.setTextColor(whiteColor);
        titleText.setTextSize(21.0f);
        titleText.setLayoutParams(l1);
        titleText.setText(Strings.get(docViewWindow.getApplicationContext(), "didYouLike"));

        container3.addView(titleText);
        IconLabelButton noButton;
        IconLabelButton yesButton;

        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1.0f;

            lp.setMargins(sm, sm * 2, sm, sm * 2);
            noButton = new IconLabelButton(appContext);
            noButton.setFontColor(themeColor);
            noButton.setBackColor(whiteColor);
            noButton.setText(Strings.get(appContext, "no"));
            noButton.setSymbol(FontIcon.Cancel);
            // Tag "0" marks the first stage. onYesClicked sets both tags to "1", which changes
            // what each button does on its next tap.
            noButton.setTag("0");
            noButton.setLayoutParams(lp);
            noButton.setOnClickListener(view -> onNoClicked(noButton, sm, view));

            yesButton = new IconLabelButton(appContext);
            yesButton.setBackColor(whiteColor);
            yesButton.setFontColor(themeColor);
            yesButton.setText(Strings.get(appContext, "yes"));
            yesButton.setSymbol(FontIcon.Check);
            yesButton.setTag("0");
            yesButton.setLayoutParams(lp);

            yesButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    onYesClicked(yesButton, noButton, titleText, appContext, view);
                }
            });

            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l.setMargins(sm, sm * 2, sm, sm * 2);

            LinearLayout toolbar = new LinearLayout(appContext);
            toolbar.setOrientation(LinearLayout.HORIZONTAL);
            toolbar.setLayoutParams(l);
            // A weight sum of 2 with weight 1 on each button splits the row evenly.
            toolbar.setWeightSum(2.0f);
            toolbar.addView(noButton);
            toolbar.addView(yesButton);
            container3.addView(toolbar);
        }

        getRootLayout().addView(container3);
    }

    /**
     * Called once per start: clears the due flag and the cached run count, which is then read
     * again from Prefs.
     */
    public static void init()
    {
        shown2 = false;
        runCount = -1;
    }

    public static boolean isShown()
    {
        return shown2;
    }

    public static boolean shouldPrompt()
    {
        int lastRateStars = Prefs.getInt("lastRateStarsKey", 0);
        // The prompt is due when the user said they liked the app but has not rated it, or
        // whenever the last stored star rating is 5.
        return (getUserLikeState() == 1 && !hasUserRated()) || (lastRateStars == 5);
    }

    public static void refreshPromptState(Context context)
    {
        if(!Prefs.getBoolean("dontAskAgainKey", false))
        {
            // Runs to wait before asking again: 5 when the like state is unknown (-1), 15 when
            // liked (1) and 25 otherwise. Example: liked, 40 runs and last asked at 20 gives a
            // diff of 20, which is above 15, so the flag is set if the network is available.
            int delta = getUserLikeState() == -1 ? 5 : (getUserLikeState() == 1 ? 15 : 25);
            int diff = getRunningCount() - getAskedCount();
            if(diff > delta)
            {
                // Without a network the flag is set false even when the run gap is large enough.
                shown2 = RateUtils.isNetworkAvailable(context);
            }
        }
        else if(RatePrompt.getRunningCount() - RatePrompt.getAskedCount() > 100)
        {
            // Once don't-ask is stored (markRated sets it), the gap must exceed 100 runs.
            shown2 = RateUtils.isNetworkAvailable(context);
        }
    }

    private static int getUserLikeState()
    {
        // -1 means no answer has been stored yet.
        int userLike = Prefs.getInt("didUserLikeAppKey", -1);
        if(userLike == -1)
        {
            int lastRateStars = Prefs.getInt("lastRateStarsKey", 0);
            // Migrates from the star rating: a stored non-zero rating becomes a like state (5
            // stars counts as liked, anything else as not) and is written back, so later reads
            // skip this branch.
            if(lastRateStars != 0)
            {
                saveLikeState(lastRateStars == 5);
                userLike = lastRateStars == 5 ? 1 : 0;
            }
        }

        return userLike;
    }

    private static boolean hasUserRated()
    {
        return Prefs.getInt("didUserRateAppKey", 0) == 1;
    }

    private static int getAskedCount()
    {
        return Prefs.getInt("lastAskedCountKey", 0);
    }

    public static int getRunningCount()
    {
        // Loaded from Prefs once after init, then served from the cache that incrementRunCount
        // also updates.
        if(runCount == -1) runCount = Prefs.getInt("runningCountKey", 0);
        return runCount;
    }

    private void hideKeyboard()
    {
        // There is nothing to hide without a focused view, and the call needs that view's window
        // token.
        if(activity.getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager)activity.getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if(imm != null)
            {
                // HIDE_IMPLICIT_ONLY leaves on screen a keyboard the user opened explicitly.
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    private void onFeedbackCancel(View view)
    {
        dismiss();
    }

    private void dismissAfterThanks()
    {
        dismiss();
    }

    private void onFeedbackSend(int sm, View view)
    {
        // Replaces the feedback form with a thank-you title. The popup then closes itself 2.5
        // seconds later through a main-thread handler.
        container3.removeAllViews();
        LinearLayout.LayoutParams lp;

        {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.setMargins(sm * 2, sm * 3, sm * 2, sm * 3);

            TextView title = new TextView(activity.getApplicationContext());
            title.setTextColor(ThemeColors.WHITE);
            title.setTextSize(21.0f);
            title.setLayoutParams(lp);
            title.setText(Strings.get(activity.getApplicationContext(), "thanxFeedback"));

            container3.addView(title);
            new Handler(Looper.getMainLooper()).postDelayed(this::dismissAfterThanks, 2500);
        }
    }

    private void onNoClicked(IconLabelButton noButton, int sm, View view)
    {
        // In the second stage, after a first Yes, No just closes the prompt without changing
        // stored state.
        if("1".equals(noButton.getTag()))
        {
            dismiss();
        }
        else
        {
            // In the first stage, No records a dislike, which raises the next ask gap in
            // refreshPromptState to 25 runs. It then rebuilds the card as a three-line feedback
            // field with Cancel and Send buttons.
            saveLikeState(false);
            container3.removeAllViews();

            LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l1.setMargins(sm * 2, sm * 2, sm * 2, sm);

            EditText inputText = new EditText(activity.getApplicationContext());
            inputText.setBackgroundColor(ThemeColors.LIGHT_BACKGROUND);
            inputText.setTextColor(ThemeColors.DARK_TEXT);
            inputText.setHint(Strings.get(activity, "feedback"));
            inputText.setHintTextColor(ThemeColors.SHADOW);
            inputText.setLayoutParams(l1);
            inputText.setGravity(Gravity.TOP);
            inputText.setLines(3);

            container3.addView(inputText);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1.0f;

            lp.setMargins(sm, sm * 2, sm, sm * 2);
            IconLabelButton cancelButton = new IconLabelButton(activity.getApplicationContext());
            cancelButton.setBackColor(ThemeColors.WHITE);
            cancelButton.setFontColor(ThemeColors.getThemeColor());
            cancelButton.setText(Strings.get(activity.getApplicationContext(), "cancel"));
            cancelButton.setSymbol(FontIcon.Cancel);
            cancelButton.setSize(sm * 8);
            cancelButton.setLayoutParams(lp);
            cancelButton.setOnClickListener(this::onFeedbackCancel);

            IconLabelButton sendButton = new IconLabelButton(activity.getApplicationContext());
            sendButton.setBackColor(ThemeColors.WHITE);
            sendButton.setFontColor(ThemeColors.getThemeColor());
            sendButton.setText(Strings.get(activity.getApplicationContext(), "send"));
            sendButton.setSymbol(FontIcon.Check);
            sendButton.setSize(sm * 8);
            sendButton.setLayoutParams(lp);
            sendButton.setOnClickListener(view1 -> onFeedbackSend(sm, view1));

            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l.setMargins(sm, sm * 2, sm, sm * 2);

            LinearLayout toolbar = new LinearLayout(activity.getApplicationContext());
            toolbar.setOrientation(LinearLayout.HORIZONTAL);
            toolbar.setWeightSum(2.0f);
            toolbar.setLayoutParams(l);
            toolbar.addView(cancelButton);
            toolbar.addView(sendButton);
            container3.addView(toolbar);
        }
    }

    private void onYesClicked(IconLabelButton yesButton, IconLabelButton noButton, TextView titleText, Context appContext, View view)
    {
        // After more than 24 counted runs a single Yes goes straight to the store; otherwise the
        // first Yes only advances the stage.
        if(getRunningCount() > 24 || "1".equals(yesButton.getTag()))
        {
            // Marked before launching, so the rated and don't-ask flags are saved even when no app
            // can handle the store intent.
            markRated();
            try
            {
                Intent goToMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                activity.startActivity(goToMarketIntent);
            }
            catch(ActivityNotFoundException anf)
            {
                Toast.makeText(activity.getApplicationContext(), "No Play Store installed on device", Toast.LENGTH_SHORT).show();
            }

            dismiss();
        }
        else
        {
            // A first-stage Yes stores the like, flips both tags to "1" and relabels the card as a
            // rating request, leaving the popup open.
            saveLikeState(true);
            yesButton.setTag("1");
            noButton.setTag("1");
            titleText.setText(Strings.get(activity.getApplicationContext(), "rateRequest"));
            yesButton.setSymbol(FontIcon.Like);
            yesButton.setText(Strings.get(appContext, "rateIt"));
        }
    }

    private static void saveLikeState(Boolean state)
    {
        // Stored as 1 for liked and 0 for not liked. The Boolean is unboxed, so a null argument
        // throws NullPointerException.
        Prefs.putInt("didUserLikeAppKey", state ? 1 : 0);
    }

    private static void markRated()
    {
        // Also sets don't-ask, which switches refreshPromptState to its 100-run gap.
        Prefs.putInt("didUserRateAppKey", 1);
        Prefs.putBoolean("dontAskAgainKey", true);
    }

    /**
     * Counts at most one run per hour (3,600,000 ms). Example: if the last counted run was 30
     * minutes ago the call returns without counting. After 61 minutes the stored time is refreshed
     * and the count goes from, say, 7 to 8.
     */
    public static void incrementRunCount()
    {
        long lastRunTime = Prefs.getLong("lastRunTimeKey", 0);
        if(System.currentTimeMillis() - lastRunTime < 3600_000)
        {
            return;
        }

        Prefs.putLong("lastRunTimeKey", System.currentTimeMillis());
        // The cache is loaded before incrementing so the stored count is extended rather than
        // restarted from -1.
        if(runCount == -1) runCount = Prefs.getInt("runningCountKey", 0);
        ++runCount;

        Prefs.putInt("runningCountKey", runCount);
    }

    /**
     * Clears the due flag and shows this prompt on the given view. It then records the current run
     * count as the last ask, which restarts the gap that refreshPromptState measures.
     */
    public void onDismissClicked(View view)
    {
        shown2 = false;
        show2(view);
        Prefs.putInt("lastAskedCountKey", getRunningCount());
        hideKeyboard();
    }
}
