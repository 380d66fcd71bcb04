// Stand-in for SmartRefreshLayout 1.1 (not served): the layout as its listeners see it.
package com.scwang.smartrefresh.layout.api;

/**
 * The library's interface has far more, such as autoRefresh and setEnableLoadMore.
 */
public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMore(boolean success);
}
