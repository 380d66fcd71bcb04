/*
 * Shows popup_choose_conservation in a focusable popup that is 86 dp wide and closes when touched
 * outside. A tap on either of its two buttons closes the popup and hands the tapped view to the
 * caller's callback. The caller can then tell the buttons apart by view id.
 */
package com.example.bottomnavigation.function.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.utils.DensityUtils

class ChooseConservationPop(val context: Context) : PopupWindow() {

    private lateinit var mContentView: View
    private lateinit var onClickListener: View.OnClickListener
    private lateinit var onCallBack: OnCallBack

    /**
     * initClickListener must run first, because initView hands onClickListener to the buttons and
     * reading the lateinit field earlier would throw.
     */
    init {
        initClickListener()
        initView()
    }

    private fun initView() {
        val mLayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        //拿到反射的布局View
        mContentView = mLayoutInflater.inflate(R.layout.popup_choose_conservation, null)

        val btn7Day = mContentView.findViewById<TextView>(R.id.btn7Day)
        val btn30Day = mContentView.findViewById<TextView>(R.id.btn30Day)

        //设置给父容器
        contentView = mContentView
        //设置窗体大小
        width = DensityUtils.dpToPx(context, 86)
        height = ViewGroup.LayoutParams.WRAP_CONTENT    //高度是包裹内容
        //设置焦点
        isFocusable = true
        setBackgroundDrawable(ColorDrawable())  //设置透明背景颜色
        isOutsideTouchable = true //外部点击生效

        btn7Day.setOnClickListener(onClickListener)
        btn30Day.setOnClickListener(onClickListener)
    }

    /**
     * A later call replaces the earlier callback.
     */
    fun setOnCallBack(onCallBack:OnCallBack){
        this.onCallBack=onCallBack
    }

    private fun initClickListener() {
        onClickListener = object : View.OnClickListener{
            override fun onClick(v: View?) {
                //消失
                dismiss()
                if (this@ChooseConservationPop::onCallBack.isInitialized){
                    onCallBack.onItemClick(v!!)
                }
            }
        }

    }

    interface OnCallBack{
        fun onItemClick(view: View)
    }
}
