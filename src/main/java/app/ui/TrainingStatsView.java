/*
 * Shows a summary of training results: two buttons, a ring for the lifetime score, and a table
 * with a header row, four skill rows and a total row. refreshCounts reads the TrainingStatistics
 * singleton and writes each category's total, correct, wrong and percentage into its row, and
 * showScore fills the ring from ScoreKeeper. The constructor fills both once. After that, each
 * attach to a window checks the static TrainingStatistics.hasChanges flag. If the flag is set, it
 * clears it and refreshes the table and the ring. All children are appended to the inherited
 * buttonContainer, and the order of those addView calls sets the order on screen.
 */
package app.ui;

import app.core.Dimens;
import app.core.Strings;
import app.core.ThemeColors;
import app.dictionary.ScoreKeeper;
import app.resources.IconResources;
import com.bratenix.dictionarylibrary.training.TrainingStatistics;
import ui.icons.FontIcon;
import ui.icons.IconTextView;
import app.widget.ProgressRing;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TrainingStatsView extends ModeMenuView {
    /**
     * The skill rows are kept as fields so refreshCounts can rewrite them. The header row never
     * changes, so it stays a local.
     */
    private final StatsRowView readingRow;
    private final StatsRowView writingRow;
    private final StatsRowView listeningRow;
    private final StatsRowView speakingRow;
    private final StatsRowView totalRow;
    private final ScoreRingView scoreView;

    public TrainingStatsView(Context context) {
        super(context);

        addButton(IconResources.testResultsIcon, Strings.get(context, "testRes"), 20);
        addButton(IconResources.statisticsIcon, Strings.get(context, "statistics"), 28);

        final LinearLayout.LayoutParams ringParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // The bottom margin separates the score ring from the table below it.
        ringParams.setMargins(0, 0, 0, Dimens.dpToPx(context, 10));
        ringParams.gravity = Gravity.CENTER_HORIZONTAL;

        scoreView = new ScoreRingView(context);
        scoreView.setLayoutParams(ringParams);
        // Sets the ring's first value. Later values arrive only through the attach listener.
        scoreView.showScore(ScoreKeeper.getLifeTimeScore());

        buttonContainer.addView(scoreView);

        // The header's title cell is empty. The fourth value is a single space, so the percentage
        // column has no heading. setValues ignores any array that does not hold exactly four
        // strings.
        final StatsRowView headerRow = new StatsRowView(context, true, "");
        headerRow.setValues(new String[] {Strings.get(context, "quesCount"), Strings.get(context, "rightAns"), Strings.get(context, "wronAns"), " "});

        readingRow = new StatsRowView(context, false, Strings.get(context, "readingCounts"));
        writingRow = new StatsRowView(context, false, Strings.get(context, "writingCounts"));
        listeningRow = new StatsRowView(context, false, Strings.get(context, "listeningCounts"));
        speakingRow = new StatsRowView(context, false, Strings.get(context, "speakingCounts"));
        totalRow = new StatsRowView(context, false, Strings.get(context, "total"));

        // Fills the rows before they are attached. Each row already owns its four cells, so this
        // order is valid.
        refreshCounts();

        buttonContainer.addView(headerRow);
        buttonContainer.addView(readingRow);
        buttonContainer.addView(writingRow);
        buttonContainer.addView(listeningRow);
        buttonContainer.addView(speakingRow);
        buttonContainer.addView(totalRow);

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The flag is cleared before the refresh runs. Because the flag is static, any
                // other reader of it sees false afterwards. When the flag is false, nothing is
                // re-read and the view keeps its old numbers.
                if (TrainingStatistics.hasChanges) {
                    TrainingStatistics.hasChanges = false;
                    refreshCounts();
                    scoreView.showScore(ScoreKeeper.getLifeTimeScore());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    /**
     * Each percentage is 100*correct/total in integer arithmetic, so it truncates: 7 correct out
     * of 9 gives 700/9 = 77. A total of 0 yields 0 and avoids division by zero. The product
     * 100*correct exceeds the int range once correct passes 21,474,836.
     */
    private void refreshCounts() {
        final TrainingStatistics tStats = TrainingStatistics.getInstance();

        final int readingPer = tStats.getReadingCounts().getTotal() == 0 ? 0 : (100 * tStats.getReadingCounts().getCorrect() / tStats.getReadingCounts().getTotal());
        final int writingPer = tStats.getWritingCounts().getTotal() == 0 ? 0 : (100 * tStats.getWritingCounts().getCorrect() / tStats.getWritingCounts().getTotal());
        final int listeningPer = tStats.getListeningCounts().getTotal() == 0 ? 0 : (100 * tStats.getListeningCounts().getCorrect() / tStats.getListeningCounts().getTotal());
        final int speakingPer = tStats.getSpeakingCounts().getTotal() == 0 ? 0 : (100 * tStats.getSpeakingCounts().getCorrect() / tStats.getSpeakingCounts().getTotal());
        final int totalPer = tStats.getTotalCount() == 0 ? 0 : (100 * tStats.getCorrectCount() / tStats.getTotalCount());

        // The value order is total, correct, wrong, percentage, matching the header labels. The
        // percent sign comes first, so 77 shows as "%77".
        readingRow.setValues(new String[] {String.valueOf(tStats.getReadingCounts().getTotal()), String.valueOf(tStats.getReadingCounts().getCorrect()),
                String.valueOf(tStats.getReadingCounts().getWrong()), "%" + readingPer});

        writingRow.setValues(new String[] {String.valueOf(tStats.getWritingCounts().getTotal()), String.valueOf(tStats.getWritingCounts().getCorrect()),
                String.valueOf(tStats.getWritingCounts().getWrong()), "%" + writingPer});

        listeningRow.setValues(new String[] {String.valueOf(tStats.getListeningCounts().getTotal()), String.valueOf(tStats.getListeningCounts().getCorrect()),
                String.valueOf(tStats.getListeningCounts().getWrong()), "%" + listeningPer});

        speakingRow.setValues(new String[] {String.valueOf(tStats.getSpeakingCounts().getTotal()), String.valueOf(tStats.getSpeakingCounts().getCorrect()),
                String.valueOf(tStats.getSpeakingCounts().getWrong()), "%" + speakingPer});

        // The total row uses the aggregate getters rather than summing the four rows above it.
        totalRow.setValues(new String[] {String.valueOf(tStats.getTotalCount()), String.valueOf(tStats.getCorrectCount()),
                String.valueOf(tStats.getWrongCount()), "%" + totalPer});
    }

    /**
     * Score badge: a 90x90 vertical block holding an icon glyph and the score number, centered in
     * the same space as a 120x120 ProgressRing. Both are CENTER_IN_PARENT, and the ring is added
     * last, so it is drawn over the block.
     */
    private static class ScoreRingView extends RelativeLayout {
        private final TextView titleView;
        private final TextView countView;
        private final ProgressRing ringView;

        public ScoreRingView(Context context) {
            super(context);

            final int margin = Dimens.dpToPx(context, 5);

            final LinearLayout.LayoutParams iconTitleParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            iconTitleParams.gravity = Gravity.CENTER_HORIZONTAL;
            iconTitleParams.setMargins(0, margin, 0, 0);

            titleView = new TextView(context);
            // The glyph strings set in showScore are drawn in this typeface.
            titleView.setTypeface(IconTextView.loadTypeface(context));
            // The size is given in raw pixels (COMPLEX_UNIT_PX) because dpToPx has already
            // converted it. Using the default sp unit would scale it a second time.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(context, 36));
            titleView.setTextColor(ThemeColors.WHITE);
            titleView.setLayoutParams(iconTitleParams);

            final LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            countParams.gravity = Gravity.CENTER_HORIZONTAL;
            countParams.setMargins(0, margin, 0, 0);

            countView = new TextView(context);
            countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(context, 23));
            countView.setTextColor(ThemeColors.WHITE);
            countView.setLayoutParams(countParams);

            final LayoutParams infoLayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            infoLayoutParams.height = Dimens.dpToPx(context, 90);
            infoLayoutParams.width = Dimens.dpToPx(context, 90);
            infoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            final LinearLayout infoLayout = new LinearLayout(context);
            infoLayout.setOrientation(LinearLayout.VERTICAL);
            infoLayout.setLayoutParams(infoLayoutParams);
            infoLayout.addView(titleView);
            infoLayout.addView(countView);
            addView(infoLayout);

            final LayoutParams ringParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            ringParams.width = Dimens.dpToPx(context, 120);
            ringParams.height = Dimens.dpToPx(context, 120);
            ringParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            ringView = new ProgressRing(context);
            ringView.setStartAngle(270);
            // The stroke is 1.3 times margin, while the shadow width is exactly margin.
            ringView.setStrokeWidth(1.3f * margin);
            ringView.setStrokeColor(ThemeColors.LIGHT_BACKGROUND);
            ringView.setShadowWidth(margin);
            ringView.setShadowColor(Color.argb(35, 200, 200, 200));
            ringView.setLayoutParams(ringParams);
            addView(ringView);
        }

        // Every 10000 points picks the next icon; the remainder fills the ring.
        public void showScore(int score) {
            // Example: a score of 23450 gives group 2 (SpiceFlight) and progress 3450, so the
            // sweep is 3450*360/10000f = 124.2 degrees. Java division truncates toward zero, so a
            // score between -9999 and -1 stays in group 0 with negative progress. A score of
            // -10000 or lower reaches the default case.
            final int scoreGroup = score / 10000;
            final int progress = score % 10000;
            ringView.setSweepAngle(progress * 360 / 10000f);
            // Groups 4 and above, meaning scores from 40000 up, all show the Award glyph.
            switch (scoreGroup) {
                case 0:
                    titleView.setText(FontIcon.PaperFlight.glyph);
                    break;
                case 1:
                    titleView.setText(FontIcon.Flight.glyph);
                    break;
                case 2:
                    titleView.setText(FontIcon.SpiceFlight.glyph);
                    break;
                case 3:
                    titleView.setText(FontIcon.Rocket.glyph);
                    break;
                default:
                    titleView.setText(FontIcon.Award.glyph);
                    break;
            }
            // The number shown is the whole score, not the remainder drawn by the ring.
            countView.setText(String.valueOf(score));
        }
    }

    /**
     * One table row: a title cell followed by four value cells, laid out by weight. The weightSum
     * of 4.8 equals 0.8 for the title plus 1 for each cell. With width 0, the title gets 0.8/4.8,
     * one sixth of the row, and each cell gets 1/4.8, about 20.8 percent. Child 0 is always the
     * title and children 1 to 4 are the cells.
     */
    private static class StatsRowView extends LinearLayout {
        public StatsRowView(Context context, boolean isHeader, String title) {
            super(context);
            final int margin = Dimens.dpToPx(context, 5);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            rowParams.setMargins(0, Dimens.dpToPx(context, 1), 0,Dimens.dpToPx(context, 1));
            this.setOrientation(HORIZONTAL);
            this.setBackgroundColor(Color.argb(25, 255, 255, 255));
            this.setLayoutParams(rowParams);

            this.setWeightSum(4.8f);

            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams (
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            titleParams.gravity = Gravity.CENTER_VERTICAL;
            titleParams.width = 0;
            titleParams.setMargins(margin, 0, margin, 0);
            titleParams.weight = 0.8f;

            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(ThemeColors.LIGHT_GREY);
            titleView.setTextSize(13);
            titleView.setLayoutParams(titleParams);
            titleView.setText(title);
            titleView.setSingleLine(true);
            this.addView(titleView);

            // One params object is shared by all four cells, so a change to it affects every cell.
            // The fixed height of 40 (via dpToPx) sets the row's height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            params.width = 0;
            params.height = Dimens.dpToPx(context, 40);
            params.weight = 1;
            params.setMargins(Dimens.dpToPx(context, 1), 0, Dimens.dpToPx(context, 1), 0);

            for (int i = 0; i < 4; i++) {
                final TextView textView = new TextView(context);
                textView.setTextColor(isHeader ? ThemeColors.LIGHT_GREY : ThemeColors.WHITE);
                // Header cells use smaller grey text and no top padding. Data cells use larger
                // white text with margin as top padding.
                textView.setTextSize(isHeader ? 13 : 18);
                textView.setBackgroundColor(Color.argb(25, 255, 255, 255));
                textView.setLayoutParams(params);
                textView.setPadding(margin, isHeader ? 0 : margin, 0, 0);
                this.addView(textView);
            }
        }

        /**
         * Writes vals[0..3] into children 1..4 and skips child 0, the title. The cast depends on
         * every child being one of the TextViews added in the constructor. An array of any length
         * other than four leaves the row unchanged.
         */
        public void setValues(String[] vals) {
            if (vals.length != 4) return;

            for (int i = 1; i < this.getChildCount(); i++) {
                TextView child = (TextView) this.getChildAt(i);
                child.setText(vals[i-1]);
            }
        }
    }
}
