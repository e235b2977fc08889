/*
 * Builds a single settings screen whose content is picked by an index into sectionKeys: the
 * constructor puts the localized title in the header, wraps one section card in a scroll view and
 * chooses the card with a switch on that same index. Each card is an OptionsSection subclass that
 * creates its controls in its constructor and wires each control to a handler. The handler writes
 * the new value through Prefs, ThemeColors or NotificationStore and often raises one of the static
 * change flags. Notification entries appear as NotificationItem rows, whose chosen times arrive
 * through NotificationItemTimeListener.
 */
package app.about;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.core.ViewEffects;
import app.dictionary.AppLogger;
import app.dictionary.TtsManager;
import app.dictionary.history.FavoritesDb;
import app.popup.ColorPicker;
import app.popup.ColorPickerDialog;
import app.popup.MessageBanner;
import app.popup.MessageDialog;
import app.setup.LanguageListView;
import app.setup.TrainingResult;
import app.ui.ModeMenuView;
import app.ui3.AdScreen;
import app.ui3.PremiumView;

import com.bratenix.dictionarylibrary.training.DbListManager;
import com.bratenix.dictionarylibrary.training.ListSpinnerView;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

import language.Language;
import app.widgets.NativeAdBuilder;

import ui.icons.CheckBoxView;
import ui.icons.FontIcon;
import ui.icons.IconLabelButton;
import ui.icons.IconTextView;
import ui.icons.OvalIconButton;

import widget.DigitPicker;
import widget.RateBar;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Extends AdScreen and uses its activity, appContext, header container, body layout and root
 * layout throughout. The section classes are inner classes so they can read the padding sizes,
 * createLabel and these inherited members; dialogs and banners are shown on the root layout.
 */
public class OptionsView extends AdScreen {

    /**
     * Title string keys, one per screen. The position of a key is the optionsID that selects it,
     * and the constructor's switch must follow the same order; for example optionsID 6 shows the
     * notificationSets title and builds NotificationSection. A new screen needs both a key here
     * and a matching case, and the bounds check uses this array's length.
     */
    public static final String[] sectionKeys = new String[]{
            "preUpg",
            "userSets",
            "themeSets",
            "funcSets",
            "speechSets",
            "widgetSets",
            "notificationSets",
            "playerSets",
    };

    /**
     * Pixel sizes from 10 dp and 5 dp for the current screen density. As field initializers they
     * run after the AdScreen constructor returns, and they set most margins, paddings, corner
     * radii and elevations on this screen.
     */
    private final int smallPadding = Dimens.dpToPx(appContext, 10);
    private final int halfPadding = Dimens.dpToPx(appContext, 5);

    /**
     * One LayoutParams object shared by every label that createLabel makes, so altering it moves
     * all labels at once; its margins (half padding left and bottom, double the small padding on
     * top, none on the right) are filled in at the start of the constructor.
     */
    private final LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Change flags that the handlers set to true when a setting is altered. They are static, so
     * they outlive this view and an activity recreate, and nothing in this class reads them or
     * resets them to false.
     */
    static boolean configChanged = false;
    static boolean themeChanged = false;
    public static boolean dataChanged = false;
    public static boolean notificationsChanged = false;

    /**
     * Builds the header title before validating optionsID, so even a bad id leaves a visible
     * message.
     */
    public OptionsView(Activity activity, int optionsID) {
        super(activity, false, true, false);

        // Must run before the switch below builds a section, because labels created there take
        // this shared params object as it is.
        itemParams.setMargins(halfPadding, smallPadding * 2, 0, halfPadding);

        TextView titleLabel = new TextView(appContext);
        titleLabel.setTextSize(21f);
        titleLabel.setTextColor(ThemeColors.WHITE);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        titleLabel.setLayoutParams(lp);
        getHeaderContainer().addView(titleLabel);

        // Valid ids run from 0 to sectionKeys.length - 1, currently 0 to 7. For -1 or 8 the title
        // becomes an error text and the method returns before the scroll view is added, so the
        // body stays empty and no section is built.
        if (optionsID < 0 || optionsID >= sectionKeys.length) {
            titleLabel.setText("Error! OptionsID out of bound.");
            return;
        }

        titleLabel.setText(Strings.getString(appContext, sectionKeys[optionsID]));

        ScrollView scrollView = new ScrollView(appContext);
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Bottom padding with clipping to padding turned off lets the card scroll up clear of the
        // view's bottom edge while still being drawn inside the padded strip; both scroll bars are
        // hidden.
        scrollView.setPadding(0, 0, 0, 3 * smallPadding);
        scrollView.setClipToPadding(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        getBodyLayout().addView(scrollView);

        // Cases follow sectionKeys order. Every index that passes the bounds check has a case; an
        // index without one would leave an empty scroll view.
        switch (optionsID) {
            case 0 -> scrollView.addView(new LanguageSection());

            case 1 -> scrollView.addView(new LevelSection());

            case 2 -> scrollView.addView(new DisplaySection());

            case 3 -> scrollView.addView(new GeneralSection());

            case 4 -> scrollView.addView(new SpeechSection());

            case 5 -> scrollView.addView(new WidgetSection());

            case 6 -> scrollView.addView(new NotificationSection());

            case 7 -> scrollView.addView(new PlaylistSection());
        }
    }

    /**
     * Makes a section heading in the theme font color at 80 percent opacity and 18 sp text. It
     * reuses the shared itemParams rather than new params, which gives every heading the larger
     * top margin that separates option groups.
     */
    private TextView createLabel(String text) {
        TextView label = new TextView(appContext);
        label.setTextSize(18f);
        label.setAlpha(0.8f);

        label.setText(text);
        label.setTextColor(ThemeColors.getFontColor());
        label.setLayoutParams(itemParams);
        return label;
    }

    /**
     * Base card for every section: a vertical LinearLayout with a rounded background in the theme
     * back color, equal small margins, an elevation and triple bottom padding. FrameLayout params
     * are used because the card's direct parent is the ScrollView, which is a FrameLayout
     * subclass.
     */
    private abstract class OptionsSection extends LinearLayout {
        private OptionsSection() {
            super(appContext);

            GradientDrawable groupShape = new GradientDrawable();
            groupShape.setCornerRadius(smallPadding);
            groupShape.setColor(ThemeColors.getBackColor());

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(smallPadding, smallPadding, smallPadding, smallPadding);

            setLayoutParams(lp);
            setOrientation(LinearLayout.VERTICAL);
            setElevation(smallPadding);
            setBackground(groupShape);
            setPadding(smallPadding, smallPadding, smallPadding, smallPadding * 3);
            // Lets children draw into the card's padding, such as the shadows of the elevated
            // controls near its edges.
            setClipToPadding(false);
        }
    }

    /**
     * Screen 0 (preUpg). Holds only a PremiumView, which is built from the activity rather than
     * from appContext like the other controls on this screen.
     */
    private class LanguageSection extends OptionsSection {
        private LanguageSection() {
            super();

            //Pre-Upgradeable App Message

            PremiumView premiumView = new PremiumView(activity);
            this.addView(premiumView);
        }
    }

    /**
     * Screen 1 (userSets): a button showing the native language with its flag and a button showing
     * the user level, separated by an ad view. Both buttons share optionParams, which stretch them
     * to full width.
     */
    private class LevelSection extends OptionsSection {
        private LevelSection() {
            super();

            LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            optionParams.setMargins(halfPadding, halfPadding, halfPadding, smallPadding);

            this.addView(createLabel(Strings.getString(appContext, "yourLang")));

            IconLabelButton langButton = new IconLabelButton(appContext);
            langButton.setLayoutParams(optionParams);
            langButton.setBackColor(ThemeColors.getBackColor());
            langButton.setFontColor(ThemeColors.getFontColor());

            // Label and flag both read the native language from the ad config; updateLanguage
            // refreshes both from the same source after a change, so they stay in step.
            langButton.setText(getAdConfig().getNativeLanguage().getName());
            langButton.setElevation(halfPadding);

            int iconSize = Dimens.dpToPx(appContext, 48f);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            iconParams.width = iconSize;
            iconParams.height = iconSize;
            iconParams.setMargins(halfPadding, halfPadding, smallPadding, halfPadding);

            ImageView imgView = new ImageView(appContext);
            imgView.setLayoutParams(iconParams);
            imgView.setImageResource(getAdConfig().getNativeLanguage().getFlagResource());

            // Inserted at child index 1 of the button rather than appended, so the flag takes that
            // place among the button's own children.
            langButton.addView(imgView, 1);
            langButton.setOnClickListener(v -> updateLanguage(imgView, langButton, v));

            this.addView(langButton);

            // A fresh ad view is built for each slot because an Android view can be attached to
            // only one parent; the same pattern repeats between options in most sections.
            this.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));
            this.addView(createLabel(Strings.getString(appContext, "yourLevel")));
            
            IconLabelButton levelButton = new IconLabelButton(appContext);
            // Text is the level number, two tab characters, then the localized name looked up by
            // the key userLevel plus that number; level 2, for example, uses the key userLevel2.
            levelButton.setText(Prefs.getUserLevel() + "\t\t" + Strings.getString(appContext, "userLevel" + Prefs.getUserLevel()));
            levelButton.setLayoutParams(optionParams);
            levelButton.setElevation(halfPadding);

            levelButton.setOnClickListener(view->cycleUserLevel(levelButton, view));
            this.addView(levelButton);
        }

