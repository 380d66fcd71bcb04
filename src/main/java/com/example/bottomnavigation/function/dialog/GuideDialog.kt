/*
 * Shows a full-screen guide overlay over a dimmed background that closes when its single button is
 * tapped.
 */
package com.example.bottomnavigation.function.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseDialog

class GuideDialog : BaseDialog() {
    private lateinit var btnIKnow: TextView
    override fun setUpLayoutId(): Int = R.layout.dialog_guide
    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        if (rootView != null) {
            btnIKnow= rootView.findViewById(R.id.btnIKnow)
            setOnclickListener(onClickListener, btnIKnow)
            setDimAmount(0.8f)
            setSize(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Only btnIKnow is registered with this listener, so every click that reaches it dismisses the
     * guide.
     */
    val onClickListener = View.OnClickListener { v: View ->
        when (v.id) {
            R.id.btnIKnow -> dismiss()
        }
    }

    companion object{
        fun getDialog() : GuideDialog{
            return GuideDialog()
        }
    }
}
