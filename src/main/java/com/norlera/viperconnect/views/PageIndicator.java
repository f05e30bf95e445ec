package com.norlera.viperconnect.views;

import android.support.v4.view.ViewPager;

/**
 * Contract for a ViewPager indicator that also receives page-change events: bind a pager,
 * optionally at a start position, select items, chain a listener, refresh after data changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
