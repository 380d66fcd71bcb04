/*
 * Shows a paged feed of flowerbed posts in a RecyclerView inside a SmartRefreshLayout. The factory
 * methods pick a mode: the recommended selection feed with a banner header, a topic feed, a
 * keyword search, or one user's posts. Pull-to-refresh and load-more both go through getListData,
 * then requestHttp, then rebuildData and fillData, with lastId as the paging cursor. The list is
 * shared with FlowerbedPostAdapter, and any header shifts adapter positions by one. EventBus
 * events keep follow and like states in step with other screens and trigger full refreshes.
 * initView runs from onActivityCreated, and initData runs from onLazyLoad.
 */
package com.example.bottomnavigation.function.huatan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseLazyFragment
import com.example.bottomnavigation.bean.BannerBean
import com.example.bottomnavigation.bean.FlowerbedPostBean
import com.example.bottomnavigation.bean.FlowerbedPraiseResultBean
import com.example.bottomnavigation.bean.FlowerbedTopicBean
import com.example.bottomnavigation.event.DeletePostEvent
import com.example.bottomnavigation.event.OperateFocusEvent
import com.example.bottomnavigation.event.OperateLikePostEvent
import com.example.bottomnavigation.event.SendPostSucEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.adapter.FlowerbedPostAdapter
import com.example.bottomnavigation.function.adapter.FlowerbedTopicAdapter
import com.example.bottomnavigation.function.adapter.GlideImageLoader
import com.example.bottomnavigation.function.dialog.CommonConfirmDialog
import com.example.bottomnavigation.function.huadian.HuadianItemDetail
import com.example.bottomnavigation.function.profile.UserDetailAct
import com.example.bottomnavigation.httpUtils.BaseParameter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.listener.SecondItemClickCallBack
import com.example.bottomnavigation.param.CancelFocusUserParam
import com.example.bottomnavigation.param.DashboardListItemPraiseParam
import com.example.bottomnavigation.param.GetDashboardListItemParam
import com.example.bottomnavigation.param.GetRecommendedTopicsParam
import com.example.bottomnavigation.param.GetSliderListParam
import com.example.bottomnavigation.param.GetTopicTop2Param
import com.example.bottomnavigation.param.GetUserDashboardListItemParam
import com.example.bottomnavigation.param.SetFocusUserParam
import com.example.bottomnavigation.utils.ImageLoadHelper
import com.example.bottomnavigation.utils.TurnDataUtil
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner

