package com.prilarix.calrevio.slidingdrawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The drawer button icon: three bars (the "menu" icon) that turn into a back arrow pointing left
 * as the drawer opens. The parameter goes from 0 (menu) to 1 (arrow); in between, each bar moves
 * towards its place in the arrow while the whole icon turns half a circle.
 */
public class DrawerArrowDrawable extends Drawable {

    /** Width and height of the icon, in dp. */
    private static final float SIZE_DP = 24;
    /** The lines below are laid out on a grid of this many units across the icon, centred on 0. */
    private static final float GRID = 24;
    /** Line thickness, in grid units. */
    private static final float STROKE = 2;

    /** The three lines (x1, y1, x2, y2) at parameter 0: the menu bars. */
    private static final float[][] MENU = {
            {-9, -6, 9, -6},
            {-9, 0, 9, 0},
            {-9, 6, 9, 6}};
    /**
     * The same lines at parameter 1: an arrow pointing right, which points left once the icon has
     * turned half a circle.
     */
    private static final float[][] ARROW = {
            {1, -7, 8, 0},
            {-8, 0, 8, 0},
            {1, 7, 8, 0}};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private float parameter;
    private boolean flip;

    public DrawerArrowDrawable(Resources resources) {
        size = Math.round(SIZE_DP * resources.getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.BLACK);
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /**
     * @param parameter 0 draws the menu icon, 1 the arrow, values between a step of the change
     */
    public void setParameter(float parameter) {
        this.parameter = parameter;
        invalidateSelf();
    }

    /**
     * Chooses which way the icon turns. Unflipped (opening from the menu icon) it turns clockwise
     * from 0 to 180 degrees; flipped (closing from the arrow) it turns on from 180 to 360 degrees,
     * so it keeps turning clockwise in both directions.
     */
    public void setFlip(boolean flip) {
        this.flip = flip;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float unit = Math.min(bounds.width(), bounds.height()) / GRID;
        paint.setStrokeWidth(STROKE * unit);

        canvas.save();
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
        canvas.rotate(flip ? 360 - 180 * parameter : 180 * parameter);
        for (int i = 0; i < MENU.length; i++) {
            canvas.drawLine(
                    lerp(MENU[i][0], ARROW[i][0]) * unit,
                    lerp(MENU[i][1], ARROW[i][1]) * unit,
                    lerp(MENU[i][2], ARROW[i][2]) * unit,
                    lerp(MENU[i][3], ARROW[i][3]) * unit,
                    paint);
        }
        canvas.restore();
    }

    /** The value between menu (parameter 0) and arrow (parameter 1) for the current parameter. */
    private float lerp(float menu, float arrow) {
        return menu + (arrow - menu) * parameter;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
