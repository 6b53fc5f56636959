/*
 * Shows three dots in a row that switch from an idle paint to a lit paint one at a time. start
 * posts three delayed tasks on the view's handler, at one third, two thirds and all of the given
 * time. Each task sets one flag in the inner indicator's litDots array and invalidates. onDraw
 * passes the lit flag to drawDots, which picks a paint for each dot from those flags. Measuring
 * and bounds follow a square layout centered within the padding, with the dot radius taking the
 * place of a stroke.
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
 * Three dots that light from left to right over the time given to start.
 */
public class ProcessPoints
        extends View {
    private DotIndicator dots;
    /**
     * Only ever assigned true in this class, so onDraw always takes the per-dot branch of
     * drawDots.
     */
    private boolean lit = true;
    private int diameter;

    public ProcessPoints(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initDots(context);
    }

    public ProcessPoints(Context context) {
        this(context, null);
    }

    private void initDots(Context context) {
        float dotRadius = DimensionUtils.dpToPx(context, 2.0F);
        this.dots = new DotIndicator(dotRadius);
        // Preferred size of 46dp, used for wrap-content measuring and to cap the width of the dot
        // row.
        this.diameter = DimensionUtils.dpToPx(context, 46.0F);
    }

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
            // Under AT_MOST the view never exceeds the parent's limit, but it shrinks to the
            // preferred size when there is more room.
            resultW = Math.min(minW, suggestWidth);
        } else {
            resultW = minW;
        }

        int resultH;
        // As with the circular view, an EXACTLY width also makes the height take the parent's
        // offered size, whatever the height mode.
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
        this.dots.initPaints();
        updateBounds(width, height);
    }

    private void updateBounds(int width, int height) {
        float dotRadius = this.dots.dotRadius;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // The side of the centered square is the smallest of the content width, the content height
        // and twice the diameter less two radii; the bounds are inset by one radius so dots at the
        // edges stay inside the view.
        float minLength = Math.min(Math.min(width - paddingLeft - paddingRight, height - paddingBottom - paddingTop), (diameter * 2) - dotRadius * 2);
        float offsetX = paddingLeft + ((width - paddingLeft - paddingRight) - minLength) / 2;
        float offsetY = ((height - paddingTop - paddingBottom) - minLength) / 2 + paddingTop;
        this.dots.bounds = new RectF(offsetX + dotRadius, offsetY + dotRadius, offsetX + minLength - dotRadius, offsetY + minLength - dotRadius);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.lit) {
            this.dots.drawDots(canvas, true);
        } else {
            this.dots.drawDots(canvas, false);
        }
    }

    public void start(long msecs) {
        lit = true;

        // Delays use integer division: for 1000 ms the dots light at 333, 666 and 1000 ms, and for
        // 0 all three tasks are posted with no delay; the flags are only set to true here.
        long dur1 = msecs / 3;
        long dur2 = dur1 * 2;
        postDelayed(new Runnable() {
            public void run() {
                // The task runs on the UI thread through the view's handler, the same thread that
                // draws, so setting the flag and invalidating need no locking.
                ProcessPoints.this.dots.litDots[0] = true;
                invalidate();
            }
        }, dur1);
        postDelayed(new Runnable() {
            public void run() {
                ProcessPoints.this.dots.litDots[1] = true;
                invalidate();
            }
        }, dur2);
        postDelayed(new Runnable() {
            public void run() {
                ProcessPoints.this.dots.litDots[2] = true;
                invalidate();
            }
        }, msecs);
    }

    private class DotIndicator {
        private int litColor = -3342448;
        private Paint litPaint;
        private int idleColor = 1996532217;
        private Paint idlePaint;
        /**
         * One flag per dot from left to right; index 0 lights first.
         */
        private boolean[] litDots = {false, false, false};
        private float dotRadius;
        RectF bounds = new RectF();

        DotIndicator(float dotRadius) {
            this.dotRadius = dotRadius;
        }

        void initPaints() {
            litPaint = new Paint();
            litPaint.setColor(this.litColor);
            litPaint.setAntiAlias(true);
            litPaint.setStyle(Paint.Style.FILL);

            idlePaint = new Paint();
            idlePaint.setColor(this.idleColor);
            idlePaint.setAntiAlias(true);
            idlePaint.setStyle(Paint.Style.FILL);
        }

        /**
         * The dots sit on the horizontal center line of the bounds: the outer two are inset two
         * radii from the left and right edges, and the middle one is at the center; with bounds
         * 84px wide and a 4px radius, the outer centers are 8px in from each side.
         */
        void drawDots(Canvas canvas, boolean showLit) {
            float centerX = bounds.centerX();
            float centerY = bounds.centerY();
            float left = centerX - bounds.width() / 2.0F;
            float leftDotX = left + this.dotRadius * 2.0F;
            float rightDotX = centerX + bounds.width() / 2.0F - this.dotRadius * 2.0F;
            if (showLit) {
                canvas.drawCircle(leftDotX, centerY, this.dotRadius, this.litDots[0] ? this.litPaint : idlePaint);
                canvas.drawCircle(centerX, centerY, this.dotRadius, this.litDots[1] ? this.litPaint : idlePaint);
                canvas.drawCircle(rightDotX, centerY, this.dotRadius, this.litDots[2] ? this.litPaint : this.idlePaint);
            } else {
                canvas.drawCircle(leftDotX, centerY, this.dotRadius, this.idlePaint);
                canvas.drawCircle(centerX, centerY, this.dotRadius, this.idlePaint);
                canvas.drawCircle(rightDotX, centerY, this.dotRadius, this.idlePaint);
            }
        }
    }
}
