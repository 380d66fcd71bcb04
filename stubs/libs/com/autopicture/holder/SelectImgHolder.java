// Stand-in for com.autopicture.holder.SelectImgHolder (the app maker's picture module, not served):
// one cell of the picture grid, either a picked picture with its delete mark or the add cell.
package com.autopicture.holder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.autopicture.util.SystemUtil;

public class SelectImgHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    /** The add cell's label ("+ 添加"), shown only on that cell. */
    public final TextView add;
    /** The delete mark in a picture's corner. */
    public final TextView delete;
    /** Whether this cell is the add cell (never dragged). */
    public boolean isAdd;

    public SelectImgHolder(Context context) {
        super(new FrameLayout(context));
        FrameLayout cell = (FrameLayout) itemView;
        int side = SystemUtil.dpToPx(context, 100);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        add = new TextView(context);
        add.setText("+ 添加");
        add.setGravity(Gravity.CENTER);
        add.setTextColor(Color.DKGRAY);
        add.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        cell.addView(add, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        delete = new TextView(context);
        delete.setText("删除");
        delete.setTextColor(Color.WHITE);
        delete.setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
        int pad = SystemUtil.dpToPx(context, 4);
        delete.setPadding(pad, pad / 2, pad, pad / 2);
        cell.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }
}
