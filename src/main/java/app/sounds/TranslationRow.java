/*
 * Adapts a list of SoundFile objects to the rows of a ListView. Each row is a SlidingCardLayout
 * showing the file name and three icon buttons. Rows are recycled: getView reuses the convertView
 * it is given and only rebinds the file. A button click reports the file bound at the moment of
 * the click, along with the button's code, to the single RowListener.
 */
package app.sounds;

import app.core.Prefs;
import app.core.ThemeColors;

import com.bratenix.dictionarylibrary.controls.SlidingCardLayout;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the sound list: the file name with a play, a transcript and a delete button, which
 * report the codes 0, 1 and -1 to the listener.
 */
class TranslationRow extends ArrayAdapter<SoundFile> {
    /**
     * button is 0 for play, 1 for transcript and -1 for delete.
     */
    interface RowListener {
        void onAction(SoundFile file, int button);
    }

    private final RowListener listener;

    TranslationRow(Context context, List<SoundFile> files, RowListener listener) {
        // Resource 0 is passed because getView builds every row itself and never inflates one.
        super(context, 0, files);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only SoundRow objects are ever returned, so a recycled convertView can be cast back
        // safely.
        SoundRow row = convertView == null ? new SoundRow(getContext()) : (SoundRow) convertView;
        row.bind(getItem(position));
        return row;
    }

    private class SoundRow extends SlidingCardLayout {
        private final TextView nameView;
        private SoundFile file;

        SoundRow(Context context) {
            super(context, LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            // horizontalMargin comes from SlidingCardLayout; the name gets twice that margin on
            // the left.
            params.setMargins(horizontalMargin * 2, 0, horizontalMargin, 0);
            // Width 0 with weight 1 lets the name take whatever room the buttons leave.
            params.weight = 1;
            nameView = new TextView(context);
            nameView.setLayoutParams(params);
            nameView.setTextSize(Prefs.getFontSize());
            nameView.setTextColor(ThemeColors.getFontColor());
            contentLayout.addView(nameView);
            addButton(context, FontIcon.Play, 0);
            addButton(context, FontIcon.ListBullet, 1);
            addButton(context, FontIcon.TrashBold, -1);
        }

        private void addButton(Context context, FontIcon symbol, int code) {
            IconTextView button = createIconButton(context, symbol);
            button.setTag(code);
            // The lambda reads the file field when clicked, not when built, so a recycled row
            // reports the file it currently shows.
            button.setOnClickListener(v -> listener.onAction(file, code));
            contentLayout.addView(button);
        }

        void bind(SoundFile file) {
            // Must run before any click; until then file is null and a click would report null.
            this.file = file;
            nameView.setText(file.getName());
        }
    }
}
