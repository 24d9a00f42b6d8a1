/*
 * Keeps its own Matrix and zoom level beside ImageView's: pinches go through a
 * ScaleGestureDetector into zoom, one-finger moves translate the same matrix, and after each
 * change keepInside corrects the position before setImageMatrix applies it.
 */
package com.bratedex.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with two fingers (1x to 3x) and pans with one while zoomed. At 1x it draws
 * with the scale type it was given; zooming starts from that picture. While zoomed it keeps the
 * touches from its parent, so a ViewPager does not turn the page during a pan.
 */
public class TouchImageView extends ImageView {
    protected static final float MIN_SCALE = 1f;
    protected static final float MAX_SCALE = 3f;

    protected ScaleGestureDetector mScaleDetector;
    protected Matrix mMatrix = new Matrix();
    /**
     * Compared with == against MIN_SCALE; this holds because zoom clamps with Math.max, which
     * stores exactly MIN_SCALE when fully zoomed out.
     */
    protected float mScale = MIN_SCALE;
    protected ScaleType mBaseScaleType;
    protected float mLastX, mLastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Scales by factor around (focusX, focusY), kept within MIN_SCALE and MAX_SCALE. Back at 1x the
     * original scale type is restored.
     */
    protected void zoom(float factor, float focusX, float focusY) {
        if (getDrawable() == null) return;
        float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * factor));
        // Recomputed so the matrix grows by the change actually kept: at 2.5x a factor of 1.6
        // would give 4.0, clamped to 3.0, so the matrix scales by 1.2.
        factor = newScale / mScale;
        if (mScale == MIN_SCALE) {
            // Start from the picture as the scale type draws it.
            mBaseScaleType = getScaleType();
            // getImageMatrix holds the transform the scale type produced, so the first zoom step
            // starts from the picture on screen without a jump.
            mMatrix.set(getImageMatrix());
            super.setScaleType(ScaleType.MATRIX);
        }
        mScale = newScale;
        if (mScale == MIN_SCALE) {
            super.setScaleType(mBaseScaleType);
            // The matrix is not applied here; the restored scale type lays the image out again.
            return;
        }
        mMatrix.postScale(factor, factor, focusX, focusY);
        keepInside();
        setImageMatrix(mMatrix);
    }

    /**
     * A side of the picture larger than the view may not leave a gap at its edges; a smaller side
     * is centred.
     */
    protected void keepInside() {
        Drawable drawable = getDrawable();
        // Maps the drawable's intrinsic bounds through the matrix to find where the picture sits
        // in view coordinates.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        mMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
    }

    protected float shift(float start, float end, float size) {
        // On a 1000-wide view: a 600-wide picture at 0..600 moves by 200 to 200..800; a 2000-wide
        // picture at 100..2100 moves by -100; one at -200..1800 stays.
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only while zoomed, with one finger and no pinch under way; the last
                // position is updated anyway so the next pan step does not jump.
                if (mScale > MIN_SCALE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    keepInside();
                    setImageMatrix(mMatrix);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen goes on panning from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
        }
        if (getParent() != null) {
            // Re-sent on every event, so the parent may intercept again as soon as the image is
            // back at 1x.
            getParent().requestDisallowInterceptTouchEvent(mScale > MIN_SCALE);
        }
        return true;
    }
}
