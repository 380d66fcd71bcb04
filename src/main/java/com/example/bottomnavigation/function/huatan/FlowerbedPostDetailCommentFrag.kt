/*
 * Shows a post's first-level comments as a paged list. The first request is sent on lazy load.
 * Each request carries lastId as a cursor, and fillComment either replaces the list (when lastId
 * is "0") or appends to it, then moves lastId to the id of the last comment returned. The host
 * activity calls onParentScroll to fetch further pages, and EventBus comment events reset the
 * cursor and reload from the start. Row clicks open the reply dialog on the host
 * FlowerbedPostDetailAct, delete a comment, open the author's profile, or open SecondApplyAct.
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
import com.example.bottomnavigation.bean.FlowerbedPostCommentBean
import com.example.bottomnavigation.event.OperateFirstCommentEvent
import com.example.bottomnavigation.event.OperateSecondCommentEvent
import com.example.bottomnavigation.function.adapter.FlowerbedPostDetailCommentAdapter
import com.example.bottomnavigation.function.profile.UserDetailAct
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.DelPostCommentParam
import com.example.bottomnavigation.param.GetPostCommentListParam
import com.example.bottomnavigation.utils.TurnDataUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FlowerbedPostDetailCommentFrag : BaseLazyFragment() {

    private lateinit var postId: String

    private lateinit var defaultPostBean: FlowerbedPostBean

    //上一条评论的id
    private var lastId = "0"

    private lateinit var list: ArrayList<FlowerbedPostCommentBean>
    private lateinit var adapter: FlowerbedPostDetailCommentAdapter
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Recomputed after every page: it stays true only while fewer comments are held than
     * defaultPostBean.commentCount.
     */
    private var canLoadMore = true

    /**
     * Set before each request and cleared on success or failure, so onParentScroll cannot start a
     * second request while one is pending.
     */
    private var isLoading = false

    /**
     * Filled lazily by writeComment and deleteCommentNum from the hosting activity; the cast
     * throws if the host is not a FlowerbedPostDetailAct.
     */
    lateinit var parentActivity: FlowerbedPostDetailAct

    override fun onLazyLoad() {
        initData()
    }

    companion object {
        /**
         * postId and defaultPostBean travel in the arguments, so a fragment the system recreates
         * gets them back in onCreateView.
         */
        fun getFragment(postId: String,defaultPostBean: FlowerbedPostBean): FlowerbedPostDetailCommentFrag {
            val frag = FlowerbedPostDetailCommentFrag()
            frag.arguments = Bundle().apply { putString("postId", postId); putParcelable("defaultPostBean", defaultPostBean) }
            return frag
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both arguments must come from getFragment; creating the fragment any other way makes
        // these !! calls throw.
        postId = arguments!!.getString("postId")!!
        defaultPostBean = arguments!!.getParcelable("defaultPostBean")!!
        return inflater.inflate(R.layout.frag_flowerbed_post_detail_comment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // initRecycler looks up the RecyclerView through view!!, so this needs the view returned
        // by onCreateView.
        initView()
        super.onActivityCreated(savedInstanceState)
    }

    private fun initView() {
        registerEventBus()
        initRecycler()
    }

    private fun initData() {
        getPostCommentList()
    }

    private fun initRecycler() {
        layoutManager = LinearLayoutManager(context)
        list = ArrayList()
        adapter = FlowerbedPostDetailCommentAdapter(context!!, list)
        adapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                // Clicks are routed by the id of the clicked child view, and any id not listed
                // opens the second-level replies for that comment.
                when (view.id) {
                    R.id.btnComment -> {
                        writeComment(list[position])
                    }
                    R.id.btnDelete -> {
                        deleteComment(position)
                    }
                    R.id.ivIcon -> {
                        UserDetailAct.start(activity!!, list[position].user_id!!)
                    }
                    else -> {
                        SecondApplyAct.start(activity!!, postId, list[position])
                    }
                }
            }
        })
        val rcComment = view!!.findViewById<RecyclerView>(R.id.rcComment)
        rcComment.layoutManager = layoutManager
        rcComment.adapter = adapter
    }

    private fun getPostCommentList() {
        val param = GetPostCommentListParam(postId)
        param.lastId = lastId
        isLoading = true
        // activity!! throws if the fragment is detached when the request starts; the callbacks
        // only change the loading flag and the list.
        HttpRequest.httpGet(activity!!, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                isLoading = false
                val data = TurnDataUtil.turnToList(
                    response,
                    FlowerbedPostCommentBean::class.java
                )
                // A null parse result leaves the list, lastId and canLoadMore untouched.
                data?.apply {
                    fillComment(data)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                isLoading = false
                Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun fillComment(data: List<FlowerbedPostCommentBean>) {
        // A cursor of "0" marks a first load or a refresh. For example, with 3 comments shown, a
        // refresh returning 2 clears all 3, and the 2 new ones are then inserted at position 0.
        if (TextUtils.equals(lastId, "0")) {
            list.clear()
            adapter.notifyDataSetChanged()
        }
        if (!data.isEmpty()) {
            // Rows are appended after the existing ones: with 10 held and 5 returned, this
            // notifies an insert of 5 rows at position 10.
            val positionStart = list.size
            lastId = data[data.size - 1].id!!
            list.addAll(data)
            adapter.notifyItemRangeInserted(positionStart, data.size)
        }
        // For example, if commentCount is "12", then 10 loaded gives true and 12 loaded gives
        // false. A commentCount that is not numeric makes toInt throw.
        canLoadMore = list.size < defaultPostBean.commentCount!!.toInt()
    }

    private fun deleteComment(position: Int) {
        val bean = list[position]
        val param =
            DelPostCommentParam(postId, bean.id!!)
        // On success the comment is not removed from list here; only the count shown by the parent
        // activity is changed.
        HttpRequest.httpGet(activity!!, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                deleteCommentNum()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun writeComment(item: FlowerbedPostCommentBean) {
        if(!this::parentActivity.isInitialized){
            parentActivity = activity!! as FlowerbedPostDetailAct
        }
        parentActivity.showWriteCommentDialog(item)
    }

    private fun deleteCommentNum() {
        if(!this::parentActivity.isInitialized){
            parentActivity = activity!! as FlowerbedPostDetailAct
        }
        // The new count is computed from defaultPostBean.commentCount, so "8" is passed as "7".
        parentActivity.refreshCommentNum(
            (defaultPostBean.commentCount!!.toInt() - 1).toString()
        )
    }

    /*------------------------------eventbus---------------------------*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedOperateFirstCommentEvent(event: OperateFirstCommentEvent){
        refreshData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedOperateSecondCommentEvent(event: OperateSecondCommentEvent){
        refreshData()
    }

    private fun refreshData(){
        // Resetting the cursor makes fillComment clear the list before adding the fresh first
        // page.
        lastId = "0"
        getPostCommentList()
    }

    /*------------------------------eventbus---------------------------*/


    fun onParentScroll() {
        // Loading goes on only when the last item is fully visible, for example position 9 of 10
        // items. With an empty list both sides are -1, so the check passes. This throws if called
        // before initRecycler has set layoutManager.
        if (layoutManager.findLastCompletelyVisibleItemPosition() != layoutManager.itemCount - 1) {
            return
        }
        if (canLoadMore && !isLoading) {
            getPostCommentList()
        }
    }
}
