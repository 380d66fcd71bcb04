/*
 * Lists gifts that can be bought with points and lets the user pick one. Loading runs two
 * independent HTTP requests: one for the user's available points and one for the gift list.
 * Loading starts on creation, on pull-to-refresh or load-more, and on each
 * UpdateExchangeGoodsEvent. When a gift row is clicked, the value in mAvailPoints decides the
 * outcome: a not-enough-points dialog, or AddressAct opened with that gift.
 */
package com.example.bottomnavigation.function.profile

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.CheckInRecordBean
import com.example.bottomnavigation.bean.PointsGiftListBean
import com.example.bottomnavigation.event.UpdateExchangeGoodsEvent
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.adapter.PointsGiftListAdapter
import com.example.bottomnavigation.function.dialog.CommonDrawDialog
import com.example.bottomnavigation.function.pointsdraw.AddressAct
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.GetPointsCheckInRecordParam
import com.example.bottomnavigation.param.GetPointsGiftListParam
import com.example.bottomnavigation.utils.TurnDataUtil
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_profile_exchange_goods.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileExchangeGoodsAct : ToolBarActivity() {
    private val TAG = "ExchangeGoodsAct"
    /**
     * Holds the available points from the last successful points request. It stays 0 until a
     * request succeeds, so any earlier click on a gift costing more than 0 takes the
     * not-enough-points path.
     */
    private var mAvailPoints = 0
    /**
     * Assigned only when a clicked gift costs more than the available points. hideDialog checks
     * isInitialized before dismissing it.
     */
    private lateinit var commonDialog : CommonDrawDialog
    private var rvGiftList : RecyclerView? = null
    /**
     * Backing list shared with adapterGift. It is cleared and refilled in place, so the adapter
     * keeps the same reference.
     */
    private lateinit var listGift : ArrayList<PointsGiftListBean>
    private lateinit var adapterGift : PointsGiftListAdapter
    /**
     * Delivered on the main thread. Each event reloads both the points and the gift list through
     * initData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: UpdateExchangeGoodsEvent) {
        initData()
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_exchange_goods)
        super.onCreate(savedInstanceState)
        setTitle("兑换商品")
        registerEventBus()
        // Must come before initData, because the response handlers use listGift and adapterGift,
        // which initView2 creates.
        initViewAndEvent()
        initData()
    }

    private fun initSmartRefresh() {
        // Both refresh and load-more call initData. Load-more therefore requests the list again
        // with lastId "0" and replaces it instead of appending.
        refreshLayout.setOnRefreshListener {
            initData()
        }
        refreshLayout.setOnLoadMoreListener { 
            initData()
        }
    }
    
    /**
     * Stops both indicators, whichever gesture started the load. It is called only from the points
     * request callbacks, so the indicator ends when that request returns, not when the gift list
     * does.
     */
    private fun finishRefresh() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }
    
    private fun initViewAndEvent() {
        rvGiftList = findViewById(R.id.rv_gift_show)
        initSmartRefresh()
        initView2()
    }

    /**
     * The two requests are not ordered, and either may finish first.
     */
    private fun initData() {
        getCurUserAvaiPoints()
        getGiftListData()
    }

    private fun getCurUserAvaiPoints() {
        val param = GetPointsCheckInRecordParam()
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                finishRefresh()
                val bean = Gson().fromJson(response, CheckInRecordBean::class.java)
                if (bean != null) {
                    // An empty point string leaves the previous value in mAvailPoints.
                    if (bean.point.length > 0) {
                        mAvailPoints = bean.point.toInt()
                        Log.i(TAG, "onSuccess: avail points = $mAvailPoints")
                    }
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                finishRefresh()
                Toast.makeText(this@ProfileExchangeGoodsAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun getGiftListData() {
        val param = GetPointsGiftListParam()
        // lastId "0" is sent on every load.
        param.lastId = "0"
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                Log.i(TAG, "onSuccess: $response")
                val giftListRet = TurnDataUtil.turnToList(response, PointsGiftListBean::class.java)
                // A null parse result leaves the current list on screen.
                if (giftListRet != null) {
                    fillData2(giftListRet)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@ProfileExchangeGoodsAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun fillData2(data: List<PointsGiftListBean>) {
        listGift.clear()
        listGift.addAll(data)
        // listGift is updated either way. The adapter is notified only while the activity exists
        // and is not finishing.
        if (activity != null && !activity.isFinishing) {
            adapterGift.notifyDataSetChanged()
        }
    }
    
    private fun initView2() {
        listGift = ArrayList()
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvGiftList!!.layoutManager = layoutManager
        adapterGift = PointsGiftListAdapter(context!!, listGift)
        adapterGift.setOnclickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                getGiftByPoints(position)
            }

        })
        rvGiftList!!.adapter = adapterGift
    }

    private fun hideDialog() {
        // commonDialog is lateinit and unset until some gift proves too expensive, so dismissing
        // without this check would throw.
        if (this::commonDialog.isInitialized) {
            commonDialog.dismiss()
        }
    }
    private fun getGiftByPoints(position: Int) {
        val point = listGift.get(position).point
        // The comparison is strict: with 300 points available, a gift costing 300 goes on to
        // AddressAct, while one costing 301 shows the dialog.
        if (point!!.toInt() > mAvailPoints) {
            commonDialog = CommonDrawDialog.getDialog("积分不足", "您的积分不足\n\n马上做任务赚取积分吧")
            commonDialog.setPositive("我要赚取积分", CommonDrawDialog.NOT_ENOUGH_POINTS)
            commonDialog.setOnCallBack(object : CommonDrawDialog.OnCallBack {
                        override fun onCallBack(v: View?, type: Int) {
                            // The positive button reports NOT_ENOUGH_POINTS and opens
                            // PointsTaskActivity. Any other type only dismisses the dialog.
                            if (type == CommonDrawDialog.NOT_ENOUGH_POINTS) {
                                hideDialog()
                                val intent = Intent(context, PointsTaskActivity::class.java)
                                startActivity(intent)
                            } else {
                                hideDialog()
                            }
                        }
                    })
                    .setOutCancel(false)
                    .show(supportFragmentManager)
        } else {
            val bundle = Bundle()
            // Passes the chosen gift to AddressAct together with ENTER_TYPE 1.
            bundle.putParcelable("POINTS_GIFT", listGift[position])
            bundle.putInt("ENTER_TYPE", 1)
            AddressAct.start(this, bundle)
        }
    }

    /**
     * Clicking tv_exchange_history closes this screen. Other ids only go through the base onClick.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id) {
            R.id.tv_exchange_history -> {
                finish()
            }
        }
    }
}
