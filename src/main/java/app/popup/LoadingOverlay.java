/*
 * A full-screen blocking overlay that shows a centred "Loading..." text over a darker backdrop
 * until code dismisses it.
 */
package app.popup;

import app.core.ThemeColors;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class LoadingOverlay extends PopupOverlay
{
    public LoadingOverlay(Context context)
    {
        super(context);

        // While this is the active overlay, back presses are still consumed by handleBack but
        // never close it; only an explicit dismiss does.
        setDismissible(false);
        // Alpha 200 of 255, about 78% opaque, so darker than the base default of 153.
        setOverlayColor(Color.argb(200, 93, 93, 93));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView text = new TextView(context);
        text.setLayoutParams(params);
        text.setText("Loading...");
        text.setTextSize(25);
        text.setTextColor(ThemeColors.WHITE);

        super.getRootLayout().addView(text);
    }

    /**
     * Widens show2 to public so code outside app.popup can display the overlay; behaviour is
     * unchanged.
     */
    @Override
    public void show2(View anchor)
    {
        super.show2(anchor);
    }
}
