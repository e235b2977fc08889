/*
 * Draws the view's background with one GradientDrawable held for the view's lifetime, so each
 * setter changes that drawable in place.
 */
package views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * A plain bar drawn as a rounded rectangle: a solid colour or a gradient, with an optional border.
 */
public class BarView extends View {
    private final GradientDrawable shape = new GradientDrawable();

    public BarView(Context context) {
        super(context);
        setBackground(shape);
    }

    public void setColor(int color) {
        shape.setColor(color);
    }

    /** Fills the bar with a gradient through the given colours. */
    public void setColors(int[] colors) {
        shape.setColors(colors);
    }

    public void setGradientOrientation(GradientDrawable.Orientation orientation) {
        shape.setOrientation(orientation);
    }

    /** Radii in pixels, clockwise from the top-left corner. */
    public void setCornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        // GradientDrawable takes an x and a y radius for each corner in this order, so each corner
        // gets an equal pair and stays circular; (8, 8, 0, 0) rounds only the top.
        shape.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
    }

    public void setBorder(int width, int color) {
        shape.setStroke(width, color);
    }

    /** Insets of the bar's content; the bar itself still fills the view. */
    public void setInsets(int left, int top, int right, int bottom) {
        // Padding moves only the child content, while the background drawable still spans the full
        // bounds.
        setPadding(left, top, right, bottom);
    }
}
