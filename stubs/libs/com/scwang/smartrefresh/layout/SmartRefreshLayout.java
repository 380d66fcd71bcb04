// Stand-in for SmartRefreshLayout 1.1 (not served): wraps one content view. A downward drag
// while the content is at its top starts a refresh, an upward drag while it is at its end starts
// loading more; the header or footer shows until the app calls finishRefresh / finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private View header;
    private View footer;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setRefreshHeader(new ClassicsHeader(context));
        setRefreshFooter(new ClassicsFooter(context));
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = content();
        if (content != null) content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public RefreshLayout setRefreshHeader(RefreshHeader refreshHeader) {
        if (header != null) removeView(header);
        header = refreshHeader.getView();
        header.setVisibility(GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public RefreshLayout setRefreshFooter(RefreshFooter refreshFooter) {
        if (footer != null) removeView(footer);
        footer = refreshFooter.getView();
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public boolean isEnableRefresh() {
        return enableRefresh;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Starts a refresh as if the user had pulled the content down. */
    public boolean autoRefresh() {
        // onRefresh fires at once with no pull-down animation, whereas the library first animates
        // the header open.
        if (!enableRefresh || refreshing) return false;
        refreshing = true;
        header.setVisibility(VISIBLE);
        if (onRefreshListener != null) onRefreshListener.onRefresh(this);
        return true;
    }

    /**
     * Runs only on an upward pull; by default the library also loads more when the list scrolls to
     * its end.
     */
    private void loadMore() {
        if (!enableLoadMore || loading) return;
        loading = true;
        footer.setVisibility(VISIBLE);
        if (onLoadMoreListener != null) onLoadMoreListener.onLoadMore(this);
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        refreshing = false;
        header.setVisibility(GONE);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        loading = false;
        footer.setVisibility(GONE);
        return this;
    }

    /** Takes over a vertical drag that the content cannot scroll any further. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getY();
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) return false;
        float dy = event.getY() - downY;
        View content = content();
        if (dy > touchSlop) return content == null || !content.canScrollVertically(-1);
        if (dy < -touchSlop) return content == null || !content.canScrollVertically(1);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The header does not follow the finger: only the distance at release decides, while the
        // library drags the header and content along.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - downY;
            if (dy > touchSlop) autoRefresh();
            else if (dy < -touchSlop) loadMore();
        }
        return true;
    }
}
