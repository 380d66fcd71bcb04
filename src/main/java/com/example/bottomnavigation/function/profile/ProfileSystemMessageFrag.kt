/*
 * Shows a paged list of system messages in a RecyclerView with pull-to-refresh and load-more.
 * Views and listeners are wired in onActivityCreated, while the first fetch waits for the
 * lazy-load hook. Each request sends lastId as a cursor; after a successful response, fillData
 * appends the rows and moves lastId to the last row's id. Success also asks the hosting
 * ProfileMessageAct to refresh its unread count, and a stub-inflated empty view appears only when
 * no rows are held.
 */
package com.example.bottomnavigation.function.profile

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseLazyFragment
import com.example.bottomnavigation.bean.SystemInfoBean
import com.example.bottomnavigation.function.adapter.SystemInfoAdapter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.GetSystemInfoParam
import com.example.bottomnavigation.utils.TurnDataUtil
import kotlinx.android.synthetic.main.frag_profile_message.view.*

class ProfileSystemMessageFrag : BaseLazyFragment() {
    companion object{
        fun getFragment() : ProfileSystemMessageFrag{
            return ProfileSystemMessageFrag()
        }
    }

    private lateinit var adapter: SystemInfoAdapter
    private lateinit var list: ArrayList<SystemInfoBean>
    // Paging cursor. The value "0" marks a fresh load, which makes fillData drop existing rows;
    // otherwise it holds the id of the last row received.
    private var lastId: String = "0"
    private lateinit var emptyView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_profile_message, container, false)
    }
    // initView runs before the super call, so list and adapter are initialized before the base
    // class continues.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        initView()
        super.onActivityCreated(savedInstanceState)
    }

    override fun onLazyLoad() {
        initData()
    }

    private fun initView() {
        initRecycler()
        initSmartRefresh()
    }

    private fun initData() {
        getData()
    }

    private fun getData() {
        val param = GetSystemInfoParam().apply {
            this.lastId = this@ProfileSystemMessageFrag.lastId
        }
        // activity!! throws if the fragment is no longer attached when a fetch starts.
        HttpRequest.httpGet(activity!!,
            param,
            object : ResponseCallBack {
                override fun onSuccess(response: String) {
                    finishSmartRefresh()
                    val dataList = TurnDataUtil.turnToList(response, SystemInfoBean::class.java)

                    // A null parse result skips both the unread refresh and the list update, but
                    // an empty list still reaches fillData.
                    dataList?.apply {
                        refreshAct()
                        fillData(this)
                    }
                }
                override fun onFail(code: Int, errorMessage: String) {
                    finishSmartRefresh()
                    Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    // The cast throws ClassCastException if the fragment is hosted by any other activity.
    private fun refreshAct() {
        (activity as ProfileMessageAct).refreshUnreadMessage()
    }

    private fun fillData(data: List<SystemInfoBean>) {
        // Example: after a pull-to-refresh, a page of 10 rows replaces all old rows, and lastId
        // becomes the 10th row's id.
        if (TextUtils.equals(lastId, "0")){
            list.clear()
            adapter.notifyDataSetChanged()
        }


        if (data.isNotEmpty()){
            setEmpty(false)
            lastId = data[data.size - 1].id
            val position = list.size
            list.addAll(data)
            // Rows are appended at the old end of the list, so the inserted range starts at the
            // previous size.
            adapter.notifyItemRangeInserted(position, data.size)
        }else{
            // The empty view appears only when nothing is held, so an empty later page keeps the
            // rows already shown.
            if (list.isEmpty()){
                setEmpty(true)
            }
        }
        // An empty page turns load-more off until a later non-empty response, such as a refresh,
        // turns it back on.
        view!!.smartRefresh.setEnableLoadMore(data.isNotEmpty())
    }

    // Both are finished because the callback cannot tell whether a refresh or a load-more started
    // the request.
    private fun finishSmartRefresh() {
        view!!.smartRefresh.finishRefresh()
        view!!.smartRefresh.finishLoadMore()
    }

    private fun setEmpty(isShow : Boolean){
        if (isShow){
            // A ViewStub can be inflated only once, so the inflated view is kept and reused.
            if (!::emptyView.isInitialized){
                //ViewStub 只加载一次，之后复用
                emptyView = view!!.findViewById<ViewStub>(R.id.viewStubEmpty).inflate()
            }
            emptyView.visibility = View.VISIBLE
        }else{
            // Hiding before the stub was ever inflated does nothing.
            if (::emptyView.isInitialized){
                emptyView.visibility = View.GONE
            }
        }
    }

    private fun initSmartRefresh() {
        view!!.smartRefresh.setOnRefreshListener {
            // Resetting the cursor makes the next response replace the list instead of appending
            // to it.
            lastId = "0"
            getData()
        }
        view!!.smartRefresh.setOnLoadMoreListener {
            getData()
        }
    }

    private fun initRecycler() {
        list = ArrayList()
        view!!.rcProfileMessage.layoutManager = LinearLayoutManager(context)
        adapter = SystemInfoAdapter(context!!,
            list
        )

        view!!.rcProfileMessage.adapter = adapter
        adapter.setOnclickCallBack(object : com.example.bottomnavigation.listener.ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                // position indexes list directly because the adapter was built on the same list
                // instance.
                startActivity(android.content.Intent(activity, InfoDetailActivity::class.java)
                        .putExtra("title", list[position].title).putExtra("content", list[position].content))
            }
        })
    }


}
