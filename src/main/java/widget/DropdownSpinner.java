/*
 * Rounded white box holding a transparent Spinner that spans its width, with a down-arrow icon on
 * top of it, aligned right and centred vertically. Item selections are restyled and then forwarded
 * to an optional external listener. A touch on the spinner and a tap on the arrow are both
 * reported to a separate optional click listener. The remaining public methods delegate directly
 * to the inner spinner.
 */
package widget;

import app.core.Dimens;
import app.core.ThemeColors;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class DropdownSpinner extends RelativeLayout {

    protected final Context context;
    protected final Spinner spinner;

    private AdapterView.OnItemSelectedListener itemSelectedListener;
    private View.OnClickListener spinnerClickListener;

    public DropdownSpinner(Context context) {
        super(context);
        this.context = context;

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ThemeColors.WHITE);
        bg.setCornerRadius(Dimens.toPixels(context, 5));
        setBackground(bg);

        spinner = new Spinner(context);
        spinner.setBackgroundColor(ThemeColors.TRANSPARENT);
        spinner.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        spinner.setOnTouchListener(this::onSpinnerTouch);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
                // The selected view is restyled to dark 19sp text before the external listener
                // runs, so the listener sees the final styling.
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setTextColor(ThemeColors.DARK_TEXT);
                    textView.setTextSize(19);
                }

                if (DropdownSpinner.this.itemSelectedListener != null) {
                    DropdownSpinner.this.itemSelectedListener.onItemSelected(adapterView, view, i, l);
                }
            }

            // Clearing the selection is not forwarded to the external listener.
            @Override
            public void onNothingSelected(AdapterView adapterView) {

            }
        });

        LayoutParams buttonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);

        IconTextView dropdownButton = new IconTextView(context);
        dropdownButton.setSymbol(FontIcon.DirDown);
        dropdownButton.setLayoutParams(buttonParams);
        dropdownButton.setSize(Dimens.toPixels(context, 36));
        dropdownButton.setForeground(ThemeColors.DARK_TEXT);
        dropdownButton.setPressedForeground(ThemeColors.SHADOW);
        dropdownButton.setOnClickListener(this::onArrowClick);

        // The arrow is added after the spinner, so it is drawn over the spinner's right end and
        // gets the taps there first.
        addView(spinner);
        addView(dropdownButton);
    }

    private boolean onSpinnerTouch(View view, MotionEvent event) {
        // This fires on ACTION_DOWN only, so the click listener runs once at the start of each
        // touch. Returning false leaves the event to the spinner, so it still opens its list.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (spinnerClickListener != null) {
                spinnerClickListener.onClick(view);
            }
        }

        return false;
    }

    private void onArrowClick(View view) {
        // performClick opens the spinner's list as if the spinner itself had been tapped; the
        // click listener then receives the arrow view, not the spinner.
        spinner.performClick();

        if (spinnerClickListener != null) {
            spinnerClickListener.onClick(view);
        }
    }

    public Object getSelectedItem() {
        return spinner.getSelectedItem();
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    public void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setOnSpinnerClickListener(OnClickListener listener) {
        this.spinnerClickListener = listener;
    }

    public void setSelection(int index) {
        spinner.setSelection(index);
    }
}
