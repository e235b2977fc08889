/*
 * Builds a vertical screen of a top bar, a weighted content area and a four-tab bottom bar, and
 * shows one of four panels in the content area at a time. A tab tap in BottomTabBar calls showTab,
 * which records the index, recolors the tabs, swaps the panel and sets the title. Panels are
 * created on first use and kept. Menu clicks from every panel and the settings button reach the
 * host's NavigateListener as a numeric action with -1 as the extra value, and the market button
 * sends its action with 0. The star counter exists only for non-premium users and is updated
 * through refreshStars after rewards, after purchases made from the learning panel, and on
 * refresh.
 */
package app.ui;

import app.core.Dimens;
import app.core.LessonTracker;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import app.popup.MessageBanner;
import app.popup.MessageDialog;

import app.setup.RewardPrompt;
import app.setup.StarCountView;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NavigationView extends LinearLayout {

    /**
     * Starts at -1 so the constructor's first showTab(0) call is not skipped by the same-tab
     * check.
     */
    private int selectedTab = -1;
    private final TopBar topBar;
    private final RelativeLayout contentArea;
    private final BottomTabBar bottomBar;

    /**
     * Each panel stays null until its tab is first shown, then is reused, so returning to a tab
     * keeps the same view and its state instead of rebuilding it.
     */
    private LearningPanel learningPanel;
    private TrainingMenuView practicePanel;
    private MainMenuPanel menuPanel;
    private TrainingStatsView statisticsPanel;

    private final Activity activity;
    private final Context appContext;


    /**
     * May be null; until setOnNavigateRequestListener is called, panel menu clicks, settings
     * clicks and market clicks for free users do nothing.
     */
    private NavigateListener navigateListener;

    // Forward child menu events to external application navigation controller
    private final ModeMenuView.MenuButtonListener menuListener
            = new ModeMenuView.MenuButtonListener() {
        @Override
        public void onMenuButtonClick(int action) {
            // The panel's action code is passed on unchanged; -1 is the extra value for every
            // navigation that comes from a menu.
            if (navigateListener != null) {
                navigateListener.onNavigate(action, -1); // Delegate navigation to host screen
            }
        }

    };

    // Handle menu button clicks and update selected panel
    // also Update top bar title accordingly
    public void showTab(int tabIndex) {
        // Tapping the tab that is already selected does nothing, so the visible panel is not
        // detached and the title is not reset.
        if(selectedTab != tabIndex) {
            selectedTab = tabIndex;

            // Removing first also detaches the cached panel from any earlier add, since
            // ViewGroup.addView throws if the child still has a parent.
            contentArea.removeAllViews(); // Remove current panel views

            // Display selected panel
            bottomBar.select(selectedTab);

            // An index outside 0 to 3 leaves the content area empty and the title unchanged, while
            // selectedTab still takes the new value and every tab shows as inactive.
            switch (selectedTab) {
                case 0 -> {
                    if (menuPanel == null) {
                        menuPanel = new MainMenuPanel(appContext);
                        menuPanel.setOnMenuButtonClickListener(menuListener);
                    }

                    contentArea.addView(menuPanel);
                    topBar.setTitle(Strings.get(appContext, "lists"));
                }
                case 1 -> {
                    if (learningPanel == null) {
                        learningPanel = new LearningPanel(activity);
                        // The stars listener is set only for free users, which matches the top
                        // bar, because only free users get a star counter to update.
                        learningPanel.setOnMenuButtonClickListener(menuListener);

                        // Add star count refresh listener
                        if (!Prefs.isPremium())
                            learningPanel.setOnStarsChangedListener(topBar::refreshStars);
                    }

                    contentArea.addView(learningPanel);
                    topBar.setTitle(Strings.get(appContext, "learning"));
                }
                case 2 -> {
                    if (practicePanel == null) {
                        practicePanel = new TrainingMenuView(appContext);
                        practicePanel.setOnMenuButtonClickListener(menuListener);
                    }

                    contentArea.addView(practicePanel);
                    topBar.setTitle(Strings.get(appContext, "practice"));
                }
                case 3 -> {
                    if (statisticsPanel == null) {
                        statisticsPanel = new TrainingStatsView(appContext);
                        statisticsPanel.setOnMenuButtonClickListener(menuListener);
                    }

                    contentArea.addView(statisticsPanel);
                    topBar.setTitle(Strings.get(appContext, "statistics"));
                }
            }
        }
    }


    /**
     * Views are built on the application context, while the Activity is kept for LearningPanel and
     * the reward prompt. The order of the addView calls fixes the stacking: top bar, content,
     * bottom bar.
     */
    public NavigationView(Activity activity) {
        super(activity.getApplicationContext());     // Root container for full screen layout

        this.appContext = activity.getApplicationContext();
        this.activity = activity;


        this.setOrientation(VERTICAL);    // Vertical layout


        // Create top bar
        LayoutParams topBarParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Both bars must exist before the final showTab(0), which sets the title and selects the
        // tab.
        topBar = new TopBar(appContext);
        topBar.setLayoutParams(topBarParams);

        // Add top bar into view
        addView(topBar);


        LayoutParams mainParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // Weight 1 gives the content area the height the two wrap-content bars leave over.
        mainParams.weight = 1;


        // Create content area container
        contentArea = new RelativeLayout(appContext);
        contentArea.setLayoutParams(mainParams);

        // Add content area into view
        addView(contentArea);


        // Create bottom bar
        LayoutParams bottomParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        bottomBar = new BottomTabBar(appContext);
        bottomBar.setLayoutParams(bottomParams);
        // A tap and a direct showTab call go through the same method, so both keep tab colors,
        // panel and title in step.
        bottomBar.setTabListener(this::showTab);

        addView(bottomBar);

        // Trigger initial tab load (show first tab by default)
        showTab(0);
    }

    // Handle back press; returns true when the first tab is already shown
    public boolean handleBack() {
        // Returns false after moving back to the first tab, meaning the press was used here, so
        // the caller should not act on it.
        if (selectedTab != 0) {
            showTab(0);
            return false;
        }
        return true;
    }

    // Refresh all top bar and active content area
    public void refresh() {
        // Refresh top bar stars if available
        topBar.refreshStars();

        // Only the learning panel is refreshed, and only while it is the visible tab; its own
        // refresh does nothing unless a lesson was started from it.
        if (selectedTab == 1 && learningPanel != null) {
            learningPanel.refresh();
        }
    }


    /**
     * Only the action value picks the destination; extra is -1 for panel and settings clicks and 0
     * for the market button.
     */
    public interface NavigateListener {
        void onNavigate(int action, int extra);
    }

    public void setOnNavigateRequestListener(NavigateListener listener) {
        this.navigateListener = listener;
    }

    // Event listener interface for general changes in star counts
    public interface StarsChangeListener {
        void onStarsChanged();
    }


    // Interface for tab selection events
    private interface TabListener {
        /**
         * NavigationView passes showTab as a method reference to satisfy this.
         */
        void onTabSelected(int tab);
    }

    /**
     * Non-static inner class, so its click handlers can use the outer navigateListener,
     * menuListener, activity and contentArea.
     */
    private class TopBar extends LinearLayout {
        private final TextView titleText;
        /**
         * Stays null for premium users; refreshStars and the title margin check both test for
         * that.
         */
        private StarCountView starsView;


        private TopBar(Context context) {
            super(context);

            setOrientation(HORIZONTAL);    //Horizontal layout
            // Children are added in a set order: market button and star counter, or the crown,
            // then the weighted title box, then settings last, so the settings button sits at the
            // right edge.
            setBackgroundColor(ThemeColors.getThemeColor());


            // Create settings button
            LayoutParams settingsParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            IconTextView settingsButton = new IconTextView(context);
            settingsButton.setSymbol(FontIcon.Settings);
            settingsButton.setForeground(ThemeColors.WHITE);
            settingsButton.setPressedForeground(ThemeColors.WHITE);
            settingsButton.setPressedBackground(ThemeColors.getLightThemeColor());
            settingsButton.setLayoutParams(settingsParams);
            settingsButton.setSize(Dimens.dpToPx(context, 45));
            settingsButton.setOnClickListener(this::onSettingsClick);


            // Create market or premium button on topBar depending on premium state
            if (!Prefs.isPremium()) {

                // Create cart button
                IconTextView marketButton = new IconTextView(context);
                marketButton.setSymbol(FontIcon.MarketBasket);
                marketButton.setForeground(ThemeColors.WHITE);
                marketButton.setPressedForeground(ThemeColors.WHITE);
                marketButton.setPressedBackground(ThemeColors.getLightThemeColor());
                marketButton.setLayoutParams(settingsParams);
                marketButton.setSize(Dimens.dpToPx(context, 45));
                marketButton.setOnClickListener(view -> onMarketClick(context, view));

                addView(marketButton);

                // Create stars button
                LayoutParams starsParams = new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                starsParams.gravity = Gravity.CENTER_VERTICAL;

                starsView = new StarCountView(appContext);
                starsView.setLayoutParams(starsParams);
                // Seeding the counter with the current total means the first refreshStars only
                // reports stars gained after the bar was built.
                starsView.setStarsCount(LessonTracker.getStars());
                starsView.setMinimumWidth(Dimens.dpToPx(appContext, 50));
                starsView.setOnClickListener(this::onStarsClick);

                addView(starsView);
            }
            else {
                // Create Premium button
                IconTextView premiumButton = new IconTextView(context);
                premiumButton.setSymbol(FontIcon.Crown);
                premiumButton.setForeground(ThemeColors.GOLD);
                premiumButton.setPressedForeground(ThemeColors.GOLD);
                premiumButton.setPressedBackground(ThemeColors.getLightThemeColor());
                premiumButton.setLayoutParams(settingsParams);
                premiumButton.setSize(Dimens.dpToPx(context, 45));
                premiumButton.setOnClickListener(view -> onCrownClick(context, view));

                addView(premiumButton);
            }


            // Create Container Layout for title text
            LayoutParams topParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            int marginSize = 0;

            // Proper margins for title
            if (starsView != null) {
                // The 50 dp right margin matches the counter's minimum width on the left, which
                // keeps the centered title near the middle of the bar.
                marginSize = Dimens.dpToPx(context, 50);
                topParams.setMargins(0,0,marginSize,0);
            }


            // Weight 1 makes the title box fill the width left between the buttons.
            topParams.weight = 1;

            RelativeLayout.LayoutParams ringTextParam;
            RelativeLayout textMainLayout = new RelativeLayout(context);

            textMainLayout.setLayoutParams(topParams);

            // Make title text at center
            ringTextParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            ringTextParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            ringTextParam.setMargins(0, 0, 0, 0);

            // Create title text
            titleText = new TextView(context);
            titleText.setLayoutParams(ringTextParam);
            titleText.setTextSize(19f);
            titleText.setTextColor(ThemeColors.WHITE);
            titleText.setSingleLine(true); //One line Title

            textMainLayout.addView(titleText);
            addView(textMainLayout);

            addView(settingsButton);
        }


        // Top button Clicked
        private void onSettingsClick(View view) {
            // Settings goes through the same forwarding listener as the panel menus, so it reaches
            // the host with extra -1.
            menuListener.onMenuButtonClick(23);
        }


        // Top button Clicked
        private void onMarketClick(Context context, View view) {
            // Premium is checked again at click time; if the user is premium by then, or no
            // listener is set, the thank-you message is shown instead.
            if(!Prefs.isPremium() && navigateListener != null) {
                navigateListener.onNavigate(32, 0);
            }
            else {
                MessageDialog.showMessage(contentArea, "Premium", Strings.get(context,
                        "thanksPremium"));
            }
        }


        // Add earned stars and refresh the counter
        private void onStarsBought(int starsAmount) {
            // Stars are added before the refresh so refreshStars sees the higher total and shows
            // the earned-stars banner.
            LessonTracker.addStars(starsAmount);

            topBar.refreshStars();
        }

        // Open prompt to earn stars
        private void onStarsClick(View view) {
            // Passes 0 and true here, while the learning panel passes the lesson's needed coins
            // and false.
            RewardPrompt starsCounter = new RewardPrompt(activity, 0,
                    true, this::onStarsBought);
            starsCounter.show2(NavigationView.this);
        }

        // Top button Clicked
        private void onCrownClick(Context context, View view) {
            MessageDialog.showMessage(contentArea, "Premium", Strings.get(context,
                    "thanksPremium"));
        }

        // Get old stars count and compare it to refresh stars
        public void refreshStars() {
            if(starsView != null && !Prefs.isPremium()) {
                // Example: the counter shows 10 and LessonTracker now has 13, so the difference is
                // 3; the counter becomes 13 and the banner reports 3. A lower or equal total
                // updates the counter with no banner.
                int oldStarsCount = starsView.getStarsCount();
                int currStarsCount = LessonTracker.getStars();

                int diffStarsCount = currStarsCount - oldStarsCount;

                starsView.setStarsCount(currStarsCount);

                if(diffStarsCount > 0) {

                    // Build congratulation message
                    String message = Strings.get(appContext, "congratu") + " "
                            + String.format(Strings.get(appContext,"earnedStarsMes"),
                            diffStarsCount);

                    // Show user message
                    MessageBanner.show(this, message,
                            FontIcon.Like, 3500, 1);
                }
            }
        }



        // Set the title of top bar
        public void setTitle(String title) {

            titleText.setText(title);
        }

    }

    /**
     * Static, so it cannot reach the outer view's fields; the only way out is the TabListener.
     */
    private static class BottomTabBar extends LinearLayout{
        private TabListener tabListener;

        private final IconTextView[] tabButtons;
        /**
         * Both colors are read once when the bar is built.
         */
        private final int activeColor = ThemeColors.getThemeColor();
        private final int inactiveColor
                = ThemeColors.adjustBrightnessByContrast(ThemeColors.getFontColor(), -.2f);


        private BottomTabBar(Context context) {
            super(context);

            int tabHeight = Dimens.dpToPx(context, 61);

            setOrientation(HORIZONTAL);                  // Horizontal layout
            // A weight sum of 4 with weight 1 on each button gives each tab a quarter of the
            // width.
            setWeightSum(4f);                              // Divide width into 4 equal parts
            setBackgroundColor(ThemeColors.getDimBackColor());


            tabButtons = new IconTextView[4];

            // Tab 1 (lists)
            tabButtons[0] = new IconTextView(context);
            tabButtons[0].setSymbol(FontIcon.ListBullet);

            // Tab 2 (Learning)
            tabButtons[1] = new IconTextView(context);
            tabButtons[1].setSymbol(FontIcon.GraduationCap);

            // Tab 3 (Practice)
            tabButtons[2] = new IconTextView(context);
            tabButtons[2].setSymbol(FontIcon.Rocket);

            // Tab 4 (Statistics)
            tabButtons[3] = new IconTextView(context);
            tabButtons[3].setSymbol(FontIcon.ChartLine);


            // One LayoutParams object is shared by all four buttons, so a change to it affects
            // every tab.
            LayoutParams tabParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            tabParams.weight = 1;


            OnClickListener tabSelectListener = this::onTabClick;

            // Make all buttons with equal size and configuration
            for(int i = 0; i < tabButtons.length; i++) {
                // Set not selected foreground
                tabButtons[i].setForeground(inactiveColor);
                tabButtons[i].setPressedBackground(
                        ThemeColors.withAlpha(120, ThemeColors.getThemeColor()));
                tabButtons[i].setPressedForeground(ThemeColors.getBackColor());
                tabButtons[i].setLayoutParams(tabParams);
                tabButtons[i].setSize(tabHeight);
                // The tag holds the button's index so one handler can tell them apart; the index
                // matches the case values in showTab.
                tabButtons[i].setTag(i);
                tabButtons[i].setOnClickListener(tabSelectListener);

                addView(tabButtons[i]);
            }
        }

        // Tab button Clicked
        private void onTabClick(View view) {
            // A tap before setTabListener is called is ignored.
            if (view.getTag() != null && tabListener != null) {
                int tabIndex = (int) view.getTag();
                tabListener.onTabSelected(tabIndex);
            }
        }

        // Select bottom menu item
        public void select(int tabIndex) {
            // Exactly one tab gets the active color; an out-of-range index leaves all four
            // inactive.
            for (int i = 0; i < tabButtons.length; i++) {
                if (i == tabIndex) {
                    tabButtons[i].setForeground(activeColor);
                } else {
                    tabButtons[i].setForeground(inactiveColor);
                }
            }
        }

        // Set the tab click listener
        public void setTabListener(TabListener listener) {
            this.tabListener = listener;
        }
    }
}
