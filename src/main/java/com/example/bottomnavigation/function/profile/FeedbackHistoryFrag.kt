/*
 * Loads one type of user feedback history page by page from the server and lists it in a
 * RecyclerView inside a SmartRefreshLayout. Loading starts on onLazyLoad and again on
 * pull-to-refresh or load-more; each goes through getData, and a parsed page reaches fillData.
 * lastId is the paging cursor shared by these steps: "0" asks for the first page and makes
 * fillData replace the list, otherwise the page is appended. list and the adapter are created in
 * initView through initRecycler, so the view must exist before any request returns.
 */
package com.example.bottomnavigation.function.profile

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseLazyFragment
import com.example.bottomnavigation.bean.FeedbackHistoryBean
import com.example.bottomnavigation.function.adapter.FeedbackHistoryAdapter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.GetFeedbackListParam
import com.example.bottomnavigation.utils.TurnDataUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * 用户反馈历史
 */
class FeedbackHistoryFrag : BaseLazyFragment() {

    /**
     * Set by getFragment right after construction and sent as param.type on every request.
     */
    var type = GetFeedbackListParam.TO_REPLY

    private lateinit var rcFeedbackHistory: RecyclerView
    private lateinit var smartRefresh: SmartRefreshLayout
    private lateinit var feedbackHistoryAdapter: FeedbackHistoryAdapter
    private lateinit var list: ArrayList<FeedbackHistoryBean>
    /**
     * Paging cursor: "0" means first page; after each non-empty page it holds the id of that
     * page's last item.
     */
    private var lastId = "0"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_feedback_history, container, false)
        initView(view, savedInstanceState)
        return view
    }

    companion object {
        fun getFragment(type: Int): FeedbackHistoryFrag {
            val feedbackHistoryFrag = FeedbackHistoryFrag()
            feedbackHistoryFrag.type = type
            return feedbackHistoryFrag
        }
    }

    override fun onLazyLoad() {
        initData()
    }

    private fun initView(view: View, savedInstanceState: Bundle?) {
        rcFeedbackHistory = view.findViewById(R.id.rcFeedbackHistory)
        smartRefresh = view.findViewById(R.id.smartRefresh)
        initRecycler()
        smartRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Resetting the cursor makes fillData clear the list, so the refreshed page
                // replaces the old items rather than appending to them.
                lastId = "0"
                getData()
            }
        })
        smartRefresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                getData()
            }
        })
    }

    private fun initData() {
        getData()
    }

    /**
     * 关闭下拉
     */
    private fun finishSmartRefresh() {
        // Both are closed because this one path serves pull-to-refresh and load-more alike.
        smartRefresh.finishRefresh()
        smartRefresh.finishLoadMore()
    }

    /**
     * 获取列表数据
     */
    private fun getData() {
        val param = GetFeedbackListParam()
        param.lastId = lastId
        param.type = type
        HttpRequest.httpGet(activity!!, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                finishSmartRefresh()
                val list = TurnDataUtil.turnToList(response, FeedbackHistoryBean::class.java)
                // A null parse result leaves the list untouched; the refresh indicators are
                // already closed.
                if (list != null) {
                    fillData(list)
                }

            }

            override fun onFail(code: Int, errorMessage: String) {
                finishSmartRefresh()
                Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun fillData(data: MutableList<FeedbackHistoryBean>) {
        // Example: after a refresh lastId is "0", so the old items are cleared; a page of three
        // items whose last id is "57" then fills the list, and the next load-more sends "57".
        if (TextUtils.equals(lastId, "0")) {
            list.clear()
            feedbackHistoryAdapter.notifyDataSetChanged()
        }
        // An empty page turns load-more off, and it stays off until a later non-empty page turns
        // it back on.
        if (!data.isEmpty()) {
            lastId = data[data.size - 1].id!!
            // The old size is captured before addAll so the inserted range starts there; for
            // instance, 10 items plus 5 new gives notifyItemRangeInserted(10, 5).
            val start = list.size
            list.addAll(data)
            feedbackHistoryAdapter.notifyItemRangeInserted(start, data.size)
            smartRefresh.setEnableLoadMore(true)
        } else {
            smartRefresh.setEnableLoadMore(false)
        }
    }

    private fun initRecycler() {
        list = ArrayList()
        rcFeedbackHistory.layoutManager = LinearLayoutManager(context)
        feedbackHistoryAdapter = FeedbackHistoryAdapter(context!!, list)
        rcFeedbackHistory.adapter = feedbackHistoryAdapter
        feedbackHistoryAdapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                // The adapter was built on this same list, so position indexes the item shown.
                FeedbackHistoryDetailAct.start(context!!, list[position])
            }
        })
    }
}
