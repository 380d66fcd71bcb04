/*
 * Builds a draw-result dialog. getDialog sets the title and content, and chained setters add an
 * optional image, button labels with action codes, and a callback. initView copies all of these
 * into the views once the layout is inflated. A click on the positive or negative button passes
 * the view and that button's code to the callback, which decides what happens next. Every setter
 * should run before the dialog is shown, because initView reads the fields only at that point.
 */
package com.example.bottomnavigation.function.dialog

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseDialog
import com.example.bottomnavigation.utils.DensityUtils
import com.example.bottomnavigation.utils.ImageLoadHelper

class CommonDrawDialog : BaseDialog() {

    private lateinit var btnClose: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var ivPic: ImageView
    private lateinit var tvContent: TextView
    private lateinit var btnPositive: TextView
    private lateinit var btnNegative: TextView

    private var title = ""
    private var content = ""
    private var onCallBack: OnCallBack? = null
    private var picUri: Any? = null
    /**
     * Both action codes start as DEFAULTE until setPositive or setNegativeText replaces them.
     */
    private var positiveType = DEFAULTE
    private var negativeType = DEFAULTE

    /**
     * Must be set through setPositive before the view is built, because initView reads it without
     * a check.
     */
    private lateinit var positiveText: String
    private var negativeText: String? = null

    override fun setUpLayoutId() = R.layout.dialog_draw_result

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        rootView?.let {

            btnClose = it.findViewById(R.id.btnClose)
            tvTitle = it.findViewById(R.id.tvTitle)
            ivPic = it.findViewById(R.id.ivPic)
            tvContent = it.findViewById(R.id.tvContent)
            btnPositive = it.findViewById(R.id.btnPositive)
            btnNegative = it.findViewById(R.id.btnNegative)

            // One listener serves all three views and tells them apart by view id.
            setOnclickListener(
                onClickListener,
                btnPositive, btnNegative, btnClose
            )

            // Without an image, the picture view is removed from the layout rather than left
            // empty.
            picUri?.let { pic ->
                ImageLoadHelper.init().with(context!!)
                    .loadToImage(pic, ivPic)
            } ?: run { ivPic.visibility = View.GONE }

            tvTitle.text = title
            tvContent.text = content
            btnPositive.text = positiveText
            // The negative button is made visible only for a non-null, non-empty label; otherwise
            // it keeps the visibility the layout gives it.
            negativeText?.let { text ->
                if (!TextUtils.isEmpty(text)) {
                    btnNegative.visibility = View.VISIBLE
                    btnNegative.text = text
                }
            }

            // Fixes the dialog at 361 by 343 dp, converted to pixels for the current screen
            // density.
            setSize(
                DensityUtils.dpToPx(context!!, 361),
                DensityUtils.dpToPx(context!!, 343)
            )
        }
    }

    /**
     * Action codes a button can carry; the callback receives one to know what the pressed button
     * stands for.
     */
    companion object {
        val DEFAULTE = 0          //關閉
        val SCREEN_SHOT = 1       //去截圖
        val SHIPPING_ADDRESS = 2  //填寫寄送資訊
        val DRAW_AGAIN = 3        //再抽一次
        val INVITE = 4            //邀請好友
        val MISSION = 5           //完成任務
        val NOT_ENOUGH_POINTS = 6 //積分不足
        val GET_POINTS_OK = 7     //補拿積分-書籤、讚
        val GET_POINTS_NOT = 8    //補拿積分-書籤、讚 已領取

        fun getDialog(title: String, content: String): CommonDrawDialog {
            val dialog = CommonDrawDialog()
            dialog.title = title
            dialog.content = content
            return dialog
        }
    }

    fun setImage(uri: Any?): CommonDrawDialog {
        // A null argument keeps any image set earlier.
        uri?.let { picUri = it }
        return this
    }

    fun setOnCallBack(onCallBack: OnCallBack): CommonDrawDialog {
        this.onCallBack = onCallBack
        return this
    }

    fun setPositive(positveText: String, posType: Int): CommonDrawDialog {
        this.positiveText = positveText
        this.positiveType = posType
        return this
    }


    fun setNegativeText(negativeText: String, negType: Int): CommonDrawDialog {
        this.negativeText = negativeText
        this.negativeType = negType
        return this
    }

    val onClickListener = View.OnClickListener {
        // With no callback set, clicks are ignored; the positive and negative buttons never
        // dismiss the dialog on their own.
        onCallBack?.run {
            when (it.id) {
                R.id.btnPositive -> onCallBack(it, positiveType)
                R.id.btnNegative -> onCallBack(it, negativeType)
                else -> dismiss()
            }
        }
    }

    interface OnCallBack {
        fun onCallBack(view: View?, type: Int)
    }

}
