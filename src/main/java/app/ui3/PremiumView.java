/*
 * Shows a vertical panel offering premium purchases. If Prefs already reports premium, it shows a
 * thank-you view at once and only reconnects billing to re-query purchases, discarding the result.
 * Otherwise it lays out a hidden message line, a spinner, a lifetime section, a native ad and a
 * stars section, then runs async billing steps in order: connect, query purchases, and, when not
 * premium and not pending, load product details into the sections. Clicking a ProductCard disables
 * both sections and launches billing, and a start result of 0 registers a listener that finishes
 * the activity on a later 0. Static helpers let other code run a purchase re-query without the
 * view and read when that last happened.
 */
package app.ui3;

import app.core.Dimens;
import app.core.LessonTracker;
import app.core.Prefs;
import app.core.PurchaseManager;
import app.core.Strings;
import app.core.ThemeColors;
import app.core.ViewEffects;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import app.widgets.NativeAdBuilder;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;

import java.util.List;
import java.util.Locale;

public class PremiumView extends LinearLayout {
  private final Activity activity;
  private final Context appContext;
  private PurchaseSection lifetimeSection;
  private PurchaseSection starsSection;
  private final PurchaseManager billing;
  /**
   * 5 dp base unit; the margins below are multiples of it.
   */
  private final int padding;
  /**
   * Stays null when the view opens in premium state; every callback that writes to it is wired
   * only on the non-premium path.
   */
  private TextView messageView;

  public PremiumView(Activity activity) {
    // Inflated with the application context, not the activity, although the activity is kept for
    // billing and finish.
    super(activity.getApplicationContext());

    this.activity = activity;
    this.appContext = activity.getApplicationContext();
    padding = Dimens.dp(appContext, 5);
    setOrientation(VERTICAL);
    billing = new PurchaseManager(appContext);

    // The premium path still connects, and onStatusChecked re-queries purchases with a no-op
    // callback.
    if (Prefs.isPremium())
    {
      showPremiumActive();
      billing.startConnection(this::onStatusChecked);
      return;
    }

    messageView = getMessageTextView();
    // Stays hidden until a connection error, a pending purchase or an empty product list.
    messageView.setVisibility(GONE);
    addView(messageView);

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
    ProgressBar progressBar = new ProgressBar(appContext);
    progressBar.setIndeterminate(true);
    progressBar.setVisibility(VISIBLE);
    progressBar.setLayoutParams(layoutParams);
    addView(progressBar);

    // Lifetime purchase section (product "premiumupgrade")
    lifetimeSection = new PurchaseSection(appContext);
    lifetimeSection.setClickListener(purchaseClickListener);
    addView(lifetimeSection);
    addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

    // Stars
    starsSection = new PurchaseSection(appContext);
    starsSection.setClickListener(purchaseClickListener);

    // INVISIBLE rather than GONE keeps the section's space in the layout.
    if (LessonTracker.getStars() > 999999) starsSection.setVisibility(INVISIBLE);

    addView(starsSection);

    // The lambda captures the spinner so onConnected can hide it on either outcome.
    billing.startConnection(ready -> onConnected(progressBar, ready));
  }

  private TextView getMessageTextView() {
    LayoutParams layoutParams = new LayoutParams(-2, -2);
    // Margins are 15 dp on the left, 10 dp top and bottom and 5 dp on the right.
    layoutParams.setMargins(padding * 3, padding * 2, padding, padding * 2);

    TextView textView = new TextView(appContext);
    textView.setTextSize(19);
    textView.setTextColor(ThemeColors.getThemeColor());
    textView.setLayoutParams(layoutParams);

    return textView;
  }