import java.io.Serializable

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FlowerbedPostFrag : BaseLazyFragment() {

    /**
     * Selects the request and header. TAB_FLOWER_SELECTION uses the recommended feed. Any other
     * value is sent as the string tabId, for example "-1" is never sent while "5" would be.
     */
    private var TabType = TAB_FLOWER_SELECTION
    private lateinit var flowerbedPostAdapter: FlowerbedPostAdapter
    /**
     * Read and mutated in place by fillData, changeFocusUserInList and changeLikeInList. Adapter
     * notifications are computed from its indices.
     */
    private lateinit var list: ArrayList<FlowerbedPostBean>
    /**
     * Paging cursor. "0" means first page, and fillData then clears the list. After each non-empty
     * page it holds the postId of that page's last post.
     */
    private var lastId = "0"
    /**
     * Set only when a non-null id reaches the factory. Once initialized, getPostData switches to
     * the per-user request.
     */
    private lateinit var userId: String
    private lateinit var bannerList: List<BannerBean>
    private lateinit var topicBean: FlowerbedTopicBean
    private lateinit var searchKeyword: String
    /**
     * Inflated from the ViewStub the first time a result is empty. Afterwards it is only shown or
     * hidden.
     */
    private lateinit var emptyView: View

    companion object {
        /**
         * Fields are set on the new instance directly. A null userId leaves userId uninitialized,
         * so the feed is not user-specific.
         */
        fun getFragment(
            type: Int = TAB_FLOWER_SELECTION,
            userId: String? = null
        ): FlowerbedPostFrag {
            val frag = FlowerbedPostFrag()
            frag.TabType = type
            if (userId != null) {
                frag.userId = userId
            }
            return frag
        }

        /**
         * Topic mode with a known topic. judgeHeader then builds the detail header from this bean,
         * and getPostData sends its id as topicId.
         */
        fun getFragment(topic: FlowerbedTopicBean): FlowerbedPostFrag {
            val frag = FlowerbedPostFrag()
            frag.TabType = GlobalValues.FORUM_TYPE_TOPIC
            frag.topicBean = topic
            return frag
        }

        /**
         * Search mode. An empty keyword sends no searchKeyWord, so the request then returns the
         * plain tab feed.
         */
        fun getFragment(searchKeyword: String): FlowerbedPostFrag {
            val frag = FlowerbedPostFrag()
            frag.TabType = GlobalValues.FORUM_TYPE_HUAXIU
            frag.searchKeyword = searchKeyword
            return frag
        }

        /**
         * Sentinel that only routes getListData to GetRecommendedTopicsParam and judgeHeader to
         * the banner.
         */
        val TAB_FLOWER_SELECTION = -1
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedOperateFocusEvent(event: OperateFocusEvent) {
        // Events without a user id are ignored. Otherwise every post by that user has its follow
        // flag flipped.
        if (event.focusUserId != null) {
            changeFocusUserInList(event.focusUserId)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedOperateLikePostEvent(event: OperateLikePostEvent) {
        // Returns -1 when the post is not loaded here, for example when it was liked in a detail
        // screen for another feed.
        val position = getPositionInListById(event.postId)
        // the liked post may not be part of this list
        if (position != -1) {
            changeLikeInList(position, event.resultBean)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedDeletePostEvent(event: DeletePostEvent) {
        // autoRefresh fires the refresh listener from initSmartRefresh. That resets lastId to "0"
        // and reloads the first page without the deleted post.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedSendPostSucEvent(event: SendPostSucEvent) {
        // Same full reload so a newly sent post appears at the top.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater
            .inflate(R.layout.frag_flowerbed_post, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // initData needs list, flowerbedPostAdapter and the refresh listeners, so the views are
        // set up before the base class continues.
        initView()
        super.onActivityCreated(savedInstanceState)
    }

    override fun onLazyLoad() {
        // Loads the first page and the header that fits the mode.
        initData()
    }

    private fun initView() {

        registerEventBus()

        initSmartRefresh()

        initRecycler()
    }

    private fun initData() {

        getListData()

        judgeHeader()
    }

    /**
     * Topic mode with a known topic gets a detail header. Topic mode without one gets a topic list
     * header. Selection mode gets a banner. Every other mode gets no header.
     */
    private fun judgeHeader() {
        when (TabType) {

            TAB_FLOWER_SELECTION -> {
                getBanner()
            }

            GlobalValues.FORUM_TYPE_TOPIC -> {
                // The topic factory sets topicBean. A topic-mode fragment made through the first
                // factory has none, so it shows the topic list instead.
                if (!this::topicBean.isInitialized) {
                    getTopic()
                } else {
                    setTopicDetailHeader()
                }
            }
        }
    }

    private fun initSmartRefresh() {
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setOnRefreshListener {
                // Resetting the cursor makes fillData clear old posts before adding the new first
                // page.
                lastId = "0"
                getListData()
            }

        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setOnLoadMoreListener {
                // Continues from the current lastId, which holds the last loaded postId.
                getListData()
            }
    }


    /**
     * Either indicator may be running, since the same request path serves refresh and load-more,
     * so both are stopped.
     */
    private fun finishRefresh() {
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
    }

    private fun initRecycler() {

        // Created empty here; pages are added only by fillData.
        list = ArrayList()

        val linearLayoutManager = LinearLayoutManager(context)

        flowerbedPostAdapter = FlowerbedPostAdapter(context!!, list)

        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(
                context!!,
                R.drawable.item_flowerbed_divider
            )!!
        )


        view!!.findViewById<RecyclerView>(R.id.rcFlowerbedPost)
            .apply {
                layoutManager = linearLayoutManager
                adapter = flowerbedPostAdapter
                addItemDecoration(dividerItemDecoration)
            }

        flowerbedPostAdapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {

                // position indexes list directly. Header offsets are handled only in the notify
                // calls.
                when (view.id) {
                    R.id.btnFocused -> {
                        judgeFocusStatus(position)
                    }

                    R.id.btnLike -> {
                        likePost(position)
                    }

                    R.id.ivHead -> {
                        UserDetailAct.start(activity!!, list[position].postUserId!!)
                    }

                    else -> {
                        FlowerbedPostDetailAct.start(activity!!, list[position].postId!!)
                    }
                }

            }
        })

        flowerbedPostAdapter.setSecondItemClickCallBack(object : SecondItemClickCallBack {
            // firstPostion is the post index and secondPosition the tapped image within that post.
            override fun secondItemClickCallBack(
                view: View,
                firstPostion: Int,
                secondPosition: Int
            ) {
                jumpPicDetail(firstPostion, secondPosition)
            }
        })
    }


    private fun getListData() {
        if (TabType == TAB_FLOWER_SELECTION) {
            getSelectionData()
        } else {
            getPostData()
        }
    }

    private fun getSelectionData() {
        val param = GetRecommendedTopicsParam()
        param.lastId = lastId
        requestHttp(param)
    }

    private fun getPostData() {

        // User mode wins: topicId and the search keyword are sent only on the general request.
        if (this::userId.isInitialized) {
            val param = GetUserDashboardListItemParam(userId)
            param.tabId = TabType.toString()
            param.lastId = lastId
            requestHttp(param)

        } else {
            val param = GetDashboardListItemParam()
            param.tabId = TabType.toString()
            param.lastId = lastId

            if (this::topicBean.isInitialized) {
                param.topicId = topicBean.id
            }

            if (this::searchKeyword.isInitialized && !TextUtils.isEmpty(searchKeyword)) {
                // The keyword is converted with stringToUnicode before sending, and topic text is
                // decoded with unicode2String when shown.
                param.searchKeyWord = GlobalValues.stringToUnicode(searchKeyword)
            }

            requestHttp(param)
        }
    }


    private fun requestHttp(param: BaseParameter) {
        HttpRequest.httpGet(activity!!, param, object : ResponseCallBack {
            // A null parse result leaves the list, lastId and the load-more state unchanged. Only
            // the indicators stop.
            override fun onSuccess(response: String) {
                finishRefresh()
                val postList = TurnDataUtil.turnToList(response, FlowerbedPostBean::class.java)
                if (null != postList) {
                    // Images are parsed before fillData so that rows bound after the insert
                    // notification already have realPostImage.
                    rebuildData(postList)
                    fillData(postList)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                finishRefresh()
                Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * postImage holds a JSON array of image ids as text. Posts with an empty value, or text that
     * does not parse, keep their current realPostImage.
     */
    private fun rebuildData(data: List<FlowerbedPostBean>) {

        for (item in data) {
            item.run {
                if (!TextUtils.isEmpty(postImage)) {
                    val list = TurnDataUtil.turnToList(postImage!!, String::class.java)
                    if (null != list) {
                        realPostImage = list
                    }
                }
            }
        }
    }


    private fun fillData(data: List<FlowerbedPostBean>) {

        // First page: existing posts are dropped and the adapter notified before the new range is
        // inserted.
        if (TextUtils.equals(lastId, "0")) {
            list.clear()
            flowerbedPostAdapter.notifyDataSetChanged()
        }


        if (data.isNotEmpty()) {
            setEmpty(false)

            // The next request asks for posts after this one.
            lastId = data[data.size - 1].postId!!

            val position = list.size
            list.addAll(data)

            // Example: with a header and 10 posts loaded, a page of 5 inserts at adapter position
            // 11 with count 5.
            flowerbedPostAdapter.notifyItemRangeInserted(
                if (flowerbedPostAdapter.hasHeader) position + 1 else position,
                data.size
            )
        } else {
            // An empty later page keeps the loaded posts visible. Only a fully empty feed shows
            // the empty view.
            if (list.isEmpty()) {
                setEmpty(true)
            }
        }

        // An empty page turns load-more off. The next non-empty refresh turns it back on.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setEnableLoadMore(data.isNotEmpty())

    }


    //获取banner图
    private fun getBanner() {
        HttpRequest.httpGet(
            activity!!,
            GetSliderListParam(GetSliderListParam.FlowerBed),
            object : ResponseCallBack {
                override fun onSuccess(response: String) {
                    // A null parse keeps bannerList uninitialized and adds no header.
                    val list = TurnDataUtil.turnToList(response, BannerBean::class.java)
                    if (null != list) {
                        bannerList = list
                        setBanner()
                    }
                }

                override fun onFail(code: Int, errorMessage: String) {
                    Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT)
                        .show()
                }
            })
    }

    private fun setBanner() {

        // No banners means no header, so adapter positions stay unshifted.
        if (bannerList.isEmpty()) {
            return
        }

        val imgUrls: MutableList<String> = ArrayList()

        for (bannerBean in bannerList) {
            // Banners with an empty imageId add no image.
            if (!TextUtils.isEmpty(bannerBean.imageId)) {
                imgUrls.add(bannerBean.imageId!!)
            }
        }

        val bannerView = LayoutInflater.from(activity).inflate(
            R.layout.layout_flowerbed_selection_head,
            view!!.findViewById<RecyclerView>(R.id.rcFlowerbedPost), false
        )
        // The header layout's root view must be a Banner for this cast.
        val banner: Banner = bannerView as Banner
        flowerbedPostAdapter.setHeader(banner)
        flowerbedPostAdapter.notifyDataSetChanged()

        banner.apply {
            setImageLoader(GlideImageLoader())
            setImages(imgUrls)
            // Pages rotate every 3000 ms. The offscreen limit equals the image count, so every
            // page stays created.
            setDelayTime(3000)
            setOffscreenPageLimit(imgUrls.size)
            setOnBannerListener { position ->
                val url = bannerList[position].url!!
                // The banner's url is appended to the app host, and "&nav=true" is added before
                // the page opens in HuadianItemDetail.
                val x = "http://app.bloomhost.example/" + url + "&nav=true"

                val intent = Intent(activity, HuadianItemDetail::class.java)
                intent.putExtra("huadian_url", x)
                startActivity(intent)
            }
            start()
        }

    }


    //获取topic数据
    private fun getTopic() {
        HttpRequest.httpGet(
            activity!!, GetTopicTop2Param(),
            object : ResponseCallBack {
                override fun onSuccess(response: String) {
                    val list = TurnDataUtil.turnToList(response, FlowerbedTopicBean::class.java)
                    if (null != list) {
                        fillTopic(list)
                    }
                }

                override fun onFail(code: Int, errorMessage: String) {
                    Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT)
                        .show()
                }
            })
    }


    /**
     * Builds a header with a nested topic list. Tapping a topic opens its detail screen, and the
     * more button opens TopicALLActivity.
     */
    private fun fillTopic(topics: List<FlowerbedTopicBean>) {
        val topicView: View = LayoutInflater.from(activity).inflate(
            R.layout.layout_flowerbed_topic_head,
            view!!.findViewById<RecyclerView>(R.id.rcFlowerbedPost), false
        )
        val rcTopic: RecyclerView = topicView.findViewById(R.id.rcTopic)
        topicView.findViewById<LinearLayout>(R.id.btnWatchMoreTopic)
            .setOnClickListener {
                val intent = Intent(activity, TopicALLActivity::class.java)
                startActivity(intent)
            }

        val topicLayoutManager = LinearLayoutManager(context)
        val topicAdapter = FlowerbedTopicAdapter(context!!, topics)
        topicAdapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                val topicBean = topics[position]
                FlowerbedTopicDetailAct.start(activity!!, topicBean)
            }
        })

        rcTopic.layoutManager = topicLayoutManager
        rcTopic.adapter = topicAdapter
        flowerbedPostAdapter.setHeader(topicView)
        flowerbedPostAdapter.notifyDataSetChanged()
    }


    private fun setTopicDetailHeader() {
        // Needs topicBean with non-null title and content. Both are decoded from the server's
        // unicode form.
        val header = LayoutInflater.from(activity).inflate(
            R.layout.layout_flowerbed_topic_detail_head,
            view!!.findViewById<RecyclerView>(R.id.rcFlowerbedPost), false
        )

        val ivTopicHeader: ImageView = header.findViewById(R.id.ivTopicHeader)
        val tvTopicTitle: TextView = header.findViewById(R.id.tvTopicTitle)
        val tvTopicContent: TextView = header.findViewById(R.id.tvTopicContent)
        val tvParticipateNumber: TextView = header.findViewById(R.id.tvParticipateNumber)
        val tvReadNumber: TextView = header.findViewById(R.id.tvReadNumber)

        // The topic image id is requested through the image endpoint at 500 by 500.
        val url = "http://app.bloomhost.example/image.aspx?id=" + topicBean.image + "&width=500&height=500"
        ImageLoadHelper.init()
            .with(context)
            .loadToImage(url, ivTopicHeader)

        tvTopicTitle.text = GlobalValues.unicode2String(topicBean.title!!)
        tvTopicContent.text = GlobalValues.unicode2String(topicBean.content!!)
        // The count fields fill the string resources' format placeholders.
        tvParticipateNumber.text = String.format(
            getString(R.string.participate_number),
            topicBean.count
        )
        tvReadNumber.text = String.format(
            getString(R.string.read_number),
            topicBean.hasReadCount
        )

        flowerbedPostAdapter.setHeader(header)
        flowerbedPostAdapter.notifyDataSetChanged()
    }


    private fun judgeFocusStatus(position: Int) {
        val item = list[position]
        // "1" means already followed, so unfollowing needs confirmation. Any other value follows
        // at once.
        when (item.bIsFocused) {
            "1" -> {
                showCancelDialog(item)
            }

            else -> {
                setFocusUser(item)
            }
        }
    }


    private fun setFocusUser(item: FlowerbedPostBean) {
        HttpRequest.httpGet(activity!!, SetFocusUserParam(item.postUserId!!),
            object : ResponseCallBack {
                override fun onSuccess(response: String) {
                    // The local flag is flipped only after the server succeeds. The event then
                    // lets other screens update.
                    changeFocusUserInList(item.postUserId!!)
                    sendFocusEvent()
                }

                override fun onFail(code: Int, errorMessage: String) {
                    Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
                }
            })
    }


    private fun showCancelDialog(item: FlowerbedPostBean) {
        CommonConfirmDialog.getDialog(
            getString(R.string.sure_not_to_follow),
            getString(R.string.btn_cancel),
            getString(R.string.btn_confirm)
        )
            .setOnCallBack(object : CommonConfirmDialog.OnCallBack {
                override fun onCallBack(v: View?) {
                    // Only the positive button unfollows; any other button just closes the dialog.
                    when (v!!.id) {
                        R.id.btnPositive -> {
                            cancelFocusUser(item)
                        }
                    }
                }
            })
            .setOutCancel(false)
            .show(fragmentManager)
    }

    private fun cancelFocusUser(item: FlowerbedPostBean) {
        HttpRequest.httpGet(activity!!, CancelFocusUserParam(item.postUserId!!),
            object : ResponseCallBack {
                override fun onSuccess(response: String) {
                    changeFocusUserInList(item.postUserId!!)
                    sendFocusEvent()
                }

                override fun onFail(code: Int, errorMessage: String) {
                    Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun sendFocusEvent() {
        post(OperateFocusEvent())
    }

    /**
     * Flips rather than sets, so it relies on the list matching the server before the call. Every
     * post by the same user changes together, for example three posts by one author all become
     * followed.
     */
    private fun changeFocusUserInList(userId: String) {
        for (item in list) {
            if (TextUtils.equals(item.postUserId, userId)) {
                item.bIsFocused = if (TextUtils.equals(item.bIsFocused, "1")) {
                    "0"
                } else {
                    "1"
                }
            }
        }

        // A full notify, since the matching posts can sit anywhere in the list.
        flowerbedPostAdapter.notifyDataSetChanged()
    }


    /**
     * The position is captured at tap time and reused when the response arrives.
     */
    private fun likePost(position: Int) {
        val item = list[position]
        HttpRequest.httpGet(activity!!, DashboardListItemPraiseParam(item.postId!!),
            object : ResponseCallBack {
                override fun onSuccess(response: String) {
                    val resultBean =
                        Gson().fromJson(response, FlowerbedPraiseResultBean::class.java)
                    if (null != resultBean) {
                        changeLikeInList(position, resultBean)
                    }
                }

                override fun onFail(code: Int, errorMessage: String) {
                    Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun getPositionInListById(id: String): Int {
        for (i in list.indices) {
            if (TextUtils.equals(id, list[i].postId)) {
                return i
            }
        }
        return -1
    }

    private fun changeLikeInList(position: Int, resultBean: FlowerbedPraiseResultBean) {
        val item = list[position]
        // Flips the liked flag and copies the server count. Example: position 3 with a banner
        // header notifies adapter item 4.
        item.bIsPraised = if (TextUtils.equals(item.bIsPraised, "1")) {
            "0"
        } else {
            "1"
        }
        item.praiseCount = resultBean.praiseCount
        var x = position
        if (flowerbedPostAdapter.hasHeader) {
            x++
        }
        flowerbedPostAdapter.notifyItemChanged(x)
    }

    private fun setEmpty(isShow: Boolean) {
        if (isShow) {
            if (!this::emptyView.isInitialized) {
                // Inflating a ViewStub works only once, hence the guard. Later calls reuse
                // emptyView.
                emptyView = view!!.findViewById<ViewStub>(R.id.viewStubEmpty).inflate()
            }
            // The message is set on every show, since only this text is used for empty results.
            view!!.findViewById<TextView>(R.id.tvEmptyDescription).text =
                getString(R.string.try_another_keyword)
            emptyView.visibility = View.VISIBLE
        } else {
            if (this::emptyView.isInitialized) {
                emptyView.visibility = View.GONE
            }
        }
    }

    private fun jumpPicDetail(firstPosition: Int, secondPosition: Int) {
        val urls = ArrayList<String>()

        // Needs realPostImage from rebuildData. Each image id becomes a full image endpoint URL in
        // display order.
        for (url in list[firstPosition].realPostImage!!) {
            urls.add("http://app.bloomhost.example/image.aspx?id=$url")
        }

        // One zero entry per image index, passed with the URLs and the tapped index to
        // Second2Activity.
        val xyMap: MutableMap<Int, FloatArray> = HashMap()
        for (i in 0 until list[firstPosition].realPostImage!!.size) {
            xyMap[i] = floatArrayOf(0f, 0f)
        }


        val intent = Intent(activity, Second2Activity::class.java)
        intent.putStringArrayListExtra("image_urls", urls)
        intent.putExtra("image_position", secondPosition)
        intent.putExtra("xyMap", xyMap as Serializable)
        startActivity(intent)
    }
}
