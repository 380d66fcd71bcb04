/*
 * Runs a points prize-draw screen: it loads the prize list and the user's free draws, points and
 * draw cost, shows the prizes in a centred flexbox grid, and labels the draw button as free or as
 * costing points. Tapping draw checks eligibility, requests a draw result, finds the won prize's
 * index in the list, then animates a highlight several times around the grid until it stops on
 * that cell. After a short pause a result dialog offers screenshot sharing, an address form or
 * another draw, depending on the prize type. The list, drawData, drawResult, aimNum, isDrawing and
 * the shared dialog field carry state between these steps.
 */
package com.example.bottomnavigation.function.pointsdraw

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.DrawPrizeBean
import com.example.bottomnavigation.bean.DrawResultBean
import com.example.bottomnavigation.event.UpdateProfilePointsActEvent
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.adapter.PointDrawAdapter
import com.example.bottomnavigation.function.dialog.CommonDrawDialog
import com.example.bottomnavigation.function.dialog.ShareBottomDialog
import com.example.bottomnavigation.function.profile.ProfileInviteUserActivity
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.DrawActionParam
import com.example.bottomnavigation.param.GetDrawPriceListParam
import com.example.bottomnavigation.utils.ScreenShotUtil
import com.example.bottomnavigation.wxapi.WXShareHelper
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import kotlinx.android.synthetic.main.act_points_draw.*

class PointDrawAct : ToolBarActivity() {

    // Number of full loops the highlight makes before it stops on the prize.
    private val REPEAT_NUM = 4
    // Cells per loop; the animated value modulo this gives the highlighted position.
    private val GRID_NUM = 9
    // Index in list of the won prize, or -1 while no matching prize id is found.
    private var aimNum = 0
    // Blocks a second draw request until the current one fails, finds no prize, or shows its
    // result.
    private var isDrawing = false

    // The same ArrayList instance is handed to the adapter, so it is changed in place and never
    // reassigned after initRecycler.
    private lateinit var list: ArrayList<DrawPrizeBean.PriceListBean>
    private lateinit var pointDrawAdapter: PointDrawAdapter
    // Set only by a successful list response; judgeCanDraw checks it is initialized because the
    // button can be tapped before that.
    private lateinit var drawData: DrawPrizeBean
    private lateinit var drawResult: DrawResultBean
    // Reused for both the insufficient-points dialog and the result dialog, so hideDialog
    // dismisses whichever was shown last.
    private lateinit var commonDrawDialog: CommonDrawDialog


