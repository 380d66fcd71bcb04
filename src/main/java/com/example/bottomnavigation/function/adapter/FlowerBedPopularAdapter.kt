/*
 * Shows popular search terms as numbered rows, one per list entry, each in a single TextView that
 * is also the tap target. The number comes from the row position, the first three numbers are
 * colored, and a tap passes the view and position to ItemClickCallBack once one is set.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spanned
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.utils.SpannerStringUtil

class FlowerBedPopularAdapter(val context: Context, val list: MutableList<String>) : BaseRcAdapter() {

    lateinit var itemClickCallBack: ItemClickCallBack

    fun setOnItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_flower_bed_search_popular
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val item = holder!!.itemView
        val btnPopularSearch = item.findViewById<TextView>(R.id.btnPopularSearch)
        // Numbering is one-based: position 0 gives "1.", position 9 gives "10.".
        val order = "${position + 1}."
        // Only the list entry goes through GlobalValues.unicode2String; the number prefix is
        // prepended unchanged.
        val str = "$order${GlobalValues.unicode2String(list[position])}"
        // The first three rows get a colored prefix. The span covers characters 0 to 2,
        // which is "1." to "3." exactly.
        if (position < 3) {
            btnPopularSearch.text = SpannerStringUtil.colorSpan(str
                    , 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE, ContextCompat.getColor(context,R.color.red_FF402E))
        } else {
            btnPopularSearch.text = str
        }
        btnPopularSearch.run {
            setOnClickListener {
                // The label is needed because inside run, this is the TextView, so an unqualified
                // this::itemClickCallBack would not name the adapter's property.
                if (this@FlowerBedPopularAdapter::itemClickCallBack.isInitialized) {
                    itemClickCallBack.onClick(it, position)
                }
            }
        }
    }

}
