/*
 * Lists the users who liked one post, loading them page by page into a RecyclerView as the hosting
 * screen scrolls. onCreateView reads postId and defaultPostBean from the arguments,
 * onActivityCreated registers the EventBus subscriber and builds the RecyclerView, and onLazyLoad
 * fetches the first page. getPraiseList sends lastId; fillData appends the reply and moves lastId
 * to the last item's id. onParentScroll asks for the next page only while canLoadMore holds and no
 * request is running. An OperateLikePostEvent resets lastId to "0", so the next reply replaces the
 * whole list.
 */
package com.example.bottomnavigation.function.huatan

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
import com.example.bottomnavigation.bean.FlowerbedPostBean
import com.example.bottomnavigation.bean.FlowerbedPostLikeBean
import com.example.bottomnavigation.event.OperateLikePostEvent
import com.example.bottomnavigation.function.adapter.FlowerbedPostDetailLikeAdapter
import com.example.bottomnavigation.function.profile.UserDetailAct
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.GetPostPraiseListParam
import com.example.bottomnavigation.utils.TurnDataUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment showing the users who liked a post, paged by the id of the last loaded item. Build it
 * through getFragment: postId and defaultPostBean come from its arguments.
 */
class FlowerbedPostDetailLikeFrag : BaseLazyFragment() {

    /**
     * The adapter is given this same instance, so clear and addAll here show on screen once the
     * adapter is notified.
     */
    private lateinit var list:ArrayList<FlowerbedPostLikeBean>
    private lateinit var adapter:FlowerbedPostDetailLikeAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var postId:String
    private lateinit var defaultPostBean:FlowerbedPostBean
    /**
     * Id of the last loaded like; "0" asks for the first page and also tells fillData to clear the
     * list before adding.
     */
    private var lastId = "0"
    /**
     * Becomes false once the list holds as many items as defaultPostBean.praiseCount.
     */
    private var canLoadMore = true
    private var isLoading = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onReceivedOperateLikePostEvent(event: OperateLikePostEvent) {
        // Restarting from "0" makes fillData clear the list before adding, so the likes reload
        // from the top after a like changes.
        lastId="0"
        getPraiseList()
    }

    // Loads the next page once the last item is fully visible
    public fun onParentScroll(){
        val lastCompletePosition = layoutManager.findLastCompletelyVisibleItemPosition()
        // itemCount - 1 is the last position; with an empty list the layout manager reports
        // RecyclerView.NO_POSITION (-1), which equals 0 - 1, so an empty list also triggers a
        // load.
        if (lastCompletePosition == layoutManager.itemCount - 1) {
            if (canLoadMore && !isLoading) {
                getPraiseList()
            }
        }

    }

    override fun onLazyLoad() {
       initData()

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both !! calls throw if the fragment was created without the arguments that getFragment
        // puts in.
        postId = arguments!!.getString("postId")!!
        defaultPostBean = arguments!!.getParcelable("defaultPostBean")!!
        return inflater.inflate(R.layout.frag_flowerbed_post_detail_comment, container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // onCreateView has already returned the layout by now, so view!! in initRecycler finds
        // rcComment.
        initView()
        super.onActivityCreated(savedInstanceState)

    }

    private fun initView() {
        registerEventBus()
        initRecycler()
    }

    private fun initData() {
        getPraiseList()
    }

    private fun initRecycler() {
        layoutManager = LinearLayoutManager(context)
        list = ArrayList()
        adapter = FlowerbedPostDetailLikeAdapter(context!!,list)
        adapter.setItemClickCallback(object :ItemClickCallBack{
            override fun onClick(view: View, position: Int) {
                // position indexes the same list the adapter shows; a null user_id makes the !!
                // throw.
                UserDetailAct.start(activity!!,list[position].user_id!!)
            }
        })
        val rcComment = view!!.findViewById<RecyclerView>(R.id.rcComment)
        rcComment.layoutManager = layoutManager
        rcComment.adapter = adapter
    }

    private fun getPraiseList() {
        val param = GetPostPraiseListParam(postId)
        param.lastId = lastId
        // Scroll calls wait until the running request ends, so they do not repeat a lastId.
        isLoading = true
        // Both callbacks clear isLoading; on failure lastId is left unchanged, so the next scroll
        // to the end requests the same page again.
        HttpRequest.httpGet(activity!!,param,object :ResponseCallBack{
            override fun onSuccess(response: String) {
                isLoading = false
                val praiseList = TurnDataUtil.turnToList(response, FlowerbedPostLikeBean::class.java)
                // A null parse result leaves the list, lastId and canLoadMore as they were.
                if(praiseList!=null){
                    fillData(praiseList)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                isLoading = false
                Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
            }

        })
    }

    private fun fillData(data: List<FlowerbedPostLikeBean>) {

      // A lastId of "0" means the first page, which replaces the current list
      if (TextUtils.equals(lastId, "0")) {
        list.clear()
        adapter.notifyDataSetChanged()
      }
      if(data.isNotEmpty()) {
        val lastPosition = list.size
        // Example: a page whose last item has id "57" makes the next request send lastId "57". An
        // empty page changes neither the list nor lastId.
        lastId = data[data.size-1].id!!
        list.addAll(data)
        adapter.notifyItemRangeInserted(lastPosition,data.size)
      }
      // praiseCount must parse as an Int. Example: with praiseCount "25" and pages of 10, the list
      // holds 10, 20, then 25 items, and only the last leaves canLoadMore false.
      canLoadMore = list.size < defaultPostBean.praiseCount!!.toInt()
    }

    companion object{
        /**
         * Stores both values under the keys that onCreateView reads back.
         */
        public fun getFragment(postId:String, defaultPostBean: FlowerbedPostBean):FlowerbedPostDetailLikeFrag{
            val frag = FlowerbedPostDetailLikeFrag()
            frag.arguments = Bundle().apply { putString("postId", postId); putParcelable("defaultPostBean", defaultPostBean) }
            return frag
        }
    }
}
