/*
 * Bottom-anchored dialog for entering a comment. The caller takes an instance from getDialog and
 * chains setHint, setOnCallBack and setOnShowAndDismissCallBack before showing it, because those
 * values are only read later in the lifecycle. onActivityCreated wires the send button and builds
 * the input hint from userName. onResume focuses the input and reports it as shown, and onDismiss
 * reports it as dismissed. Pressing send trims the text, hands it to OnCallBack, clears the field
 * and closes the dialog.
 */
package com.example.bottomnavigation.function.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseDialog

class WritePostCommentDialog : BaseDialog() {
    /**
     * Unset until setOnCallBack is called, so the send handler checks isInitialized before using
     * it.
     */
    private lateinit var onCallBack: OnCallBack
    private lateinit var onShowAndDismissCallBack: OnShowAndDismissCallBack
    /**
     * Set only through setHint with a non-null name; whether it was ever set decides which hint
     * form onActivityCreated builds.
     */
    private lateinit var userName: String

    val onClickListener: View.OnClickListener = object : View.OnClickListener {

        override fun onClick(v: View?) {

            // Only btnSend is handled, since onActivityCreated attaches this listener to that
            // button alone.
            when (v!!.id) {
                R.id.btnSend -> {
                    val edtContent = view!!.findViewById<EditText>(R.id.edtContent)
                    val content = edtContent.text.toString().trim()
                    // Whitespace-only input trims to empty and is rejected. The same toast appears
                    // when no send callback was set, and in both cases the typed text stays in the
                    // field.
                    if (TextUtils.isEmpty(content) || !this@WritePostCommentDialog::onCallBack.isInitialized) {
                        Toast.makeText(context!!, "请输入内容", Toast.LENGTH_SHORT).show()
                    } else {
                        onCallBack.onCallBack(content)
                        // The field is emptied before dismiss, so a reused instance reopens blank.
                        view!!.findViewById<EditText>(R.id.edtContent).setText("")
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * A null name leaves any earlier name in place. The name only reaches the hint if this is
     * called before onActivityCreated runs.
     */
    fun setHint(userName: String?): WritePostCommentDialog {
        if (userName != null)
            this.userName = userName
        return this
    }

    /**
     * 当软键盘弹出和关闭时，回调此方法
     */
    fun setOnShowAndDismissCallBack(onShowAndDismissCallBack: OnShowAndDismissCallBack): WritePostCommentDialog {
        this.onShowAndDismissCallBack = onShowAndDismissCallBack
        return this
    }

    fun setOnCallBack(onCallBack: OnCallBack): WritePostCommentDialog {
        this.onCallBack = onCallBack
        return this
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_flowerbed_write_comment
    }

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        if (rootView != null) {
            setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            showBottom(true)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setOnclickListener(onClickListener, view!!.findViewById<TextView>(R.id.btnSend))

        var msg = ""
        // With a name such as Ann, the hint is the apply string, then Ann, a full-width colon and
        // the word-limit string. Without a name it is post_comment followed by the word-limit
        // string.
        if (this::userName.isInitialized)
            msg = getString(R.string.apply) + userName + "：" + getString(R.string.up_to_100_words)
        else
            msg = getString(R.string.post_comment) + getString(R.string.up_to_100_words)
        view!!.findViewById<EditText>(R.id.edtContent).hint = msg
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested on every resume, before the show/dismiss callback receives the field
        // with isDismiss false.
        focusEdit()
        if (this::onShowAndDismissCallBack.isInitialized) {
            val edtContent = view!!.findViewById<EditText>(R.id.edtContent)
            onShowAndDismissCallBack.onStatus(edtContent, false)
        }
    }

    /**
     * view!! here assumes the view still exists when the dialog is dismissed; the callback
     * receives true to mark the dismiss.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        if (this::onShowAndDismissCallBack.isInitialized) {
            val edtContent = view!!.findViewById<EditText>(R.id.edtContent)
            onShowAndDismissCallBack.onStatus(edtContent, true)
        }
    }

    private fun focusEdit() {
        val edtContent = view!!.findViewById<EditText>(R.id.edtContent)

        // Both focus flags are forced on first, because requestFocus does nothing on a view that
        // is not focusable.
        edtContent.isFocusable = true
        edtContent.isFocusableInTouchMode = true
        edtContent.requestFocus()
    }

    companion object {
        /**
         * 新建一个评论对话框
         */
        fun getDialog(): WritePostCommentDialog {
            return WritePostCommentDialog()
        }
    }

    /**
     * Receives the trimmed, non-empty text when send is pressed.
     */
    interface OnCallBack {
        fun onCallBack(content: String)
    }

    interface OnShowAndDismissCallBack {
        fun onStatus(edtText: EditText, isDismiss: Boolean)
    }
}
