// Stand-in for SmartRefreshLayout 1.1 (not served): a footer line that says more is loading.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends TextView implements RefreshFooter {
    public ClassicsFooter(Context context) {
        super(context);
        // The text is fixed here; the library's footer changes its text with the pull state and
        // shows an arrow and a progress icon.
        setText("正在加载…");
        setGravity(Gravity.CENTER);
    }

    @Override
    public View getView() {
        return this;
    }
}
