// Stand-in for GestureImageView (polites): an ImageView that fits its image and zooms it by pinch and moves it by drag.
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
    private static final float MAX_ZOOM = 5f;
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mFitScale = 1f, mScale = 1f, mLastX, mLastY;
    private int mPointerId = -1;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        // No XML attributes are read in this stub; the library takes settings such as its maximum
        // and minimum scale from its own attribute namespace.
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Zoom here comes only from pinching, held between the fitted scale and five times
                // it; the library also zooms on a double tap and lets a drag carry on as a fling.
                float s = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM, mScale * d.getScaleFactor()));
                mMatrix.postScale(s / mScale, s / mScale, d.getFocusX(), d.getFocusY());
                mScale = s;
                apply();
                return true;
            }
        });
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

    // centres the whole image in the view
    private void fit() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        mFitScale = mScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        mMatrix.setScale(mScale, mScale);
        mMatrix.postTranslate((getWidth() - dw * mScale) / 2f, (getHeight() - dh * mScale) / 2f);
        apply();
    }

    // keeps the image covering the view where it is larger than it, centred where it is smaller
    private void apply() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(r);
            float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2f - r.left : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
            float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2f - r.top : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
            mMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);
        int i = ev.findPointerIndex(mPointerId);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
            int keep = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP && ev.getActionIndex() == 0 ? 1 : 0;
            mPointerId = ev.getPointerId(keep);
            mLastX = ev.getX(keep);
            mLastY = ev.getY(keep);
            break;
        case MotionEvent.ACTION_MOVE:
            if (i >= 0 && !mScaleDetector.isInProgress()) {
                mMatrix.postTranslate(ev.getX(i) - mLastX, ev.getY(i) - mLastY);
                apply();
            }
            if (i >= 0) {
                mLastX = ev.getX(i);
                mLastY = ev.getY(i);
            }
            break;
        }
        // while zoomed in, a parent (such as a pager) must not take the drag away
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(mScale > mFitScale * 1.01f);
        return true;
    }
}
