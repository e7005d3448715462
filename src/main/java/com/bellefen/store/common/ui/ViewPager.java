/*
 * Keeps one live page at a time: removePage asks the adapter to destroy the shown page and addPage
 * asks it to build the page at mCurrentItem. setAdapter and setCurrentItem pair the two,
 * destroying before the index changes so destroyItem gets the old position.
 */
package com.bellefen.store.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page of its adapter at a time; the page is changed by setCurrentItem.
 */
public class ViewPager extends FrameLayout {
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private PagerAdapter mAdapter;
    private int mCurrentItem;
    private Object mCurrentPage;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resets to item 0 without telling listeners; an empty adapter leaves no page shown.
     */
    public void setAdapter(PagerAdapter adapter) {
        removePage();
        mAdapter = adapter;
        mCurrentItem = 0;
        addPage();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    /**
     * Out-of-range items are clamped. Pages change at once, smoothScroll or not; listeners hear
     * onPageSelected on every call.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        // With 3 pages, item 5 becomes 2 and item -1 becomes 0.
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        // Picking the shown item again keeps its page; it is rebuilt only when the item changes or
        // no page is held.
        if (item != mCurrentItem || mCurrentPage == null) {
            removePage();
            mCurrentItem = item;
            addPage();
        }
        // Iterates a copy so a listener may add listeners while being notified.
        for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPageSelected(mCurrentItem);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    private void addPage() {
        if (mAdapter != null && mAdapter.getCount() > 0) {
            mCurrentPage = mAdapter.instantiateItem(this, mCurrentItem);
        }
    }

    private void removePage() {
        if (mAdapter != null && mCurrentPage != null) {
            mAdapter.destroyItem(this, mCurrentItem, mCurrentPage);
        }
        mCurrentPage = null;
    }

    /**
     * Only onPageSelected is called by this class.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
