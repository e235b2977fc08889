/*
 * Builds a card over the grey overlay that warns about consent and offers three actions: show the
 * consent form, open an upgrade screen, or cancel. Two prefs keys limit how often it appears:
 * shouldShowWarning reads a showing counter and the run count stored at the last showing, and
 * attachTo records each showing through recordWarningShown. The consent form callback removes the
 * card only once ConsentChecker reports consent, while cancel removes it unconditionally.
 */
package app.ui3;

import ui.icons.FontIcon;

import app.popup.RatePrompt;

import app.core.BillingHelper;
import app.core.ConsentChecker;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import consent.ConsentInfo;

import ui.icons.IconLabelButton;

public class ConsentWarningView extends OverlayView
{	
	protected final LinearLayout container;
	protected final TextView titleView;
	protected final TextView messageView;
	
	/**
	 * Static, so it is shared by every instance for the life of the process; attachTo sets it to
	 * true whenever attaching succeeds, and nothing here resets it.
	 */
	public static boolean consentAccepted = false;

	/**
	 * openHelpVideo opens this in an external viewer, or copies it to the clipboard when no viewer
	 * starts.
	 */
	private final String helpUrl = "https://www.youtube.com/watch?v=-4VVQArfKfU";
	
	
	public ConsentWarningView(Activity activity, Class upgradeActivityClass, int pageId, int optionsId)
	{
		super(activity);		
		
		// r (10 dp) serves as the corner radius, the side margins and the text inset; smallSpace
		// (5 dp) serves as the gaps and the card's elevation.
		int r = (int) Dimens.dpToPx(appContext, 10);
		int smallSpace = (int)Dimens.dpToPx(appContext, 5);
		
		
		int themeColor = ThemeColors.getBackColor();
		int fontColor = ThemeColors.getFontColor();
		
		GradientDrawable gradient = new GradientDrawable();
		gradient.setColor(themeColor);
		gradient.setCornerRadius((int) r);
		
		
		// The card spans the overlay width less r on each side and is centred vertically.
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp.setMargins(r, 0, r, 0);
		rllp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		container = new LinearLayout(appContext);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackground(gradient);
		container.setLayoutParams(rllp);
		container.setElevation(smallSpace);

		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER_HORIZONTAL;
		llp.setMargins(r, r, r, smallSpace);

		titleView = new TextView(appContext);
		titleView.setTextColor(fontColor);
		titleView.setTextSize(21);
		titleView.setLayoutParams(llp);
		titleView.setText(Strings.get(appContext, "consentWarningTitle"));
		container.addView(titleView);

		messageView = new TextView(appContext);
		messageView.setTextColor(fontColor);
		messageView.setTextSize(17);
		messageView.setPadding(r + smallSpace, smallSpace, smallSpace, smallSpace);
		messageView.setText(Strings.get(appContext, "consentWarningMessage"));
		container.addView(messageView);

		// Underlined theme-colored text that acts as a link; its 25 dp top padding (smallSpace
		// times 5) separates it from the message.
		TextView helpMessageView = new TextView(appContext);
		helpMessageView.setTextColor(ThemeColors.getThemeColor());
		helpMessageView.setTextSize(23);
		helpMessageView.setPadding(r + smallSpace, smallSpace * 5, smallSpace, smallSpace);
		helpMessageView.setText(Strings.get(appContext,"helpVideo"));
		helpMessageView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		helpMessageView.setOnClickListener((v)->this.openHelpVideo(v));
		container.addView(helpMessageView);
		
		
		LinearLayout.LayoutParams llp_vertical = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llp_vertical.setMargins(smallSpace,r, smallSpace,r);
		
		LinearLayout scrollContainer = new LinearLayout(appContext);
		scrollContainer.setOrientation(LinearLayout.VERTICAL);
		scrollContainer.setLayoutParams(llp_vertical);

		
		container.addView(scrollContainer);

		// One LayoutParams instance is shared by all three buttons, so a later change to it
		// affects each of them.
		llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.weight = 1;
		llp.setMargins(smallSpace,r, smallSpace,r);

		
		IconLabelButton yesButton = new IconLabelButton(appContext);
		yesButton.setBackColor(ThemeColors.getThemeColor());
		yesButton.setFontColor(ThemeColors.WHITE);
		yesButton.setText(Strings.get(appContext, "showConsentForm"));
		yesButton.setSymbol(FontIcon.Edit);

		yesButton.setLayoutParams(llp);
		yesButton.setOnClickListener((v)->this.showConsentForm(v));
		scrollContainer.addView(yesButton);
		
		IconLabelButton upgradeButton = new IconLabelButton(appContext);
		upgradeButton.setBackColor(ThemeColors.getThemeColor());
		upgradeButton.setFontColor(ThemeColors.WHITE);
		upgradeButton.setText(Strings.get(appContext, "preUpg"));
		upgradeButton.setSymbol(FontIcon.MarketBasket);

		upgradeButton.setLayoutParams(llp);
		// The lambda captures the constructor arguments, so the upgrade screen receives pageId and
		// optionsId as extras.
		upgradeButton.setOnClickListener((v)->this.openUpgradeActivity(upgradeActivityClass,pageId, optionsId, v));
		scrollContainer.addView(upgradeButton);
		
		
        IconLabelButton cancel = new IconLabelButton(appContext);
		cancel.setBackColor(ThemeColors.getThemeColor());
        cancel.setFontColor(ThemeColors.WHITE);
        cancel.setText(Strings.get(appContext,"cancel"));
		cancel.setSymbol(FontIcon.Cancel);
        cancel.setLayoutParams(llp);
		
        cancel.setOnClickListener((v)->this.dismissWarning(v));        
        scrollContainer.addView(cancel);
		
		addView(container);
	}

