/*
 * Shows a shipping-address confirmation screen that either exchanges a points gift or confirms a
 * prize order, depending on the entry type in its launch bundle. start nests the caller's Bundle
 * in the Intent. onCreate builds the views, then parseIntent reads the address, the entry type,
 * and either the gift or the prize order id. A prize order is fetched and shown first. The confirm
 * button then picks a request by enterType, and httpRequest sends it and moves on to AddressAct on
 * success.
 */
package com.example.bottomnavigation.function.pointsdraw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.AddressBean
import com.example.bottomnavigation.bean.OrderPrizeBean
import com.example.bottomnavigation.bean.PointsGiftListBean
import com.example.bottomnavigation.event.RefreshPrizeEvent
import com.example.bottomnavigation.event.UpdateExchangeGoodsEvent
import com.example.bottomnavigation.event.UpdateProfilePointsActEvent
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.httpUtils.BaseParameter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.ExchangeGoodsParam
import com.example.bottomnavigation.param.GetOrderDetailParam
import com.example.bottomnavigation.param.OrderConfirmParam
import com.example.bottomnavigation.utils.ImageLoadHelper
import com.google.gson.Gson

class ConfirmAddressAct:BaseActivity() {

    // 1 = exchange a points gift, 2 = confirm a prize order
    private var enterType = 0
    /**
     * Set only when the bundle carries an "ADDRESS" parcelable, and read again by both confirm
     * paths.
     */
    private lateinit var address: AddressBean
    /**
     * Set only for enterType 2 when "PRIZE_ORDER_ID" is present, before getData uses it.
     */
    private lateinit var orderId: String
    /**
     * Set only for enterType 1, cast from the "POINTS_GIFT" parcelable.
     */
    private lateinit var exchangeGood: PointsGiftListBean

