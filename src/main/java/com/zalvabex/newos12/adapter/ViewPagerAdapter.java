/*
 * Supplies the three pages of the lock overlay by their position. Each page object is also its own
 * view, so instantiateItem inflates it and lets openLayout attach it to the container, and
 * destroyItem lets closeLayout detach it. The pager matches pages to views by identity.
 */
package com.zalvabex.newos12.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalvabex.newos12.layout.ControlScreenLayout;
import com.zalvabex.newos12.layout.LockScreenLayout;
import com.zalvabex.newos12.layout.PasscodeScreenLayout;

/**
 * The three pages of the lock overlay: 0 control centre, 1 lock page, 2 unlock page. Each page
 * adds itself to the pager in openLayout() and removes itself in closeLayout().
 */
public class ViewPagerAdapter extends PagerAdapter {
    private Context mContext;

    public ViewPagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // The page count is fixed and must match the three branches in instantiateItem.
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Any position other than 0 or 1 falls through to the passcode page.
        if (position == 0) {
            ControlScreenLayout control = ControlScreenLayout.getLayoutFromXml(mContext, container);
            control.openLayout();
            return control;
        } else if (position == 1) {
            LockScreenLayout lock = LockScreenLayout.getLayoutFromXml(mContext, container);
            lock.openLayout();
            return lock;
        }
        PasscodeScreenLayout passcode = PasscodeScreenLayout.getLayoutFromXml(mContext, container);
        passcode.openLayout();
        return passcode;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dispatch goes by the page's type, not by position; any object that is neither of the
        // first two types is cast to PasscodeScreenLayout.
        if (object instanceof ControlScreenLayout) {
            ((ControlScreenLayout) object).closeLayout();
        } else if (object instanceof LockScreenLayout) {
            ((LockScreenLayout) object).closeLayout();
        } else {
            ((PasscodeScreenLayout) object).closeLayout();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page objects are the views themselves, so the view check is a plain identity
        // comparison.
        return view == object;
    }
}
