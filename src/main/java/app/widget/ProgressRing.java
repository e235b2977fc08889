/*
 * Draws a ring progress indicator in the view's bounds. Each setter stores a paint property or an
 * angle and calls invalidate. onDraw then paints three layers in order: an optional filled wedge,
 * a full shadow ring and the progress arc with round caps. Colour 0 on the fill paint means no
 * wedge is drawn.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A circular progress indicator: an arc of sweepAngle degrees from startAngle drawn over a full
 * shadow ring, with the swept sector optionally filled. Angles follow Canvas.drawArc, so 270 is the
 * top.
 */
public class ProgressRing extends View {
    /**
     * Both stroke widths start at Paint's default of 0 until setStrokeWidth and setShadowWidth are
     * called.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float startAngle;
    private float sweepAngle;

    public ProgressRing(Context context) {
        super(context);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setStyle(Paint.Style.STROKE);
        // Colour 0 turns the wedge off until setFillColor gives a non-zero colour.
        fillPaint.setColor(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is inset by half the wider stroke, so neither stroke is clipped at the edges.
        float inset = Math.max(strokePaint.getStrokeWidth(), shadowPaint.getStrokeWidth()) / 2f;
        // For example, stroke 8 and shadow 4 give an inset of 4, so a 100px view draws the ring in
        // the box from 4 to 96.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (fillPaint.getColor() != 0)
            canvas.drawArc(bounds, startAngle, sweepAngle, true, fillPaint);
        canvas.drawOval(bounds, shadowPaint);
        // The progress arc comes last, above the shadow; sweep 90 from 270 runs from the top to
        // the right side.
        canvas.drawArc(bounds, startAngle, sweepAngle, false, strokePaint);
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setShadowWidth(float width) {
        shadowPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }
}
