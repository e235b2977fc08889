/*
 * Builds a scrollable about and options screen inside the body of the inherited ad screen: one
 * rounded card holds a row for each listed section, a set of action buttons, a thanks note and a
 * version line. A native ad view is added after each row and after each button. Tapping a row
 * opens a new instance of the same activity class, with the row's index passed as an extra. The
 * buttons start external intents. The consent callback and restart communicate through static
 * flags on OptionsView, and restart recreates the activity when the configuration flag is set.
 */
package app.about;

import app.popup.RatePrompt;

import app.core.BillingHelper;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import app.ui3.AdScreen;
import app.ui3.PremiumView;

import ui.icons.FontIcon;
import ui.icons.IconLabelButton;
import ui.icons.IconTextView;

import app.widgets.NativeAdBuilder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import consent.ConsentInfo;

import app.dictionary.AppLogger;
import app.dictionary.TtsManager;

public class AboutPage extends AdScreen
{
    /**
     * One spacing unit in pixels, converted from 10 dp. All margins, paddings, corner radii and
     * elevations on this screen are multiples of it, including those in buildPremiumHeader, so it
     * must be assigned before that method runs.
     */
    private final int spacing;
    /**
     * A single listener is shared by every menu row. It tells rows apart only by the Integer tag
     * each row carries.
     */
    private final View.OnClickListener clickListener = this::onMenuItemClick;

    public AboutPage(final Activity activity) {
        super(activity, false, true, false);

        spacing = Dimens.dpToPx(appContext, 10F);
        // Half a spacing unit, used only as the elevation of the action buttons so they sit lower
        // than the card's full-unit elevation.
        final var margin5 = Dimens.dpToPx(appContext, 5F);

        PremiumView.launchPremium(appContext);

        // Scroll view
        final ScrollView view = new ScrollView(appContext);
        view.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // Three spacing units of bottom padding with clipping disabled let the content scroll into
        // the padding, so the card's shadow and last view are not cut off at the bottom edge.
        view.setPadding(0, 0, 0, spacing * 3);
        view.setClipToPadding(false);
        view.setHorizontalScrollBarEnabled(false);
        view.setVerticalScrollBarEnabled(false);
        getBodyLayout().addView(view);

        // Card view
        final var back = new GradientDrawable();
        // The rounded GradientDrawable gives the card an outline, which the elevation set below
        // uses to draw its shadow.
        back.setCornerRadius(spacing);
        back.setColor(ThemeColors.getBackColor());

        final var card = new LinearLayout(appContext);
        card.setOrientation(LinearLayout.VERTICAL);

        final var frameLayoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        frameLayoutParams.setMargins(spacing, spacing, spacing, spacing);
        card.setLayoutParams(frameLayoutParams);
        card.setElevation(spacing);
        card.setBackground(back);
        card.setPadding(0, 0, 0, spacing * 3);
        card.setClipToPadding(false);

        view.addView(card);

        // The loop index serves both as the position in OptionsView.sectionKeys and as the row's
        // tag. Skipped sections leave gaps rather than renumbering: if index 7 is skipped, the
        // next row still carries tag 8, so onMenuItemClick always receives the original section
        // index.
        for (int i = 0; i < OptionsView.sectionKeys.length; i++)
        {
            // Premium users get the premium header in place of the first section
            if (i == 0 && Prefs.isPremium()) {
                // No row is added for index 0 in this case, so section 0 cannot be opened from
                // here by premium users. An ad view still follows the header.
                card.addView(buildPremiumHeader());
                card.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));
                continue;
            }

            // Section 7 is listed only when both config entries pass the check
            if (i == 7 && !(TtsManager.isSupported(getAdConfig().getPrimaryLanguage().getCode()) &&
                    TtsManager.isSupported(getAdConfig().getSecondaryLanguage().getCode()))) continue;

            // The row title is the localized string found under the section key.
            final var rowView = new MenuRow(appContext, Strings.get(appContext, OptionsView.sectionKeys[i]));
            rowView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            // Autoboxed to Integer. onMenuItemClick casts it back to int.
            rowView.setTag(i);
            rowView.setOnClickListener(clickListener);
            card.addView(rowView);

