package com.zalvabex.newos12.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages up and down. Pages are moved from the horizontal strip into a vertical
 * one by the page transformer, and touches are handed to ViewPager with x and y swapped, so a
 * vertical swipe drives the horizontal paging underneath. Swiping up goes to the next page.
 */
public class VerticalViewPager extends ViewPager {
    private boolean swipeable = true;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancels the horizontal slide and slides the page vertically by the same amount.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * false stops touch paging (for example while a slider on a page is dragged); setCurrentItem
     * still works.
     */
    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    /**
     * Maps the touch point so that its vertical position, as a share of the height, becomes the
     * horizontal one, and the other way round.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeable) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Children and parents see the event with its own coordinates again.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeable) {
            return false;
        }
        boolean handled = super.onTouchEvent(swapXY(ev));
        swapXY(ev);
        return handled;
    }
}
