/*
 * Keeps a paint and an optional coordinate; each setter changes one of them and calls invalidate
 * so the next onDraw uses it.
 */
package shapes;

import app.core.Dimens;
import app.core.ThemeColors;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws one straight line. Without a coordinate the line runs across the middle of the view.
 */
public class LineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineCoordinate coordinate;

    public LineView(Context context) {
        super(context);
        paint.setColor(ThemeColors.getFontColor());
        // The default stroke is 2 dp converted to pixels, while setStrokeWidth takes pixels as
        // given.
        paint.setStrokeWidth(Dimens.dpToPx(context, 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (coordinate != null)
            canvas.drawLine(coordinate.x1, coordinate.y1, coordinate.x2, coordinate.y2, paint);
        else
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Null brings back the middle line.
     */
    public void setCoordinate(LineCoordinate coordinate) {
        this.coordinate = coordinate;
        invalidate();
    }
}
