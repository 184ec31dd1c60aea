/*
 * Stand-in for the MaterialDesign library's floating action button (the library is not served by
 * any registry). It draws a filled circle with a white "+" and is clickable; the layout's
 * android:background, when it is a plain color, becomes the circle's color.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class ButtonFloat extends View {

    /** Side of the button when the layout says wrap_content, in dp. */
    private static final int DEFAULT_SIZE_DP = 56;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Darkens the circle while it is pressed. */
    private final Paint pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable background = getBackground();
        circlePaint.setColor(background instanceof ColorDrawable
                ? ((ColorDrawable) background).getColor() : 0xFF009688);
        // The color now lives in the circle; a rectangular background would hide the round shape.
        setBackground(null);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        pressedPaint.setColor(0x33000000);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws with the pressed shade.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        if (isPressed()) {
            canvas.drawCircle(cx, cy, radius, pressedPaint);
        }
        float arm = radius / 3f;
        canvas.drawLine(cx - arm, cy, cx + arm, cy, markPaint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, markPaint);
    }
}
