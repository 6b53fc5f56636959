/*
 * Draws a circular arc whose sweep comes from wall-clock time. startProgress records the start
 * time and duration and sets the animating flag. Each onDraw then lets the inner ring recompute
 * its sweep and calls invalidate for another frame, until the sweep reaches 360 degrees. The outer
 * view owns the sizing and the shared timing fields, while the ring owns the paints, the arc
 * bounds and the sweep. onSizeChanged rebuilds the paints and recenters the bounds, and
 * finishProgress jumps the arc straight to a full circle.
 */
package speedtest.networksecurity.internetspeedbooster.app.security;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renlefen.screensaver.utils.DimensionUtils;

/**
 * Circular progress view whose arc grows clockwise from the top over a set duration once
 * startProgress is called.
 */
public class DuProgressBar
        extends View {
    /**
     * These fields are written by startProgress and read by the inner ring on every frame; the
     * ring clears animating once the sweep reaches 360.
     */
    private long duration = 0;
    private boolean animating = false;
    private long startTime;
    /**
     * Preferred content size in pixels (46dp), used as the wrap-content size and to cap the ring
     * size in updateBounds.
     */
    private int diameter;
    private ProgressRing ring;

    public DuProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initRing(context);
    }

    public DuProgressBar(Context context) {
        this(context, null);
    }

    private void initRing(Context context) {
        float strokeWidth = DimensionUtils.dpToPx(context, 3.0F);
        this.ring = new ProgressRing(strokeWidth, 360);
        this.diameter = DimensionUtils.dpToPx(context, 46.0F);
    }

    public void finishProgress() {
        this.ring.sweep = 360;
        invalidate();
    }

    /**
     * Width is the exact size, the smaller of the preferred size and the limit under AT_MOST, or
     * otherwise the preferred size; for example, 46dp at density 2 is 92px, so with no padding and
     * an AT_MOST limit of 200 the view measures 92.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int minW = this.diameter + getPaddingLeft() + getPaddingRight();
        int minH = this.diameter + getPaddingTop() + getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int suggestWidth = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int suggestHeight = MeasureSpec.getSize(heightMeasureSpec);
        int resultW;

        if (widthMode == MeasureSpec.EXACTLY) {
            resultW = suggestWidth;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            resultW = Math.min(minW, suggestWidth);
        } else {
            resultW = minW;
        }

        int resultH;
        // Height takes the parent's offered height whenever either dimension is EXACTLY, so an
        // exact width with a wrap-content height still uses the suggested height.
        if ((heightMode == MeasureSpec.EXACTLY) || (widthMode == MeasureSpec.EXACTLY)) {
            resultH = suggestHeight;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            resultH = Math.min(minH, suggestHeight);
        } else {
            resultH = minH;
        }
        setMeasuredDimension(resultW, resultH);
    }

    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.ring.initPaints();
        updateBounds(width, height);
    }

    private void updateBounds(int width, int height) {
        float strokeWidth = this.ring.strokeWidth;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // The ring side is the smallest of the content width, the content height and twice the
        // diameter less two strokes, and that square is centered in the content area; for a 92x92
        // view with no padding and a 6px stroke, minLength is min(92, 92, 172) = 92 and the bounds
        // become (6, 6, 86, 86), inset by the stroke.
        float minLength = Math.min(Math.min(width - paddingLeft - paddingRight, height - paddingBottom - paddingTop), (diameter * 2) - strokeWidth * 2);
        float offsetX = (paddingLeft + ((width - paddingLeft - paddingRight) - minLength) / 2);
        float offsetY = ((height - paddingTop - paddingBottom) - minLength) / 2 + paddingTop;

        this.ring.bounds = new RectF(offsetX + strokeWidth, offsetY + strokeWidth, offsetX + minLength - strokeWidth, offsetY + minLength - strokeWidth);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While animating, invalidate after drawing requests the next frame so the sweep keeps
        // advancing; once the ring clears the flag at 360, the loop stops after this frame.
        if (this.animating) {
            this.ring.draw(canvas);
            invalidate();
            return;
        }
        this.ring.draw(canvas);
    }

    /**
     * Resetting the start time makes each call restart the arc from zero on the next frame.
     */
    public void startProgress(long durationMillisecs) {
        duration = durationMillisecs;
        animating = true;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    private class ProgressRing {
        private int trackColor = -3342448;
        private Paint trackPaint;
        private int progressColor = 234881023;
        private Paint progressPaint;
        public RectF bounds = new RectF();
        private float strokeWidth;
        public float maxSweep;
        public float sweep = 0.0F;

        ProgressRing(float strokeWidth, float maxSweep) {
            this.strokeWidth = strokeWidth;
            this.maxSweep = maxSweep;
        }

        public void initPaints() {
            trackPaint = new Paint();
            trackPaint.setColor(trackColor);
            trackPaint.setAntiAlias(true);
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setStrokeWidth(this.strokeWidth);

            progressPaint = new Paint();
            progressPaint.setColor(progressColor);
            progressPaint.setAntiAlias(true);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(this.strokeWidth);
        }

        public void draw(Canvas canvas) {
            // Paints are normally built in onSizeChanged; this covers a draw that arrives first.
            if ((this.trackPaint == null) || (this.progressPaint == null)) {
                initPaints();
            }
            if (animating) {
                updateSweep();
            }
            // The sweep may pass 360 between frames. drawArc draws a full circle for any sweep of
            // 360 or more, and animating stays false until the next startProgress.
            if (sweep >= 360) {
                animating = false;
            }
            // A start angle of -90 puts the arc origin at the top, and a positive sweep runs
            // clockwise.
            canvas.drawArc(this.bounds, -90, this.sweep, false, this.trackPaint);
        }

        // Sweep angle grows linearly with the time elapsed since the spin started.
        public void updateSweep() {
            // The sweep is the elapsed fraction of the duration times 360; with a 2000 ms
            // duration, 500 ms in gives 500 / 2000 * 360 = 90 degrees.
            sweep = (float) (System.currentTimeMillis() - startTime) / duration * 360.0F;
        }
    }
}
