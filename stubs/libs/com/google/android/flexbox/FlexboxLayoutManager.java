// Stand-in for Flexbox's FlexboxLayoutManager (the support-library flexbox is not served): lays
// the items out left to right in rows that wrap when the next item does not fit the width; each
// row is placed at the start, the end or the centre (justifyContent) and its items at the top,
// bottom or middle of the row (alignItems). The rows do not scroll: the list is as tall as they are.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int flexDirection = FlexDirection.ROW;
    private int justifyContent = JustifyContent.FLEX_START;
    /**
     * Defaults to FLEX_START, whereas Flexbox's FlexboxLayoutManager starts with STRETCH.
     */
    private int alignItems = AlignItems.FLEX_START;

    public FlexboxLayoutManager(Context context) {
    }

    public int getFlexDirection() { return flexDirection; }
    /**
     * Stored but never read by the layout, which always fills left-to-right rows, unlike Flexbox,
     * which follows the direction.
     */
    public void setFlexDirection(int flexDirection) { this.flexDirection = flexDirection; requestLayout(); }
    public int getJustifyContent() { return justifyContent; }
    public void setJustifyContent(int justifyContent) { this.justifyContent = justifyContent; requestLayout(); }
    public int getAlignItems() { return alignItems; }
    public void setAlignItems(int alignItems) { this.alignItems = alignItems; requestLayout(); }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = widthOf(child);
            if (!row.isEmpty() && width > 0 && rowWidth + w > width) {
                top += layoutRow(row, left, top, width - rowWidth);
                row.clear();
                rowWidth = 0;
            }
            row.add(child);
            rowWidth += w;
        }
        if (!row.isEmpty()) layoutRow(row, left, top, width - rowWidth);
    }

    /** Places one row and returns its height. */
    private int layoutRow(List<View> row, int left, int top, int free) {
        int height = 0;
        for (View child : row) height = Math.max(height, heightOf(child));
        int x = left;
        if (free > 0 && justifyContent == JustifyContent.CENTER) x += free / 2;
        else if (free > 0 && justifyContent == JustifyContent.FLEX_END) x += free;
        for (View child : row) {
            int h = heightOf(child);
            int y = top;
            if (alignItems == AlignItems.CENTER) y += (height - h) / 2;
            else if (alignItems == AlignItems.FLEX_END) y += height - h;
            layoutDecoratedWithMargins(child, x, y, x + widthOf(child), y + h);
            x += widthOf(child);
        }
        return height;
    }

    private int widthOf(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
    }

    private int heightOf(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }
}
