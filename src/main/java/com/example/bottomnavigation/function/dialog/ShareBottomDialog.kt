/*
 * Presents a bottom sheet with two share targets and reports which one was tapped. initView looks
 * up both icons, sends their clicks to one listener, sizes the sheet to full width and anchors it
 * at the bottom.
 */
package com.example.bottomnavigation.function.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseDialog

class ShareBottomDialog : BaseDialog() {


    private lateinit var iv_forward_wechat: ImageView
    private lateinit var iv_forward_wechat_friends: ImageView

    override fun setUpLayoutId(): Int = R.layout.dialog_bottom_forward_four_ways2

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        if (rootView != null) {
            iv_forward_wechat =rootView.findViewById(R.id.iv_forward_wechat)
            iv_forward_wechat_friends =rootView.findViewById(R.id.iv_forward_wechat_friends)

            setOnclickListener(onClickListener, iv_forward_wechat,
                    iv_forward_wechat_friends
            )

            setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            showBottom(true)
        }
    }

    /**
     * Dismisses first, then passes the tapped icon to the callback if one was set, so the caller
     * tells the two targets apart by view id.
     */
    val onClickListener = View.OnClickListener { view ->
        dismiss()
        onCallBack?.onCallBack(view)
    }

    /**
     * Optional; while it is null, a tap only closes the sheet.
     */
    private var onCallBack: OnCallBack? = null

    fun setOnCallBack(onCallBack: OnCallBack): ShareBottomDialog {
        this.onCallBack = onCallBack
        return this
    }

    interface OnCallBack {
        fun onCallBack(view: View?)
    }

    companion object {

        fun getDialog(): ShareBottomDialog {
            return ShareBottomDialog()
        }
    }

}
