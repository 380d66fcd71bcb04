// Stand-in for SmartRefreshLayout 1.1 (not served): what shows below the content while loading more.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Only getView here; the library's footer interface also has its animation and state callbacks.
 */
public interface RefreshFooter {
    View getView();
}
