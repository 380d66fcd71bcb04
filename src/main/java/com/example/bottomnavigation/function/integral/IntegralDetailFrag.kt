/*
 * Shows a paged list of point records of one type, loaded over HTTP and paged by the id of the
 * last record received. onCreateView wires the views and adapter, and onLazyLoad makes the first
 * request. Pull-to-refresh sets lastId back to "0" and reloads, while load-more keeps the current
 * lastId. Each response is parsed with Gson into PointRecordBean and passed to fillData. fillData
 * clears the list on a "0" cursor, then appends the new rows and moves the cursor forward. The
 * adapter and fillData share one list instance, so every change to it is followed by a notify
 * call.
 */
package com.example.bottomnavigation.function.integral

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
import com.example.bottomnavigation.bean.PointRecordBean
import com.example.bottomnavigation.function.adapter.IntegralDetailAdapter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.GetPointRecordParam
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class IntegralDetailFrag : BaseLazyFragment() {

    private lateinit var rcIntegral: RecyclerView
    private lateinit var smartRefresh: SmartRefreshLayout

    /**
     * Sent as the record type with every request; getFragment sets it before the fragment is
     * shown.
     */
    var type = GetPointRecordParam.ALL
    /**
     * Paging cursor sent to the server; "0" means first page and makes fillData replace the list
     * instead of appending.
     */
    var lastId = "0"

    private lateinit var list: ArrayList<PointRecordBean.ListBean>
    private lateinit var integralDetailAdapter: IntegralDetailAdapter

    companion object {
        /**
         * Builds a fragment for one record type; the type is kept in a plain field, not in the
         * arguments Bundle.
         */
        fun getFragment(type: Int): IntegralDetailFrag {
            val frag = IntegralDetailFrag()
            frag.type = type
            return frag
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_integral_detail, container, false)
        initView(view, savedInstanceState)
        return view
    }

    override fun onLazyLoad() {
        initData()
    }

    private fun initView(view: View, savedInstanceState: Bundle?) {
        rcIntegral = view.findViewById(R.id.rcIntegral)
        smartRefresh = view.findViewById(R.id.smartRefresh)
        smartRefresh.setOnRefreshListener {
            // Resetting the cursor first makes the next fillData clear the old rows before adding
            // the fresh first page.
            lastId = "0"
            getData()
        }
        smartRefresh.setOnLoadMoreListener {
            getData()
        }

        initRecycler()
    }


    private fun initData() {
        getData()
    }

    private fun getData() {
        val param = GetPointRecordParam()
        param.type = type
        param.lastId = lastId
        HttpRequest.httpGet(activity!!, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // Ends both animations because the callback cannot tell whether a refresh or a
                // load-more started the request.
                finishSmartRefresh()
                val bean = Gson().fromJson(response, PointRecordBean::class.java)
                // A null parse result leaves the list and the load-more state as they were.
                if (bean != null) {
                    fillData(bean)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                finishSmartRefresh()
                Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
            }

        })
    }

    private fun finishSmartRefresh() {
        smartRefresh.finishRefresh()
        smartRefresh.finishLoadMore()
    }

    private fun fillData(data: PointRecordBean) {
        if (TextUtils.equals(lastId, "0")) {
            list.clear()
            integralDetailAdapter.notifyDataSetChanged()
        }
        val newList = data.list
        if (newList != null && newList.isNotEmpty()) {
            // The last row's id becomes the next cursor, so a page ending with id "57" makes the
            // next load-more send lastId "57".
            lastId = newList[newList.size - 1].id!!
            val start = list.size
            list.addAll(newList)
            // The range starts at the old size, so only the newly appended rows are inserted.
            integralDetailAdapter.notifyItemRangeInserted(start, newList.size)
            smartRefresh.setEnableLoadMore(true)
        } else {
            // An empty page turns load-more off; it comes back on only after a refresh returns
            // rows.
            smartRefresh.setEnableLoadMore(false)
        }
    }

    private fun initRecycler() {
        list = arrayListOf()
        val linearLayoutManager = LinearLayoutManager(context)
        rcIntegral.layoutManager = linearLayoutManager
        // The adapter holds the same list object that fillData clears and appends to.
        integralDetailAdapter = IntegralDetailAdapter(context!!, list)
        rcIntegral.adapter = integralDetailAdapter
    }

}
