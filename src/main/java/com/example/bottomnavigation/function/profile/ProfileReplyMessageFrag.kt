/*
 * Shows a paged list of reply messages in a profile screen, fetching pages over HTTP with a cursor
 * and appending them to a RecyclerView. Views and listeners are wired in onActivityCreated, while
 * the first request waits for onLazyLoad from the base class. Each response goes through
 * rebuildData, which parses every item's image id string, and then fillData, which clears on a
 * first-page cursor, appends, advances lastId and toggles load-more and the empty view.
 * Pull-to-refresh resets lastId to "0"; load-more reuses the current cursor.
 */
package com.example.bottomnavigation.function.profile

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Toast
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseLazyFragment
import com.example.bottomnavigation.bean.ProfileCommentMessageBean
import com.example.bottomnavigation.function.adapter.ProfileReplyMessageAdapter
import com.example.bottomnavigation.function.huatan.FlowerbedPostDetailAct
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.GetCommentMessageListParam
import com.example.bottomnavigation.utils.TurnDataUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ProfileReplyMessageFrag : BaseLazyFragment() {
    companion object {
        fun getFragment(): ProfileReplyMessageFrag {
            return ProfileReplyMessageFrag()
        }
    }

    // "0" requests the first page; otherwise the msg_id of the last loaded item
    private var lastId = "0"
    /**
     * The adapter holds this same list instance, so every change to it must be followed by a
     * notify call.
     */
    private lateinit var list:ArrayList<ProfileCommentMessageBean>
    private lateinit var adapter:ProfileReplyMessageAdapter
    /**
     * Inflated from the ViewStub on first need and kept, because a stub can be inflated only once.
     */
    private var emptyView: View? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frag_profile_message, container,false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The view from onCreateView exists by now, so the view!! lookups inside initView succeed.
        initView()
        super.onActivityCreated(savedInstanceState)
    }

    override fun onLazyLoad() {
        initData()
    }

    private fun initView() {
        initSmartRefresh()
        initRecycler()
    }

    private fun initData() {
        getData()
    }

    private fun getData() {
        val param = GetCommentMessageListParam()
        param.lastId = lastId
        HttpRequest.httpGet(activity!!,param,object :ResponseCallBack{
            override fun onSuccess(response: String) {
                // A reply can arrive after the view is destroyed; returning here keeps the view!!
                // calls below from throwing.
                if (this@ProfileReplyMessageFrag.view == null) return
                finishSmartRefresh()
                // If parsing yields null, the list stays as it was, though the refresh indicators
                // have already stopped.
                var rs = TurnDataUtil.turnToList(response, ProfileCommentMessageBean::class.java)
                if(null != rs){
                    rebuildData(rs!!)
                    fillData(rs)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                if (this@ProfileReplyMessageFrag.view == null) return
                finishSmartRefresh()
                Toast.makeText(requireActivity(),errorMessage,Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun rebuildData(data:List<ProfileCommentMessageBean>){
        for(bean in data){
            var images = bean.image_ids
            if(!images.isNullOrEmpty()){
                var imgs = TurnDataUtil.turnToList(images, String::class.java)
                if(null != imgs){
                    bean.realPostImage = imgs
                }
            }
        }
    }

    private fun fillData(data:List<ProfileCommentMessageBean>){
        // lastId has not yet been advanced for this response, so "0" here means the reply answers
        // a first-page request.
        if(lastId.equals("0")){
            list.clear()
            adapter.notifyDataSetChanged()
        }
        if(data.isNotEmpty()){
            setEmpty(false)
            // For items with msg_id "15", "12", "9", lastId becomes "9" and the next load-more
            // sends "9".
            lastId = data[data.size - 1].msg_id!!
            // With 20 items already shown and 10 new ones, rows 20 to 29 are reported as inserted.
            val lastPosition = list.size
            list.addAll(data)
            adapter.notifyItemRangeInserted(lastPosition, data.size)
        }else{
            // An empty page after earlier data keeps those rows; the empty view appears only when
            // nothing has loaded at all.
            if(list.isEmpty()){
                setEmpty(true)
            }
        }
        // An empty page turns load-more off; a later page with data turns it back on.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(data.isNotEmpty())
    }

    private fun finishSmartRefresh(){
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
        // Both are finished because the same callback serves pull-to-refresh and load-more.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
    }

    private fun setEmpty(isShow:Boolean){
        if(isShow){
            if(null == emptyView){
                emptyView =  view!!.findViewById<ViewStub>(R.id.viewStubEmpty).inflate()
            }
            emptyView!!.visibility = View.VISIBLE

        }else{
            if(null != emptyView){
                emptyView!!.visibility = View.GONE
            }
        }
    }

    private fun initSmartRefresh() {
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            // Resetting first makes the request ask for the first page and makes fillData clear
            // the old rows.
            lastId = "0"
            getData()
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadMoreListener {
            getData()
        }
    }

    private fun initRecycler() {
        list = ArrayList()
        val manager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rcProfileMessage).layoutManager = manager
        adapter = ProfileReplyMessageAdapter(context!!, list)
        adapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                // The position indexes the same list the adapter shows, so it picks the tapped
                // message's thread.
                FlowerbedPostDetailAct.start(activity!!, list[position].thread_id!!)
            }
        })
        view!!.findViewById<RecyclerView>(R.id.rcProfileMessage).adapter = adapter
    }
}
