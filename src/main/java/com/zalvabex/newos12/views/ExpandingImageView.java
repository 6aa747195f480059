/*
 * An ImageView that turns a drag into a growing circle and reports a long enough drag as a swipe.
 * onTouch records the raw touch-down point, sets the radius rBig from the drag distance on each
 * move and redraws. On release it fires OnSwipeListener.onSwipe if the radius reached a quarter of
 * the screen width, then resets the radius to zero. onDraw paints a translucent disc as tall as
 * the view, the light-gray rBig circle over it, then the image on top.
 */
package com.zalvabex.newos12.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class ExpandingImageView extends ImageView implements View.OnTouchListener {

    private int rBig;
    private Paint paintBig;
    private Paint paintSmall;
    private OnSwipeListener onSwipeListener;
    /**
     * Raw screen coordinates of the touch-down point, so the distance stays correct even if the
     * view moves under the finger.
     */
    int mX = 0;
    int mY = 0;
    /**
     * The display size is read once at construction. The radius cap and the swipe threshold are
     * both fractions of screenWidth.
     */
    private int screenWidth, screenHeight;

    public ExpandingImageView(Context context) {
        super(context);
        initView();
    }

    public ExpandingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExpandingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    /**
     * getDefaultDisplay().getSize reports the size usable by the app, which can exclude system
     * bars.
     */
    public void initPoint(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    private void initView() {
        initPaint();
        setOnTouchListener(this);
        initPoint(getContext());
    }

    private void initPaint() {
        paintBig = new Paint();
        paintBig.setAlpha(220);
        // setColor also sets alpha from the color, so the earlier setAlpha(220) does not carry
        // over and the disc uses the color's own alpha.
        paintBig.setColor(Color.parseColor("#46000000"));

        paintSmall = new Paint();
        paintSmall.setAlpha(250);
        // LTGRAY is opaque, so after setColor this paint draws fully opaque despite the earlier
        // setAlpha(250).
        paintSmall.setColor(Color.LTGRAY);
        paintSmall.setStyle(Paint.Style.FILL);
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mX = (int) event.getRawX();
                mY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int rawY = (int) event.getRawY();
                int deltaY = mY - rawY;

                int deltaX = mX - (int) event.getRawX();
                // radius follows the larger drag distance, capped at a third of the screen width
                if (Math.abs(deltaY) > Math.abs(deltaX)) {
                    rBig = Math.abs(deltaY);
                } else {
                    rBig = Math.abs(deltaX);
                }
                // With screenWidth 1080, the cap is 360 and the swipe threshold at release is 270.
                // A drag of 300 px up and 50 px sideways gives rBig 300, which fires onSwipe.
                if (rBig > screenWidth / 3) {
                    rBig = screenWidth / 3;
                }

                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                if (rBig >= screenWidth / 4) {
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipe();
                    }
                }
                rBig = 0;
                invalidate();
                break;
        }
        // Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this listener after
        // ACTION_DOWN.
        return true;
    }

    @Override protected void onDraw(Canvas canvas) {
        if (paintBig!=null)
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, paintBig);
        if (paintSmall!=null)
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, rBig, paintSmall);
        // super.onDraw comes last, so the image is drawn over both circles.
        super.onDraw(canvas);
    }

    public interface OnSwipeListener {
        void onSwipe();
    }
}
