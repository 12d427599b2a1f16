/*
 * Draws a ring gauge sized to the view's shorter side, with one arc for shownProgress percent
 * starting at the top and running clockwise, a second arc in another colour for the rest, and the
 * value as text in the middle. setProgress stores the target and shows it at once. setAnimated
 * then runs shownProgress from 0 up to the stored progress, so it has to be called after
 * setProgress, or it animates towards 0. Both paths call invalidate, which triggers onDraw.
 */
package com.selteria.bicoloredprogress;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge: the progress share (a percentage) of the ring in one colour, the rest in
 * another, and the value as text in the middle.
 */
public class BiColoredProgress extends View {

    /**
     * The target value, read by setAnimated as the end point of its animation.
     */
    private float progress;
    /**
     * The value onDraw actually draws; the animator's listener moves it frame by frame.
     */
    private float shownProgress;
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public BiColoredProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both arcs share this 10 dp stroke width, so they lie on the same ring.
        float stroke = AppUtils.convertDpToPixel(10, context);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(46, 125, 50));
        restPaint.setStyle(Paint.Style.STROKE);
        restPaint.setStrokeWidth(stroke);
        restPaint.setColor(Color.rgb(255, 193, 7));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(AppUtils.convertDpToPixel(16, context));
    }

    public void setProgress(float progress) {
        this.progress = progress;
        shownProgress = progress;
        invalidate();
    }

    /**
     * Always starts from 0, not from the value currently shown; when animated is false, the value
     * already shown stays.
     */
    public void setAnimated(boolean animated, int duration, TimeInterpolator interpolator) {
        if (!animated) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, progress);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the square by half the stroke so the stroke stays inside the view. For example, a
        // 200x300 view with a 20 px stroke gives size 200 and an oval from (10,60) to (190,240).
        float half = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        // Only the arc is clamped to 0..100; the text below shows the raw value. A value of 25
        // gives a sweep of 90 degrees, and 130 gives 360.
        float sweep = 360 * Math.max(0, Math.min(shownProgress, 100)) / 100;
        // Android measures angles clockwise from three o'clock, so -90 is the top; the rest arc
        // starts where the progress arc ends and covers the remaining degrees.
        canvas.drawArc(oval, -90 + sweep, 360 - sweep, false, restPaint);
        canvas.drawArc(oval, -90, sweep, false, progressPaint);
        // Subtracting half of descent+ascent (ascent is negative) centres the glyphs vertically on
        // the baseline. String.format uses the default locale, so the decimal separator may be a
        // comma.
        canvas.drawText(String.format("%.1f %%", shownProgress), getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
