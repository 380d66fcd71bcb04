// Stand-in for FlycoTabLayout's SlidingTabLayout (not served): a scrollable row of tabs, kept in
// the private mTabsContainer that utils/TabLayoutHelper reads.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout mTabsContainer;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer);
    }
}
