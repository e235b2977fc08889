// Stand-in for Google Mobile Ads' RewardedAd under the name ads.RewardedAd (not served from a
// public registry): a load always succeeds, and a shown ad reports its reward and closes at once.
package ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;

import adcore.FullScreenAdCallback;

public class RewardedAd {
    private FullScreenAdCallback callback;

    /**
     * The ad unit id and request are ignored, and the callback is called at once, not after an
     * asynchronous load.
     */
    public static void load(Activity activity, String adUnitId, AdRequest request, AdLoader loadCallback) {
        loadCallback.onLoaded(new RewardedAd());
    }

    public void setFullScreenAdCallback(FullScreenAdCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        listener.onUserEarnedReward(new RewardItem());
        if (callback != null) {
            callback.onAdDismissed();
        }
    }

    public interface OnUserEarnedRewardListener {
        void onUserEarnedReward(RewardItem reward);
    }
}
