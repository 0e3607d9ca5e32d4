// Stand-in for the FancyCoverFlow library: a Gallery that shrinks, tilts and fades items away from its centre.
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {
    /**
     * These three values are fixed in this stub; the library lets them be changed through setters
     * such as setUnselectedAlpha, setUnselectedScale and setMaxRotation.
     */
    private static final float UNSELECTED_SCALE = 0.6f, UNSELECTED_ALPHA = 0.4f, MAX_ROTATION = 45f;
    private final Camera mCamera = new Camera();

    public FancyCoverFlow(Context context) {
        this(context, null);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int w = child.getWidth(), h = child.getHeight();
        float center = getWidth() / 2f, childCenter = child.getLeft() + w / 2f;
        // -1 (far left) .. 0 (centre) .. 1 (far right)
        float f = Math.max(-1f, Math.min(1f, (childCenter - center) / Math.max(1f, center)));
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - (1f - UNSELECTED_ALPHA) * Math.abs(f));
        Matrix m = t.getMatrix();
        mCamera.save();
        mCamera.rotateY(-MAX_ROTATION * f);
        mCamera.getMatrix(m);
        mCamera.restore();
        m.preTranslate(-w / 2f, -h / 2f);
        m.postTranslate(w / 2f, h / 2f);
        float s = 1f - (1f - UNSELECTED_SCALE) * Math.abs(f);
        m.postScale(s, s, w / 2f, h / 2f);
        return true;
    }

    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(int w, int h) {
            super(w, h);
        }
    }
}
