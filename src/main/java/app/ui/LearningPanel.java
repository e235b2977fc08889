package app.ui;

import app.core.Dimens;
import app.core.LessonTracker;
import app.core.Prefs;
import app.core.ThemeColors;

import app.dictionary.DictionaryLoader;

import app.lesson.Lesson;
import app.lesson.LessonDatabase;
import app.lesson.LessonView;

import app.setup.RewardPrompt;

import tasks.BackgroundTask;

import app.widget.ProgressRing;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Component that displays the collection of learning modules (stars).
 * <p>
 * This panel renders a grid of lesson modules, where each module represents
 * a level in the user’s learning path. It supports:
 * - Loading modules from persistent storage
 * - Initializing default modules if none exist
 * - Displaying progress rings and completion status
 * - Handling user interaction (start lesson, unlock, reward)
 * - Premium vs free user behavior differences
 */
public class LearningPanel extends RelativeLayout {

    /**
     * Three-column grid of lesson tiles; every tile is built from a Lesson returned by the
     * adapter.
     */
    private final GridView grid;
    /**
     * Kept so refresh can redraw just the tile the user opened, instead of rebuilding the whole
     * grid.
     */
    private StarAdapter.StarTileView selectedTile;   // Selected star tile for refresh

    /**
     * Set while the first-run lesson list is still being written in the background; clicks are
     * ignored until the save finishes.
     */
    private boolean loading = false; // True while new lessons are being saved

    private ModeMenuView.MenuButtonListener menuButtonListener;
    private NavigationView.StarsChangeListener starsListener;
    private final Context appContext;
    private final Activity activity;


    public LearningPanel(Activity activity) {
        // The application context is used for views here, and the Activity is kept separately for
        // the reward prompt, which needs an Activity.
        super(activity.getApplicationContext());

        this.activity = activity;
        this.appContext = activity.getApplicationContext();

        // Main layout config
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        this.setLayoutParams(mainParams);


        // Create GridView to hold star tiles
        int marginSize = Dimens.dpToPx(appContext, 3);   // Margin for GridView

        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        gridParams.setMargins(marginSize, 0, marginSize, 0);

        grid = new GridView(appContext);
        grid.setLayoutParams(gridParams);
        grid.setNumColumns(3);  // 3 columns in GridView
        grid.setHorizontalSpacing(marginSize);
        grid.setVerticalSpacing(marginSize);
        grid.setOnItemClickListener(this::onItemClick);   // Assign onItemClick

        this.addView(grid);

        // Load star tiles inside GridView
        grid.setAdapter(new StarAdapter());
    }



    // Callback after getting stars through the reward prompt
    // Increases user stars and notifies UI to refresh
    private void onStarsBought(int starsAmount) {
        // The stars are added before the listener is told, so the top bar reads the new total when
        // it refreshes.
        LessonTracker.addStars(starsAmount);
        if(starsListener != null) {
            starsListener.onStarsChanged();
        }
    }


