/*
 * Stand-in for todddavies' ProgressWheel (the library is not served by any registry). A round
 * progress indicator: a faint full ring with a white arc over it. The arc is the progress in
 * degrees (0 to 360), drawn clockwise from the top. Until the first progress arrives the wheel
 * spins a short arc instead.
 */
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {

    /** Side of the wheel when the layout says wrap_content, in dp. */
    private static final int DEFAULT_SIZE_DP = 48;
    /** Thickness of the ring and the arc, in dp. */
    private static final int STROKE_DP = 4;
    /** Length of the spinning arc and how far it turns per frame, in degrees. */
    private static final int SPIN_ARC = 90;
    private static final int SPIN_STEP = 10;
    private static final int FRAME_MS = 16;

    /** The filled arc, in degrees from 0 to 360. */
    protected int progress = 0;

    /** True while no progress is known; the wheel then turns a short arc. */
    protected boolean isSpinning = true;

    /** Where the spinning arc starts, in degrees clockwise from the top. */
    private int spinStart = 0;

    /**
     * Redraws the wheel on the main thread, so progress may be changed from any thread. While
     * spinning, each message also turns the arc one step.
     */
    protected Handler spinHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isSpinning) {
                spinStart = (spinStart + SPIN_STEP) % 360;
            }
            invalidate();
        }
    };

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = STROKE_DP * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(stroke);
        rimPaint.setColor(0x44FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.WHITE);
    }

    /**
     * Shows the given progress, in degrees from 0 to 360, and stops the spinning.
     */
    public void setProgress(int degrees) {
        isSpinning = false;
        progress = degrees;
        spinHandler.sendEmptyMessage(0);
    }

    /**
     * Stops the spinning and grows the arc by one degree, starting again from zero past 360.
     */
    public void incrementProgress() {
        isSpinning = false;
        progress++;
        if (progress > 360) {
            progress = 0;
        }
        spinHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The largest centred square, inset so the stroke stays inside the view.
        float half = barPaint.getStrokeWidth() / 2;
        float radius = Math.min(getWidth(), getHeight()) / 2f - half;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (isSpinning) {
            canvas.drawArc(bounds, spinStart - 90, SPIN_ARC, false, barPaint);
            // Only drawn wheels keep turning: the next frame is asked for from here.
            spinHandler.removeMessages(0);
            spinHandler.sendEmptyMessageDelayed(0, FRAME_MS);
        } else {
            canvas.drawArc(bounds, -90, progress, false, barPaint);
        }
    }
}
