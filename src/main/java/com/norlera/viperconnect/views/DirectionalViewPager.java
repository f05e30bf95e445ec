package com.norlera.viperconnect.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that takes the paging orientation call of its screen (0 = horizontal). The paging
 * itself is the ViewPager's own, which is horizontal, so the orientation is not kept.
 */
public class DirectionalViewPager extends ViewPager {

    public DirectionalViewPager(Context context) {
        super(context);
    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
    }
}
