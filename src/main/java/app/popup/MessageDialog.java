/*
 * Builds a rounded dialog with a title, a message and two buttons on top of the popup overlay.
 * Cancel and OK both close it and then report which one was pressed to a single result listener.
 * The constructor creates every view once, and the setters afterwards only change text, icons and
 * visibility. createMessage and showMessage give a one-button notice by hiding Cancel, and the
 * protected fields let subclasses extend or restyle the layout.
 */
package app.popup;

import ui.icons.IconLabelButton;
import ui.icons.FontIcon;

import app.core.Strings;
import app.core.Dimens;
import app.core.ThemeColors;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class MessageDialog extends PopupOverlay
{
    /**
     * Names the button that closed the dialog; closing by back press or by dismiss reports neither
     * value.
     */
    public enum ButtonResult
    {
        OK,
        CANCEL
    }

    public interface OnResultListener
    {
        void onResult(ButtonResult result);
    }

    /**
     * The theme color is read once per instance, so a later theme change does not restyle a dialog
     * that is already built.
     */
    protected final int accentColor = ThemeColors.getThemeColor();
    protected final int textColor = ThemeColors.WHITE;
    /**
     * 5 dp in pixels, used for inner spacing and also as the panel's elevation.
     */
    protected final int padding;

    protected final TextView titleView;
    protected final TextView messageView;
    protected final IconLabelButton okButton;
    protected final IconLabelButton cancelButton;
    protected final LinearLayout contentLayout;

    private OnResultListener resultListener;

    public MessageDialog(Context context)
    {
        this(context, 0);
    }

    /**
     * orientation sets how the buttons are placed. LinearLayout.VERTICAL stacks them; any other
     * value puts them side by side, including the 0 passed by the one-argument constructor.
     */
    public MessageDialog(Context context, int orientation)
    {
        super(context);

        int margin = Dimens.dpToPx(context, 10);
        padding = Dimens.dpToPx(context, 5);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleParams.setMargins(margin, margin, margin, padding);
        titleView = new TextView(context);
        titleView.setTextColor(textColor);
        titleView.setTextSize(21);
        titleView.setLayoutParams(titleParams);

        messageView = new TextView(context);
        messageView.setTextColor(textColor);
        messageView.setTextSize(17);
        // The left inset is margin plus padding (15 dp), while the other sides get 5 dp.
        messageView.setPadding(margin + padding, padding, padding, padding);

        // Both buttons share these params; weight 1 out of a sum of 2 gives each half of the row
        // when they sit side by side.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        buttonParams.weight = 1f;
        buttonParams.setMargins(padding, margin, padding, margin);

        okButton = new IconLabelButton(context);
        // The buttons invert the panel's colors, with a white fill and theme-colored text on a
        // theme-colored panel.
        okButton.setBackColor(textColor);
        okButton.setFontColor(accentColor);
        okButton.setText(Strings.getString(context, "ok"));
        okButton.setSymbol(FontIcon.Check);
        okButton.setLayoutParams(buttonParams);
        okButton.setOnClickListener(this::onOkClicked);

        cancelButton = new IconLabelButton(context);
        cancelButton.setFontColor(accentColor);
        cancelButton.setBackColor(textColor);
        cancelButton.setText(Strings.getString(context, "cancel"));
        cancelButton.setSymbol(FontIcon.Cancel);
        cancelButton.setLayoutParams(buttonParams);
        cancelButton.setOnClickListener(this::onCancelClicked);

        LinearLayout.LayoutParams buttonsLayout = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        buttonsLayout.setMargins(padding, margin, padding, margin);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(orientation == LinearLayout.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        buttons.setLayoutParams(buttonsLayout);
        buttons.setWeightSum(2f);
        // Cancel is added first, so it sits left of OK, or above it when the buttons are stacked.
        buttons.addView(cancelButton);
        buttons.addView(okButton);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(accentColor);
        drawable.setCornerRadius(margin);

        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        rootParams.setMargins(margin, 0, margin, 0);
        rootParams.addRule(RelativeLayout.CENTER_VERTICAL);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackground(drawable);
        contentLayout.setLayoutParams(rootParams);
        // Elevation reuses the 5 dp padding value, which lifts the panel above the dimmed
        // backdrop.
        contentLayout.setElevation(padding);
        contentLayout.addView(titleView);
        contentLayout.addView(messageView);
        contentLayout.addView(buttons);

        getRootLayout().addView(contentLayout);
    }

    /**
     * Dismisses before notifying, so the listener already sees isShowing as false.
     */
    private void onCancelClicked(View view)
    {
        dismiss();
        notifyResult(ButtonResult.CANCEL);
    }

    /**
     * Shows a one-button notice from any view. It does nothing for a null anchor or an anchor
     * without a context, and show2 also does nothing if no BackgroundLayout lies above the anchor.
     */
    public static void showMessage(View anchor, String title, String message)
    {
        if (anchor != null && anchor.getContext() != null)
            createMessage(anchor.getContext(), title, message).show2(anchor);
    }

    public LinearLayout getContentLayout()
    {
        return contentLayout;
    }

    /**
     * Returns the dialog without showing it, so the caller can set a listener or change the
     * buttons before calling show2.
     */
    public static MessageDialog createMessage(Context context, String title, String message)
    {
        MessageDialog messageDialog = new MessageDialog(context);
        messageDialog.setTitle(title);
        messageDialog.setMessage(message);
        // INVISIBLE keeps Cancel's half of the row, so OK stays on the right instead of filling
        // the width.
        messageDialog.setCancelVisible(false);
        return messageDialog;
    }

    /**
     * If no listener is set, the result is dropped.
     */
    private void notifyResult(ButtonResult result)
    {
        if (resultListener != null)
            resultListener.onResult(result);
    }

    private void onOkClicked(View view)
    {
        dismiss();
        notifyResult(ButtonResult.OK);
    }

    public void setCancelSymbol(FontIcon symbol)
    {
        cancelButton.setSymbol(symbol);
    }

    public void setCancelText(String cancelText)
    {
        cancelButton.setText(cancelText);
    }

    /**
     * Passing false hides the button with INVISIBLE rather than GONE, so the button still holds
     * its space in the row.
     */
    public void setCancelVisible(boolean visibility)
    {
        cancelButton.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    public void setMessage(String message)
    {
        messageView.setText(message);
    }

    public void setOkSymbol(FontIcon symbol)
    {
        okButton.setSymbol(symbol);
    }

    public void setOkText(String okText)
    {
        okButton.setText(okText);
    }

    public void setOkVisible(boolean visibility)
    {
        okButton.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    public void setResultListener(OnResultListener resultListener)
    {
        this.resultListener = resultListener;
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    /**
     * Public override so code outside the package can show the dialog.
     */
    @Override
    public void show2(View anchor)
    {
        super.show2(anchor);
    }
}
