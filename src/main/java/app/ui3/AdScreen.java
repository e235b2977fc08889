/*
 * Builds a screen's shared view tree and manages its ads and soft-keyboard state for subclasses.
 * The tree is a root layout holding a vertical column (toolbar, weighted body, optional banner
 * slot), with an optional bottom panel added to the root. Ads are set up only when the user is not
 * premium, isThisLmsPage is false and a static AdConfig has been set, so setAdConfig has to run
 * before a screen is built. Interstitial state, the last-shown time, the banner failure count and
 * the config are static and shared by every screen in the process. A global layout listener on the
 * root recomputes orientation and keyboard visibility on each layout pass and reports changes
 * through subclass hooks.
 */
package app.ui3;

import app.common.AdConfig;
import app.common.KeyboardListener;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import app.ui2.BottomPanel;

import ui.icons.FontIcon;
import ui.icons.IconLabelButton;
import ui.icons.IconTextView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Subclasses put their content into getBodyLayout() and the header, and override the empty hooks
 * to react to orientation, lifecycle and layout events.
 */
public abstract class AdScreen {
  public final Activity activity;
  protected final Context appContext;
  private final BackgroundLayout rootLayout;
  private final LinearLayout contentLayout;
  protected final  ToolbarLayout header;
  private final RelativeLayout bodyLayout;
  private RelativeLayout adContainer;
  private BottomPanel navBar;
  private KeyboardListener keyboardListener;
  /**
   * Holds the last reported keyboard state, so the listener fires only when the state flips.
   */
  private boolean keyboardVisible = false;
  /**
   * Starts at 0, so the first layout pass with a nonzero width always runs the orientation branch
   * and calls onOrientationChanged.
   */
  private int lastRootWidth = 0;
  // 0 = landscape, 1 = portrait
  protected int orientation = 1;
  /**
   * Gates only showInterstitial; while false, a loaded interstitial stays cached and unused.
   */
  public static boolean adsEnabled;
  private static InterstitialAd interstitialAd;
  /**
   * Set when an interstitial appears on screen; loadInterstitial refuses to load again within five
   * minutes of it, and its initial 0 lets the first load through.
   */
  private static long lastInterstitialTime;
  /**
   * Counts banner load failures across all screens, so once the limit is passed, banners that fail
   * on later screens hide their slot instead of offering the upgrade button.
   */
  private static int adFailCount;
  /**
   * Stops a second load request from starting while one is still in flight.
   */
  private static boolean interstitialLoading;
  private static AdConfig adConfig;

