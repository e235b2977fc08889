/*
 * Base class for full-screen overlays. Each owns a clickable RelativeLayout root that is added to
 * the nearest BackgroundLayout above an anchor view and removed again by dismiss. The static
 * activeOverlay holds the most recent cancelable overlay shown through show2, and
 * dispatchBackPress routes the system back press to it. handleBack first forwards to an overlay
 * opened through showAbove; otherwise it closes this overlay if allowed. The shown flag and the
 * root's parent together guard against adding or removing the root twice.
 */
package app.popup;

import app.core.Dimens;

import app.ui3.BackgroundLayout;

import ui.icons.OvalIconButton;
import ui.icons.FontIcon;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public abstract class PopupOverlay implements OverlayControl
{
    /**
     * Shared by all overlays. show2 sets it for cancelable overlays, and dismiss clears it only
     * when it still points at the overlay being closed.
     */
    public static OverlayControl activeOverlay;

    public final Context context;

    /**
     * Covers the whole host and is clickable, so touches on the dim backdrop are consumed instead
     * of reaching the views beneath.
     */
    private final RelativeLayout rootLayout;
    /**
     * Alpha 153 of 255, a 60% opaque gray.
     */
    private int overlayColor = Color.argb(153, 93, 93, 93);
    private OvalIconButton closeButton;
    private VisibilityListener visibilityListener;
    /**
     * Set by showAbove to the overlay it opened. handleBack passes back presses to that overlay
     * only while it is showing and on screen.
     */
    private OverlayControl parentOverlay;

    /**
     * The host the root was added to; showAbove reuses it so a stacked overlay shares the same
     * host.
     */
    protected ViewGroup container;

    private boolean shown = false;
    private boolean cancelable = true;
    private boolean dismissible = true;

    protected PopupOverlay(Context context)
    {
        this.context = context;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(overlayColor);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setClickable(true);
    }

    /**
     * Returns anchor itself if it is a BackgroundLayout, otherwise the nearest ancestor that is
     * one. Returns null when anchor is null or no such ancestor exists up to the top of the tree.
     */
    private BackgroundLayout findHost(View anchor)
    {
        if (anchor == null)
            return null;

        if (anchor instanceof BackgroundLayout)
            return (BackgroundLayout) anchor;

        ViewParent parent = anchor.getParent();
        while (true)
        {
            if (parent instanceof BackgroundLayout)
                return (BackgroundLayout) parent;

            if (parent == null)
                return null;
            parent = parent.getParent();
        }
    }

    private void onCloseClicked(View view)
    {
        dismiss();
    }

    /**
     * Returns false when an overlay took the back press, and true when none did and the caller may
     * run its own back handling.
     */
    public static boolean dispatchBackPress()
    {
        if (activeOverlay != null)
            return activeOverlay.handleBack();
        return true;
    }

    private void notifyVisibility()
    {
        if (visibilityListener != null)
            visibilityListener.onVisibilityChanged(shown);
    }

    /**
     * A showing, on-screen overlay opened through showAbove gets the press first. Otherwise a
     * showing, cancelable, on-screen overlay consumes the press but closes only if it is
     * dismissible. Returns true only when nothing here used the press.
     */
    @Override
    public boolean handleBack()
    {
        if (parentOverlay != null && parentOverlay.isShowing() && parentOverlay.isOnScreen())
        {
            parentOverlay.handleBack();
            return false;
        }

        if (isShowing() && isCancelable() && isOnScreen())
        {
            if (isDismissible())
                dismiss();
            return false;
        }
        return true;
    }

    @Override
    public boolean isShowing()
    {
        return shown;
    }

    /**
     * isShown is true only while the root and all its ancestors are visible and attached to a
     * window, so this can differ from shown when the host is hidden.
     */
    @Override
    public boolean isOnScreen()
    {
        return rootLayout.isShown();
    }

    /**
     * Adds a 50 dp close button in the root's top-right corner; repeated calls add it only once.
     */
    protected void ensureCloseButton()
    {
        if (closeButton == null)
        {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButton = new OvalIconButton(context);
            closeButton.setSymbol(FontIcon.Cancel);
            closeButton.setSize(Dimens.dpToPx(context, 50));
            closeButton.setLayoutParams(p);
            closeButton.setOnClickListener(this::onCloseClicked);
            rootLayout.addView(closeButton);
        }
    }

    public boolean isDismissible()
    {
        return dismissible;
    }

    protected RelativeLayout getRootLayout()
    {
        return rootLayout;
    }

    /**
     * Does nothing unless the overlay is shown and attached, so a repeat call or a call before
     * show2 has no effect, and the listener hears only real changes.
     */
    public void dismiss()
    {
        if (shown && rootLayout.getParent() != null)
        {
            shown = false;
            ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);

            if (this == activeOverlay)
                activeOverlay = null;
            notifyVisibility();
        }
    }

    public boolean isCancelable()
    {
        return cancelable;
    }

    protected void setOverlayColor(int overlayColor)
    {
        this.overlayColor = overlayColor;
        rootLayout.setBackgroundColor(overlayColor);
    }

    public void setDismissible(boolean dismissible)
    {
        this.dismissible = dismissible;
    }

    public void setCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
    }

    public void setVisibilityListener(VisibilityListener visibilityListener)
    {
        this.visibilityListener = visibilityListener;
    }

    /**
     * Does nothing if the overlay is already shown, if the root already has a parent, or if no
     * BackgroundLayout lies above anchor. Only a cancelable overlay becomes activeOverlay, and it
     * replaces any previous one.
     */
    protected void show2(View anchor)
    {
        if (shown || rootLayout.getParent() != null)
            return;

        BackgroundLayout targetGroup = findHost(anchor);
        if (targetGroup == null)
            return;

        shown = true;
        container = targetGroup;
        targetGroup.addView(rootLayout);

        if (cancelable)
            activeOverlay = this;

        notifyVisibility();
    }

    /**
     * Adds child to this overlay's host after this root, provided this overlay is shown and on
     * screen and child is not. The child skips show2 and so never becomes activeOverlay; back
     * presses reach it through this overlay's handleBack.
     */
    protected void showAbove(PopupOverlay child)
    {
        if (!shown || !rootLayout.isShown() || container == null)
            return;

        if (child.shown || child.rootLayout.getParent() != null)
            return;

        container.addView(child.rootLayout);
        child.container = container;
        child.shown = true;
        parentOverlay = child;
        child.notifyVisibility();
    }
}
