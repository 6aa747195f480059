package com.zalvabex.newos12.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical slider drawn from two bitmaps: the track fills the view and the fill is shown from the
 * bottom up to the progress (0 to the layout's android:max, 100 when it gives none). A touch reports
 * the value under the finger, the maximum at the top.
 */
public class MyViewBG extends View {
    private Bitmap bmTrack, bmFill;
    private int progress;
    private final int max;
    private OnTouchViewSeekBar onTouchViewSeekBar;
    private final Rect rect = new Rect();

    public MyViewBG(Context context, AttributeSet attrs) {
        super(context, attrs);
        max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
    }

    public void setBmImage(Bitmap track, Bitmap fill) {
        bmTrack = track;
        bmFill = fill;
        invalidate();
    }

    /**
     * Values outside 0 to the maximum are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setOnTouchViewSeekBar(OnTouchViewSeekBar onTouchViewSeekBar) {
        this.onTouchViewSeekBar = onTouchViewSeekBar;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(0, 0, getWidth(), getHeight());
        if (bmTrack != null) {
            canvas.drawBitmap(bmTrack, null, rect, null);
        }
        if (bmFill != null) {
            canvas.save();
            canvas.clipRect(0, getHeight() - getHeight() * progress / max, getWidth(), getHeight());
            canvas.drawBitmap(bmFill, null, rect, null);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (onTouchViewSeekBar != null) {
                    onTouchViewSeekBar.touchDown(this);
                }
                moveTo(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onTouchViewSeekBar != null) {
                    onTouchViewSeekBar.touchUp(this);
                }
                break;
        }
        return true;
    }

    /**
     * A finger above the top gives the maximum and below the bottom gives 0.
     */
    private void moveTo(float y) {
        if (getHeight() == 0) {
            return;
        }
        setProgress(Math.round((getHeight() - y) * max / getHeight()));
        if (onTouchViewSeekBar != null) {
            onTouchViewSeekBar.touchMove(this, progress);
        }
    }

    public interface OnTouchViewSeekBar {
        void touchDown(MyViewBG mMyViewBG);

        void touchMove(MyViewBG mMyViewBG, int value);

        void touchUp(MyViewBG mMyViewBG);
    }
}
