// Stand-in for the ZoomageView library view: an ImageView that fits its image and zooms it by pinch or double tap,
// panning by drag while zoomed.
package com.jsibbold.zoomage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ZoomageView extends ImageView {
    private static final float MAX_SCALE = 8f;
    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private ScaleGestureDetector scaler;
    private GestureDetector gestures;

    public ZoomageView(Context context) {
        this(context, null);
    }

    public ZoomageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        scaler.setQuickScaleEnabled(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    zoom.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) reset();
                else zoomBy(3f, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaler.onTouchEvent(event);
        gestures.onTouchEvent(event);
        if (scale > 1f && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private void reset() {
        if (scaler == null) return; // called from the super constructor
        scale = 1f;
        zoom.reset();
        apply();
    }

    private void zoomBy(float factor, float fx, float fy) {
        float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoom.postScale(next / scale, next / scale, fx, fy);
        scale = next;
        apply();
    }

    /** Image matrix = fit-centre of the drawable, then the user's zoom, kept so the image covers or centres on each axis. */
    private void apply() {
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        if (d == null || vw == 0 || vh == 0) return;
        int iw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : vw;
        int ih = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : vh;
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, iw, ih), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        m.postConcat(zoom);
        RectF r = new RectF(0, 0, iw, ih);
        m.mapRect(r);
        float dx = r.width() <= vw ? (vw - r.width()) / 2 - r.left : r.left > 0 ? -r.left : r.right < vw ? vw - r.right : 0;
        float dy = r.height() <= vh ? (vh - r.height()) / 2 - r.top : r.top > 0 ? -r.top : r.bottom < vh ? vh - r.bottom : 0;
        zoom.postTranslate(dx, dy);
        m.postTranslate(dx, dy);
        setImageMatrix(m);
    }
}
