// Stand-in for FlycoTabLayout's SlidingTabLayout (not served): a scrollable row of tabs, kept in
// the private mTabsContainer that utils/TabLayoutHelper reads. setViewPager makes one tab per page
// title; a tab tap shows its page, and the tab of the page shown is selected.
package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout mTabsContainer;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer);
    }

    public void setViewPager(final ViewPager viewPager) {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A null adapter just leaves no tabs here, unlike FlycoTabLayout, which throws when the
        // ViewPager or its adapter is null.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(32, 16, 32, 16);
            final int page = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(page));
            mTabsContainer.addView(tab);
        }
        select(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? 0xFF43A047 : 0xFF757575);
        }
    }
}
