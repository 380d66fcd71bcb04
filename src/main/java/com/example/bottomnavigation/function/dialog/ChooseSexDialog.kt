/*
 * A bottom dialog that lets the user pick a sex value with two radio buttons and returns it on
 * confirm. getDialog can preset the value. onActivityCreated then checks the matching button and
 * from that point keeps the sex field in step with the radio group. The shared click listener
 * passes the current value to the callback only for the confirm button, and it dismisses the
 * dialog for either button.
 */
package com.example.bottomnavigation.function.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseDialog
import com.example.bottomnavigation.extension.GlobalValues
import kotlinx.android.synthetic.main.dialog_choose_sex.*

class ChooseSexDialog : BaseDialog() {
    private var onCallBack: OnCallBack? = null
    // Starts as male, and stays so when getDialog gets null. Any preset other than
    // GlobalValues.Male opens with the female button checked.
    private var sex: Int = GlobalValues.Male

    companion object {
        fun getDialog(defaultSex: Int? = null) : ChooseSexDialog {
            val dialog = ChooseSexDialog()
            if (defaultSex != null) {
                dialog.sex = defaultSex
            }
            return dialog
        }
    }

    val onclickListener = object: View.OnClickListener {
        override fun onClick(view: View?) {
            // The !! assumes the listener only fires for a real view. btnClose matches no branch,
            // so it only dismisses.
            when (view!!.id) {
                R.id.btnConfirm -> {
                    if (onCallBack != null) {
                        onCallBack!!.onCallBack(view, sex)
                    }
                }
            }
            dismiss()
        }
    }

    fun setOnCallBack(onCallBack: OnCallBack) : ChooseSexDialog {
        this.onCallBack = onCallBack
        return this
    }

    override fun initView(
        rootView: View?,
        dialogFrag: BaseDialog
    ) {
        rootView?:return

        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        showBottom(true)
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_choose_sex
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setOnclickListener(
            onclickListener,
            btnConfirm,
            btnClose
        )

        // The listener is attached before the initial check below, so checking the preset button
        // rewrites sex to the same value.
        rgSex.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbFemale -> {
                    sex = GlobalValues.Female
                }
                R.id.rbMale -> {
                    sex = GlobalValues.Male
                }
            }
        }

        if (sex == GlobalValues.Male) {
            rbMale.isChecked = true
        } else {
            rbFemale.isChecked = true
        }

    }

    interface OnCallBack {
        fun onCallBack(view: View?, sex: Int)
    }
}
