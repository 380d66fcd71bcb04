// Stand-in for SmartRefreshLayout 1.1 (not served): a header line that says a refresh is running.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class ClassicsHeader extends TextView implements RefreshHeader {
    /** The text shown while the list is pulled down (shared by every header, as in the library). */
    public static String REFRESH_HEADER_PULLING = "下拉可以刷新";

    public ClassicsHeader(Context context) {
        super(context);
        // The text is fixed, so REFRESH_HEADER_PULLING is never shown here, unlike the library's
        // header during a pull.
        setText("正在刷新…");
        setGravity(Gravity.CENTER);
    }

    @Override
    public View getView() {
        return this;
    }
}
