/*
 * Base DialogFragment that inflates a layout supplied by a subclass and sizes, places and dims its
 * window. A subclass returns the layout id from setUpLayoutId, which is read in onCreate, and
 * wires its views in initView, which runs right after inflation in onCreateView. The chainable
 * setters only store values in fields. initWindowParams copies those values onto the window on
 * every onStart, so they must be set before the dialog starts to take effect.
 */
package com.example.bottomnavigation.base

import android.os.Bundle
import android.support.annotation.FloatRange
import android.support.annotation.LayoutRes
import android.support.annotation.StyleRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.bottomnavigation.R

abstract class BaseDialog : DialogFragment() {
    /**
     * 获取布局文件
     *
     * @return 布局文件id
     */
    @LayoutRes
    protected var mLayoutResId: Int = 0
    /**
     * 是否显示在底部
     */
    private var showBottom: Boolean = false

    /**
     * 当前布局
     *
     * @return 当前view
     */
    /**
     * 当前view
     *
     * @param rootView
     */
    var rootView: View? = null
    /**
     * 返回dialog 宽以及高
     */
    private var mWidth: Int = 0
    /**
     * Zero for either dimension means WRAP_CONTENT in initWindowParams. Any other value is written
     * to the window as is, so MATCH_PARENT (-1) also works.
     */
    private var mHeight: Int = 0
    /**
     * 返回透明度
     */
    private var mDimAmount = 0.5f

    /**
     * Window animation style resource. 0 keeps the window's default animation.
     */
    private var mAnimStyle: Int = 0
    /**
     * Padding in pixels, applied to the left and right of the window's decor view. Top and bottom
     * padding are always set to 0.
     */
    private var mPaddingLeft: Int = 0
    private var mPaddingRight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog)
        // The id is fixed here, before onCreateView inflates it without any check, so
        // setUpLayoutId must return a valid layout resource.
        mLayoutResId = setUpLayoutId()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false, because the fragment attaches the returned view
        // itself.
        rootView = inflater.inflate(mLayoutResId, container, false)
        // The hook runs after rootView is assigned, so the subclass may use either the argument or
        // the rootView property.
        initView(rootView, this)
        return rootView
    }

    /**
     * 设置相关配置
     *
     * @return
     */
    @LayoutRes
    protected abstract fun setUpLayoutId(): Int

    /**
     * 设置相关view操作
     *
     * @param rootView
     * @param dialogFrag
     */
    abstract fun initView(rootView: View?, dialogFrag: BaseDialog)

    override fun onStart() {
        super.onStart()
        // Window params are applied here because the dialog window exists by onStart. This runs on
        // every start and reapplies the current field values.
        initWindowParams()
    }

    /**
     * Defaults to true. It is copied to isCancelable on each onStart, so false stops cancelling by
     * back key and by outside touch.
     */
    private var mOutCancel = true
    /**
     * 在这里更新各种属性
     */
    private fun initWindowParams() {
        val window = dialog.window
        // With no window, only cancelability is applied below.
        if (window != null) {
            // A transparent background lets the inflated layout define the visible shape.
            window!!.setBackgroundDrawableResource(R.color.transparent)
            window.decorView.setPadding(mPaddingLeft, 0, mPaddingRight, 0)
            //设置窗口动画
            if (mAnimStyle != 0) {
                window.setWindowAnimations(mAnimStyle)
            }
            val layoutParams = window.attributes
            //背景透明度
            layoutParams.dimAmount = mDimAmount
            //窗口位置
            if (showBottom) {
                // When showBottom is false, gravity is left as it was rather than reset.
                layoutParams.gravity = Gravity.BOTTOM
            }

            //窗口大小
            if (mWidth == 0) {
                // Example: setSize(600, 0) gives a width of 600 px and a height of WRAP_CONTENT.
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                layoutParams.width = mWidth
            }

            if (mHeight == 0) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                layoutParams.height = mHeight
            }

            // Assigning the attributes back is what makes the window apply the changed dim,
            // gravity and size.
            window.setAttributes(layoutParams)
        }
        //返回是否可点击外部隐藏
        isCancelable = mOutCancel
    }

    /**
     * 设置遮盖
     *
     * @param dimAmount 遮盖层的值 0~1
     * @return
     */
    fun setDimAmount(@FloatRange(from = 0.0, to = 1.0) dimAmount: Float): BaseDialog {
        // The 0 to 1 range is declared only by annotation. The value is stored unchecked and used
        // at the next onStart.
        this.mDimAmount = dimAmount
        return this
    }

    /**
     * 底部弹出
     *
     * @param isShowBottom
     * @return
     */
    fun showBottom(isShowBottom: Boolean): BaseDialog {
        this.showBottom = isShowBottom
        return this
    }

    /**
     * 设置dialog的宽以及高,默认wrap_content
     *
     * @return
     */
    fun setSize(width: Int, height: Int): BaseDialog {
        this.mWidth = width
        this.mHeight = height
        return this
    }

    /**
     * 窗口的位置
     *
     * @param paddingLeft
     * @param paddingRight
     * @return
     */
    fun setPadding(paddingLeft: Int, paddingRight: Int): BaseDialog {
        this.mPaddingLeft = paddingLeft
        this.mPaddingRight = paddingRight
        return this
    }

    /**
     * 设置窗口动画
     *
     * @param animStyle
     * @return
     */
    fun setAnimStyle(@StyleRes animStyle: Int): BaseDialog {
        this.mAnimStyle = animStyle
        return this
    }

    fun setOutCancel(outCancel: Boolean): BaseDialog {
        mOutCancel = outCancel
        return this
    }

    fun show(manager: FragmentManager?): BaseDialog {
        // The tag is the current time in milliseconds as text, so dialogs shown in different
        // milliseconds get distinct tags. The method returns this for chaining.
        super.show(manager, System.currentTimeMillis().toString() + "")
        return this
    }

    fun setOnclickListener(onClickListener: View.OnClickListener, vararg views: View) {
        // An empty vararg leaves nothing to do. Each passed view gets the same listener, which can
        // tell views apart by the clicked view.
        if (views.isNotEmpty()) {
            for (view in views) {
                view.setOnClickListener(onClickListener)
            }
        }
    }
}
