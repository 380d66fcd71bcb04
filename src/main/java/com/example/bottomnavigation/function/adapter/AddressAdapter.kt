/*
 * Fills item_address rows from the address list and routes taps and long presses to listeners the
 * screen sets. Each bind attaches fresh listeners that capture that bind's position. The shown
 * address joins province, city, district and street with no separator. Both listeners are
 * optional: a tap before a setter was called is ignored, and a long press is still consumed.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.AddressBean
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.listener.OnChildLongClickListener

/**
 * Binds each shipping address in item_address: a tap on the address row (llAddress) or on its
 * edit button (btnEdit) goes to the child click listener, a long press on the row to the long
 * click listener (AddressAct offers to delete it).
 */
class AddressAdapter(val context: Context, val list: ArrayList<AddressBean>) : BaseRcAdapter() {

    /**
     * Both listeners are lateinit with no default. The isInitialized checks at click time let the
     * adapter be shown before any listener is set.
     */
    private lateinit var onChildClickListener: ItemClickCallBack
    private lateinit var onChildLongClickListener: OnChildLongClickListener

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val bean = list[position]
        val itemView = holder!!.itemView
        val llAddress = itemView.findViewById<LinearLayout>(R.id.llAddress)
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
        val tvMobile = itemView.findViewById<TextView>(R.id.tvMobile)
        val tvAddress = itemView.findViewById<TextView>(R.id.tvAddress)
        val btnEdit = itemView.findViewById<TextView>(R.id.btnEdit)

        tvName.text = bean.name
        tvMobile.text = bean.phone
        // The parts are joined directly, e.g. province "A", city "B", district "C" and address "12
        // Road" give "ABC12 Road".
        tvAddress.text = "${bean.province}${bean.city}${bean.district}${bean.address}"

        // Each listener reports the position captured when this row was bound.
        llAddress.setOnClickListener {
            if (this::onChildClickListener.isInitialized) onChildClickListener.onClick(it, position)
        }
        btnEdit.setOnClickListener {
            if (this::onChildClickListener.isInitialized) onChildClickListener.onClick(it, position)
        }
        llAddress.setOnLongClickListener {
            if (this::onChildLongClickListener.isInitialized) onChildLongClickListener.onItemLongClick(position, it)
            // Returning true consumes the long press, so no click follows it, even when no
            // long-click listener is set.
            true
        }
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_address
    }

    fun setOnChildClickListener(onChildClickListener: ItemClickCallBack) {
        this.onChildClickListener = onChildClickListener
    }

    fun setOnChildLongClickListener(onChildLongClickListener: OnChildLongClickListener) {
        this.onChildLongClickListener = onChildLongClickListener
    }
}
