/*
 * Shows one row per QuestionBean in list, using item_problem as the row layout and putting the
 * bean's title in the row; a tap on the row is passed to the registered ItemClickCallBack with
 * that row's position.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.QuestionBean
import com.example.bottomnavigation.listener.ItemClickCallBack
import kotlinx.android.synthetic.main.item_problem.view.*
import java.util.ArrayList

class ProblemAdapter(val context: Context, val list: ArrayList<QuestionBean>):BaseRcAdapter() {
    override fun ItemCount(): Int {
        return list.size
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_problem
    }

    private lateinit var itemClickCallBack:ItemClickCallBack
    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack){
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val itemView = holder!!.itemView
        val tvTitle = itemView!!.tvTitle
        val llItem = itemView.llItem
        val item = list[position]
        tvTitle.text = item.title
        llItem.setOnClickListener {
            // Taps made before setItemClickCallBack has been called are dropped here instead of
            // failing on the unset lateinit field; the position passed is the one captured when
            // this row was last bound.
            if(::itemClickCallBack.isInitialized){
                itemClickCallBack!!.onClick(it,position)
            }
        }

    }

}