  private void showPremiumActive() {
    // Clears everything, including the spinner and sections, so this can replace the purchase UI
    // when onPurchaseUpdated finds premium. The row that follows is crown, " Premium ", crown, all
    // sharing iconParams.
    removeAllViews();

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

    LinearLayout container = new LinearLayout(appContext);
    container.setOrientation(HORIZONTAL);
    container.setLayoutParams(layoutParams);
    addView(container);

    LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
    iconParams.gravity = Gravity.CENTER_VERTICAL;
    iconParams.setMargins(0, padding * 2, 0, 0);

    TextView crownLeft = new TextView(appContext);
    crownLeft.setTextColor(ThemeColors.GOLD);
    crownLeft.setTypeface(IconTextView.loadTypeface(appContext));
    crownLeft.setTextSize(23);
    crownLeft.setText(FontIcon.Crown.glyph);
    crownLeft.setLayoutParams(iconParams);

    container.addView(crownLeft);
    TextView textView = new TextView(appContext);

    textView.setTextSize(21);
    textView.setTextColor(ThemeColors.getThemeColor());
    textView.setText(" Premium ");
    textView.setLayoutParams(iconParams);

    container.addView(textView);

    TextView crownRight = new TextView(appContext);

    crownRight.setTextColor(ThemeColors.GOLD);
    crownRight.setTypeface(IconTextView.loadTypeface(appContext));
    crownRight.setTextSize(23);
    crownRight.setText(FontIcon.Crown.glyph);
    crownRight.setLayoutParams(iconParams);

    container.addView(crownRight);
    layoutParams = new LinearLayout.LayoutParams(-2, -2);
    layoutParams.setMargins(padding * 3, padding * 2, padding * 2, padding * 4);

    TextView thanksText = new TextView(appContext);

    thanksText.setTextSize(21);
    thanksText.setTextColor(ThemeColors.getFontColor());
    thanksText.setText(Strings.get(appContext, "thanksPremium"));
    thanksText.setLayoutParams(layoutParams);

    addView(thanksText);
  }

