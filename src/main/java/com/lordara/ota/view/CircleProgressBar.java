/*
 * Circular progress ring: a full circle drawn as the track, with a gradient arc on top whose
 * length follows the progress value. setProgress stores a fraction and requests a redraw from any
 * thread, and onDraw turns that fraction into the arc's sweep angle.
 */
package com.lordara.ota.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    private Paint arcPaint;
    private Paint circlePaint;
    private RectF arcBounds;
    private SweepGradient gradient;
    private float[] positions;
    private int[] colors;
    private float progress;

    public CircleProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        colors = new int[]{Color.parseColor("#f72f78"), Color.parseColor("#54fbfa"),
                Color.parseColor("#f72f78")};
        // Each position matches one color. The first and last colors are equal, so the sweep
        // gradient meets itself without a seam.
        positions = new float[]{0.0f, 0.5f, 1.0f};
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4f);
        // Copies anti-aliasing and the stroke style from arcPaint before the track gets its own
        // color.
        circlePaint = new Paint(arcPaint);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4f);
        circlePaint.setColor(Color.parseColor("#222222"));
        arcBounds = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The gradient is built in a later message from the view's current size. Until that
        // message runs, the arc draws with the paint's default black.
        post(new Runnable() {
            @Override
            public void run() {
                gradient = new SweepGradient(getWidth() / 2, getHeight() / 2, colors, positions);
                arcPaint.setShader(gradient);
            }
        });
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Expected range is 0 to 1. postInvalidate lets this be called off the UI thread.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // The 4 px inset matches the stroke width of 4 so the stroke stays inside the view. The
        // radius comes from the width alone.
        int radius = getWidth() / 2 - 4;
        arcBounds.set(4, 4, getWidth() - 4, getHeight() - 4);
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        canvas.save();
        // Rotating by -90 puts angle 0 at twelve o'clock. The negative sweep runs
        // counterclockwise, so progress 0.25 gives -90 degrees, ending at nine o'clock.
        canvas.rotate(-90, centerX, centerY);
        canvas.drawArc(arcBounds, 0, progress * -360, false, arcPaint);
        canvas.restore();
    }
}