  protected AdScreen(Activity activity, boolean isHardwareAccelerated, boolean isThisLmsPage, boolean navPanelVisible) {
    this.activity = activity;
    appContext = activity.getApplicationContext();

    if (isHardwareAccelerated && activity.getWindow() != null) {
      activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    rootLayout = new BackgroundLayout(activity);

    RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-1, -1);
    // Reserves 42 dp for the bottom panel up front; setBottomMargin later replaces this with the
    // height the panel reports.
    int bottomMargin = navPanelVisible ? Dimens.dp(appContext, 42) : 0;
    contentParams.setMargins(0, 0, 0, bottomMargin);

    contentLayout = new LinearLayout(appContext);
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    contentLayout.setLayoutParams(contentParams);
    rootLayout.addView(contentLayout);

    header = new ToolbarLayout(activity, this::handleBackKeyboard);
    contentLayout.addView(header);

    LinearLayout.LayoutParams limitedParams = new LinearLayout.LayoutParams(-1, -1);
    // A weight of 1 inside the vertical column lets the body take whatever height the header and
    // ad slot leave.
    limitedParams.weight = 1;

    bodyLayout = new RelativeLayout(appContext);
    bodyLayout.setLayoutParams(limitedParams);
    contentLayout.addView(bodyLayout);

    if (!Prefs.isPremium() && !isThisLmsPage && adConfig != null) {
      LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(-1, -2);
      // The slot gets a fixed height of banner height plus 2 dp, so the column keeps the same size
      // whether the ad loads, fails or is swapped for the upgrade button.
      adParams.height = AdSize.BANNER.getHeightInPixels(appContext) + Dimens.dp(appContext, 2);

      adContainer = new RelativeLayout(appContext);
      adContainer.setLayoutParams(adParams);
      contentLayout.addView(adContainer);

      addBannerAd();
      loadInterstitial();
    }

    if (navPanelVisible) {
      navBar = new BottomPanel(appContext);
      navBar.setHeightListener(this::setBottomMargin);
      rootLayout.addView(navBar.getRoot());
    }

    // A listener is added only while the observer is alive, since a dead observer throws when it
    // is used.
    if (rootLayout.getViewTreeObserver().isAlive()) {
      rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this::updateKeyboardState);
    }
  }

  /**
   * With no cached ad, or with ads disabled, the callback fires at once with true. Otherwise it
   * fires with true when the ad is dismissed or fails to show. Each path clears the cached ad, so
   * one ad is shown at most once and a new one must come from loadInterstitial.
   */
  public static void showInterstitial(Activity activity, AdClosedCallback callback) {
    InterstitialAd ad = interstitialAd;
    if (ad != null && adsEnabled) {
      ad.setFullScreenContentCallback(new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
          super.onAdDismissedFullScreenContent();
          interstitialAd = null;
          if (callback != null) {
            callback.onClosed(true);
          }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
          super.onAdFailedToShowFullScreenContent(adError);
          interstitialAd = null;
          if (callback != null) {
            callback.onClosed(true);
          }
        }

        @Override
        public void onAdShowedFullScreenContent() {
          super.onAdShowedFullScreenContent();
          // Clears the ad and stamps the time as soon as it is on screen, which starts the
          // five-minute wait in loadInterstitial.
          interstitialAd = null;
          lastInterstitialTime = System.currentTimeMillis();
        }
      });
      interstitialAd.show(activity);
      return;
    }
    if (callback != null) {
      callback.onClosed(true);
    }
  }

  public static AdConfig getAdConfig() {
    return adConfig;
  }

  /**
   * Given to the toolbar as its back handler: it returns false after hiding an open keyboard and
   * true otherwise, the same convention closeNavIfOpen uses.
   */
  private boolean handleBackKeyboard() {
    if (keyboardVisible) {
      hideKeyboard();
      return false;
    }
    return true;
  }

  private void setBottomMargin(int margin) {
    // Changes the existing params in place, replacing the provisional 42 dp margin with the
    // panel's reported height.
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
    params.setMargins(0, 0, 0, margin);
  }

  /**
   * Keyboard height is the root view height minus the bottom of the visible frame. For example, a
   * 2000 px root with the frame ending at 1200 gives 800, above the 400 px threshold, so the
   * keyboard counts as open.
   */
  private void updateKeyboardState() {
    Rect rect = new Rect();
    rootLayout.getWindowVisibleDisplayFrame(rect);

    int screenWidth = rootLayout.getRootView().getWidth();
    int screenHeight = rootLayout.getRootView().getHeight();
    int keyboardHeight = screenHeight - rect.bottom;

    // Orientation is recomputed only when the width changes, as on rotation; width greater than
    // height gives 0 (landscape), and a square or taller view gives 1.
    if (lastRootWidth != screenWidth) {
      lastRootWidth = screenWidth;

      if (navBar != null) navBar.refreshWidth();

      int newOrientation;
      if (screenWidth > screenHeight) newOrientation = 0; else newOrientation = 1;
      orientation = newOrientation;

      onOrientationChanged(newOrientation, screenWidth);
    }

    // The keyboard counts as open when it hides more than 20% of the root height
    boolean visible = keyboardHeight > screenHeight * 0.2;

    if (keyboardVisible != visible) {
      keyboardVisible = visible;
      if (keyboardListener != null) {
        keyboardListener.onKeyboardVisibilityChanged(visible);
      }
    }
  }

  /**
   * Needs adContainer and adConfig to be non-null, which the constructor checks before it calls
   * this. The listener is attached after loadAd.
   */
  private void addBannerAd() {
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

    AdView bannerAd = new AdView(appContext);
    bannerAd.setAdUnitId(adConfig.getBannerAdUnitId());
    bannerAd.setAdSize(AdSize.BANNER);
    bannerAd.setLayoutParams(layoutParams);

    adContainer.addView(bannerAd);
    bannerAd.loadAd(new AdRequest.Builder().build());

    bannerAd.setAdListener(new AdListener() {
      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);

        // The failed AdView is removed before the slot is reused or hidden.
        adContainer.removeAllViews();

        // Counts 0, 1 and 2 pass, so at most three failures in the process show the upgrade
        // button; after that, each failing slot is set to GONE.
        if (adFailCount <= 2) {
          adFailCount++;

          RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(-2, -2);
          paramsIcon.addRule(RelativeLayout.CENTER_HORIZONTAL);
          paramsIcon.addRule(RelativeLayout.CENTER_VERTICAL);
          paramsIcon.height = AdSize.BANNER.getHeightInPixels(appContext);

          IconLabelButton proBtn = new IconLabelButton(appContext);
          proBtn.setSymbol(FontIcon.Crown);
          proBtn.setText(Strings.get(appContext, "preUpg"));
          proBtn.setSize(Dimens.dp(appContext, 45));
          proBtn.setBackColor(ThemeColors.GOLD);
          proBtn.setFontColor(ThemeColors.DARK_TEXT);
          proBtn.setLayoutParams(paramsIcon);

          adContainer.addView(proBtn);

          proBtn.setOnClickListener((view) -> openPremium(view));
        } else {
          adContainer.setVisibility(View.GONE);
        }
      }

      // Relaunches the current activity class with the extras pageId 32 and optionsId 0.
      private void openPremium(View view) {
        Intent intent = new Intent(appContext, activity.getClass());
        intent.putExtra("pageId", 32);
        intent.putExtra("optionsId", 0);
        activity.startActivity(intent);
      }
    });
  }

  /**
   * Skips loading while an ad is cached, while a load is in flight, or within 300000 ms of the
   * last show. For example, a call 120000 ms after a show returns at once. The ad unit id is read
   * from adConfig without a null check, so adConfig must already be set.
   */
  public void loadInterstitial() {
    if (interstitialAd != null || System.currentTimeMillis() - lastInterstitialTime < 5 * 60 * 1000 || interstitialLoading) return;

    interstitialLoading = true;
    AdRequest adRequest = new AdRequest.Builder().build();

    InterstitialAd.load(appContext, adConfig.getInterstitialAdUnitId(), adRequest, new InterstitialAdLoadCallback() {
      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Clearing the flag lets the next call try again; a failure does not stamp the time.
        interstitialLoading = false;
      }

      @Override
      public void onAdLoaded(Object interstitial) {
        onAdLoaded((InterstitialAd) interstitial);
      }

      public void onAdLoaded(InterstitialAd interstitial) {
        // Caches the ad for showInterstitial and frees the in-flight flag.
        interstitialAd = interstitial;
        interstitialLoading = false;
      }
    });
  }

  public void setAdsEnabled(boolean enabled) {
    adsEnabled = enabled;
  }

  /**
   * Collapses an expanded bottom panel and returns false; it returns true when there is nothing to
   * close.
   */
  public boolean closeNavIfOpen() {
    if (navBar != null && navBar.isExpanded()) {
      navBar.setExpanded(false);
      return false;
    }
    return true;
  }

  /**
   * These are empty hooks that subclasses may override; onOrientationChanged gets 0 or 1 as set in
   * updateKeyboardState.
   */
  public void destroy() {}

  public void restart() {}

  protected void onOrientationChanged(int orientation, int screenWidth) {}

  public void onLayoutAttached(ViewGroup.LayoutParams params) {}

  protected void setKeyboardListener(KeyboardListener listener) {
    this.keyboardListener = listener;
  }

  protected void setHeaderVisibility(int visibility) {
    header.setVisibility(visibility);
  }

  /**
   * Requests focus first, so that getCurrentFocus normally has a view; the input method is asked
   * only when some view holds focus.
   */
  protected void showKeyboardFor(TextView view) {
    if (!view.hasFocus()) view.requestFocus();

    View currentFocus = activity.getCurrentFocus();
    if (currentFocus != null) {
      InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
      }
    }
  }

  protected IconTextView createSymbolButton(FontIcon icon) {
    return header.addButton(icon);
  }

  protected void addHeaderView(View view) {
    header.trailingContainer.addView(view);
  }

  public BackgroundLayout getRootLayout() {
    return rootLayout;
  }

  public RelativeLayout getBodyLayout() {
    return bodyLayout;
  }

  /**
   * Before the first layout the body height is 0, so this returns 200 dp.
   */
  protected int getMinBodyHeight() {
    return Math.max(bodyLayout.getHeight(), Dimens.dp(appContext, 200));
  }

  protected RelativeLayout getHeaderContainer() {
    return header.contentView;
  }

  protected BottomPanel getNavBar() {
    return navBar;
  }

  protected void hideKeyboard() {
    // Uses the window token of the focused view; with nothing focused, it does nothing.
    View currentFocus = activity.getCurrentFocus();
    if (currentFocus != null) {
      InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }
  }

  public static void setAdConfig(AdConfig config) {
    adConfig = config;
  }

  /**
   * Every path in showInterstitial passes true.
   */
  public interface AdClosedCallback {
    void onClosed(boolean success);
  }
}
