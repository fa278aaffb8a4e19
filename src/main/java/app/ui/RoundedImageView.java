/*
 * ImageView that clips its drawing to a rounded rectangle or, when circular, an oval filling the
 * view. The clip path is rebuilt whenever the size or shape settings change, and draw applies it
 * around the normal ImageView drawing.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

public final class RoundedImageView extends ImageView {
    public final Path path = new Path();
    public final RectF bounds = new RectF();
    public boolean circular;
    /**
     * 12 dp in pixels; e.g. density 2.0 gives 24 px.
     */
    public float cornerRadius = 12 * getResources().getDisplayMetrics().density;

    public RoundedImageView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public final void updatePath(int width, int height) {
        path.reset();
        // A zero width or height leaves the path empty, and draw then skips clipping.
        if (width > 0 && height > 0) {
            bounds.set(0.0f, 0.0f, width, height);
            if (this.circular) {
                path.addOval(bounds, Path.Direction.CW);
            } else {
                path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            }
            path.close();
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // save and restoreToCount confine the clip to this view's own drawing.
        int saveCount = canvas.save();
        if (!path.isEmpty()) {
            canvas.clipPath(path);
        }
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updatePath(width, height);
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
        // getWidth and getHeight are 0 before layout, so an early call leaves the path empty until
        // onSizeChanged rebuilds it.
        updatePath(getWidth(), getHeight());
        invalidate();
    }

    public void setCornerRadiusDp(float radiusDp) {
        this.circular = false;
        // Negative radii clamp to 0, giving square corners; setting a radius also turns circular
        // off.
        this.cornerRadius = Math.max(0.0f, radiusDp * getResources().getDisplayMetrics().density);
        updatePath(getWidth(), getHeight());
        invalidate();
    }
}
