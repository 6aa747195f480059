package com.zalvabex.newos12.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of another view (set with setBlurredView) where the two overlap, with the
 * overlay colour on top. The copy is drawn at 1/8 size, box-blurred in Java and scaled back up.
 */
public class BlurView extends View {
    private static final int DOWNSAMPLE = 8;
    private View mBlurredView;
    private int mBlurRadius;
    private int mOverlayColor = Color.TRANSPARENT;
    private Bitmap mBitmap;
    private Canvas mBitmapCanvas;
    private int[] mPixels, mTransposed;
    private final int[] mLocation = new int[2], mBlurredLocation = new int[2];
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        mBlurredView = blurredView;
        invalidate();
    }

    /**
     * Radius in pixels of the reduced copy, so one step spans 8 screen pixels.
     */
    public void setBlurRadius(int radius) {
        mBlurRadius = radius;
        invalidate();
    }

    public void setOverlayColor(int color) {
        mOverlayColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBlurredView != null && mBlurredView.getWidth() > 0 && mBlurredView.getHeight() > 0) {
            int width = (mBlurredView.getWidth() + DOWNSAMPLE - 1) / DOWNSAMPLE;
            int height = (mBlurredView.getHeight() + DOWNSAMPLE - 1) / DOWNSAMPLE;
            float scaleX = (float) mBlurredView.getWidth() / width;
            float scaleY = (float) mBlurredView.getHeight() / height;
            if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mBitmapCanvas = new Canvas(mBitmap);
                mPixels = new int[width * height];
                mTransposed = new int[width * height];
            }
            mBitmap.eraseColor(Color.TRANSPARENT);
            mBitmapCanvas.save();
            mBitmapCanvas.scale(1 / scaleX, 1 / scaleY);
            mBlurredView.draw(mBitmapCanvas);
            mBitmapCanvas.restore();

            mBitmap.getPixels(mPixels, 0, width, 0, 0, width, height);
            blurRows(mPixels, mTransposed, width, height, mBlurRadius);
            blurRows(mTransposed, mPixels, height, width, mBlurRadius);
            mBitmap.setPixels(mPixels, 0, width, 0, 0, width, height);

            // Lines the copy up with where the blurred view really is on screen.
            getLocationInWindow(mLocation);
            mBlurredView.getLocationInWindow(mBlurredLocation);
            canvas.save();
            canvas.translate(mBlurredLocation[0] - mLocation[0], mBlurredLocation[1] - mLocation[1]);
            canvas.scale(scaleX, scaleY);
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
            canvas.restore();
        }
        canvas.drawColor(mOverlayColor);
    }

    /**
     * Averages each pixel with the radius pixels either side of it in its row (edges repeat) and
     * writes the result transposed, so a second call on the output blurs the columns and turns
     * the image back.
     */
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        int div = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = (a / div) << 24 | (r / div) << 16 | (g / div) << 8 | (b / div);
                int gone = in[row + Math.max(x - radius, 0)];
                int next = in[row + Math.min(x + radius + 1, width - 1)];
                a += (next >>> 24) - (gone >>> 24);
                r += ((next >> 16) & 0xff) - ((gone >> 16) & 0xff);
                g += ((next >> 8) & 0xff) - ((gone >> 8) & 0xff);
                b += (next & 0xff) - (gone & 0xff);
            }
        }
    }
}
