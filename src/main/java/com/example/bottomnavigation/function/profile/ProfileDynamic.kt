/*
 * Shows a paged list of the user's recent posts, with pull-to-refresh and load-more. Both gestures
 * call getPostData, which sends the mLastPostID cursor. A successful response is parsed and handed
 * to fillData, which clears the shared list when the cursor is "0", appends the new page, advances
 * the cursor and toggles the empty view. Delete and post events from EventBus trigger an automatic
 * refresh, so the list reloads from the start.
 */
package com.example.bottomnavigation.function.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.FlowerbedPostBean
import com.example.bottomnavigation.event.DeletePostEvent
import com.example.bottomnavigation.event.PostDynamicEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.adapter.DynamicAndQestionAdapter
import com.example.bottomnavigation.function.huatan.FlowerbedPostDetailAct
import com.example.bottomnavigation.function.huatan.PostHuaxiuOrHuawen
import com.example.bottomnavigation.httpUtils.BaseParameter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.GetDynamicOrQuestionParam
import com.example.bottomnavigation.utils.TurnDataUtil
import kotlinx.android.synthetic.main.activity_profile_dynamic.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileDynamic : ToolBarActivity() {

    private val TAG = ProfileDynamic::class.java.simpleName
    /**
     * The adapter is built over this same list instance, so fillData's clear and addAll must be
     * followed by notify calls for the display to stay in step.
     */
    private lateinit var dynamicAdapter: DynamicAndQestionAdapter
    private lateinit var list: ArrayList<FlowerbedPostBean>
    private val curTabType = GlobalValues.FORUM_TYPE_PROFILE_DYNAMIC
    /**
     * 下拉刷新  mLastPostID = 0
     * 上拉刷新  mLastPostID = 最后一条数据的postId
     */
    private var mLastPostID = "0"
    /**
     * Set by the load-more gesture and cleared in fillData, so an empty page is treated as the end
     * of the list only on load-more, and as "no posts" on a refresh.
     */
    private var bIsLoadmore = false

    /**
     * autoRefresh runs the refresh listener below, which resets the cursor to "0" and reloads the
     * first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: DeletePostEvent) {
        Log.i(TAG, "onReceivedEvent: ProfileDynamic()")
        refreshLayoutDynamic.autoRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: PostDynamicEvent) {
        refreshLayoutDynamic.autoRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_dynamic)
        super.onCreate(savedInstanceState)
        title = "最近动态"
        // Views, list and adapter are set up first because the first response reaches fillData,
        // which uses them.
        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {
        registerEventBus()
        initView()
        initSmartRefresh()
        initRecycler()
    }

    private fun initView() {
        tv_post_dynamic.setOnClickListener {

            val intent = Intent(this, PostHuaxiuOrHuawen::class.java)
            intent.putExtra("post_type", GlobalValues.FORUM_TYPE_HUAXIU)
            intent.putExtra("post_name", "发布动态")
            startActivity(intent)
        }
    }


    private fun initSmartRefresh() {
        refreshLayoutDynamic.setOnRefreshListener {
            // With the cursor at "0", fillData clears the old items before adding the reloaded
            // page.
            mLastPostID = "0";//刷新时重置 0
            getPostData()
        }
        refreshLayoutDynamic.setOnLoadMoreListener {
            bIsLoadmore = true;//标记为上拉刷新数据
            getPostData()
        }
    }

    // 关闭 上拉刷新 下拉刷新
    private fun finishRefresh() {
        refreshLayoutDynamic.finishRefresh()
        refreshLayoutDynamic.finishLoadMore()
    }

    private fun initRecycler() {

        list = arrayListOf()
        val layoutManager = LinearLayoutManager(context)

        dynamicAdapter = DynamicAndQestionAdapter(context!!, list)
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.item_flowerbed_divider)!!)
        rv_profile_dynamic.run {
            this.layoutManager = layoutManager
            adapter = dynamicAdapter
            addItemDecoration(itemDecoration)
        }
        dynamicAdapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                when (view.id) {
                    R.id.line_images,
                    R.id.tv_post_content -> {//跳转话帖详情
                        // The position indexes the same list the adapter draws, so it maps
                        // straight to the tapped post.
                        FlowerbedPostDetailAct.start(
                                getActivity()!!, list[position].postId.toString())
                    }
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.left -> {
                // The left toolbar button returns RESULT_OK with the intent this activity was
                // started with.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    companion object {
        lateinit var mProfileDynamicMsgHandler: Handler
    }

    private fun initData() {
        getPostData()
    }

    private fun getPostData() {
        // The forum type is always FORUM_TYPE_HUAXIU; only the cursor changes between requests.
        val param = GetDynamicOrQuestionParam(GlobalValues.FORUM_TYPE_HUAXIU.toString(), mLastPostID)
        requestHttp(param)
    }

    private fun requestHttp(param: BaseParameter) {
        HttpRequest.httpGet(getActivity()!!, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // Both spinners are stopped on success and on failure. A null parse result leaves
                // the list unchanged.
                finishRefresh()
                val data = TurnDataUtil.turnToList(response, FlowerbedPostBean::class.java)
                if (data != null) {
                    fillData(data)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                finishRefresh()
                val toast = Toast.makeText(this@ProfileDynamic, errorMessage, Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

    private fun fillData(data: List<FlowerbedPostBean>) {
        // For example, a refresh sends "0", so the old items are cleared. If the page's last
        // postId is "57", the next load-more sends "57".
        if (mLastPostID.equals("0")) {//重新加载
            list.clear()
            dynamicAdapter.notifyDataSetChanged()
        }
        // An empty first page hides the list and shows the empty view. It returns before the
        // load-more switch below.
        if (!bIsLoadmore && data.isEmpty()) {//无动态 显示无动态
            refreshLayoutDynamic.visibility = View.GONE
            line_dynamic_empty.visibility = View.VISIBLE
            return
        }
        bIsLoadmore = false;//标记不同数据来源
        if (data.isNotEmpty()) {
            refreshLayoutDynamic.visibility = View.VISIBLE
            line_dynamic_empty.visibility = View.GONE
            // Throws if the last post in the page has no postId.
            mLastPostID = data[data.size - 1].postId!!
            val lastCount = list.size
            list.addAll(data)
            // If the list held 10 items and 5 arrive, positions 10 to 14 are reported as inserted.
            dynamicAdapter.notifyItemRangeInserted(lastCount, data.size)
        }
        //没有数据停止追拉加载更多
        refreshLayoutDynamic.setEnableLoadMore(data.isNotEmpty())
    }
}