    // Handles user interaction with a lesson module
    // - Validates coin requirements for free users
    // - Prompts reward system if user lacks coins
    // - Starts selected lesson if access is allowed
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        // A click is ignored when there is no listener, no adapter, or the first-run save is still
        // running.
        if(menuButtonListener != null
                && grid.getAdapter() != null
                && !loading) {

            Lesson selectedItem =
                    (Lesson) grid.getAdapter().getItem(position);

            // Free users need enough stars only for a lesson they have not started yet. Premium
            // users and already-started lessons always open.
            if(!Prefs.isPremium() && !selectedItem.isStarted() &&
                    LessonTracker.getStars() < selectedItem.getNeededCoins()) {
                // Request user to get stars
                RewardPrompt starsDialog = new RewardPrompt(activity, selectedItem.getNeededCoins(),
                        false,this::onStarsBought);
                starsDialog.show2(this);
            }
            else {
                // The chosen lesson is passed to the lesson screen through static fields, so these
                // must be set before the navigation call below.
                LessonView.currentLesson = selectedItem;
                LessonView.lessonId = selectedItem.getLessonId();

                if(view instanceof StarAdapter.StarTileView) {
                    selectedTile = (StarAdapter.StarTileView) view;
                }

                // Action 29 is handed to the navigation listener; that listener decides which
                // screen it opens.
                menuButtonListener.onMenuButtonClick(29); // Open lesson screen
            }
        }
    }



    //  Refresh lesson tiles after returning from lesson session
    void refresh() {
        // The started flag is cleared before redrawing, so a second refresh without a new lesson
        // session does nothing.
        if (LessonView.started) {
            LessonView.started = false;

            // Refresh only modified tile
            if (selectedTile != null && selectedTile.getStar() != null) {
                selectedTile.refresh();
            } else {
                // Fallback: reload entire grid
                grid.setAdapter(new StarAdapter());
            }
        }
    }


    public void setOnMenuButtonClickListener(ModeMenuView.MenuButtonListener listener) {
        menuButtonListener = listener;
    }

    public void setOnStarsChangedListener(NavigationView.StarsChangeListener listener) {
        starsListener = listener;
    }


    // Adapter for GridView
    private class StarAdapter extends BaseAdapter {

        private final ArrayList stars;

        /**
         * Loads every lesson; on first run, when the table is empty, it creates one lesson per
         * dictionary entry and saves them in the background.
         */
        public StarAdapter() {
            // Load all star modules from DB
            LessonDatabase db = LessonDatabase.getInstance(appContext);
            ArrayList<Lesson> allStars = db.loadAll();
            // stars refers to the same list returned by loadAll, so the lessons created below are
            // added to that list.
            this.stars = allStars;

            // If there are no star modules in the database (first run),
            // initiate module list and save to database
            if(allStars.isEmpty()) {
                // Create all star modules
                int starCount = DictionaryLoader.getInstance().countEntries(appContext);
                Lesson.LessonFactory lessonFactory = new Lesson.LessonFactory(appContext);

                for(int i = 0; i < starCount; i++) {
                    this.stars.add(lessonFactory.createLesson(i));
                }

                // The flag is raised before the save starts, so no click can open a lesson before
                // it has been written.
                loading = true;
                new BackgroundTask().execute(this::saveStars,
                        this::onSaveFinished);
            }
        }

        // Save all new star modules to database in background
        // Used only when the database had no modules
        private Object saveStars() {
            LessonDatabase db = LessonDatabase.getInstance(appContext);
            // Runs in the background on the same list the adapter reads; nothing else changes that
            // list after the constructor returns.
            db.insertAll(stars);

            return null;
        }

        // Callback after all star modules to database in background save completes
        // Re-enables UI interaction
        private void onSaveFinished(Object p) {
            loading = false;
        }

        @Override
        public int getCount() {
            return stars.size();
        }

        @Override
        public Object getItem(int position) {
            return stars.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so the id passed to click handlers does not identify a
            // lesson; the position is used instead.
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StarTileView starTile;

            if(convertView == null)
                starTile = new StarTileView(appContext);
            else
                starTile = (StarTileView) convertView;

            starTile.setStar((Lesson) stars.get(position));

            return starTile;
        }

        /**
         * Tile showing a progress ring, the lesson number, and either a star cost, an award icon
         * or a graduation icon, depending on the lesson's state.
         */
        private class StarTileView extends RelativeLayout {
            private final RelativeLayout.LayoutParams ringTextParam;
            private final ProgressRing ring;
            private final TextView starNameText;
            private final TextView neededCoinsText;
            private final TextView typeIcon;
            private Lesson star;

            public StarTileView(Context context) {
                super(context);

                int padding = Dimens.dpToPx(context, 5);    // Padding size

                // Create Main layout
                RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                mainParams.setMargins(padding, padding, padding, padding);

                LinearLayout mainLayout = new LinearLayout(context);
                mainLayout.setLayoutParams(mainParams);
                mainLayout.setOrientation(LinearLayout.VERTICAL);
                mainLayout.setBackground(getBackgroundShape(context));
                mainLayout.setElevation(Dimens.dpToPx(context, 3));


                // Create text view and Progressbar layout
                LinearLayout.LayoutParams ringParamsLayout = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );

                RelativeLayout ringLayout = new RelativeLayout(context);
                ringLayout.setLayoutParams(ringParamsLayout);

                // Create Progressbar
                int ringSize = Dimens.dpToPx(context, 80);

                RelativeLayout.LayoutParams ringParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                ringParams.width = ringParams.height = ringSize;
                ringParams.setMargins(0, 2 * padding,
                        0, padding);
                ringParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                ring = new ProgressRing(context);
                // A start angle of 270 makes the sweep begin at the top of the ring.
                ring.setStartAngle(270);
                ring.setStrokeWidth(2 * padding);
                ring.setStrokeColor(ThemeColors.getThemeColor());
                ring.setShadowWidth(padding);
                ring.setShadowColor(ThemeColors.withAlpha(35, ThemeColors.getFontColor()));
                ring.setLayoutParams(ringParams);


                // Create text view
                ringTextParam = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                ringTextParam.addRule(RelativeLayout.CENTER_IN_PARENT);

                starNameText = new TextView(context);
                // Sizes are given in pixels converted from dp, so the text does not grow with the
                // system font scale and stays inside the fixed 80dp ring.
                starNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        Dimens.dpToPx(appContext, 23f)); // Set text size
                starNameText.setTextColor(ThemeColors.getThemeColor());
                starNameText.setLayoutParams(ringTextParam);
                starNameText.setIncludeFontPadding(false);

                // The text is added before the ring, so the ring draws on top of the centered
                // number.
                ringLayout.addView(starNameText);
                ringLayout.addView(ring);


                // Create needed coins layout
                LinearLayout.LayoutParams coinsParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                coinsParams.gravity = Gravity.RIGHT;
                coinsParams.setMargins(0, 0, padding, padding);

                LinearLayout coinsLayout = new LinearLayout(context);
                coinsLayout.setOrientation(LinearLayout.HORIZONTAL);
                coinsLayout.setLayoutParams(coinsParams);

                // Create Needed coins text
                neededCoinsText = new TextView(context);
                neededCoinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        Dimens.dpToPx(appContext, 17f)); // Set text size
                neededCoinsText.setTextColor(ThemeColors.getFontColor());

                // Create Type icon text
                typeIcon = new TextView(context);
                typeIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(appContext, 21f));
                typeIcon.setTypeface(IconTextView.loadTypeface(context));
                typeIcon.setTextColor(ThemeColors.withAlpha(180, ThemeColors.getFontColor()));


                // Add needed coins and type icon text into coins layout
                coinsLayout.addView(neededCoinsText);
                coinsLayout.addView(typeIcon);


                // Add ring layout and coin layout into main layout
                mainLayout.addView(ringLayout);
                mainLayout.addView(coinsLayout);


                // Add main layout into this view
                this.addView(mainLayout);
            }

            // Getter for star (lesson) object
            public Lesson getStar() {
                return star;
            }

            // Refresh tile data when lesson state changes ( locked, started, completed)
            public void refresh() {
                if(star == null)
                    return;

                // Set star ring
                int totalStates = 12;
                int totalAngle  = 360;
                float ringAngle = (star.getState() * totalAngle) / (float) totalStates ;

                ring.setSweepAngle(ringAngle);

                // Set star number
                starNameText.setText(String.valueOf(star.getLessonId() + 1));


                // Set coins and icon element
                if(!star.isStarted()) {
                    this.setAlpha(0.6f);    // Fade locked tile

                    // The icon's color is reset here because recycled tiles may still carry the
                    // theme color from a started lesson.
                    typeIcon.setTextColor(ThemeColors.getFontColor());

                    if(!Prefs.isPremium()) {
                        // The trailing space separates the cost from the star icon next to it.
                        neededCoinsText.setText(star.getNeededCoins() + " ");
                        typeIcon.setText(FontIcon.Star.glyph);  // Display coins icon
                    }
                    else {
                        neededCoinsText.setText("");
                        typeIcon.setText("");
                    }
                }
                else {
                    this.setAlpha(1f);  // Full opacity

                    if (star.isFinished()) {
                        neededCoinsText.setText("");    // Clear needed coins text view
                        typeIcon.setText(FontIcon.Award.glyph); // Display award icon
                        typeIcon.setTextColor(ThemeColors.getThemeColor());
                    }
                    else {
                        neededCoinsText.setText("");    // Clear needed coins text view
                        typeIcon.setText(FontIcon.GraduationCap.glyph);
                        typeIcon.setTextColor(ThemeColors.getThemeColor());
                    }
                }
            }

            // Set star object for this tile
            public void setStar(Lesson thisStar) {
                // For free users, reset extended lessons that were started
                // but barely progressed
                if(!Prefs.isPremium() && thisStar.isExtint() && thisStar.isStarted()
                        && !thisStar.isFinished() && thisStar.getState() < 2) {
                    thisStar.setStarted(false);
                    thisStar.setExtint(false);
                    LessonDatabase db = LessonDatabase.getInstance(appContext);
                    db.updateLesson(thisStar);
                }

                this.star = thisStar;

                // refresh is called after star is assigned, because refresh returns early while
                // star is null.
                refresh(); // Set all views appearances based on selected lesson
            }
        }

        // Create background shape for star tile
        private GradientDrawable getBackgroundShape(Context context) {

            GradientDrawable shape = new GradientDrawable();

            // The tile background is the theme background shifted by 0.05 in brightness, so tiles
            // stand out slightly from the page.
            shape.setColor(ThemeColors.adjustBrightness(ThemeColors.getBackColor(), 0.05f));

            float cornerRadius = Dimens.dpToPx(context, 5);
            shape.setCornerRadius(cornerRadius);

            return shape;
        }


    }

}
