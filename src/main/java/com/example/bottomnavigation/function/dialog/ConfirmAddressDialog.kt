/*
 * Shows a one-button confirmation dialog whose title, content and button label are given to
 * getDialog and copied into the views by initView. Pressing the button notifies the optional
 * callback with the clicked view and then dismisses the dialog.
 */
package com.example.bottomnavigation.function.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseDialog
import com.example.bottomnavigation.utils.DensityUtils

class ConfirmAddressDialog : BaseDialog() {

    private var onCallBack: OnCallBack? = null
    /**
     * These three strings have no default, so the dialog must be created through getDialog for
     * initView to read them.
     */
    lateinit var title: String
    lateinit var content: String
    lateinit var tvConfirm: String
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var btnConfirm: TextView


    override fun setUpLayoutId() = R.layout.dialog_confirm_address

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        rootView?.let {

            tvTitle = it.findViewById(R.id.tvTitle)
            tvContent = it.findViewById(R.id.tvContent)
            btnConfirm = it.findViewById(R.id.btnConfirm)

            tvTitle.text = title
            tvContent.text = content
            btnConfirm.text = tvConfirm

            setOnclickListener(onClickListener, btnConfirm)

            // Full width, height fitted to content, with 50 dp converted to pixels passed as both
            // padding values.
            setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(
                DensityUtils.dpToPx(context!!, 50),
                DensityUtils.dpToPx(context!!, 50)
            )
        }
    }

    companion object {

        fun getDialog(title: String, content: String, tvConfirm:String): ConfirmAddressDialog {
            val dialog = ConfirmAddressDialog()
            dialog.title = title
            dialog.content = content
            dialog.tvConfirm = tvConfirm
            return dialog
        }

    }


    fun setOnCallBack(onCallBack: OnCallBack): ConfirmAddressDialog {
        this.onCallBack = onCallBack
        return this
    }

    /**
     * Dismissal runs after the callback, and also when no callback was set, so the button always
     * closes the dialog.
     */
    val onClickListener = View.OnClickListener {
        onCallBack?.run {
            onCallBack(it)
        }
        dismiss()
    }

    interface OnCallBack {
        fun onCallBack(view: View?)
    }

}
