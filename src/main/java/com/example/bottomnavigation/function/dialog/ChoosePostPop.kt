/*
 * A two-option popup that builds its view once in the constructor and reports which option was
 * tapped. It is 125 dp wide and as tall as its content, and it can be dismissed by touching
 * outside it. Both option buttons share one listener. A tap dismisses the popup first and then
 * passes the tapped view to the callback, so callers tell the options apart by view id.
 */
package com.example.bottomnavigation.function.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.example.bottomnavigation.R
import com.example.bottomnavigation.utils.DensityUtils

class ChoosePostPop(
    val context: Context
) : PopupWindow() {
    private lateinit var mContentView: View
    private lateinit var onClickListener: View.OnClickListener
    private var onCallBack: OnCallBack? = null

    fun setOnCallBack(onCallBack: OnCallBack) {
        this.onCallBack = onCallBack
    }

    init {
        // Order matters: initView reads the lateinit onClickListener, so running it first would
        // throw UninitializedPropertyAccessException.
        initClickListener()
        initView()
    }

    private fun initView() {
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mContentView = inflater.inflate(R.layout.popup_post_post, null)
        val btnFlowerShow = mContentView.findViewById<LinearLayout>(R.id.btnFlowerShow)
        val btnFlowerAsk = mContentView.findViewById<LinearLayout>(R.id.btnFlowerAsk)

        contentView = mContentView

        width = DensityUtils.dpToPx(context, 125)

        height = LinearLayout.LayoutParams.WRAP_CONTENT

        isFocusable = true

        setBackgroundDrawable(ColorDrawable())

        isOutsideTouchable = true

        // both options share one click listener
        btnFlowerShow.setOnClickListener(onClickListener)
        btnFlowerAsk.setOnClickListener(onClickListener)
    }

    private fun initClickListener() {
        onClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                // The callback is optional; if none is set, a tap only dismisses the popup.
                onCallBack?.onItemClick(v!!)
            }
        }
    }

    interface OnCallBack {
        fun onItemClick(view: View)
    }
}
