/*
 * RecyclerView adapter base that delegates item layout, item count and binding to abstract hooks.
 * Every item uses one layout and the plain BaseRcHolder.
 */
package com.example.bottomnavigation.base

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

abstract class BaseRcAdapter : RecyclerView.Adapter<BaseRcHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRcHolder {
        // The same layout is used for every viewType, so view types are not told apart.
        var rootView = LayoutInflater.from(parent.context).inflate(getItemLayoutId(), parent, false);
        return BaseRcHolder(rootView)
    }

    /**
     * 获取条目布局
     *
     */
    abstract fun getItemLayoutId(): Int

    /**
     * 条目数量
     *
     */
    abstract fun ItemCount(): Int

    override fun getItemCount(): Int {
        // Delegates to ItemCount. Returning 0 shows an empty list.
        return ItemCount()
    }

    override fun onBindViewHolder(holder: BaseRcHolder, position: Int) {
        // Binding and click setup happen in ItemAction, which is called for each bound position,
        // including recycled holders.
        ItemAction(holder,position)
    }

    /**
     * 条目里面的点击等处理
     *
     */
    abstract fun ItemAction(holder: BaseRcHolder?, position:Int)

}
