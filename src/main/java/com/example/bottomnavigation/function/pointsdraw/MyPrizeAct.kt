/*
 * Shows a paged list of PrizeBean records: prize orders, or exchange records when the launch type
 * is anything other than PRIZE. Pull-to-refresh resets lastId to "0" before fetching, while
 * load-more fetches with lastId still set to the last loaded item's id. Both go through getData,
 * which picks the request type from enterType and sends it via requestHttp. Parsed results reach
 * fillData, which clears the list on a first-page response and appends otherwise. A
 * RefreshPrizeEvent triggers a refresh, and tapping an item with status "1" opens AddressAct with
 * that item's id.
 */
package com.example.bottomnavigation.function.pointsdraw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.PrizeBean
import com.example.bottomnavigation.event.RefreshPrizeEvent
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.function.adapter.MyPrizeAdapter
import com.example.bottomnavigation.httpUtils.BaseParameter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.GetGoodsOrderListParam
import com.example.bottomnavigation.param.GetOrderListParam
import com.example.bottomnavigation.utils.TurnDataUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.act_my_prize.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyPrizeAct : BaseActivity() {

    private val onClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.btnBack -> onBackPressed()
                // Opens the address screen with no bundle, unlike chooseAddress, which passes the
                // order id.
                R.id.btnEdit -> AddressAct.start(this@MyPrizeAct)
            }
        }
    }

    // "0" requests the first page
    private var lastId = "0"
    /**
     * Stays PRIZE until parseIntent reads the launch extra in initData.
     */
    private var enterType = PRIZE

    /**
     * Runs on the main thread because it drives the refresh view; the refresh listener then resets
     * lastId, so the list reloads from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: RefreshPrizeEvent) {
        smartRefresh.autoRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The synthetic view properties used by initView resolve only after the layout is set.
        setContentView(R.layout.act_my_prize)
        super.onCreate(savedInstanceState)
        registerEventBus()
        // initView must run before initData so that list and myPrizeAdapter are assigned before
        // any response reaches fillData.
        initView()
        initData()
    }

    private fun initView(){
        btnEdit.text = getString(R.string.receive_address)
        setOnclickListener(onClickListener, btnBack, btnEdit)
        initRecycler()
        smartRefresh.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                lastId = "0"
                getData()
            }

        })
        smartRefresh.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getData()
            }

        })
    }

    private fun initData() {
        parseIntent()
        if (enterType == PRIZE) {
            tvTitle.text = getString(R.string.my_prize1)
        } else {
            tvTitle.text = getString(R.string.exchange_records)
        }
        getData()
    }

    private fun parseIntent() {
        // A missing extra falls back to PRIZE; getData treats every other value as an exchange
        // request.
        enterType = intent.getIntExtra(ENTER_TYPE, PRIZE)
    }

    private fun getData() {
        if (enterType == PRIZE) {
            getPrizeList()
        } else {
            getExchangeList()
        }
    }

    private fun getPrizeList() {
        val param = GetOrderListParam()
        param.lastId = lastId
        requestHttp(param)
    }

    private fun getExchangeList() {
        val param = GetGoodsOrderListParam()
        param.lastId = lastId
        requestHttp(param)
    }

    private fun requestHttp(param: BaseParameter) {
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // Both finish calls run on success and on failure, so whichever indicator is
                // active always stops.
                finishSmartRefresh()
                val list: List<PrizeBean>? = TurnDataUtil.turnToList(response, PrizeBean::class.java)
                // A null parse result leaves the current list and the load-more state unchanged.
                if (list != null) {
                    fillData(list)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                finishSmartRefresh()
                val toast = Toast.makeText(this@MyPrizeAct, errorMessage, Toast.LENGTH_SHORT)
                toast.show()
            }

        })
    }

    private fun finishSmartRefresh() {
        smartRefresh.finishRefresh()
        smartRefresh.finishLoadMore()
    }

    private lateinit var myPrizeAdapter: MyPrizeAdapter
    private lateinit var list: ArrayList<PrizeBean>

    private fun fillData(data: List<PrizeBean>) {
        // A refresh sets lastId back to "0", so the old rows are dropped before the first page is
        // appended.
        if (TextUtils.equals(lastId, "0")) {
            list.clear()
            myPrizeAdapter.notifyDataSetChanged()
        }
        if (!data.isEmpty()) {
            // The next load-more asks for the page after this id; for example, a page ending in id
            // "8" sets lastId to "8".
            lastId = data[data.size - 1].id!!
            val size = list.size
            list.addAll(data)
            // With 20 rows already shown and 10 new ones, this notifies an insert at positions 20
            // through 29.
            myPrizeAdapter.notifyItemRangeInserted(size, data.size)
            smartRefresh.setEnableLoadMore(true)
        } else {
            // an empty page means there is nothing more to load
            smartRefresh.setEnableLoadMore(false)
        }
    }

    private fun initRecycler() {
        list = arrayListOf()
        val manager = LinearLayoutManager(this@MyPrizeAct)
        rcMyPrize.layoutManager = manager
        myPrizeAdapter = MyPrizeAdapter(this@MyPrizeAct, list)
        rcMyPrize.adapter = myPrizeAdapter
        myPrizeAdapter.setOnChildClickListener(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                val bean = list[position]
                // Only items with status "1" respond to a click; taps on all others are ignored.
                if (TextUtils.equals(bean.status, "1")) {
                    chooseAddress(bean.id!!)
                }
            }

        })
    }

    private fun chooseAddress(id: String) {
        val bundle = Bundle()
        bundle.putString("PRIZE_ORDER_ID", id)
        bundle.putInt("ENTER_TYPE", 2)
        AddressAct.start(this, bundle)
    }

    companion object {

        val PRIZE = 1
        val EXCHANGE = 2
        private val ENTER_TYPE = "ENTER_TYPE"
        /**
         * The type is stored under ENTER_TYPE and read back in parseIntent; pass PRIZE or
         * EXCHANGE.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, MyPrizeAct::class.java)
            intent.putExtra(ENTER_TYPE, type)
            context.startActivity(intent)
        }
    }
}
