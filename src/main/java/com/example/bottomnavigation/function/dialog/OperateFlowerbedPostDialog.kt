/*
 * Offers actions on a flowerbed post in a bottom-anchored sheet, and shows the delete entry only
 * to the host. getDialog records whether the viewer is the host and setOnCallBack stores the
 * receiver. onActivityCreated wires Cancel and Delete and sets Delete's visibility. Each click
 * passes the tapped view to the callback and then closes the dialog.
 */
package com.example.bottomnavigation.function.dialog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseDialog

class OperateFlowerbedPostDialog : BaseDialog() {
    /**
     * Defaults to false, so a dialog built without getDialog(true) hides the delete entry.
     */
    private var isHost : Boolean = false

    companion object{
        fun getDialog(isHost : Boolean = false) : OperateFlowerbedPostDialog{
            val outlookFunctionDialog = OperateFlowerbedPostDialog()
            outlookFunctionDialog.isHost = isHost
            return outlookFunctionDialog
        }
    }

    lateinit var onCallBack: OnCallBack
    interface OnCallBack{ fun onCallBack(view: View) }
    fun setOnCallBack(onCallBack: OnCallBack) : OperateFlowerbedPostDialog{
        this.onCallBack = onCallBack
        return this
    }

    override fun setUpLayoutId(): Int = R.layout.dialog_operate_flowerbed_post

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        if(rootView!= null){
            setSize(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
            showBottom(true)
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val views = arrayOf(view!!.findViewById<TextView>(R.id.btnCancel), view!!.findViewById<LinearLayout>(R.id.btnDeletePost))
        setOnclickListener(onClickListener,*views)
        if(isHost){
            view!!.findViewById<LinearLayout>(R.id.btnDeletePost).visibility = View.VISIBLE
        }else{
            view!!.findViewById<LinearLayout>(R.id.btnDeletePost).visibility = View.GONE
        }
    }

    /**
     * The caller tells Cancel from Delete by the id of the view it receives. The isInitialized
     * check stops a click from throwing when no callback was set, and the dialog closes either
     * way.
     */
    val onClickListener = View.OnClickListener { v: View ->
        if(::onCallBack.isInitialized)onCallBack.onCallBack(v)
        dismiss()
    }
}
