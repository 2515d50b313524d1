package re.touchwa.wuwhs.customclasses;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView fitted to its bounds that the user can pinch-zoom between the min and max zoom
 * (relative to the fitted size) and drag with one finger.
 */
public class TouchImageView extends ImageView {

    private Matrix matrix = new Matrix();
    private float scale = 1f;
    private float minZoom = 1f;
    private float maxZoom = 3f;
    private float lastX, lastY;
    private boolean dragging;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(minZoom / scale, Math.min(maxZoom / scale, detector.getScaleFactor()));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /**
     * Centres the whole image in the view at zoom 1. Skipped until both have a size.
     */
    private void fit() {
        Drawable drawable = getDrawable();
        if (getWidth() == 0 || drawable == null || drawable.getIntrinsicWidth() <= 0) return;
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // A drag starts (again) from the first single-finger event, so lifting one finger of a
        // pinch does not jump the image.
        if (event.getPointerCount() > 1 || event.getActionMasked() == MotionEvent.ACTION_UP) {
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragging) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        } else {
            dragging = true;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
