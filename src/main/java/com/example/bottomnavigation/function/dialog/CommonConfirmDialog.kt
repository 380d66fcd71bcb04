/*
 * A confirm dialog with a title and two text buttons. Its three strings must be set before
 * initView runs, which getDialog does, because initView reads these lateinit fields and would
 * throw if they were unset. Both buttons share one listener. It passes the tapped view to the
 * optional callback and then dismisses, so callers tell positive from negative by view id.
 * setOnCallBack returns the dialog for chaining.
 */
package com.example.bottomnavigation.function.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseDialog
import com.example.bottomnavigation.utils.DensityUtils

class CommonConfirmDialog : BaseDialog() {
    private lateinit var tvTitle: TextView
    private lateinit var btnPositive: TextView
    private lateinit var btnNegative: TextView
    private var onCallBack: OnCallBack? = null
    lateinit var title: String
    lateinit var tvNegative: String
    lateinit var tvPositive: String

    companion object {
        fun getDialog(title: String, tvNegative: String, tvPositive: String): CommonConfirmDialog {
            val dialog = CommonConfirmDialog()
            dialog.title = title
            dialog.tvNegative = tvNegative
            dialog.tvPositive = tvPositive
            return dialog
        }
    }

    val onClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            onCallBack?.onCallBack(v)
            dismiss()
        }
    }

    override fun initView(
        rootView: View?,
        dialogFrag: BaseDialog
    ) {
        // Without a root view, initView returns early: no views are bound, and the lateinit view
        // fields stay unset.
        rootView?:return

        tvTitle = rootView.findViewById(R.id.tvTitle)
        btnPositive = rootView.findViewById(R.id.btnPositive)
        btnNegative = rootView.findViewById(R.id.btnNegative)

        tvTitle.text = title
        btnNegative.text = tvNegative
        btnPositive.text = tvPositive

        setOnclickListener(onClickListener, btnNegative, btnPositive)
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The !! assumes the dialog is attached to a context when initView runs. Both padding
        // values are 20 dp converted to pixels for the screen density.
        setPadding(DensityUtils.dpToPx(context!!, 20), DensityUtils.dpToPx(context!!, 20))
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_common_confirm
    }

    fun setOnCallBack(onCallBack: OnCallBack): CommonConfirmDialog {
        this.onCallBack = onCallBack
        return this
    }

    interface OnCallBack {
        fun onCallBack(v: View?)
    }

}
