package com.prilarix.calrevio.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Image loader displayer that shows the loaded bitmap cropped to a circle, ringed by a stroke of
 * the given colour and width.
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

    private final int strokeColor;
    private final int strokeWidth;

    /**
     * @param strokeColor colour of the ring around the circle
     * @param strokeWidth width of the ring in pixels
     */
    public CircleBitmapDisplayer(int strokeColor, int strokeWidth) {
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageDrawable(new CircleDrawable(bitmap, strokeColor, strokeWidth));
    }

    /**
     * Draws the bitmap, centre-cropped, into the largest circle that fits the bounds, with the
     * stroke inside that circle's edge.
     */
    static class CircleDrawable extends Drawable {

        private final Bitmap bitmap;
        private final BitmapShader shader;
        private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float strokeWidth;
        private float centerX;
        private float centerY;
        private float radius;

        CircleDrawable(Bitmap bitmap, int strokeColor, int strokeWidth) {
            this.bitmap = bitmap;
            this.strokeWidth = strokeWidth;
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.setShader(shader);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        }

        /**
         * Scales the bitmap so that its shorter side fills the circle's diameter and centres it
         * on the circle.
         */
        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            centerX = bounds.exactCenterX();
            centerY = bounds.exactCenterY();
            radius = Math.min(bounds.width(), bounds.height()) / 2f;

            float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f,
                    centerY - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawCircle(centerX, centerY, radius, bitmapPaint);
            canvas.drawCircle(centerX, centerY, radius - strokeWidth / 2f, strokePaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return bitmap.getWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return bitmap.getHeight();
        }

        @Override
        public void setAlpha(int alpha) {
            bitmapPaint.setAlpha(alpha);
            strokePaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            bitmapPaint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
