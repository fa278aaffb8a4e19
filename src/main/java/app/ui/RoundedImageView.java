package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * ImageView whose drawing is clipped to a rounded rectangle or, when circular, an oval.
 */
public final class RoundedImageView extends ImageView {
    public final Path path = new Path();
    public final RectF bounds = new RectF();
    public boolean circular;
    /**
     * The default radius is 12dp in pixels, for example 24px at density 2.
     */
    public float cornerRadius = ((float) 12) * getResources().getDisplayMetrics().density;

    public RoundedImageView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public final void updatePath(int width, int height) {
        Path path = this.path;
        path.reset();
        // A zero or negative size leaves the path empty, and draw then skips clipping.
        if (width > 0 && height > 0) {
            RectF rectF = this.bounds;
            rectF.set(0.0f, 0.0f, (float) width, (float) height);
            if (this.circular) {
                path.addOval(rectF, Path.Direction.CW);
            } else {
                float radius = this.cornerRadius;
                path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
            }
            path.close();
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // The canvas is saved before clipping and restored after, so the clip doesn't affect later
        // drawing on the same canvas.
        int save = canvas.save();
        Path path = this.path;
        if (!path.isEmpty()) {
            canvas.clipPath(path);
        }
        super.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updatePath(width, height);
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
        // The path is rebuilt here because onSizeChanged won't run if the size stays the same.
        updatePath(getWidth(), getHeight());
        invalidate();
    }

    public void setCornerRadiusDp(float f) {
        this.circular = false;
        // Negative results are clamped to 0. Setting a radius also switches circular mode off.
        this.cornerRadius = Math.max(0.0f, f * getResources().getDisplayMetrics().density);
        updatePath(getWidth(), getHeight());
        invalidate();
    }
}