	/**
	 * Example: with two showings recorded and the last at run 6, run 10 gives 10 - 6 = 4, which is
	 * not above 4, so the result is false; run 11 gives true. With nothing stored the last showing
	 * is 0, so the first warning needs a running count of 5 or more, and after a third recorded
	 * showing the warning is never shown again.
	 */
	public static boolean shouldShowWarning()
	{
		// show at most three times, at least five runs apart
		if (Prefs.getInt("adscwscount", 0) > 2) return false;
		int lastShowing = Prefs.getInt("adsConsentWarningShowing", 0);
		if (RatePrompt.getRunningCount() - lastShowing > 4) return true;

		return false;
	}

	
	private void openHelpVideo(View view)
	{
		try
		{
			// Any exception from starting the viewer, such as no app handling the URI, falls back
			// to copying helpUrl; if there is no clipboard service, nothing is shown.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl)));
		}
		catch (Exception ex)
		{
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("", helpUrl);
			if (clipboard != null)
			{
				clipboard.setPrimaryClip(clip);
				Toast.makeText(appContext, Strings.get(appContext,"copiedTo") + " : " + helpUrl, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void onConsentFormResult(ConsentInfo consentInfo)
	{
		// The ConsentInfo passed in is not read. The card is removed only when ConsentChecker
		// reports consent; otherwise it stays up.
		boolean appropriate = ConsentChecker.getInstance().hasConsent(appContext);
		if (appropriate){
			removeFromParent();
		}

	}
	
	
	private void showConsentForm(View view)
	{
		// BillingHelper shows its form on the activity and calls back into onConsentFormResult.
		BillingHelper.getInstance(activity.getApplicationContext()).showOffers(activity, (ci)-> onConsentFormResult(ci));
	}
	
	private void openUpgradeActivity(Class activityClass, int pageId, int optionsId, View view)
	{
		// The intent is built from the application context but started through the activity, so
		// the upgrade screen opens in the activity's task.
		Intent intent = new Intent(appContext, activityClass);
		intent.putExtra("pageId",pageId);
		intent.putExtra("optionsId",optionsId);
		activity.startActivity(intent);
	}
	
	private void dismissWarning(View view)
	{
		removeFromParent();
	}
	
	
	private static void recordWarningShown()
	{
		// Writes the two keys that shouldShowWarning reads: the current run count as the last
		// showing, and the showing count increased by one.
		Prefs.putInt("adsConsentWarningShowing", RatePrompt.getRunningCount());
		Prefs.putInt("adscwscount",Prefs.getInt("adscwscount",0) + 1);
	}
	
	@Override
	public boolean attachTo(BackgroundLayout parent)
	{
		boolean result = super.attachTo(parent);
		if (result)
		{
			consentAccepted = true;
		}
		// Runs whether or not attaching succeeded, so a call on a card that is already attached
		// still counts as a showing.
		recordWarningShown();
		return result;
	}
}
