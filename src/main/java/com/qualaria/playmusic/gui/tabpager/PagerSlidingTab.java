/*
 * Draws a horizontal strip of equal-width tabs over a ViewPager and keeps the strip in step with
 * the pager. setViewPager stores the pager, installs the strip's page-change listener and builds
 * the tab views from the adapter. A tap on a tab moves the pager to that page. The pager's scroll
 * and selection callbacks update currentPosition and currentPositionOffset, and onDraw reads both
 * to place the indicator line. Tabs are built only inside setViewPager, so a later change in the
 * adapter's page count shows only after setViewPager is called again.
 */
package com.qualaria.playmusic.gui.tabpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one per page (an icon when the adapter is a PageIconProvider,
 * else the page title), with an indicator line under the current tab.
 */
public class PagerSlidingTab extends HorizontalScrollView {

    /**
     * Implemented by pager adapters whose tabs show icons instead of titles.
     */
    public interface PageIconProvider {
        /**
         * Returns a drawable resource id for the tab at position, which is passed to
         * ImageView.setImageResource.
         */
        int getPageIcon(int position);
    }

    private LinearLayout tabsContainer;

    private ViewPager viewPager;

    private Paint indicatorPaint = new Paint();

    private int indicatorHeight;

    private int tabPadding;

    /**
     * Index of the page the indicator sits on. Together with currentPositionOffset it gives the
     * indicator's place during a drag.
     */
    private int currentPosition = 0;

    /**
     * Fraction from 0 to 1 of the way from currentPosition to the next page, as reported by
     * onPageScrolled.
     */
    private float currentPositionOffset = 0f;

    private OnClickListener tabClickListener;

    public PagerSlidingTab(Context context) {
        this(context, null);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport stretches the container to the strip's width, so the weighted tabs
        // share it evenly when they fit. setWillNotDraw(false) is what lets onDraw run and paint
        // the indicator.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 3 dp and 8 dp are converted to pixels for the screen density. For example, at density
        // 2.0 the indicator is 6 px high and each tab gets 16 px of padding on every side.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        indicatorPaint.setColor(0xFF33B5E5);
    }

    /**
     * Builds one tab per page and follows the pager's page changes.
     */
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        // The pager holds a single listener here, so this replaces any page-change listener
        // already set on it.
        pager.setOnPageChangeListener(pageListener);
        currentPosition = pager.getCurrentItem();
        // Resetting the offset makes the indicator start squarely under the current tab.
        currentPositionOffset = 0f;
        buildTabs();
    }

    /**
     * Told of each tab tap, after the pager has moved to the tab's page.
     */
    public void setOnTabClickListener(OnClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setIndicatorColorResource(int resId) {
        indicatorPaint.setColor(getResources().getColor(resId));
        invalidate();
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    private void buildTabs() {
        // Removing the old tabs first means a repeated setViewPager rebuilds the tabs rather than
        // appending to them.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof PageIconProvider) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(((PageIconProvider) adapter).getPageIcon(i));
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                tab = icon;
            } else {
                TextView title = new TextView(getContext());
                CharSequence text = adapter.getPageTitle(i);
                // A null page title becomes empty text.
                title.setText(text == null ? "" : text);
                title.setGravity(Gravity.CENTER);
                title.setSingleLine();
                tab = title;
            }
            // Each click listener captures its own copy of the index, so every tab targets its own
            // page.
            final int position = i;
            tab.setPadding(tabPadding, tabPadding, tabPadding, tabPadding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                    if (tabClickListener != null) {
                        tabClickListener.onClick(v);
                    }
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the container width.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before any tabs exist, or when the pager's position has no matching
        // tab.
        if (getTabCount() == 0 || currentPosition >= getTabCount()) {
            return;
        }
        // The line slides from the current tab towards the next one while the pager is dragged.
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (currentPositionOffset > 0f && currentPosition < getTabCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // The edges are interpolated linearly. With offset 0.25, a current tab at 0–100 and
            // the next tab at 100–200, the line spans 25 to 125.
            left = left + currentPositionOffset * (next.getLeft() - left);
            right = right + currentPositionOffset * (next.getRight() - right);
        }
        int height = getHeight();
        // The line lies along the bottom edge and is indicatorHeight pixels tall.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // This runs repeatedly while the pager moves. The position is the first page shown, so
            // the line glides between it and position + 1.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentPositionOffset = 0f;
            // Keep the selected tab in view when the tabs are wider than the strip.
            View tab = tabsContainer.getChildAt(position);
            // This centers the tab in the strip. A 100 px tab at left 400 in a 300 px strip gives
            // 400 - (300 - 100) / 2 = 300.
            scrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