        /**
         * Sets the native language to the code of the current learning language, stores the native
         * code read back from the config under nativeLangCode, then redraws the flag and label
         * from the config. Raises dataChanged and configChanged. It is static because it touches
         * only its arguments and static state.
         */
        private static void updateLanguage(ImageView imgView, IconLabelButton langButton, View v) {
            getAdConfig().setNativeLanguage(getAdConfig().getLearningLanguage().getCode());
            Prefs.putString("nativeLangCode", getAdConfig().getNativeLanguage().getCode());

            imgView.setImageResource(getAdConfig().getNativeLanguage().getFlagResource());
            langButton.setText(getAdConfig().getNativeLanguage().getName());

            dataChanged = true;
            configChanged = true;
        }

        /**
         * Adds one to the stored level and rebuilds the text in the constructor's format. The text
         * reads the level back from Prefs instead of using the incremented value, so it shows
         * whatever Prefs actually kept.
         */
        private void cycleUserLevel(IconLabelButton levelButton, View view) {
            Prefs.setUserLevel(Prefs.getUserLevel() + 1);

            levelButton.setText(Prefs.getUserLevel() + "\t\t" + Strings.getString(appContext, "userLevel" + Prefs.getUserLevel()));
        }
    }

    /**
     * Screen 2 (themeSets): font size bar, light theme switch, theme color button and main menu
     * layout button, with ad views between them.
     */
    private class DisplaySection extends OptionsSection {

        private DisplaySection() {
            super();

            this.addView(createLabel(Strings.getString(appContext, "fontSize")));

            LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            optionParams.setMargins(halfPadding, halfPadding, halfPadding, smallPadding * 2);

            RateBar fontBar = new RateBar(appContext, 20);
            // Maps the stored font size to the bar's rate as (size - 10) / 20: size 10 gives 0, 16
            // gives 0.3 and 30 gives 1. setFontScale applies the inverse, so a round trip keeps
            // the value.
            fontBar.setRate((Prefs.getFontSize() - 10) / 20f);

            fontBar.setLayoutParams(optionParams);
            fontBar.setElevation(halfPadding);
            fontBar.setOnValueChangedListener(DisplaySection::setFontScale);
            this.addView(fontBar);

            this.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

            LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            checkParams.setMargins(halfPadding, smallPadding, halfPadding, smallPadding);

            CheckBoxView lightThemeCheckBox = new CheckBoxView(appContext);
            lightThemeCheckBox.setText(Strings.getString(appContext, "lightTheme"));
            lightThemeCheckBox.setLayoutParams(checkParams);
            // Initial state is the current ThemeColors mode; a change goes to setLightTheme, which
            // recreates the activity.
            lightThemeCheckBox.setChecked(ThemeColors.isLightMode());
            lightThemeCheckBox.setElevation(halfPadding);
            lightThemeCheckBox.setOnCheckedChangedListener(this::setLightTheme);
            this.addView(lightThemeCheckBox);

            this.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

            this.addView(createLabel(Strings.getString(appContext, "themeColor")));

            IconLabelButton themeColorButton = new IconLabelButton(appContext);
            // Blank text; this button has no color set when built and shows the picked theme color
            // only after applyThemeColor sets its background.
            themeColorButton.setText(" ");
            themeColorButton.setLayoutParams(checkParams);
            themeColorButton.setElevation(halfPadding);
            themeColorButton.setOnClickListener(v -> pickThemeColor(themeColorButton, v));
            this.addView(themeColorButton);

            this.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));
            this.addView(createLabel(Strings.getString(appContext, "menuStyle")));

            IconLabelButton menuStyleButton = new IconLabelButton(appContext);
            menuStyleButton.setLayoutParams(checkParams);
            menuStyleButton.setElevation(halfPadding);

            // Defaults to mode 1 when nothing is stored. A stored value outside layoutNames,
            // negative or too large, is replaced by 0 so the lookup below stays in range.
            int currentValue = Prefs.getInt("MainMenuMode", 1);
            if (currentValue >= ModeMenuView.layoutNames.length || currentValue < 0)
                currentValue = 0;

            menuStyleButton.setText(ModeMenuView.layoutNames[currentValue]);
            // The tag carries the current index between clicks. toggleMenuStyle unboxes it as an
            // int, so it must always hold an Integer.
            menuStyleButton.setTag(currentValue);

            menuStyleButton.setOnClickListener(view->toggleMenuStyle(menuStyleButton, view));
            this.addView(menuStyleButton);
        }

        /**
         * Inverse of the constructor's mapping: ratio 0.3 stores 20 * 0.3 + 10 = 16, and ratio 1
         * stores 30. Raises dataChanged and configChanged.
         */
        private static void setFontScale(float ratio) {
            Prefs.setFontSize((20f * ratio) + 10);

            dataChanged = true;
            configChanged = true;
        }

        /**
         * Saves the mode, raises the flags, then recreates the activity so all views are rebuilt
         * with the new colors; this screen goes with it, and the static flags are what outlast the
         * recreate.
         */
        private void setLightTheme(CheckBoxView v, boolean checked) {
            ThemeColors.setLightMode(checked);
            dataChanged = true;
            configChanged = true;

            activity.recreate();
        }

        /**
         * Made on the first tap and reused; its listener is therefore bound to the button passed
         * on that first call, which is always themeColorButton.
         */
        private ColorPicker colorPicker;

        private void pickThemeColor(IconLabelButton button, View v) {
            if (colorPicker == null) {
                colorPicker = new ColorPicker(appContext);
                colorPicker.setListener(color -> applyThemeColor(button, color));
            }
            // Each tap opens the same picker instance on the root layout, keeping the listener set
            // on the first tap.
            colorPicker.show2(getRootLayout());
        }

        /**
         * Stores the color, paints the button with it and raises themeChanged in addition to
         * dataChanged and configChanged; this is the only place in the class that sets
         * themeChanged.
         */
        private static void applyThemeColor(IconLabelButton themeButton, int color) {
            ThemeColors.setThemeColor(color);
            themeButton.setBackColor(color);

            dataChanged = true;
            configChanged = true;
            themeChanged = true;
        }

        /**
         * Reads the current index from the tag, advances it and wraps to 0 past the end; with
         * three layout names, mode 2 becomes 3, which is out of range, so it turns into 0. The
         * result goes to MainMenuMode, the key the constructor reads, and back into the tag for
         * the next click.
         */
        private static void toggleMenuStyle(IconLabelButton button, View v) {
            int currentMode = (int) button.getTag();
            currentMode++;
            if (currentMode >= ModeMenuView.layoutNames.length)
                currentMode = 0;

            Prefs.putInt("MainMenuMode", currentMode);

            button.setText(ModeMenuView.layoutNames[currentMode]);
            button.setTag(currentMode);

            dataChanged = true;
            configChanged = true;
        }
    }

    /**
     * Screen 3 (funcSets): switches for general behaviour, each followed by an ad view except the
     * last. The random phrase switch and its ad view are added only when the config has phrases.
     */
    private class GeneralSection extends OptionsSection {
        private GeneralSection() {
            super();

            LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            optionParams.setMargins(halfPadding, halfPadding, halfPadding, smallPadding);

            CheckBoxView shRanWoCheckBox = new CheckBoxView(appContext);
            shRanWoCheckBox.setText(Strings.getString(appContext, "shRanWo"));
            shRanWoCheckBox.setLayoutParams(optionParams);
            // The random word and phrase settings are ints, with 1 meaning on; any other stored
            // value shows as unchecked.
            shRanWoCheckBox.setChecked(Prefs.getShowRandomWord() == 1);
            shRanWoCheckBox.setElevation(halfPadding);
            shRanWoCheckBox.setOnCheckedChangedListener(GeneralSection::setRandomWord);
            this.addView(shRanWoCheckBox);

            this.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

            if (getAdConfig().hasPhrases()) {
                CheckBoxView shRanPhCheckBox = new CheckBoxView(appContext);
                shRanPhCheckBox.setText(Strings.getString(appContext, "shRanPh"));
                shRanPhCheckBox.setLayoutParams(optionParams);
                shRanPhCheckBox.setChecked(Prefs.getShowRandomPhrase() == 1);
                shRanPhCheckBox.setElevation(halfPadding);

                shRanPhCheckBox.setOnCheckedChangedListener(GeneralSection::setRandomWordPhone);
                this.addView(shRanPhCheckBox);

                this.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));
            }

            CheckBoxView canPlaySoundCheckBox = new CheckBoxView(appContext);
            canPlaySoundCheckBox.setText(Strings.getString(appContext, "canPlaySound"));
            canPlaySoundCheckBox.setLayoutParams(optionParams);

            canPlaySoundCheckBox.setChecked(Prefs.canPlaySound());
            canPlaySoundCheckBox.setElevation(halfPadding);
            canPlaySoundCheckBox.setOnCheckedChangedListener(GeneralSection::setCanPlaySound);
            this.addView(canPlaySoundCheckBox);

            this.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

            CheckBoxView canVibrateCheckBox = new CheckBoxView(appContext);
            canVibrateCheckBox.setText(Strings.getString(appContext, "canVibrate"));

            canVibrateCheckBox.setLayoutParams(optionParams);
            canVibrateCheckBox.setChecked(Prefs.canVibrate());
            canVibrateCheckBox.setElevation(halfPadding);
            canVibrateCheckBox.setOnCheckedChangedListener(GeneralSection::setCanVibrate);

            this.addView(canVibrateCheckBox);

            this.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

            CheckBoxView oneWaySearchCheckBox = new CheckBoxView(appContext);
            oneWaySearchCheckBox.setText(Strings.getString(appContext, "oneWaySearch"));
            oneWaySearchCheckBox.setLayoutParams(optionParams);
            oneWaySearchCheckBox.setChecked(Prefs.isDirectionalMode());
            oneWaySearchCheckBox.setElevation(halfPadding);

            oneWaySearchCheckBox.setOnCheckedChangedListener(GeneralSection::setOneWaySearch);
            this.addView(oneWaySearchCheckBox);

            this.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

            CheckBoxView startWithDictionaryCheckBox = new CheckBoxView(appContext);
            startWithDictionaryCheckBox.setText(Strings.getString(appContext, "startWithDictionary"));
            startWithDictionaryCheckBox.setLayoutParams(optionParams);
            startWithDictionaryCheckBox.setChecked(Prefs.isStartWithDictionary());
            startWithDictionaryCheckBox.setElevation(halfPadding);

            startWithDictionaryCheckBox.setOnCheckedChangedListener(GeneralSection::setStartWithDictionary);
            this.addView(startWithDictionaryCheckBox);

            this.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

            CheckBoxView autoChangeKbLangCheckBox = new CheckBoxView(appContext);
            autoChangeKbLangCheckBox.setText(Strings.getString(appContext, "autoChangeKbLang"));
            autoChangeKbLangCheckBox.setTextSize(15f);
            autoChangeKbLangCheckBox.setLayoutParams(optionParams);
            autoChangeKbLangCheckBox.setChecked(Prefs.isLocaleHintEnabled());
            autoChangeKbLangCheckBox.setElevation(halfPadding);

            autoChangeKbLangCheckBox.setOnCheckedChangedListener(GeneralSection::setAutoChangeKbLang);
            this.addView(autoChangeKbLangCheckBox);
        }

        /**
         * Stores 1 for checked and 0 otherwise, then raises dataChanged and configChanged.
         */
        private static void setRandomWord(CheckBoxView v, boolean checked) {
            Prefs.setShowRandomWord(checked ? 1 : 0);
            dataChanged = true;
            configChanged = true;
        }

        /**
         * Handler of the random phrase switch; stores 1 or 0 through setShowRandomPhrase and
         * raises the same two flags as setRandomWord.
         */
        private static void setRandomWordPhone(CheckBoxView v, boolean checked) {
            Prefs.setShowRandomPhrase(checked ? 1 : 0);
            dataChanged = true;
            configChanged = true;
        }

        /**
         * This handler and the four after it only write the preference and raise no change flag.
         */
        private static void setCanPlaySound(CheckBoxView v, boolean checked) {
            Prefs.setCanPlaySound(checked);
        }

        private static void setCanVibrate(CheckBoxView v, boolean checked) {
            Prefs.setCanVibrate(checked);
        }

        private static void setOneWaySearch(CheckBoxView v, boolean checked) {
            Prefs.setOneWaySearch(checked);
        }

        private static void setStartWithDictionary(CheckBoxView v, boolean checked) {
            Prefs.setStartWithDictionary(checked);
        }

        private static void setAutoChangeKbLang(CheckBoxView v, boolean checked) {
            Prefs.setAutoChangeKbLang(checked);
        }

    }

    /**
     * Screen 6 (notificationSets): the on/off switch is always child 0. While notifications are on
     * it is followed by one NotificationItem per stored entry and, below 30 entries, a plus button
     * as the last child; the rows and button are removed again when notifications are switched
     * off.
     */
    private class NotificationSection extends OptionsSection {

        private final CheckBoxView notificationSwitch;
        private NotificationSection() {
            super();

            LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            optionParams.setMargins(halfPadding, halfPadding, halfPadding, smallPadding);

            notificationSwitch = new CheckBoxView(appContext);
            notificationSwitch.setText(Strings.getString(appContext, "showNotification"));
            notificationSwitch.setLayoutParams(optionParams);
            notificationSwitch.setElevation(halfPadding);
            // The listener is attached and the switch added before setChecked applies the stored
            // state, so any callback it triggers already finds the switch at child index 0.
            notificationSwitch.setOnCheckedChangedListener(this::onToggleNotifications);

            this.addView(notificationSwitch);

            notificationSwitch.setChecked(Prefs.isNotificationEnabled());
        }

        /**
         * When enabled, appends one row per non-null store entry, then the plus button, so that
         * button ends up as the last child. When disabled, removes everything after child 0,
         * leaving only the switch.
         */
        private void refreshNotifications() {
            if (Prefs.isNotificationEnabled()) {
                NotificationStore store = NotificationStore.getInstance();
                for (NotificationStore.NotificationEntry entry : store.getEntries()) {
                    if (entry == null)
                        continue;

                    NotificationItem item = new NotificationItem(entry);
                    this.addView(item);
                }

                // The plus button appears only below 30 entries, the same limit addNotification
                // checks with size > 29; with 30 stored entries the section opens with no plus
                // button.
                if (store.getEntries().size() < 30) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.RIGHT;
                    params.setMargins(0, 3 * smallPadding, smallPadding, 0);
                    OvalIconButton plusButton = new OvalIconButton(appContext);
                    plusButton.setSymbol(FontIcon.Plus);
                    plusButton.setFontColor(ThemeColors.WHITE);
                    plusButton.setBackColor(ThemeColors.getThemeColor());
                    plusButton.setLayoutParams(params);
                    plusButton.setSize(Dimens.dpToPx(appContext, 56f));

                    plusButton.setOnClickListener(this::addNotification);
                    this.addView(plusButton);
                }
            } else {
                // Child 0 is the switch; removing index 1 until one child remains drops the rows
                // and the plus button in order.
                while (this.getChildCount() > 1)
                    this.removeViewAt(1);
            }
        }

        /**
         * Returns at once when POST_NOTIFICATIONS is already granted. Otherwise it shows an
         * explanatory dialog first, and the real request happens in onPermissionResult only if the
         * user presses OK.
         */
        private void requestNotificationPermission() {
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            MessageDialog dialog = new MessageDialog(appContext);
            dialog.setTitle("Notification permission is required");
            dialog.setMessage("Please allow notifications in settings.");
            dialog.setResultListener(this::onPermissionResult);
            dialog.show2(getRootLayout());
        }

        /**
         * Creates a default entry through the store, adds it, raises notificationsChanged and
         * inserts its row at getChildCount() - 1, right above the plus button. This method is only
         * reached through that button, so the button is the last child; with the switch, two rows
         * and the button there are 4 children and the new row goes to index 3.
         */
        private void addNotification(View view) {
            // Rechecks the 30-entry limit here because the plus button stays in place after
            // entries added in this session reach 30.
            if (NotificationStore.getInstance().getEntries().size() > 29) {
                MessageDialog.showMessage(getRootLayout(), "", "You have reached the maximum number of notifications.");
                return;
            }
            NotificationStore.NotificationEntry entry = NotificationStore.getInstance().createEntry();
            NotificationStore.getInstance().add(entry);
            notificationsChanged = true;

            NotificationItem item = new NotificationItem(entry);
            this.addView(item, this.getChildCount() - 1);
            AppLogger.logEvent(appContext, "NOTIF_added");
        }

        /**
         * Only an OK press acts. From API level TIRAMISU on, POST_NOTIFICATIONS is a runtime
         * permission, so it is requested directly with request code 1; below that level the
         * system's details page for this app is opened, addressed by a package: URI with the app's
         * package name.
         */
        private void onPermissionResult(MessageDialog.ButtonResult result) {
            if (result == MessageDialog.ButtonResult.OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + appContext.getPackageName()));
                    activity.startActivity(intent);
                }
            }

        }

        /**
         * Writes the preference and raises notificationsChanged only when the value differs from
         * the stored one, so reapplying the stored state leaves the flag alone. Every switch to on
         * requests the permission, and every call then rebuilds or clears the rows.
         */
        private void onToggleNotifications(CheckBoxView view, boolean checked) {
            if (Prefs.isNotificationEnabled() != checked) {
                Prefs.setNotificationEnabled(checked);
                notificationsChanged = true;
            }

            if (checked) {
                requestNotificationPermission();
            }

            refreshNotifications();
        }
    }

    /**
     * One row for a NotificationStore entry: list spinner, time button, mute toggle and delete
     * button. The class and its reminder and timeButton fields are package-private so
     * NotificationItemTimeListener can update them; the other controls stay private.
     */
    class NotificationItem extends LinearLayout {

        final NotificationStore.NotificationEntry reminder;
        final IconLabelButton timeButton;
        private final IconTextView volumeButton;

        private NotificationItem(NotificationStore.NotificationEntry reminder) {
            super(appContext);
            this.setOrientation(LinearLayout.VERTICAL);

            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(smallPadding);
            shape.setColor(ThemeColors.getLightBackColor());
            this.setBackground(shape);
            this.setElevation(smallPadding);
            // Local params that shadow the outer itemParams field; the row only gets a top margin
            // to separate it from the control above.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemParams.setMargins(0, smallPadding, 0, 0);
            this.setLayoutParams(itemParams);

            this.reminder = reminder;

            LinearLayout.LayoutParams oneFitParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            oneFitParams.setMargins(halfPadding, halfPadding, halfPadding, smallPadding);

            addView(createLabel(Strings.getString(appContext, "showFromThisList")));

            ListSpinnerView showFromSpinner = new ListSpinnerView(appContext);
            showFromSpinner.setLayoutParams(oneFitParams);
            showFromSpinner.setElevation(halfPadding);

            // Shallow copy of the manager's lists, so the two pseudo entries inserted below are
            // not added to the shared list.
            ArrayList<DbListManager.DbList> lists = (ArrayList<DbListManager.DbList>) DbListManager.getInstance().getLists().clone();

            // pseudo lists "id|name": -1 all words, -2 favorites
            lists.add(0, new DbListManager.DbList("-1|" + Strings.getString(appContext, "all")));
            lists.add(0, new DbListManager.DbList("-2|" + Strings.getString(appContext, "title_activity_favorites")));

            // Both pseudo entries were inserted at index 0, so the final order is favorites (-2),
            // all words (-1), then the real lists.
            showFromSpinner.setItems(lists);

            int listID = reminder.getListId();
            // Looks for the entry's list id; an id that is not found keeps index 0, which selects
            // the favorites pseudo list.
            int spinnerIndex = 0;
            for (int i = 0; i < lists.size(); i++) {
                if (listID == lists.get(i).getListId()) {
                    spinnerIndex = i;
                    break;
                }
            }

            showFromSpinner.setSelectedIndex(spinnerIndex);
            showFromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from the spinner, not from position; a null item changes
                    // nothing, otherwise the list id is stored on the entry, the store saved and
                    // the change flagged.
                    DbListManager.DbList listItem = showFromSpinner.getSelectedDBListItem();
                    if (listItem != null) {
                        reminder.setListId(listItem.getListId());
                        NotificationStore.getInstance().save();
                        notificationsChanged = true;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            addView(showFromSpinner);

            LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            centerParams.gravity = Gravity.CENTER_HORIZONTAL;

            // A LinearLayout is horizontal by default, so the three buttons form one row centered
            // in the item.
            LinearLayout buttonsTable = new LinearLayout(appContext);
            buttonsTable.setLayoutParams(centerParams);
            addView(buttonsTable);

            LinearLayout.LayoutParams buttonsParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These params are shared by all three buttons, so spacing changes here apply to each
            // of them.
            buttonsParam.setMargins(smallPadding, 2 * smallPadding, smallPadding, 2 * smallPadding);

            timeButton = new IconLabelButton(appContext);
            timeButton.setSymbol(FontIcon.Clock);
            timeButton.setSize(Dimens.dpToPx(appContext, 52f));
            // Same zero-padded HH:mm format that NotificationItemTimeListener writes after a
            // change; 9 and 30 show as 09:30.
            timeButton.setText(String.format("%02d", reminder.getHour()) + ":" + String.format("%02d", reminder.getMinute()));

            timeButton.setLayoutParams(buttonsParam);
            timeButton.setOnClickListener(this::showTimePicker);

            buttonsTable.addView(timeButton);

            volumeButton = new IconTextView(appContext);
            // Muted entries show the volume off icon in light grey, others the volume up icon in
            // white; toggleVolume repeats this choice after each tap.
            volumeButton.setSymbol(reminder.isMuted() ? FontIcon.VolumeOff : FontIcon.VolumeUp);
            volumeButton.setBackground(ThemeColors.getThemeColor());
            volumeButton.setPressedBackground(ThemeColors.getDarkThemeColor());
            volumeButton.setForeground(reminder.isMuted() ? ThemeColors.LIGHT_GREY : ThemeColors.WHITE);
            volumeButton.setPressedForeground(ThemeColors.LIGHT_GREY);
            volumeButton.setLayoutParams(buttonsParam);
            volumeButton.setSize(Dimens.dpToPx(appContext, 52f));
            volumeButton.setOnClickListener(this::toggleVolume);

            buttonsTable.addView(volumeButton);

            IconTextView removeButton = new IconTextView(appContext);
            removeButton.setSymbol(FontIcon.TrashBold);
            removeButton.setBackground(ThemeColors.getThemeColor());
            removeButton.setPressedBackground(ThemeColors.getDarkThemeColor());
            removeButton.setForeground(ThemeColors.WHITE);
            removeButton.setPressedForeground(ThemeColors.LIGHT_GREY);
            removeButton.setLayoutParams(buttonsParam);
            removeButton.setSize(Dimens.dpToPx(appContext, 52f));
            removeButton.setOnClickListener(view->deleteNotification(removeButton, view));


            buttonsTable.addView(removeButton);
        }

        private TimePickerDialog timePicker;

        /**
         * The dialog is built on the first tap with the entry's current time in 24-hour mode and
         * then reused, so later taps reopen the same dialog instead of creating another.
         */
        private void showTimePicker(View view) {
            if (timePicker == null) {
                timePicker = new TimePickerDialog(activity, new NotificationItemTimeListener(this), reminder.getHour(), reminder.getMinute(), true);
            }
            timePicker.show();
        }

        /**
         * Flips the muted state, saves the store, flags the change and redraws the icon and color
         * with the same rule as the constructor.
         */
        private void toggleVolume(View v) {
            reminder.setMuted(!reminder.isMuted());
            NotificationStore.getInstance().save();
            notificationsChanged = true;
            volumeButton.setSymbol(reminder.isMuted() ? FontIcon.VolumeOff : FontIcon.VolumeUp);
            volumeButton.setForeground(reminder.isMuted() ? ThemeColors.LIGHT_GREY : ThemeColors.WHITE);
        }

        /**
         * Disables the delete button first to block a second tap during the animation. The entry
         * leaves the store at once, while the row is animated toward a translation of minus twice
         * its measured width and is detached from its parent 1000 ms later on the main thread; a
         * banner confirms the deletion and the event is logged.
         */
        private void deleteNotification(IconTextView button, View view) {
            button.setEnabled(false);
            NotificationStore.getInstance().remove(reminder);
            notificationsChanged = true;
            ViewEffects.translateX(this, this.getTranslationX(), this.getMeasuredWidth() * -2, 500, 300);
            new Handler(Looper.getMainLooper()).postDelayed(this::removeFromParent, 1000);

            MessageBanner.show(getRootLayout(), Strings.getString(appContext, "deleted"), FontIcon.TrashEmpty);
            AppLogger.logEvent(appContext, "NOTIF_deleted");
        }

        /**
         * Skips the removal if the row no longer has a parent or is not shown, for instance when
         * switching notifications off already removed it during the delay.
         */
        private void removeFromParent() {
            if (this.getParent() == null || !isShown())
                return;

            ((ViewGroup) this.getParent()).removeView(this);
        }
    }

    /**
     * Screen 5 (widgetSets): widget background and text colors, the list the widget takes its
     * words from, and a cost note for users without premium.
     */
    private class WidgetSection extends OptionsSection {
        private WidgetSection() {
            super();

            LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            optionParams.setMargins(halfPadding, halfPadding, halfPadding, smallPadding);

            this.addView(createLabel(Strings.getString(appContext, "wiBaCo")));

            IconLabelButton widgetBackColorButton = new IconLabelButton(appContext);
            // Colors are stored as ARGB ints; pickWidgetBackColor uses the same fallback, so the
            // picker opens on the color this button shows when nothing is stored yet.
            widgetBackColorButton.setBackColor(Prefs.getInt("widgetBackColor", Color.argb(155, 55, 66, 71)));
            widgetBackColorButton.setText(" ");
            widgetBackColorButton.setLayoutParams(optionParams);
            widgetBackColorButton.setElevation(halfPadding);
            widgetBackColorButton.setOnClickListener(view->pickWidgetBackColor(widgetBackColorButton, view));


            this.addView(widgetBackColorButton);
            this.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));
            this.addView(createLabel(Strings.getString(appContext, "wiTeCo")));


            IconLabelButton widgetTextColorButton = new IconLabelButton(appContext);
            // Text color falls back to white, matching the fallback in pickWidgetTextColor; the
            // button's background shows the stored text color.
            widgetTextColorButton.setBackColor(Prefs.getInt("widgetTextColor", ThemeColors.WHITE));
            widgetTextColorButton.setText(" ");
            widgetTextColorButton.setLayoutParams(optionParams);
            widgetTextColorButton.setElevation(halfPadding);

            widgetTextColorButton.setOnClickListener(view->pickWidgetTextColor(widgetTextColorButton, view));
            this.addView(widgetTextColorButton);
            this.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

            this.addView(createLabel(Strings.getString(appContext, "showFromThisList")));

            ListSpinnerView showFromSpinner = new ListSpinnerView(appContext);
            showFromSpinner.setLayoutParams(optionParams);
            showFromSpinner.setElevation(halfPadding);

            // Same shallow copy and pseudo list order as in NotificationItem: favorites, all
            // words, then the real lists. An unknown stored widget list id selects favorites.
            ArrayList<DbListManager.DbList> lists = (ArrayList<DbListManager.DbList>) DbListManager.getInstance().getLists().clone();

            // pseudo lists "id|name": -1 all words, -2 favorites
            lists.add(0, new DbListManager.DbList("-1|" + Strings.getString(appContext, "all")));
            lists.add(0, new DbListManager.DbList("-2|" + Strings.getString(appContext, "title_activity_favorites")));

            showFromSpinner.setItems(lists);

            int listID = Prefs.getWidgetListId();
            int spinnerIndex = 0;
            for (int i = 0; i < lists.size(); i++) {
                if (listID == lists.get(i).getListId()) {
                    spinnerIndex = i;
                    break;
                }
            }

            showFromSpinner.setSelectedIndex(spinnerIndex);
            showFromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Saves the chosen id first, then warns with a banner when the chosen list
                    // holds fewer than 10 words. Favorites (-2) are counted in FavoritesDb and
                    // real lists (id 0 and up) in TrainingItemDatabase; the all-words entry (-1)
                    // matches neither branch and is not checked.
                    DbListManager.DbList listItem = showFromSpinner.getSelectedDBListItem();
                    if (listItem != null) {
                        Prefs.setWidgetListId(listItem.getListId());

                        if (listItem.getListId() == -2) {
                            FavoritesDb favoritesDatabase = FavoritesDb.getInstance(appContext);
                            if (favoritesDatabase.countEntries() < 10) {
                                MessageBanner.show(getRootLayout(), "This list contains less than 10 words.", FontIcon.Exclamation, 3000);
                            }
                        } else if (listItem.getListId() > -1) {
                            // The count is requested with a TrainingResult whose target id is 0
                            // and whose source id is the list id just saved.
                            TrainingResult trainingRes = new TrainingResult();
                            trainingRes.setTargetId(0);
                            trainingRes.setSourceId(Prefs.getWidgetListId());

                            TrainingItemDatabase db = TrainingItemDatabase.getInstance(appContext);
                            if (db.countItems(trainingRes) < 10) {
                                MessageBanner.show(getRootLayout(), "This list contains less than 10 words.", FontIcon.Exclamation, 3000);
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            this.addView(showFromSpinner);

            // Shown only when Prefs reports no premium; the widgetCostInfo string is used as a
            // format with 3 as its argument.
            boolean isPro = Prefs.isPremium();
            if (!isPro) {
                TextView costLabel = new TextView(appContext);
                costLabel.setTextSize(16f);
                costLabel.setAlpha(0.8f);
                costLabel.setText(String.format(Strings.getString(appContext, "widgetCostInfo"), 3));
                costLabel.setTextColor(ThemeColors.getFontColor());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.setMargins(0, 5 * smallPadding, 0, smallPadding);
                costLabel.setLayoutParams(lp);
                this.addView(costLabel);
            }
        }

        /**
         * A new dialog is created on each tap, opened on the stored color or the default, and its
         * result goes to saveWidgetBackColor for this button.
         */
        private void pickWidgetBackColor(IconLabelButton button, View view) {
            ColorPickerDialog picker = new ColorPickerDialog(appContext);
            picker.setColorListener(color -> saveWidgetBackColor(button, color));
            picker.showWithColor(getRootLayout(), Prefs.getInt("widgetBackColor", Color.argb(155, 55, 66, 71)));
        }

        /**
         * Persists the color under widgetBackColor and repaints the button with it; no change flag
         * is raised.
         */
        private static void saveWidgetBackColor(IconLabelButton button, int color) {
            Prefs.putInt("widgetBackColor", color);
            button.setBackColor(color);
        }

        /**
         * Same flow as pickWidgetBackColor for the text color key, with white as the fallback.
         */
        private void pickWidgetTextColor(IconLabelButton button, View view) {
            ColorPickerDialog picker = new ColorPickerDialog(appContext);
            picker.setColorListener(color -> saveWidgetTextColor(button, color));
            picker.showWithColor(getRootLayout(), Prefs.getInt("widgetTextColor", ThemeColors.WHITE));
        }

        private static void saveWidgetTextColor(IconLabelButton button, int color) {
            Prefs.putInt("widgetTextColor", color);
            button.setBackColor(color);
        }
    }

    /**
     * Screen 7 (playerSets): repeat switch and maximum audio play time, both written straight to
     * Prefs on every change without change flags.
     */
    private class PlaylistSection extends OptionsSection {
        private PlaylistSection() {
            super();

            LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            optionParams.setMargins(halfPadding, halfPadding, halfPadding, smallPadding);

            CheckBoxView repeatPlayListCheckBox = new CheckBoxView(appContext);
            repeatPlayListCheckBox.setText(Strings.getString(appContext, "repeatPlaylist"));
            repeatPlayListCheckBox.setLayoutParams(optionParams);
            repeatPlayListCheckBox.setChecked(Prefs.isRepeatPlaylist());
            repeatPlayListCheckBox.setElevation(halfPadding);
            repeatPlayListCheckBox.setOnCheckedChangedListener(PlaylistSection::setRepeatPlaylist);
            this.addView(repeatPlayListCheckBox);

            this.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

            this.addView(createLabel(Strings.getString(appContext, "maxAudioPlayTime")));

            LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            centerParams.setMargins(halfPadding, halfPadding, halfPadding, smallPadding);
            centerParams.gravity = Gravity.CENTER_HORIZONTAL;

            DigitPicker maxAudioPlayTimePicker = new DigitPicker(appContext, 3);
            maxAudioPlayTimePicker.setLayoutParams(centerParams);
            maxAudioPlayTimePicker.setElevation(halfPadding);
            // Starts at the stored time; each change reaches Prefs immediately through
            // setMaxAudioPlayTime.
            maxAudioPlayTimePicker.setValue(Prefs.getMaxAudioPlayTime());
            maxAudioPlayTimePicker.setOnValueChangedListener(PlaylistSection::setMaxAudioPlayTime);
            this.addView(maxAudioPlayTimePicker);
        }

        private static void setRepeatPlaylist(CheckBoxView v, boolean checked) {
            Prefs.setRepeatPlaylist(checked);
        }

        private static void setMaxAudioPlayTime(int time) {
            Prefs.setMaxAudioPlayTime(time);
        }
    }

    /**
     * Screen 4 (speechSets): speech rate bar, sample playback, voice data install, accent pickers
     * for the native and learning languages, and a help video button.
     */
    private class SpeechSection extends OptionsSection {
        private SpeechSection() {
            super();

            this.addView(createLabel(Strings.getString(appContext, "speRate")));

            LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            optionParams.setMargins(halfPadding, halfPadding, halfPadding, smallPadding);

            RateBar speechBar = new RateBar(appContext, 10);
            // The stored rate is halved for the bar, so rate 1.0 sits at 0.5; setSpeechRate
            // doubles the bar value back.
            speechBar.setRate(Prefs.getSpeechRate() / 2f);
            speechBar.setLayoutParams(optionParams);
            speechBar.setElevation(halfPadding);
            speechBar.setOnValueChangedListener(SpeechSection::setSpeechRate);
            this.addView(speechBar);

            this.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

            LinearLayout.LayoutParams singleItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            singleItemParams.setMargins(halfPadding, halfPadding, halfPadding, smallPadding);

            IconLabelButton listenButton = new IconLabelButton(appContext);
            listenButton.setSymbol(FontIcon.VolumeUp);
            listenButton.setLayoutParams(singleItemParams);
            listenButton.setText(Strings.getString(appContext, "listen"));
            listenButton.setElevation(halfPadding);
            listenButton.setOnClickListener(view->previewVoice(view));
            this.addView(listenButton);

            this.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

            IconLabelButton installVoiceButton = new IconLabelButton(appContext);
            installVoiceButton.setSymbol(FontIcon.Download);
            installVoiceButton.setLayoutParams(singleItemParams);
            installVoiceButton.setText(Strings.getString(appContext, "installVoiceData"));
            installVoiceButton.setElevation(halfPadding);
            installVoiceButton.setOnClickListener(view->openTtsSettings(view));
            this.addView(installVoiceButton);

            this.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));
            // One listener serves both accent buttons; each button's tag holds its Language, which
            // pickVoiceLocale reads to know which language was tapped.
            View.OnClickListener accentsListener = v->pickVoiceLocale(v);

            this.addView(createLabel(Strings.getString(appContext, "selectAccents")));

            // Width 0 with weight 1 on each button and a weight sum of 2 gives each button half of
            // the row after margins; each button gets its own params object.
            LinearLayout.LayoutParams twoFitParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            twoFitParams.setMargins(halfPadding, smallPadding, halfPadding, smallPadding);
            twoFitParams.weight = 1;
            twoFitParams.width = 0;

            IconLabelButton nativeAccentsButton = new IconLabelButton(appContext);
            // The language name doubles as the string key for the localized button text.
            nativeAccentsButton.setText(Strings.getString(appContext, getAdConfig().getNativeLanguage().getName()));
            nativeAccentsButton.setTag(getAdConfig().getNativeLanguage());
            nativeAccentsButton.setLayoutParams(twoFitParams);
            nativeAccentsButton.setElevation(halfPadding);
            nativeAccentsButton.setOnClickListener(accentsListener);

            LinearLayout.LayoutParams twoFitParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            twoFitParams2.setMargins(halfPadding, smallPadding, halfPadding, smallPadding);
            twoFitParams2.weight = 1;
            twoFitParams2.width = 0;

            IconLabelButton learningAccentsButton = new IconLabelButton(appContext);
            learningAccentsButton.setText(Strings.getString(appContext, getAdConfig().getLearningLanguage().getName()));
            learningAccentsButton.setTag(getAdConfig().getLearningLanguage());
            learningAccentsButton.setLayoutParams(twoFitParams2);
            learningAccentsButton.setElevation(halfPadding);
            learningAccentsButton.setOnClickListener(accentsListener);

            LinearLayout twoFitTable = new LinearLayout(appContext);
            twoFitTable.setOrientation(HORIZONTAL);
            twoFitTable.setWeightSum(2);

            twoFitTable.addView(nativeAccentsButton);
            twoFitTable.addView(learningAccentsButton);
            this.addView(twoFitTable);

            this.addView(new NativeAdBuilder.NativeAdOptions().build(appContext));

            LinearLayout.LayoutParams yotubeItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            yotubeItemParams.setMargins(halfPadding, smallPadding, halfPadding, smallPadding);

            IconLabelButton youtubeButton = new IconLabelButton(appContext);
            youtubeButton.setSymbol(FontIcon.Youtube);
            youtubeButton.setLayoutParams(yotubeItemParams);
            youtubeButton.setText("Help Video");
            youtubeButton.setElevation(halfPadding);
            youtubeButton.setOnClickListener(view->openHelpVideo(view));
            this.addView(youtubeButton);
        }

        /**
         * Inverse of the constructor's halving: bar value 0.5 stores 1.0, and 0.25 stores 0.5.
         */
        private static void setSpeechRate(float percent) {
            Prefs.setSpeechRate(percent * 2);
        }

        /**
         * Speaks a random training entry in the learning language: word1 by default, or the
         * translation when the entry's language code equals the learning language code. Nothing is
         * spoken when the database returns no entry.
         */
        private void previewVoice(View v) {
            TrainingItemDatabase tdb = TrainingItemDatabase.getInstance(appContext);
            TrainingEntry te = tdb.getRandomItem();
            if (te != null) {
                String phrase = te.getWord1();
                if (te.getLanguageCode().equals(getAdConfig().getLearningLanguage().getCode()))
                    phrase = te.getTranslation();

                TtsManager.speak(phrase, getAdConfig().getLearningLanguage().getCode());
            }
        }

        /**
         * Starts the text-to-speech install-data action. If no app handles it, startActivity
         * throws, and the catch shows an error dialog and logs the exception.
         */
        private void openTtsSettings(View v) {
            try {
                Intent tts = new Intent();
                tts.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                activity.startActivity(tts);
            } catch (Exception e) {
                MessageDialog.showMessage(getRootLayout(), "Error!", "Text-to-speech engine settings cannot open.");
                AppLogger.logException(e);
            }
        }

        /**
         * Ignores views whose tag is not a Language. With no voices at all it offers installation;
         * otherwise it keeps the voices whose language matches the tapped language and lists them.
         */
        private void pickVoiceLocale(View v) {
            if (v.getTag() == null || !(v.getTag() instanceof Language))
                return;

            Language language = (Language) v.getTag();

            ArrayList<Locale> voices = TtsManager.getVoices();
            if (voices == null || voices.isEmpty()) {
                promptVoiceInstall(language);
                return;
            }

            // Matched against Locale.getLanguage(), which holds only the language part, so
            // regional voices such as en_US and en_GB both give en and are all kept.
            String soundLang = Strings.normalizeLanguageCode(language.getCode());

            ArrayList<Locale> availableVoices = new ArrayList<>();

            for (int i = 0; i < voices.size(); i++)
                if (soundLang.equals(voices.get(i).getLanguage()))
                    availableVoices.add(voices.get(i));

            // No matching voice leads to the same install prompt as having no voices at all.
            if (availableVoices.isEmpty()) {
                promptVoiceInstall(language);
            } else {
                LanguageListView languageListView = new LanguageListView(appContext);
                languageListView.showLanguages(getRootLayout(), availableVoices);
            }
        }

        /**
         * Asks whether to install voice data for the named language; the answer goes to
         * onInstallVoiceResult.
         */
        private void promptVoiceInstall(Language language) {
            MessageDialog installMessage = new MessageDialog(appContext);
            installMessage.setTitle(language.getName() + " language voice data is not installed!");
            installMessage.setMessage("Do you want to install?");
            installMessage.setOkText("Install");
            installMessage.setCancelText("No");
            installMessage.setResultListener(this::onInstallVoiceResult);
            installMessage.show2(getRootLayout());
        }

        /**
         * Acts only on OK, with the same intent and error handling as openTtsSettings.
         */
        private void onInstallVoiceResult(MessageDialog.ButtonResult result) {
            if (result == MessageDialog.ButtonResult.OK) {
                try {
                    Intent tts = new Intent();
                    tts.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                    activity.startActivity(tts);
                } catch (Exception e) {
                    MessageDialog.showMessage(getRootLayout(), "Error!", "Text-to-speech engine settings cannot open.");
                    AppLogger.logException(e);
                }
            }
        }

        /**
         * Opens the help video address with ACTION_VIEW; a failure is only logged, without a
         * message to the user.
         */
        private void openHelpVideo(View view) {
            try {
                Intent openURL = new Intent(android.content.Intent.ACTION_VIEW);
                openURL.setData(Uri.parse("https://www.youtube.com/watch?v=5oXOMJC-rQQ"));
                activity.startActivity(openURL);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }
}