  /**
   * Only ProductCard clicks act. Both sections are disabled before billing starts, so a second tap
   * cannot open another flow.
   */
  private final View.OnClickListener purchaseClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View clickedView) {
      if (clickedView instanceof ProductCard) {
        ProductCard productCard = (ProductCard) clickedView;
        lifetimeSection.setEnabled(false);
        starsSection.setEnabled(false);
        billing.launchBilling(activity, this::onPurchaseResult, productCard.product, productCard.offerTag);
      }
    }

    // -1 shows the connection message; 0 registers finishOnSuccess for the later purchase result;
    // any other code does nothing.
    private void onPurchaseResult(int resultCode) {
      if (resultCode == -1) {
        messageView.setText(Strings.get(appContext, "connectionFailed"));
        messageView.setVisibility(VISIBLE);
      } else if (resultCode == 0) billing.setListener(this::finishOnSuccess);
    }

    private void finishOnSuccess(int resultCode) {
      // Only a later result of 0 closes the activity.
      if (resultCode == 0) activity.finish();
    }
  };

  /**
   * The spinner is hidden in both branches; only response 0 goes on to the purchase query.
   */
  private void onConnected(ProgressBar progressBar, int responseCode) {
    if (responseCode == 0) {
      progressBar.setVisibility(GONE);
      billing.queryPurchases(this::onPurchaseUpdated);
    } else {
      progressBar.setVisibility(GONE);
      messageView.setText(Strings.get(appContext, "connectionFailed"));
      messageView.setVisibility(VISIBLE);
    }
  }

  /**
   * No-op callback for the query started by launchPremium.
   */
  private static void onPurchaseFlowDone(int resultCode, int purchasedCount) {}

  private void onPurchaseUpdated(int responseCode, int purchasedCount) {
    // Prefs is read again here, so if premium is now set, the whole purchase UI is replaced by the
    // thank-you view.
    if (Prefs.isPremium()) {
      showPremiumActive();
      return;
    }

    // 2 = purchase pending
    if (responseCode == 2) {
      messageView.setText(Strings.get(appContext, "pendingPurchase"));
      messageView.setVisibility(VISIBLE);
    } else {
      billing.queryProductDetails(this::onPurchasesLoaded);
    }
  }

  /**
   * Checks run in order: a null list or nonzero code shows the connection message, and an empty
   * list shows the fixed English message. Otherwise the message is hidden and each product goes to
   * a section by the value of d(): "premiumupgrade" to lifetimeSection, "stars25k" to
   * starsSection, and anything else is skipped.
   */
  private void onPurchasesLoaded(int responseCode, List<ProductDetails> products) {
    if (products == null || responseCode != 0) {
      messageView.setText(Strings.get(appContext, "connectionFailed"));
      messageView.setVisibility(VISIBLE);
      return;
    }
    if (products.isEmpty()) {
      messageView.setText("We could not get purchasing options through Google Play. Please try again later.");
      messageView.setVisibility(VISIBLE);
      return;
    }

    messageView.setVisibility(GONE);

    for (ProductDetails pd : products) {
      String id = pd.d();
      if ("premiumupgrade".equals(id)) {
        lifetimeSection.addProduct(pd);
      } else if ("stars25k".equals(id)) {
        starsSection.addProduct(pd);
      }
    }
  }

  private static void onFlowFinished(int resultCode, int payload) {}

  /**
   * Runs on the premium path only; the query result goes to a no-op.
   */
  private void onStatusChecked(int responseCode) {
    if (responseCode == 0) {
      billing.queryPurchases(PremiumView::onFlowFinished);
    }
  }

  public static long getLastRestoreTime() {
    // Returns 0 until markRestoreTime has stored a value.
    return Prefs.getLong("lrtkfbh", 0L);
  }

  private static void markRestoreTime() {
    Prefs.putLong("lrtkfbh", System.currentTimeMillis());
  }

  private static void onPurchaseComplete(PurchaseManager pm, int responseCode) {
    if (responseCode == 0) pm.queryPurchases(PremiumView::onPurchaseFlowDone);
  }

  /**
   * The time is stamped before connecting, so it is recorded even if the connection then fails.
   * The lambda keeps pm so the query can run on the same manager.
   */
  public static void launchPremium(Context context) {
    markRestoreTime();

    PurchaseManager pm = new PurchaseManager(context);
    pm.startConnection(responseCode -> onPurchaseComplete(pm, responseCode));
  }

  /**
   * One titled block per product family. Title and price come from each added product, so when
   * several are added, the last one's text is shown.
   */
  private static class PurchaseSection extends LinearLayout {
    private final Context context;
    private final TextView titleView;
    private final TextView priceView;
    private final LinearLayout productContainer;
    private View.OnClickListener clickListener;
    /**
     * Reads clickListener at click time, so setClickListener works whether it is called before or
     * after cards are added.
     */
    private final View.OnClickListener itemClickForwarder = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (clickListener != null) clickListener.onClick(view);
      }
    };

    public void setClickListener(View.OnClickListener listener) {
      this.clickListener = listener;
    }

    private PurchaseSection(Context context) {
      super(context);
      this.context = context;
      int padding = Dimens.dp(context, 5);
      setOrientation(VERTICAL);
      LayoutParams params = new LayoutParams(-1, -2);
      params.setMargins(0, padding * 2, 0, padding * 2);
      setLayoutParams(params);
      setBackgroundColor(ThemeColors.getDimBackColor());
      setPadding(0, 0, 0, padding * 3);

      params = new LayoutParams(-2, -2);
      params.setMargins(0, padding, 0, 0);
      params.gravity = Gravity.CENTER_HORIZONTAL;

      titleView = new TextView(context);
      titleView.setTextSize(19);
      titleView.setTextColor(ThemeColors.getThemeColor());
      titleView.setLayoutParams(params);
      titleView.setTypeface(null, android.graphics.Typeface.BOLD);
      addView(titleView);

      params = new LayoutParams(-2, -2);
      params.setMargins(padding * 4, padding * 2, 0, padding);
      priceView = new TextView(context);
      priceView.setTextSize(18);
      priceView.setTextColor(ThemeColors.getFontColor());
      priceView.setLayoutParams(params);
      priceView.setTypeface(null, android.graphics.Typeface.BOLD);
      addView(priceView);

      productContainer = new LinearLayout(context);
      productContainer.setOrientation(VERTICAL);
      addView(productContainer);
    }

    public void addProduct(ProductDetails details) {
      // Products whose e() is not "inapp" are ignored.
      if (!details.e().equals("inapp")) return;
      titleView.setText(details.b());
      priceView.setText(details.a());
      ProductDetails.OneTimePurchaseOfferDetails offer = details.c();
      if (offer != null) {
        // A card is made only when c() is non-null, and always with an empty offer tag. Its tag is
        // "lifeTime" for "premiumupgrade" and "oneTime" for anything else.
        ProductCard card = new ProductCard(context, details, "", "premiumupgrade".equals(details.d()) ? "lifeTime" : "oneTime", offer.a(), offer.b(), offer.c());
        card.setOnClickListener(itemClickForwarder);
        addView(card);
      }
    }
  }

  private static class ProductCard extends LinearLayout {
    private final ProductDetails product;
    private final String offerTag;


    /**
     * Returning false leaves the touch unconsumed, so the scale effect plays and the click
     * listener still fires.
     */
    private static boolean animatePress(View view, MotionEvent motionEvent) {
      ViewEffects.applyTouchScale(view, motionEvent, 0.97f, 0.97f);
      return false;
    }

    private ProductCard(Context context, ProductDetails product, String offerTag, String tag, String label, long totalMicros, String currency) {
      super(context);
      this.product = product;
      this.offerTag = offerTag;
      int padding = Dimens.dp(context, 5);
      GradientDrawable background = new GradientDrawable();

      background.setColor(ThemeColors.getThemeColor());

      background.setCornerRadius(padding);

      LayoutParams layoutParams = new LayoutParams(-1, -2);
      layoutParams.setMargins(padding * 3, padding, padding * 3, padding);

      setBackground(background);

      setOrientation(HORIZONTAL);
      setLayoutParams(layoutParams);

      LinearLayout infoColumn = new LinearLayout(context);
      infoColumn.setLayoutParams(new LayoutParams(-2, -2));
      infoColumn.setOrientation(VERTICAL);
      addView(infoColumn);

      LayoutParams textParams = new LayoutParams(-2, -2);
      textParams.setMargins(padding * 2, padding, padding * 2, padding);
      textParams.gravity = Gravity.CENTER_HORIZONTAL;

      TextView durationText = new TextView(context);
      durationText.setTextColor(ThemeColors.WHITE);
      durationText.setTextSize(19);
      durationText.setLayoutParams(textParams);
      durationText.setText(Strings.get(context, tag));
      infoColumn.addView(durationText);

      textParams = new LayoutParams(-2, -2);
      textParams.setMargins(padding * 2, 0, padding * 2, padding);
      textParams.gravity = Gravity.CENTER_HORIZONTAL;

      TextView priceText = new TextView(context);
      priceText.setTextColor(ThemeColors.WHITE);
      priceText.setTextSize(21);
      priceText.setLayoutParams(textParams);
      priceText.setText(label);

      infoColumn.addView(priceText);

      LayoutParams centerParams = new LayoutParams(-1, -2);
      centerParams.gravity = Gravity.CENTER_VERTICAL;
      centerParams.weight = 1;

      TextView averageText = new TextView(context);
      averageText.setTextColor(ThemeColors.WHITE);
      averageText.setTextSize(15);
      averageText.setLayoutParams(centerParams);
      averageText.setGravity(Gravity.CENTER_HORIZONTAL);
      averageText.setAlpha(0.8f);

      // An empty offer tag shows the one-time-payment text. Any other tag shows a per-month
      // average worked out from tag, totalMicros and currency.
      if (offerTag.isEmpty()) {
        averageText.setText(Strings.get(context, "oneTimePayment"));
      } else {
        int months;
        // Months come from the tag: P3M is 3, P6M is 6, P1Y is 12, and any other tag is 1.
        switch (tag) {
          case "P3M": months = 3; break;
          case "P6M": months = 6; break;
          case "P1Y": months = 12; break;
          default: months = 1; break;
        }

        // Micros are divided by months and then by 1,000,000. For example, 59880000 with P1Y gives
        // 4.99, shown as currency, a space and "4.99", then a newline, a backslash and the P1M
        // string.
        float perMonth = totalMicros * 1f / months / 1_000_000f;
        String averageString = currency + " " + String.format(Locale.getDefault(), "%.2f", perMonth) + "\n\\" + Strings.get(context, "P1M");
        averageText.setText(averageString);
      }

      addView(averageText);

      GradientDrawable stripBg = new GradientDrawable();
      stripBg.setColor(ThemeColors.WHITE);
      stripBg.setShape(GradientDrawable.RECTANGLE);
      // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
      // only the right corners are rounded to match the card.
      stripBg.setCornerRadii(new float[]{0, 0, padding, padding, padding, padding, 0, 0});
      centerParams = new LayoutParams(-2, -1);
      TextView subscribeText = new TextView(context);
      subscribeText.setLayoutParams(centerParams);
      subscribeText.setBackground(stripBg);

      subscribeText.setTextColor(ThemeColors.getThemeColor());
      subscribeText.setTextSize(19);
      // An empty offer tag shows the "purchase" label; any other tag shows "subscribe".
      subscribeText.setText(Strings.get(context, offerTag.isEmpty() ? "purchase" : "subscribe"));
      subscribeText.setPadding(padding, padding, padding, padding);
      subscribeText.setGravity(Gravity.CENTER_VERTICAL);
      addView(subscribeText);

      setOnTouchListener((view, motionEvent) -> animatePress(view, motionEvent));
    }
  }
}