    companion object{
        /**
         * The caller's Bundle travels as a single extra under "BUNDLE_KEY", which parseIntent
         * reads back. It is expected to hold "ADDRESS", "ENTER_TYPE" and either "POINTS_GIFT" or
         * "PRIZE_ORDER_ID".
         */
        fun start(context: Context,bundle: Bundle){
            val intent = Intent(context, ConfirmAddressAct::class.java)
            intent.putExtra("BUNDLE_KEY", bundle)
            context.startActivity(intent)
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the views already exist when BaseActivity's
        // onCreate runs.
        setContentView(R.layout.act_confirm_address)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }


    val onClickListener = object :View.OnClickListener {
        override fun onClick(v: View?) {
            // Only the back and confirm buttons are registered in initView, so any other id falls
            // through and does nothing.
            when (v!!.id) {
                R.id.btnBack -> onBackPressed()
                R.id.btnConfirm -> confirmOrder()
            }
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvTitle)
            .text = getString(R.string.shipping_address)

        setOnclickListener(onClickListener,
            findViewById<ImageView>(R.id.btnBack),
            findViewById<TextView>(R.id.btnConfirm))
    }

    private fun initData() {
        parseIntent()
    }

    /**
     * A missing bundle, an unknown entry type or a missing prize order id ends in error(). A
     * missing address only leaves the address views unfilled. For example, an absent "ENTER_TYPE"
     * makes getInt return 0, which reaches the else branch.
     */
    private fun parseIntent() {
        val bundle = intent.getBundleExtra("BUNDLE_KEY")
        if (bundle != null) {
            val addressBean = bundle.getParcelable<AddressBean>("ADDRESS")
            if (addressBean != null) {
                address = addressBean
                fillAddress()
            }

            enterType = bundle.getInt("ENTER_TYPE")
            when(enterType) {
                1 -> {
                    exchangeGood = bundle.getParcelable<Parcelable>("POINTS_GIFT") as PointsGiftListBean
                    fillOrderWithExchange()
                }
                2 -> {
                    val prizeOrderId = bundle.getString("PRIZE_ORDER_ID")
                    if (prizeOrderId != null) {
                        orderId = prizeOrderId
                        getData()
                    } else {
                        error()
                    }
                }
                else -> {
                    error()
                }
            }
        } else {
            error()
        }
    }

    /**
     * Shows a short toast and then leaves the screen through onBackPressed.
     */
    private fun error() {
        val msg = getString(R.string.param_exception)
        val toast = Toast.makeText(this@ConfirmAddressAct, msg, Toast.LENGTH_SHORT)
        toast.show()
        onBackPressed()
    }

    /**
     * Fetches the prize order by orderId and fills the prize views. A null parse result leaves
     * them empty, and a failure only shows the server message, so the screen stays open.
     */
    private fun getData() {
        val param = GetOrderDetailParam()
        param.orderId = orderId
        HttpRequest.httpGet(this, param,object : ResponseCallBack{
            override fun onSuccess(response: String) {
                val message = Gson().fromJson(response, OrderPrizeBean::class.java)
                if (message != null) {
                    fillOrderWithPrize(message)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                val toast = Toast.makeText(this@ConfirmAddressAct, errorMessage, Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

    private fun fillAddress() {
        findViewById<TextView>(R.id.tvName).text = address.name
        findViewById<TextView>(R.id.tvMobile).text = address.phone
        // The parts are joined with no separator. For example, province "A", city "B", district
        // "C" and address "D" give "ABCD".
        val addressString = StringBuilder().apply {
            append(address.province)
            append(address.city)
            append(address.district)
            append(address.address)
        }
        findViewById<TextView>(R.id.tvAddress).text = addressString
    }

    private fun fillOrderWithPrize(data: OrderPrizeBean) {
        // The order's image id goes into a fixed URL that asks for a 300 by 300 image.
        val url = "http://images.shop.example/image.aspx?id=${data.imageId}&width=300&height=300"
        ImageLoadHelper.init().with(this)
            .loadToImage(url, findViewById(R.id.ivPrizePic))

        findViewById<TextView>(R.id.tvPrizeTitle).text = data.name
        // Shows the localized winning-date label, a colon, then createtime exactly as received.
        findViewById<TextView>(R.id.tvTime).text = getString(R.string.date_of_wining) + ":" + data.createtime
        findViewById<TextView>(R.id.tvIntegral).text = getString(R.string.prize)
        findViewById<TextView>(R.id.tvDescription).text = getString(R.string.free)
    }

    private fun fillOrderWithExchange() {
        val url = "http://images.shop.example/image.aspx?id=${exchangeGood.imageId}&width=300&height=300"
        ImageLoadHelper.init().with(this)
            .loadToImage(url, findViewById(R.id.ivPrizePic))

        findViewById<TextView>(R.id.tvPrizeTitle).text = exchangeGood.name
        findViewById<TextView>(R.id.tvTime).text = exchangeGood.description
        // In the exchange flow, the point field fills the slot that shows the prize label for
        // prize orders.
        findViewById<TextView>(R.id.tvIntegral).text = exchangeGood.point
        findViewById<TextView>(R.id.tvDescription).text = getString(R.string.integral)
    }

    /**
     * parseIntent already routed any value other than 1 or 2 to error(), so for any other value a
     * click does nothing.
     */
    private fun confirmOrder() {
        when(enterType) {
            1 -> confirmExchange()
            2 -> confirmPrize()
        }
    }

    /**
     * Every address field must be non-null here, because each !! throws otherwise.
     */
    private fun confirmPrize() {
        val param = OrderConfirmParam()
        param.orderId = orderId
        param.name = address.name!!
        param.phone = address.phone!!
        param.province = address.province!!
        param.city = address.city!!
        param.district = address.district!!
        param.address = address.address!!
        httpRequest(param)
    }

    private fun confirmExchange() {
        val param =ExchangeGoodsParam()
        param.goodsId = exchangeGood.id!!
        // An exchange always requests a quantity of one.
        param.quantity = 1
        param.name = address.name!!
        param.phone = address.phone!!
        param.province = address.province!!
        param.city = address.city!!
        param.district = address.district!!
        param.address = address.address!!
        httpRequest(param)
    }

    /**
     * Both request types go through the same GET call, so the success and failure handling below
     * is shared.
     */
    private fun httpRequest(param: BaseParameter) {
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            // On success this opens AddressAct in place of this screen and broadcasts refresh
            // events. The profile points event is posted only for the exchange flow (enterType 1).
            override fun onSuccess(response: String) {
                AddressAct.start(this@ConfirmAddressAct)
                // finish() only schedules the teardown, so the event posts below still run in this
                // callback.
                finish()
                post(RefreshPrizeEvent())
                post(UpdateExchangeGoodsEvent())
                if (enterType == 1) {
                    post(UpdateProfilePointsActEvent())
                }
            }

            // A failure shows the message and keeps the screen open, so the confirm button can be
            // pressed again.
            override fun onFail(code: Int, errorMessage: String) {
                val toast = Toast.makeText(this@ConfirmAddressAct, errorMessage, Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

}
