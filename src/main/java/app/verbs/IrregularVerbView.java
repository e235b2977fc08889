/*
 * Shows one irregular verb as a card: the base form, four labelled form rows, the meaning and an
 * info button. Taps on these are turned into actions for a single static listener. One static
 * touch listener and one static press timestamp serve every card and every VerbRow value. A short
 * tap reports action 0, a press held past a second reports action 1, and the info button reports
 * action 2 with the base form. Text from the meaning view is cut at the first comma and sent with
 * the flag set.
 */
package app.verbs;

import ui.icons.FontIcon;

import app.core.Prefs;
import app.core.ThemeColors;
import app.core.StringUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.SlidingCardLayout;

public class IrregularVerbView extends SlidingCardLayout {

    private static long lastTouchTime;
    private final TextView baseView;
    private final TextView meaningView;
    private final VerbRow pastSimpleRow;
    private final VerbRow pastParticipleRow;
    private final VerbRow thirdPersonRow;
    private final VerbRow presentParticipleRow;
    private IrregularVerb irregularVerb;

    public IrregularVerbView(Context context) {
        super(context, 1);

        // base
        LinearLayout.LayoutParams baseParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        baseParams.gravity = Gravity.LEFT;
        baseParams.setMargins(horizontalMargin * 2, horizontalMargin, 0, 0);

        baseView = new TextView(context);
        baseView.setLayoutParams(baseParams);
        baseView.setTextSize(Prefs.getTextSize());
        baseView.setTextColor(ThemeColors.getFontColor());
        baseView.setClickable(true);
        baseView.setOnTouchListener(touchListener);
        contentLayout.addView(baseView);

        pastSimpleRow = new VerbRow(context);
        contentLayout.addView(pastSimpleRow);

        pastParticipleRow = new VerbRow(context);
        contentLayout.addView(pastParticipleRow);

        thirdPersonRow = new VerbRow(context);
        contentLayout.addView(thirdPersonRow);

        presentParticipleRow = new VerbRow(context);
        contentLayout.addView(presentParticipleRow);

        // meaning
        LinearLayout.LayoutParams meaningParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        meaningParams.gravity = Gravity.LEFT;
        meaningParams.setMargins(horizontalMargin * 2, horizontalMargin, horizontalMargin, horizontalMargin);

        meaningView = new TextView(context);
        meaningView.setLayoutParams(meaningParams);
        meaningView.setTextSize(Prefs.getTextSize() - 2);
        meaningView.setTextColor(ThemeColors.getFontColor());
        // The touch listener uses this tag to tell the meaning apart from form texts, so it must
        // match the string checked there.
        meaningView.setTag("meaning");
        meaningView.setClickable(true);
        meaningView.setOnTouchListener(touchListener);
        contentLayout.addView(meaningView);

        // action buttons
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        infoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        infoParams.setMargins(0, cornerRadius, horizontalMargin, 0);

        View button = SlidingCardLayout.createIconButton(context, FontIcon.Info);
        button.setLayoutParams(infoParams);
        button.setElevation(horizontalMargin + 1);
        button.setOnClickListener(this::onInfoClick);
        addView(button);
    }

    private void onInfoClick(View view) {
        if ((irregularVerb != null) && (actionListener != null)) {
            // Action 2 with the flag false, which VerbActivity handles as a look-up of the base
            // form; nothing happens before a verb is bound.
            actionListener.onVerbAction(irregularVerb.getBase(), 2, false);
        }
    }

    /**
     * One listener is shared by all cards and VerbRow values; it returns false, so the view's own
     * touch handling still runs after these checks.
     */
    static final OnTouchListener touchListener = new OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (view instanceof TextView) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each press restarts the timer, and because lastTouchTime is static, a press
                    // on any view resets it for all of them.
                    lastTouchTime = System.currentTimeMillis();
                } else if ((event.getAction() == MotionEvent.ACTION_UP) && ((System.currentTimeMillis() - lastTouchTime) < 1000) && ((System.currentTimeMillis() - lastTouchTime) > 0)) {
                    if (actionListener != null)
                        if ((view.getTag() != null) && "meaning".equals(view.getTag())) {
                            String text = ((TextView) view).getText().toString();
                            if (!text.isEmpty()) {
                                // Only the text before the first comma of the meaning is sent.
                                text = StringUtil.split(text, ',')[0];
                            }

                            actionListener.onVerbAction(text, 0, true);
                        } else {
                            actionListener.onVerbAction(((TextView) view).getText().toString(), 0, false);
                        }
                } else if ((System.currentTimeMillis() - lastTouchTime) > 1000) {
                    // Pushes the timestamp far ahead so the elapsed time turns negative, and no
                    // branch fires again until the next ACTION_DOWN. For example, a press at 5000
                    // and a move at 6200 (1200 elapsed) copy once; the timestamp becomes
                    // 100005000, so a release at 6300 gives a negative span.
                    lastTouchTime += 100000000;
                    if (actionListener != null) {
                        if ((view.getTag() != null) && "meaning".equals(view.getTag())) {
                            String text = ((TextView) view).getText().toString();
                            if (!text.isEmpty()) {
                                text = StringUtil.split(text, ',')[0];
                            }

                            actionListener.onVerbAction(text, 1, true);
                        } else {
                            actionListener.onVerbAction(((TextView) view).getText().toString(), 1, false);
                        }
                    }
                }
            }
            return false;
        }
    };
    /**
     * One listener serves every card; setting it again replaces the previous one, and with none
     * set, touches and the info button do nothing.
     */
    private static IrregularVerbView.VerbActionListener actionListener;

    public static void setOnIrregularVerbViewAction(IrregularVerbView.VerbActionListener ral) {
        IrregularVerbView.actionListener = ral;
    }

    /**
     * value must not be null, since every getter is called on it; views reused by the adapter are
     * rebound here.
     */
    public void setIrregularVerb(IrregularVerb value) {
        irregularVerb = value;
        baseView.setText(irregularVerb.getBase());
        meaningView.setText(irregularVerb.getMeaning());
        pastSimpleRow.setValues("Past Simple : ", irregularVerb.getPastSimple());
        pastParticipleRow.setValues("Past Participle : ", irregularVerb.getPastParticiple());
        thirdPersonRow.setValues("3rd Person Singular : ", irregularVerb.getThirdPersonSingular());
        presentParticipleRow.setValues("Present Participle : ", irregularVerb.getPresentParticiple());
    }

    public interface VerbActionListener {
        /**
         * result is 0 for a tap, 1 for a long press and 2 for the info button; flag is true only
         * when the text came from the meaning view.
         */
        void onVerbAction(String text, int result, boolean flag);
    }
}
