// Stand-in for ConvenientBanner 2.x (not served): one page of the banner. The banner calls
// initView once the holder is made, then updateUI with the page's data.
package com.bigkoo.convenientbanner.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Holder<T> extends RecyclerView.ViewHolder {
    public Holder(View itemView) {
        super(itemView);
    }

    public abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
