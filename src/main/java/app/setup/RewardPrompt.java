/*
 * Tells the user they lack stars and offers to watch a rewarded video ad, or optionally to open
 * the upgrade page. Tapping OK disables both buttons, shows a progress bar and loads an ad;
 * RewardAdLoader then either reports the failure or shows the ad and dismisses the prompt. When
 * the ad reports its reward, RewardCallback.onReward is called with a fixed star count. The field
 * rewardedAd is shared by the loader and the show callback, and each of them clears it on failure,
 * dismissal or close.
 */
package app.setup;

import app.core.Dimens;
import app.core.Strings;
import app.core.ThemeColors;
import app.popup.MessageDialog;
import app.ui3.AdScreen;
import ads.AdLoader;
import ads.RewardItem;
import ads.RewardedAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import adcore.FullScreenAdCallback;
import ui.icons.FontIcon;
import ui.icons.IconLabelButton;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

public class RewardPrompt extends MessageDialog {

    /**
     * Receives the number of stars granted after an ad is watched.
     */
    public interface RewardCallback {
        void onReward(int starCount);
    }

    /**
     * Holds the loaded ad from load until the ad fails, is dismissed or is closed; each of those
     * paths sets it back to null.
     */
    RewardedAd rewardedAd;

    public RewardPrompt(Activity activity, int neededStars,
                        RewardCallback callback) {
        this(activity, neededStars, true, callback);
    }

    public RewardPrompt(Activity activity, int neededStars, boolean showUpgradeBtn,
                        RewardCallback callback) {
        super(activity.getApplicationContext());

        String temp = "";
        // A neededStars of 0 hides both the star-count line and the title. With neededStars 5, the
        // message starts with the "neededStars" text, then " 5", then a blank line.
        boolean showHeader = neededStars != 0;
        if (showHeader) {
            temp = Strings.get(context, "neededStars") +
                    " " + neededStars + "\n\n";
        }
        setTitle(neededStars == 0 ? "" :
                Strings.get(context, "inadequateStarsTitle"));
        setMessage(temp + Strings.get(context,
                "inadequateStarsMessage") + "\n\n\t\t*" +
                Strings.get(context, "watchAds"));

        setOkSymbol(FontIcon.Play);
        setOkText(Strings.get(context, "showVideoAd"));

        // The upgrade button is added after the dialog's existing content. Its bottom margin is
        // doubled (20dp) to separate it from the elements below.
        if (showUpgradeBtn) {
            int margin = Dimens.dp(context, 10);
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            btnParams.weight = 1;
            btnParams.setMargins(margin, margin, margin, 2 * margin);
            IconLabelButton upgButton = new IconLabelButton(context);
            upgButton.setBackColor(ThemeColors.WHITE);
            upgButton.setFontColor(ThemeColors.getThemeColor());
            upgButton.setText(Strings.get(context, "preUpg"));
            upgButton.setSymbol(FontIcon.MarketBasket);
            upgButton.setLayoutParams(btnParams);

            upgButton.setOnClickListener((v) -> {
                openUpgradePage(activity, v);
            });
            contentLayout.addView(upgButton);
        }

        // Setting this listener replaces any click listener the OK button already had, so OK
        // starts an ad load.
        okButton.setOnClickListener((v) -> {
            watchAdForStars(activity, callback, v);
        });
    }

    /**
     * Restarts the host activity's own class with the same page extras AppGate uses (pageId 32,
     * optionsId 0).
     */
    private void openUpgradePage(Activity activity, View v) {
        Intent i = new Intent(context,
                activity.getClass());
        i.putExtra("pageId", 32);
        i.putExtra("optionsId", 0);
        activity.startActivity(i);
    }

    /**
     * Each tap adds a new progress bar. Both buttons are disabled first, so a second tap cannot
     * start another load while one is in progress.
     */
    private void watchAdForStars(Activity activity, RewardCallback callback,
                                 View v) {
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        progressBar.setLayoutParams(params);

        // The lighting filter multiplies the spinner's colors by white and adds LIGHT_BACKGROUND,
        // so the spinner is tinted toward that color.
        progressBar.getIndeterminateDrawable().setColorFilter(
                new LightingColorFilter(ThemeColors.WHITE, ThemeColors.LIGHT_BACKGROUND));
        contentLayout.addView(progressBar);

        okButton.setEnabled(false);
        cancelButton.setEnabled(false);

        progressBar.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(activity, AdScreen.getAdConfig().getRewardedAdUnitId(), adRequest,
                new RewardAdLoader(this, progressBar, activity, callback));
    }

    /**
     * Carries the prompt, the progress bar, the activity and the callback into the asynchronous
     * load result.
     */
    class RewardAdLoader extends AdLoader {
        final RewardPrompt prompt;
        final ProgressBar progressBar;
        final Activity activity;
        final RewardCallback callback;

        RewardAdLoader(
                RewardPrompt prompt,
                ProgressBar progressBar,
                Activity activity,
                RewardCallback callback
        ) {
            this.prompt = prompt;
            this.progressBar = progressBar;
            this.activity = activity;
            this.callback = callback;
        }

        // A watched ad always grants a fixed amount of stars
        private void grantReward(RewardCallback callback, RewardItem item) {
            // The reward item's own type and amount are not read; 1000 is always passed.
            callback.onReward(1000);
        }

        /**
         * On a load failure, the ad reference is cleared, the spinner is hidden, a failure toast
         * is shown and the prompt is dismissed, so the disabled buttons are never seen again.
         */
        @Override
        public void onLoadFailed(LoadAdError adError) {
            prompt.rewardedAd = null;
            progressBar.setVisibility(View.GONE);
            Toast.makeText(prompt.context, Strings.get(prompt.context, "rewardFail"),
                    Toast.LENGTH_LONG).show();
            prompt.dismiss();
        }

        @Override
        public void onLoaded(Object object) {
            handleLoadedAd((RewardedAd) object);
        }

        /**
         * The show callback is attached before show is called, so dismissal and show failures
         * clear the shared field. The prompt is dismissed as soon as show is requested, and the
         * reward arrives later through the lambda passed to show.
         */
        public void handleLoadedAd(RewardedAd ad) {
            prompt.rewardedAd = ad;
            prompt.rewardedAd.setFullScreenAdCallback(new RewardAdShowCallback(this));
            if (prompt.rewardedAd != null) {
                prompt.rewardedAd.show(activity,
                        (rewardItem) -> grantReward(callback, rewardItem));
            } else {
                Toast.makeText(prompt.context, "The rewarded ad wasn't ready yet."
                        + " Please try later.", Toast.LENGTH_LONG).show();
            }
            progressBar.setVisibility(View.GONE);
            prompt.dismiss();
        }

        /**
         * On dismissal, a show failure or close, this callback clears the prompt's ad reference,
         * and a show failure also shows a toast.
         */
        class RewardAdShowCallback extends FullScreenAdCallback {
            final RewardAdLoader loader;

            RewardAdShowCallback(RewardAdLoader adLoader) {
                this.loader = adLoader;
            }

            @Override
            public void onAdDismissed() {
                loader.prompt.rewardedAd = null;
            }

            @Override
            public void onAdFailedToShow(AdError adError) {
                Toast.makeText(loader.prompt.context, Strings.get(loader.prompt.context,
                        "rewardFail"), Toast.LENGTH_LONG).show();
                loader.prompt.rewardedAd = null;
            }

            @Override
            public void onAdClosed() {
                loader.prompt.rewardedAd = null;
            }
        }
    }
}
