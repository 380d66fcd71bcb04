// Stand-in for wuyr's PathLayoutManager (not served): a RecyclerView layout manager that lays the
// items along a Path, itemOffset pixels apart, scrolled along it by the user's drag; items are
// scaled by where they sit on the path, and the item nearest the auto-select point of the path
// becomes the selected one, reported to the OnItemSelectedListener.
package com.wuyr.pathlayoutmanager;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class PathLayoutManager extends RecyclerView.LayoutManager {
    public interface OnItemSelectedListener {
        void onSelected(int index);
    }

    private final Path path;
    private final PathMeasure measure;
    private final float length;
    private final int itemOffset;
    private int orientation = 1;
    private int cacheCount;
    private float[] scaleRatio = new float[0];
    private boolean autoSelect;
    private float autoSelectFraction = 0.5f;
    private OnItemSelectedListener listener;
    /** How far along the path the first item is pushed back, in pixels. */
    private float scroll;
    private int selected = -1;
    private RecyclerView recyclerView;

    public PathLayoutManager(Path path, int itemOffset) {
        this.path = path;
        this.measure = new PathMeasure(path, false);
        this.length = measure.getLength();
        this.itemOffset = itemOffset;
    }

    /** 0 horizontal, 1 vertical: which drag moves the items along the path. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** How many off-path items to keep (here they are recycled at once). */
    public void setCacheCount(int cacheCount) {
        this.cacheCount = cacheCount;
    }

    /** Pairs of (scale, fraction of the path): the scale of an item at that point, interpolated between. */
    public void setItemScaleRatio(float... ratios) {
        scaleRatio = ratios;
    }

    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    public void setAutoSelectFraction(float fraction) {
        autoSelectFraction = fraction;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selected;
    }

    /** Moves the item to the auto-select point and selects it. */
    public void smoothScrollToPosition(int position) {
        // The move is made at once by a new layout, with no animation, unlike the library, whose
        // smooth scroll animates the items along the path.
        scroll = position * itemOffset - length * autoSelectFraction;
        requestLayout();
        select(position);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // a wrap_content list is as large as the path's bounds
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        int width = View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.EXACTLY ? View.MeasureSpec.getSize(widthSpec) : (int) bounds.right;
        int height = View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY ? View.MeasureSpec.getSize(heightSpec) : (int) bounds.bottom;
        setMeasuredDimension(Math.max(width, 0), Math.max(height, 0));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        float[] pos = new float[2];
        for (int i = 0; i < getItemCount(); i++) {
            float distance = i * itemOffset - scroll;
            if (distance < 0 || distance > length) continue; // off the path
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child), h = getDecoratedMeasuredHeight(child);
            // Only the position is taken, never the tangent, so items never turn with the path; in
            // the library they follow its direction unless item direction is set fixed.
            measure.getPosTan(distance, pos, null);
            int left = (int) pos[0] - w / 2, top = (int) pos[1] - h / 2;
            layoutDecorated(child, left, top, left + w, top + h);
            float scale = scaleAt(length == 0 ? 0 : distance / length);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
        for (RecyclerView.ViewHolder holder : new java.util.ArrayList<>(recycler.getScrapList()))
            recycler.recycleView(holder.itemView);
    }

    private float scaleAt(float fraction) {
        if (scaleRatio.length < 4) return 1f;
        for (int i = 2; i < scaleRatio.length; i += 2) {
            float f0 = scaleRatio[i - 1], f1 = scaleRatio[i + 1];
            if (fraction <= f1) {
                float t = f1 == f0 ? 0 : (fraction - f0) / (f1 - f0);
                return scaleRatio[i - 2] + (scaleRatio[i] - scaleRatio[i - 2]) * Math.max(0, Math.min(1, t));
            }
        }
        return scaleRatio[scaleRatio.length - 2];
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == 1;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == 0;
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scrolling always stops at the two ends here; the library can also let items overflow the
        // path or loop round, by its scroll mode.
        float min = -length * autoSelectFraction, max = Math.max(min, (getItemCount() - 1) * itemOffset - length * autoSelectFraction);
        float next = Math.max(min, Math.min(max, scroll + delta));
        int used = (int) (next - scroll);
        scroll = next;
        onLayoutChildren(recycler, state);
        return used;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state != RecyclerView.SCROLL_STATE_IDLE || getItemCount() == 0) return;
        // the item nearest the auto-select point is the selected one
        int nearest = Math.round((scroll + length * autoSelectFraction) / itemOffset);
        nearest = Math.max(0, Math.min(getItemCount() - 1, nearest));
        if (autoSelect) smoothScrollToPosition(nearest);
        else select(nearest);
    }

    private void select(int index) {
        selected = index;
        if (listener != null) listener.onSelected(index);
    }
}