            card.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));
        }

        // This one LayoutParams instance is shared by every action button, so changing its margins
        // changes the margins of all of them.
        final var buttonsLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        buttonsLayoutParams.setMargins(spacing * 2, spacing, spacing * 2, spacing);

        // Mail button
        final var mailButton = new IconLabelButton(appContext);
        mailButton.setSymbol(FontIcon.Mail);
        mailButton.setText("Mail");
        mailButton.setLayoutParams(buttonsLayoutParams);
        mailButton.setElevation(margin5);
        // This listener uses the activity passed to the constructor, while the other buttons use
        // the inherited activity field.
        mailButton.setOnClickListener(l -> sendFeedbackEmail(activity, l));
        card.addView(mailButton);
        card.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

        // Dev. page button
        final var devPageButton = new IconLabelButton(appContext);
        devPageButton.setSymbol(FontIcon.Android);
        devPageButton.setText(Strings.get(appContext, "ourApps"));
        devPageButton.setLayoutParams(buttonsLayoutParams);
        devPageButton.setElevation(margin5);
        devPageButton.setOnClickListener(this::openDeveloperPage);
        card.addView(devPageButton);
        card.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

        // Youtube button
        final var youtubeButton = new IconLabelButton(appContext);
        youtubeButton.setSymbol(FontIcon.Youtube);
        youtubeButton.setText("Youtube");
        youtubeButton.setLayoutParams(buttonsLayoutParams);
        youtubeButton.setElevation(margin5);
        youtubeButton.setOnClickListener(this::openYoutubeChannel);
        card.addView(youtubeButton);
        card.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

        // Share button
        final var shareButton = new IconLabelButton(appContext);
        shareButton.setSymbol(FontIcon.Share);
        shareButton.setText(Strings.get(appContext, "shareApp"));
        shareButton.setLayoutParams(buttonsLayoutParams);
        shareButton.setElevation(margin5);
        shareButton.setOnClickListener(this::shareApp);
        card.addView(shareButton);
        card.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

        // The consent button is added only when the billing helper reports that it is required.
        // Its click goes through showConsentForm to showMessage.
        if (BillingHelper.getInstance(appContext).isRequired())
        {
            // Consent form
            final var consentButton = new IconLabelButton(appContext);
            consentButton.setText(Strings.get(appContext, "showConsentForm"));
            consentButton.setSymbol(FontIcon.Settings);
            consentButton.setLayoutParams(buttonsLayoutParams);
            consentButton.setElevation(margin5);
            consentButton.setOnClickListener(this::showConsentForm);
            card.addView(consentButton);
            card.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));
        }

        // Privacy Policy button
        final var privacyButton = new IconLabelButton(appContext);
        // This is the only action button built without an icon symbol.
        privacyButton.setText("Privacy Policy");
        privacyButton.setLayoutParams(buttonsLayoutParams);
        privacyButton.setElevation(margin5);
        privacyButton.setOnClickListener(this::openPrivacyPolicy);
        card.addView(privacyButton);
        card.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

        // Rate button
        if (RatePrompt.shouldPrompt())
        {
            final var rateButton = new IconLabelButton(appContext);
            rateButton.setSymbol(FontIcon.Like);
            rateButton.setText(Strings.get(appContext, "rateIt"));
            rateButton.setLayoutParams(buttonsLayoutParams);
            rateButton.setElevation(margin5);
            rateButton.setOnClickListener(this::rateApp);
            card.addView(rateButton);
            card.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));
        }

        // Thanks to
        StringBuilder thanksText = new StringBuilder("Thanks to all our users for supporting us.");

        // The extra acknowledgement line is appended only for one specific package name, so other
        // builds show only the general thanks and closing line.
        if ("com.examplestudio.espengfree".equals(appContext.getPackageName())) {
            thanksText.append("\n\nEspecially, thanks to Alex Sample for the invaluable contributions.");
        }

        thanksText.append("\n\n\n").append("Good learning...");

        final var thanksLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        thanksLayoutParams.setMargins(spacing * 2, spacing * 3, spacing * 2, spacing);

        final var thanksView = new TextView(appContext);
        thanksView.setTextColor(ThemeColors.getFontColor());
        thanksView.setTextSize(17F);
        thanksView.setGravity(Gravity.CENTER_HORIZONTAL);
        thanksView.setText(thanksText.toString());
        thanksView.setLayoutParams(thanksLayoutParams);
        card.addView(thanksView);

        // Version and copyright
        String versionText = "";

        try {
            // Flag value 0 asks for no optional package data; only versionName is read.
            versionText = "Version : " + appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        versionText += "\n\n\n© 2016-2025 by Example Studio";

        final var copyrightLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        copyrightLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        copyrightLayoutParams.setMargins(spacing, spacing * 3, spacing, spacing);

        final var copyrightView = new TextView(appContext);
        // The version text is drawn in the font color with alpha 200 out of 255, so it appears
        // slightly faded beside the thanks text.
        copyrightView.setTextColor(ThemeColors.withAlpha(200, ThemeColors.getFontColor()));
        copyrightView.setTextSize(14F);
        copyrightView.setText(versionText);
        copyrightView.setLayoutParams(copyrightLayoutParams);
        copyrightView.setGravity(Gravity.CENTER_HORIZONTAL);
        card.addView(copyrightView);
    }

    /**
     * Builds a vertical block with a centered horizontal line reading crown, " Premium ", crown,
     * followed by the localized premium thanks text. The three header views share
     * crownLayoutParams, so each gets the same top margin of one spacing unit and is centered
     * vertically.
     */
    private LinearLayout buildPremiumHeader() {
        final var containerLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        containerLayoutParams.setMargins(spacing * 2, 0, spacing * 2, 0);
        final var container = new LinearLayout(appContext);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(containerLayoutParams);

        final var headerLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        headerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        final var header = new LinearLayout(appContext);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setLayoutParams(headerLayoutParams);
        container.addView(header);

        final var crownLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        crownLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        crownLayoutParams.setMargins(0, spacing, 0, 0);

        final var crown = new TextView(appContext);
        crown.setTextColor(ThemeColors.GOLD);
        // The crown glyph only renders as an icon with the icon font loaded here. It would show as
        // a plain character without it.
        crown.setTypeface(IconTextView.loadTypeface(appContext));
        crown.setTextSize(23F);
        crown.setText(FontIcon.Crown.glyph);
        crown.setLayoutParams(crownLayoutParams);
        header.addView(crown);

        final var premiumLabel = new TextView(appContext);
        premiumLabel.setTextSize(21F);
        premiumLabel.setTextColor(ThemeColors.getThemeColor());
        premiumLabel.setText(" Premium ");
        premiumLabel.setLayoutParams(crownLayoutParams);
        header.addView(premiumLabel);

        final var crown2 = new TextView(appContext);
        crown2.setTextColor(ThemeColors.GOLD);
        crown2.setTypeface(IconTextView.loadTypeface(appContext));
        crown2.setTextSize(23F);
        crown2.setText(FontIcon.Crown.glyph);
        crown2.setLayoutParams(crownLayoutParams);
        header.addView(crown2);

        final var thanksLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        thanksLayoutParams.setMargins(0, spacing, 0, spacing * 2);
        final var thanks = new TextView(appContext);
        thanks.setTextSize(21F);
        thanks.setTextColor(ThemeColors.getFontColor());
        thanks.setText(Strings.get(appContext, "thanksPremium"));
        thanks.setLayoutParams(thanksLayoutParams);
        container.addView(thanks);

        return container;
    }

    /**
     * A full-width tappable row with a single-line title on the left and an arrow glyph on the
     * right. Press feedback comes from changing the background color rather than from a selector
     * drawable.
     */
    private static class MenuRow extends LinearLayout
    {
        private MenuRow(final Context context, final String title)
        {
            super(context);

            setOrientation(LinearLayout.HORIZONTAL);

            // Twenty dp, used for the title's left, top and bottom margins and for the arrow's
            // right margin.
            final int padding = Dimens.dpToPx(context, 20F);

            final var titleLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            // Weight 1 makes the title take all width the arrow does not need, which pushes the
            // arrow to the right edge.
            titleLayoutParams.weight = 1F;
            titleLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            titleLayoutParams.setMargins(padding, padding, 0, padding);

            final var titleView = new TextView(context);
            titleView.setTextColor(ThemeColors.getFontColor());
            titleView.setLayoutParams(titleLayoutParams);
            titleView.setTextSize(21F);
            titleView.setSingleLine();
            titleView.setIncludeFontPadding(false);
            titleView.setText(title);
            addView(titleView);

            final var iconLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            iconLayoutParams.setMargins(0, 0, padding, 0);

            final var arrow = new TextView(context);
            arrow.setTextColor(ThemeColors.getDimBackColor());
            arrow.setTypeface(IconTextView.loadTypeface(context));
            arrow.setLayoutParams(iconLayoutParams);
            arrow.setTextSize(21F);
            arrow.setIncludeFontPadding(false);
            arrow.setGravity(Gravity.CENTER);
            arrow.setText(FontIcon.OpenRight.glyph);
            addView(arrow);

            // The row is tinted on ACTION_DOWN and cleared only on ACTION_UP or ACTION_CANCEL, so
            // it stays tinted while the finger moves. Returning false leaves the event unconsumed,
            // so the normal click handling still fires the shared click listener.
            setOnTouchListener((v, event) -> {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    MenuRow.this.setBackgroundColor(ThemeColors.getDimBackColor());
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    MenuRow.this.setBackgroundColor(ThemeColors.TRANSPARENT);
                }

                return false;
            });
        }
    }

    private void sendFeedbackEmail(final Activity activity, final View view)
    {
        try
        {
            // The ACTION_SENDTO selector with a bare mailto: URI limits matching apps to email
            // clients. The ACTION_SEND intent still carries the recipient and subject extras.
            final Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));

            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@examplestudio.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, Strings.get(appContext, "app_name"));
            emailIntent.setSelector(selectorIntent);

            // A failure here, for example no matching app, is only logged, and the user sees
            // nothing.
            activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
        }
        catch (Exception e)
        {
            AppLogger.logException(e);
        }
    }

    private void openDeveloperPage(final View view)
    {
        try
        {
            // A failure to open the view intent is only logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio")));
        }
        catch (Exception e)
        {
            AppLogger.logException(e);
        }
    }

    private void openYoutubeChannel(final View view)
    {
        try
        {
            // As with the developer page, a failure to open this intent is only logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.youtube.com/@examplestudio/videos")));
        }
        catch (Exception e)
        {
            AppLogger.logException(e);
        }
    }

    private void shareApp(final View view)
    {
        try
        {
            // The shared text is the app name, a newline, then the store details link ending in
            // id= followed by the package name, so each build shares its own listing.
            String text = Strings.get(appContext, "app_name") + "\n";

            text += "https://play.google.com/store/apps/details?id=" + appContext.getPackageName();

            final Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setType("text/plain");

            activity.startActivity(Intent.createChooser(shareIntent, "Share to..."));
        }
        catch (Exception e)
        {
            AppLogger.logException(e);
        }
    }

    /**
     * Callback passed to the billing helper's showOffers. It shows a toast only when the result is
     * non-null, but it always sets OptionsView.dataChanged, even on a null result.
     */
    private void showMessage(final ConsentInfo info)
    {
        if (info != null)
        {
            Toast.makeText(appContext, info.getMessage(), Toast.LENGTH_SHORT).show();
        }

        OptionsView.dataChanged = true;
    }

    private void showConsentForm(final View view)
    {
        // The flow runs on the current activity, and showMessage receives its outcome.
        BillingHelper.getInstance(appContext).showOffers(activity, this::showMessage);
    }

    private void openPrivacyPolicy(final View view)
    {
        try
        {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://examplestudio.example/privacy-policy.html")));
        }
        catch (Exception e)
        {
            AppLogger.logException(e);
        }
    }

    private void rateApp(final View view)
    {
        try
        {
            // The market: scheme is handled only by a store app. ActivityNotFoundException is the
            // only exception caught here, so it gets a toast, while any other exception propagates
            // to the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        }
        catch (final ActivityNotFoundException exception)
        {
            Toast.makeText(activity.getApplicationContext(), "No Play Store installed on device", Toast.LENGTH_SHORT).show();
        }
    }

    private void onMenuItemClick(final View view)
    {
        // Views without a tag are ignored. Only MenuRow instances get a tag, at construction.
        if (view.getTag() == null)
        {
            return;
        }

        // The unboxed tag is the section index from the constructor loop.
        final int optionsId = (int) view.getTag();
        // Starts a new instance of the current activity's own class. The receiving activity is
        // expected to read the pageId and optionsId extras; pageId is passed as the fixed value
        // 32.
        final Intent newIntent = new Intent(appContext, activity.getClass());
        newIntent.putExtra("pageId", 32);
        newIntent.putExtra("optionsId", optionsId);
        activity.startActivity(newIntent);
    }

    @Override
    public void restart() {
        // Recreation happens only when configChanged is set. themeChanged is checked only inside
        // this branch, so a theme change flagged without configChanged is not handled here.
        if (OptionsView.configChanged)
        {
            // The flag is cleared before recreate so the next restart does not recreate again.
            OptionsView.configChanged = false;

            if (OptionsView.themeChanged) {
                OptionsView.themeChanged = false;
                // Stores the current time in milliseconds under the theme change key, and clears
                // themeChanged so the timestamp is written once for each flagged change.
                Prefs.putLong("themeColorChangedTime", System.currentTimeMillis());
            }

            // Recreate is requested before super.restart so that the base handling still runs
            // afterwards.
            activity.recreate();
        }

        super.restart();
    }
}
