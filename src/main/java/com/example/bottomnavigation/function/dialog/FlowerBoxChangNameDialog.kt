/*
 * Asks the user for a new flower box name and hands the trimmed entry back through OnCallBack.
 * getDialog stores the hint text on the instance and setOnCallBack registers the receiver.
 * initView sizes the dialog once the layout is inflated, and onActivityCreated wires the three
 * buttons and applies the hint. Every button click goes through one listener that switches on the
 * view id.
 */
package com.example.bottomnavigation.function.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseDialog
import com.example.bottomnavigation.utils.DensityUtils

class FlowerBoxChangNameDialog : BaseDialog() {

    /**
     * Set only by getDialog and lateinit, so onActivityCreated checks isInitialized before reading
     * it; a dialog built any other way shows no hint.
     */
    private lateinit var hintName : String

    private var onCallBack: OnCallBack? = null

    companion object{
        fun getDialog(hintName: String) : FlowerBoxChangNameDialog{
            val dialog = FlowerBoxChangNameDialog()
            dialog.hintName = hintName
            return dialog
        }
    }

    fun setOnCallBack(onCallBack: OnCallBack) : FlowerBoxChangNameDialog{
        this.onCallBack = onCallBack
        return this
    }

    interface OnCallBack{
        fun onCallBack(content:String)
    }

    override fun setUpLayoutId(): Int = R.layout.dialog_change_flower_box_name

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        if(rootView!= null){
            setSize(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(DensityUtils.dpToPx(context!!,50),DensityUtils.dpToPx(context!!,50))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after the fragment's view exists, so the view!! lookups succeed here; all
        // three buttons share onClickListener.
        val views = arrayOf(view!!.findViewById<TextView>(R.id.btnCancel), view!!.findViewById<TextView>(R.id.btnConfirm), view!!.findViewById<ImageView>(R.id.btnDeleteName))
        setOnclickListener(onClickListener,*views)
        if(::hintName.isInitialized){
            view!!.findViewById<EditText>(R.id.edtName).hint = hintName
        }
    }

    private val onClickListener = View.OnClickListener { v: View ->
        when(v.id){
            R.id.btnCancel -> dismiss()
            // Confirm forwards the text only when it is non-blank after trimming and a callback is
            // set, e.g. "  Rose " sends "Rose" while "   " sends nothing; this branch does not
            // dismiss the dialog.
            R.id.btnConfirm -> {
                val editText = view!!.findViewById<EditText>(R.id.edtName)
                val text = editText.text.toString().trim()
                if(text.length > 0  && onCallBack!= null){
                    onCallBack!!.onCallBack(text)
                }
            }
            R.id.btnDeleteName->{
                view!!.findViewById<EditText>(R.id.edtName).setText("")
            }
        }
    }
}