    companion object {
        /**
         * Starts this screen from any context.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, PointDrawAct::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_points_draw)
        super.onCreate(savedInstanceState)
        // initView creates the list and adapter first, so fillData has them ready when the list
        // response arrives.
        initView()
        initData()
    }

    private fun initView() {
        val title = getString(R.string.point_draw)
        setTitle(title)
        setOnclickListener(onClickListener, btnPointsDraw, btnInviteFriend, btnMyPrize)
        initRecycler()
    }

    private fun initData() {
        getData()
    }

    // Called on start and again after each result dialog, so the free-draw count and button label
    // reflect the draw just made.
    private fun getData() {
        val param = GetDrawPriceListParam()
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val bean = Gson().fromJson<DrawPrizeBean>(response, DrawPrizeBean::class.java)
                if (bean != null) {
                    drawData = bean
                    fillData()
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                val toast = Toast.makeText(this@PointDrawAct, errorMessage, Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

    // A null or empty prize list keeps the grid's previous items, while the text and button label
    // are still updated.
    private fun fillData() {
        val list = drawData.priceList
        if (list != null && list.isNotEmpty()) {
            this.list.clear()
            this.list.addAll(list)
            pointDrawAdapter.notifyDataSetChanged()
        }
        tvFreeChanges.text =
            String.format(getString(R.string.you_have_times_free_changes), drawData.freeDrawCount)
        // A count above zero labels the button as a free draw; "0" shows the points cost instead.
        val integerFree = Integer.parseInt(drawData.freeDrawCount!!)
        if (integerFree > 0) {
            btnPointsDraw.text = getString(R.string.free_draw)
        } else {
            btnPointsDraw.text =
                String.format(getString(R.string.points_draw), drawData.drawCost)
        }
    }

    private fun initRecycler() {
        list = ArrayList()
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.CENTER
        layoutManager.alignItems = AlignItems.FLEX_START
        rcPointsDraw.layoutManager = layoutManager
        pointDrawAdapter = PointDrawAdapter(this, list)
        rcPointsDraw.adapter = pointDrawAdapter
    }

    // Routes the three button taps; only the draw button goes through the eligibility check.
    val onClickListener =
        View.OnClickListener { v ->
            when (v.id) {
                R.id.btnPointsDraw -> {
                    judgeCanDraw()
                }

                R.id.btnInviteFriend -> {
                    val intent = Intent(getContext(), ProfileInviteUserActivity::class.java)
                    startActivity(intent)
                }

                R.id.btnMyPrize -> {
                    MyPrizeAct.start(this, MyPrizeAct.PRIZE)
                }

            }


        }

    // Free draws take priority; otherwise integer division of points by cost must be at least 1.
    // Example: 250 points at cost 100 gives 2 and draws, 50 points gives 0 and shows the
    // insufficient-points dialog.
    private fun judgeCanDraw() {
        if (!this::drawData.isInitialized) return
        val freeNum = Integer.parseInt(drawData.freeDrawCount!!)
        if (freeNum > 0) {
            getPointDraw()
        } else {
            val costNum = Integer.parseInt(drawData.point!!)
            val priceNum = Integer.parseInt(drawData.drawCost!!)
            val divide = costNum / priceNum
            if (divide > 0) {
                getPointDraw()
            } else {
                showDrawUnAble()
            }
        }
    }

    // The dialog's only button closes it and opens the invite screen.
    private fun showDrawUnAble() {
        val title = getString(R.string.insufficient_points)
        val msg = getString(R.string.your_points_are_insufficient_do_task_to_get_points)
        commonDrawDialog = CommonDrawDialog.getDialog(
            title,
            msg
        )
            .setPositive(
                getString(R.string.i_want_to_earn_points),
                CommonDrawDialog.DEFAULTE
            )
            .setOnCallBack(object : CommonDrawDialog.OnCallBack {
                override fun onCallBack(view: View?, type: Int) {
                    commonDrawDialog.dismiss()
                    val intent = Intent(this@PointDrawAct, ProfileInviteUserActivity::class.java)
                    startActivity(intent)
                }

            })
        commonDrawDialog.show(supportFragmentManager)
    }

    private fun getPointDraw() {
        // isDrawing is set before the request and stays set until getChosenPrize or
        // showDrawResultDialog clears it, so repeated taps during the spin are ignored.
        if(isDrawing) return
        isDrawing = true
        val param = DrawActionParam()
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                drawResult =
                    Gson().fromJson<DrawResultBean>(response, DrawResultBean::class.java)
                // Starts the spin from the parsed result, then posts an
                // UpdateProfilePointsActEvent.
                getChosenPrize()
                post(UpdateProfilePointsActEvent())
            }

            override fun onFail(code: Int, errorMessage: String) {
                // Clears the guard so the user can try again after a failed request.
                isDrawing = false
                val toast = Toast.makeText(this@PointDrawAct, errorMessage, Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

    /**
     *  找到结果玩法位置
     */
    private fun getChosenPrize() {
        val priceId = drawResult.priceId
        aimNum = -1
        // Matches the result's prize id against each grid item by id; the first match wins.
        for (i in 0 until list.size) {
            if (TextUtils.equals(priceId, list[i].id)) {
                aimNum = i
                break
            }
        }
        if (aimNum != -1) {
            pointDraw()
        } else {
            // With no match no animation runs, and the guard is released without any dialog.
            isDrawing = false
            return
        }

    }

    private fun pointDraw() {
        val num1 = 0
        // Example: aimNum 2 gives 4 * 9 + 2 = 38, and 38 % 9 = 2, so after four loops the
        // highlight ends on the won cell.
        val num = REPEAT_NUM * GRID_NUM + aimNum//4圈+ 终点：例如6
        val animator = ValueAnimator.ofInt(num1, num)
        animator.duration = 4000
        // Accelerate-decelerate timing over 4000 ms makes the highlight speed up and then slow
        // into its final cell.
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { animation ->
            val animatorValue = animation.animatedValue as Int
            pointDrawAdapter.setPosition(animatorValue % GRID_NUM)
            // The result dialog is triggered only when the value reaches the end value.
            if (animatorValue == num) {
                delayShowDialog()

            }
        }
        animator.start()


    }

    private fun delayShowDialog() {
        // Waits 1000 ms so the final highlighted cell stays visible before the dialog covers it.
        Handler().postDelayed({
            showDrawResultDialog()
        }, 1000)
    }

    private fun showDrawResultDialog() {
        // Releases the guard and reloads the draw data before building the dialog from the prize
        // at aimNum.
        isDrawing = false
        getData()
        val bean = list[aimNum]
        var msg = ""
        var picId = 0
        var image = ""
        // Type "2" is a goods prize shown with a remote image; type "1" is a points prize whose
        // message and icon depend on whether its point value is above zero; any other type is a
        // thank-you.
        if(TextUtils.equals(bean.type,"2")) {
            msg = getString(R.string.congratulation_to_get)
            image = "http://images.shop.example/image.aspx?id=" + bean.image_id + "&width=300&height=300"
        }else if (TextUtils.equals(bean.type,"1")) {
            msg = if (Integer.parseInt(bean.point!!)>0) getString(R.string.congratulation_to_get) else getString(R.string.thank_you_for_participation)
            picId = if (Integer.parseInt(bean.point!!)>0) R.drawable.icon_me_goldcoin_nosignin else R.drawable.icon_me_thanks
        } else {
            msg = getString(R.string.thank_you_for_participation)
        }
        commonDrawDialog = CommonDrawDialog.getDialog(msg, bean.name!!)
        // A remote image adds screenshot sharing and a shipping-address button; a local icon adds
        // sharing for positive points or a draw-again button for zero; other cases set no buttons
        // here.
        if (TextUtils.isEmpty(image).not()) {
            commonDrawDialog.setImage(image)
            commonDrawDialog.setPositive(
                getString(R.string.screenshot_sharing), CommonDrawDialog.SCREEN_SHOT
            )
            commonDrawDialog.setNegativeText(
                getString(R.string.shipping_address),
                CommonDrawDialog.SHIPPING_ADDRESS
            )
        } else if (picId != 0) {
            commonDrawDialog.setImage(picId)
            if (Integer.parseInt(bean.point!!)>0) {
                commonDrawDialog.setPositive(getString(R.string.screenshot_sharing), CommonDrawDialog.SCREEN_SHOT)
            }else {
                commonDrawDialog.setPositive(getString(R.string.draw_again), CommonDrawDialog.DRAW_AGAIN)
            }
        }
        commonDrawDialog.setOnCallBack(object : CommonDrawDialog.OnCallBack {
            override fun onCallBack(view: View?, type: Int) {
                // The screenshot choice leaves the dialog open so it can be captured; the
                // screenshot path closes it later. Draw-again and other choices only close the
                // dialog.
                if (type == CommonDrawDialog.SCREEN_SHOT) {
                    getActivityShot()
                } else if (type == CommonDrawDialog.SHIPPING_ADDRESS) {
                    hideDialog()
                    jumpAddress()
                } else {
                    hideDialog()
                }
            }

        }).setOutCancel(false)
            .show(supportFragmentManager)

    }

    // Guards against dismissing before any dialog has been assigned.
    private fun hideDialog() {
        if (this::commonDrawDialog.isInitialized) {
            commonDrawDialog.dismiss()
        }
    }

    private fun jumpAddress() {
        val bundle = Bundle()
        // Passes the order id from the draw result with ENTER_TYPE 2 to the address screen.
        bundle.putString("PRIZE_ORDER_ID", drawResult.orderId)
        bundle.putInt("ENTER_TYPE", 2)
        AddressAct.start(this, bundle)
    }


    private fun getActivityShot() {
        // Captures the activity's content view, without the window decor around it.
        val view = window.decorView.findViewById<View>(android.R.id.content)
        ScreenShotUtil.screenShot(this, view, object : ScreenShotUtil.OnScreenShotResult {
            override fun onResult(bitmap: Bitmap?) {
                if (bitmap != null) {
                    getDialogShot(bitmap)
                } else {//截图为空退出
                    hideDialog()
                }
            }
        })
    }

    // Captures the dialog's own view separately and merges it only if that succeeds; the dialog is
    // closed in both cases.
    private fun getDialogShot(actBitmap: Bitmap) {
        ScreenShotUtil.getShotBeforeO(commonDrawDialog.rootView, object : ScreenShotUtil.OnScreenShotResult {
            override fun onResult(bitmap: Bitmap?) {
                if (bitmap != null) {
                    mergeBitmap(actBitmap, bitmap)
                }
                hideDialog()
            }
        })
    }

    private fun mergeBitmap(actBitmap: Bitmap, dialogBitmap: Bitmap) {
        // The output matches the activity shot's size: the shot is darkened by a black_80 overlay,
        // the dialog shot is centred on it, and the bundled barcode image is centred horizontally
        // 70 px above the bottom edge.
        val newCode = BitmapFactory.decodeResource(resources, R.drawable.gardsen_barcode)
        val widthAct = actBitmap.width
        val heightAct = actBitmap.height
        val widthDia = dialogBitmap.width
        val heightDia = dialogBitmap.height
        val widthCode = newCode.width
        val heightCode = newCode.height
        val widthNew = widthAct.toFloat()
        val heightNew = heightAct.toFloat()
        val bitmap = Bitmap.createBitmap(widthAct, heightAct, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(actBitmap, 0f, 0f, null)
        canvas.drawColor(ContextCompat.getColor(this, R.color.black_80))
        // Example: a 1080x1920 shot with an 800x1000 dialog places the dialog at (140, 460); a
        // 200x200 barcode goes at (440, 1650).
        canvas.drawBitmap(
            dialogBitmap,
            (widthNew - widthDia) / 2,
            (heightNew - heightDia) / 2,
            null
        )
        canvas.drawBitmap(newCode, (widthNew - widthCode) / 2, heightNew - heightCode - 70, null)
        canvas.save()
        canvas.restore()
        showShareDialog(bitmap)

    }

    // The tapped icon's id picks the share target, passing 0 or 1 to shareBitmap; taps on any
    // other id do nothing.
    private fun showShareDialog(bitMap: Bitmap) {
        ShareBottomDialog.getDialog()
            .setOnCallBack(object : ShareBottomDialog.OnCallBack {
                override fun onCallBack(view: View?) {
                    when (view!!.id) {
                        R.id.iv_forward_wechat -> {
                            WXShareHelper.getInstance.shareBitmap(
                                bitMap,
                                0
                            )
                        }

                        R.id.iv_forward_wechat_friends -> {
                            WXShareHelper.getInstance.shareBitmap(
                                bitMap,
                                1
                            )
                        }
                    }
                }
            })
            .show(supportFragmentManager)
    }


}
