// Stand-in for SmartRefreshLayout 1.1 (not served): what shows above the content while refreshing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Only getView here; the library's header interface also has its animation and state callbacks.
 */
public interface RefreshHeader {
    View getView();
}
