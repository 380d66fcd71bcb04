/*
 * Shows the recommended-posts feed: a banner carousel above a pull-to-refresh RecyclerView of
 * posts fetched from the forum endpoint. Each post arrives as JSON and is flattened into one
 * string of sixteen fields joined by ITEM_SEP, stored in the companion's shared list. The adapter
 * splits that string again on every bind and click, so the field order is the contract between
 * parsing and display. Refresh reloads from lastId "0" and rebuilds the adapter, while load-more
 * requests the page after the last post id and appends it. Follow, delete and praise actions post
 * to the same endpoint and, on success, rewrite the affected records in place and notify the
 * adapter.
 */
package com.example.bottomnavigation.function.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.BannerBean
import com.example.bottomnavigation.extension.BaseFragment
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.GlobalValues.Companion.FORUM_TYPE_RECOMMEND
import com.example.bottomnavigation.extension.GlobalValues.Companion.handleErrMsg
import com.example.bottomnavigation.extension.GlobalValues.Companion.showFixedText
import com.example.bottomnavigation.extension.GlobalValues.Companion.unicode2String
import com.example.bottomnavigation.extension.GlobalValues.Companion.userLoginId
import com.example.bottomnavigation.extension.GlobalValues.Companion.userLoginToken
import com.example.bottomnavigation.function.adapter.GlideImageLoader
import com.example.bottomnavigation.function.huadian.HuadianItemDetail
import com.example.bottomnavigation.function.huatan.PostDetail
import com.example.bottomnavigation.function.profile.ProfileFansDetailActivity
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.GetSliderListParam
import com.example.bottomnavigation.utils.RoundImageView
import com.example.bottomnavigation.utils.TurnDataUtil
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.fragment_recommend.*

import java.net.URLEncoder

import org.json.JSONObject
import com.example.bottomnavigation.extension.GlobalValues.Companion.ITEM_SEP

/**
 * 描述: 主界面 推荐fragment
 */
class RecommendFragment : BaseFragment(){
    /**
     * Filled only by getBanner's success callback. setBanner is its only reader and runs after
     * that assignment, since reading a lateinit property earlier throws.
     */
    private lateinit var bannerList: List<BannerBean>
    //获取数据请求的 TAG
    private val TAG = RecommendFragment::class.java.simpleName

    //是否正在下拉刷新
    private var mIsPullDownRefresh : Boolean = false
    //是否正在上拉加载
    private var mIsPullUpLoadMore : Boolean = false
    /**
     * Paging cursor. It is overwritten with the postId of each parsed item, so after a response it
     * holds the last item's id, which load-more sends as lastId. It starts as "0", the same value
     * initData sends to request the first page.
     */
    private var mLastPostID = "0"


    /**
     * Companion state is shared by every RecommendFragment instance. This is what lets the
     * adapter's calls on a newly constructed RecommendFragment() still reach the displayed list
     * and RecyclerView.
     */
    companion object{
        /**
         * Assigned in initViewAndEvent. Other code may post messages to it, but any access before
         * that assignment throws because it is lateinit. what 1 reloads the feed and what 2
         * empties the list.
         */
        lateinit var mRecommendMsgHandler: Handler
        /**
         * Backing store for the adapter. The adapter receives this same ArrayList instance, so
         * removals, replacements and appends made here show up in the list once the adapter is
         * notified. Each entry is one ITEM_SEP-joined post record.
         */
        private var list : ArrayList<String> ? = ArrayList()
        /**
         * Staging list for one load-more page. It is cleared before each load-more request and
         * appended to list in initView.
         */
        private var listLoadmore : ArrayList<String> ?= ArrayList()

        /**
         * RecyclerView
         */
        private var mRecyclerView: RecyclerView? = null
    }

    /**
     * 子类实现该抽象方法,会在该方法内实现视图绑定
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without attaching to the container. The synthetic references
        // refreshLayoutRecommend and banner resolve against this view, which is why setup waits
        // for onActivityCreated.
        return inflater.inflate(R.layout.fragment_recommend, container, false)
    }

    /**
     * The order matters: initViewAndEvent creates the refresh listeners and mRecommendMsgHandler
     * before initData starts the first request. getBanner runs independently of the feed request.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViewAndEvent()
        initData()
        getBanner()
    }

    /**
     * 设置View及View的点击事件
     */
    private fun initViewAndEvent(){
        refreshLayoutRecommend.setRefreshHeader(ClassicsHeader(activity))
        // Pull-down sets mIsPullDownRefresh, so that when the reload completes initView calls
        // finishRefresh and then rebuilds the adapter instead of appending.
        refreshLayoutRecommend.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                mIsPullDownRefresh = true
                initData()
            }

        })

        refreshLayoutRecommend.setRefreshFooter(ClassicsFooter(activity))
        // Load-more clears the staging list and sets the mode flag so the response is routed into
        // listLoadmore. It then requests the page after mLastPostID.
        refreshLayoutRecommend.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                listLoadmore?.clear()
                mIsPullUpLoadMore = true
                getRecommendList(mLastPostID)
            }

        })

        //创建消息处理器对象
        mRecommendMsgHandler = @SuppressLint("HandlerLeak")
        // The anonymous Handler binds to the looper of the thread running initViewAndEvent, so
        // handleMessage runs on that thread. what 1 reloads through initData and what 2 only
        // clears list.
        object : Handler() {
            //在主线程里处理从子线程发送过来的消息
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                //获取从子线程发送过来的消息对象
                if(msg.what == 1){
                    Log.i("HandleMSG", "$TAG update UI(what == 1)")
                    //刷新 recyclerView
                    initData()
                }else if(msg.what == 2){
                    Log.i("HandleMSG", "$TAG update UI(what == 2)")
                    //清空 list
                    list?.clear()
                }
            }
        }

    }

    /**
     * 方法名称: initData
     * 功能描述: 加载花修推荐数据
     *
     */
    private fun initData(){
        // Clearing before the request leaves the shared list empty until the response arrives. The
        // response then fills it and initView installs a fresh adapter over it.
        list?.clear()
        // "0" as lastId asks for the first page; load-more passes mLastPostID instead.
        getRecommendList("0")
    }

    /**
     * Posts a form-encoded GetRecommendedTopics request. On a 200 with retVal "1", each returned
     * post is flattened into a sixteen-field ITEM_SEP string. Records go to listLoadmore when
     * mIsPullUpLoadMore is set and to list otherwise, and initView then ends the gesture and
     * updates the RecyclerView. Any other status or retVal is reported through the GlobalValues
     * helpers.
     */
    private fun getRecommendList(lastForumId : String){
        // The try covers building and enqueueing the request. The response lambda runs later, so
        // exceptions thrown while parsing inside it are not caught here.
        try {
            // Each value is URL-encoded as UTF-8 before it is concatenated into the body; the
            // endpoint reads these parameter names.
            Fuel.post("http://app.plantforum.example/mobile.ashx", null).body("operationCode=" +
                    //操作代号
                    "GetRecommendedTopics" +
                    "&userId=" +
                    //帐号名
                    URLEncoder.encode(userLoginId, "UTF-8") +
                    "&userToken=" +
                    //帐号唯一标识
                    URLEncoder.encode(userLoginToken, "UTF-8") +
                    "&tabId=" +
                    URLEncoder.encode(FORUM_TYPE_RECOMMEND.toString(), "UTF-8") +
                    "&lastId=" +
                    URLEncoder.encode(lastForumId, "UTF-8")
            ).response { request, response, result ->
                val msg: String?
                val errorMsg: String?
                if(response.statusCode != 200){
                    // On an HTTP failure both possible gestures are ended with success=false and
                    // both flags are reset. This stops the header or footer animation and keeps
                    // the next response from being routed into listLoadmore.
                    if(mIsPullDownRefresh || mIsPullUpLoadMore){
                        mIsPullDownRefresh = false
                        mIsPullUpLoadMore = false
                        refreshLayoutRecommend.finishLoadMore(false)
                        refreshLayoutRecommend.finishRefresh(false)
                    }
                    // activity!! throws if the fragment has been detached by the time the response
                    // arrives.
                    GlobalValues.showResponseMsg(response, activity!!)
                }else{
                    //response
                    msg = String(response.data)
                    val resultJson: Json = Json(msg)
                    // retVal "1" is the only success value. Any other value goes to handleErrMsg
                    // together with errMsg.
                    if (resultJson.obj().getString("retVal") == "1") {
                        //get data
                        val msgFromServer: String = String(response.data)
                        //返回值
                        val htmlResultCode = JSONObject(msgFromServer).getString("resultMsg")
                        // Each fastjson element is turned back into text and reparsed with
                        // org.json so that getString can be used. getString throws when a key is
                        // absent, which aborts the remaining items.
                        val listFromServer = JSON.parseArray(htmlResultCode) as JSONArray
                        //遍历字符串
                        if(listFromServer.size > 0){
                            val length : Int = listFromServer.size
                            // The inclusive range 0..length-1 visits every element; for 3 items it
                            // runs i = 0, 1, 2.
                            for (i in 0..(length-1)){
                                //items of plantList
                                val jsonObjString = listFromServer[i].toString()
                                val jsonObject = JSONObject(jsonObjString)
                                val userName : String = jsonObject.getString("userName")
                                val userIcon : String = jsonObject.getString("userIcon")
                                val postTime : String = jsonObject.getString("createPostTime")
                                val forumText : String = jsonObject.getString("postTextContent")
                                // The decoded text, not the raw postTextContent, is what is stored
                                // at field 3.
                                val forumTextDecode : String = GlobalValues.htmlToString(forumText)

                                val forumImage : String = jsonObject.getString("postImage")
                                // The visitCount value is the one the row shows in its
                                // forward-count slot.
                                val forwardCount : String = jsonObject.getString("visitCount")
                                val commentCount : String = jsonObject.getString("commentCount")
                                val praiseCount : String = jsonObject.getString("praiseCount")
                                val favCount : String = jsonObject.getString("favCount")
                                val postID : String = jsonObject.getString("postId")
                                // After the loop this holds the postId of the last array element.
                                // For example, items with ids 50, 49, 48 leave "48" for the next
                                // load-more.
                                mLastPostID = postID
                                val bIsPraised : String = jsonObject.getString("bIsPraised")
                                val bIsFaved : String = jsonObject.getString("bIsFaved")
                                val bIsFocused : String = jsonObject.getString("bIsFocused")
                                val postUserId = jsonObject.getString("postUserId")
                                val topicId = jsonObject.getString("topicId")
                                val topicTitle = jsonObject.getString("topicTitle")

                                //各字段以分隔符拼接成一条记录
                                var msgTmp = ""
                                // The order fixed here defines the indexes used everywhere else: 0
                                // userName, 1 userIcon, 2 createPostTime, 3 decoded text, 4
                                // postImage, 5 visitCount, 6 commentCount, 7 praiseCount, 8
                                // favCount, 9 postId, 10 bIsPraised, 11 bIsFaved, 12 bIsFocused,
                                // 13 postUserId, 14 topicId, 15 topicTitle.
                                msgTmp += "$userName$ITEM_SEP"
                                msgTmp += "$userIcon$ITEM_SEP"
                                msgTmp += "$postTime$ITEM_SEP"
                                msgTmp += "$forumTextDecode$ITEM_SEP"
                                msgTmp += "$forumImage$ITEM_SEP"
                                msgTmp += "$forwardCount$ITEM_SEP"
                                msgTmp += "$commentCount$ITEM_SEP"
                                msgTmp += "$praiseCount$ITEM_SEP"
                                msgTmp += "$favCount$ITEM_SEP"
                                msgTmp += "$postID$ITEM_SEP"
                                msgTmp += "$bIsPraised$ITEM_SEP"
                                msgTmp += "$bIsFaved$ITEM_SEP"
                                msgTmp += "$bIsFocused$ITEM_SEP"
                                msgTmp += "$postUserId$ITEM_SEP"
                                msgTmp += "$topicId$ITEM_SEP"
                                // The last field has no trailing separator. Splitting therefore
                                // yields exactly sixteen parts, unless a field value itself
                                // contains ITEM_SEP.
                                msgTmp += topicTitle

                                // Records are routed by mode: load-more rows are staged so that
                                // initView can append them and return without rebuilding the
                                // adapter.
                                if(mIsPullUpLoadMore){
                                    listLoadmore!!.add(msgTmp)
                                }else{
                                    list!!.add(msgTmp)
                                }
                            }
                        }

                        // This is called even when the array is empty, so a refresh or load-more
                        // gesture is still finished.
                        initView()
                    } else {
                        //error msg
                        errorMsg = String(response.data)
                        // The error body is parsed again only to read errMsg.
                        val errMsg = Json(errorMsg).obj().getString("errMsg")

                        // Takes the method name from the third frame of the current thread's stack
                        // and prefixes it to errMsg as context for handleErrMsg.
                        val stackTraceElement = Thread.currentThread().stackTrace[2]
                        val retValInfo = stackTraceElement.methodName + ":" + errMsg
                        handleErrMsg(resultJson.obj().getString("retVal"), retValInfo, activity!!)
                    }
                }
            }
        } catch (localException : Exception){
            localException.message
        }
    }

    override fun onResume() {
        super.onResume()
        // Logs the size of the shared list on each resume.
        Log.i("tagTest","RecommendFragment::onResume() is called, list.size=${list?.size}")
    }

    /**
     * 获取轮播图
     */
    private fun getBanner(){
        // Fetches the slider list for the FlowerBed category through HttpRequest. On success it
        // converts the response into BannerBeans, stores them and builds the carousel. On failure
        // it shows the error message as a short toast.
        HttpRequest.httpGet(activity!!, GetSliderListParam(GetSliderListParam.FlowerBed),object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // A null conversion result returns early, leaving bannerList unassigned and the
                // banner unconfigured.
                val httpList = TurnDataUtil.turnToList(response,BannerBean::class.java) ?: return
                bannerList = httpList
                setBanner()
            }

            override fun onFail(code: Int, errorMessage: String) {
                // requireActivity throws if the fragment is no longer attached when the failure
                // arrives.
                Toast.makeText(requireActivity(),errorMessage,Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * 设置轮播图
     */
    private fun setBanner(){
        // An empty list leaves the banner unconfigured and not started.
        if(bannerList.isEmpty()) return
        val bannerImageList  = ArrayList<String>()
        bannerList.forEach {
            // Only entries with a non-empty imageId become slides. The imageId string is handed as
            // it is to GlideImageLoader.
            if(!TextUtils.isEmpty(it.imageId))
            bannerImageList.add(it.imageId!!)
        }
        banner.setImageLoader(GlideImageLoader())
        // 添加需要滚动的图片
        banner.setImages(bannerImageList)
        // 设置滚动的间隔时间
        banner.setDelayTime(3000)
        // 根据图片数设置预加载页数
        banner.setOffscreenPageLimit(bannerImageList.size)
        // Click positions are looked up in bannerList, which lines up with the slides as long as
        // no bean was skipped for an empty imageId.
        banner.setOnBannerListener(object : OnBannerListener{
            override fun OnBannerClick(position: Int) {
                //获取Url onClickUrl
                val url = bannerList[position].url!!
                // The bean's url is appended to the site root with nav=true and handed to
                // HuadianItemDetail in the huadian_url extra.
                val huadianUrl = "http://app.plantforum.example/$url&nav=true"
                val intent = Intent(activity, HuadianItemDetail::class.java)
                intent.putExtra("huadian_url", huadianUrl)
                startActivity(intent)
            }

        })
        //开始轮播
        banner.start()
    }

    /**
     * 方法名称: goToFocusUser
     * 功能描述: 关注/取消关注花修发表者
     *
     */
    fun goToFocusUser(position: Int, listAll : MutableList<String>){
        //解析 item中的数据
        val dataList = listAll[position].split(ITEM_SEP) as MutableList
        // The fields used below are 0 name, 1 icon, 12 focus flag and 13 poster id.
        if (dataList.isEmpty()) return

        // A flag of "1" at field 12 means the user is already followed, so the request cancels.
        // Any other value, including empty, sends a follow. The posted id is field 13, the
        // poster's user id, with name and icon taken from fields 0 and 1.
        var optStr = "SetFocusUser"
        if(dataList[12] == "1"){
            optStr = "CancelFocusUser"
        }

        // As in getRecommendList, the try covers only building and enqueueing the request, not the
        // response lambda.
        try {
            Fuel.post("http://app.plantforum.example/mobile.ashx", null).body("operationCode=" +
                    //操作代号
                    optStr +
                    "&userId=" +
                    //帐号名
                    URLEncoder.encode(userLoginId, "UTF-8") +
                    "&userToken=" +
                    //帐号唯一标识
                    URLEncoder.encode(userLoginToken, "UTF-8") +
                    "&id=" +
                    URLEncoder.encode(dataList[13], "UTF-8") +
                    "&name=" +
                    URLEncoder.encode(dataList[0], "UTF-8") +
                    "&bitmap=" +
                    URLEncoder.encode(dataList[1], "UTF-8")
            ).response { request, response, result ->
                val msg: String?
                val errorMsg: String?
                if(response.statusCode != 200){
                    // When this runs on an instance that is not attached, context is null, so the
                    // shared mRecyclerView's context is used. initView must have set that property
                    // first, or !! throws.
                    GlobalValues.showResponseMsg(response, context ?: mRecyclerView!!.context)
                }else{
                    //response
                    msg = String(response.data)
                    // This response is parsed with org.json; retVal "1" means the server applied
                    // the change.
                    val resultJson = JSONObject(msg)
                    if (resultJson.getString("retVal") == "1") {
                        //切换关注状态
                        if(dataList[12] == "1"){
                            // The stored flag mirrors the server action: following stores "1" and
                            // cancelling stores an empty string. Binding treats the empty string
                            // as not followed because it only checks for "1".
                            dataList[12] = ""
                        }else{
                            dataList[12] = "1"
                        }

                        //同步更新该用户的所有帖子的关注状态
                        for(pos in listAll.indices ){
                            // Each record is split into a mutable list, patched at index 12, then
                            // rejoined.
                            val dataListTmp = listAll[pos].split(ITEM_SEP) as MutableList
                            if(dataListTmp[13] == dataList[13]){
                                dataListTmp[12] = dataList[12]
                                var msgTmp = ""
                                for (item in dataListTmp){
                                    msgTmp += "$item$ITEM_SEP"
                                }
                                // Trimming one character removes the trailing separator added by
                                // the loop, which holds when ITEM_SEP is one character long.
                                msgTmp = msgTmp.substring(0,msgTmp.length-1)
                                listAll[pos] = msgTmp
                            }
                        }
                        // Rebinds every row so each follow button redraws from its updated record.
                        mRecyclerView?.adapter?.notifyItemRangeChanged(0, listAll.size)
                    } else {
                        //error msg
                        errorMsg = String(response.data)
                        val errMsg = Json(errorMsg).obj().getString("errMsg")

                        val stackTraceElement = Thread.currentThread().stackTrace[2]
                        val retValInfo = stackTraceElement.methodName + ":" + errMsg
                        // handleErrMsg gets the same context fallback as the non-200 path.
                        handleErrMsg(resultJson.getString("retVal"), retValInfo, context ?: mRecyclerView!!.context)
                    }
                }
            }
        } catch (localException : Exception){
            localException.message
        }
    }

    /**
     * 方法名称: delAItemOfPlantList
     * 功能描述: 删除一条动态或问题
     *
     */
    fun delAItemOfPlantList(postId : String, position: Int){
        // Sends DelProfileDynamicOrQuestion with the given postId and, on success, removes the row
        // at position from the shared list. position must still be the row's index when the
        // response arrives; the adapter passes the index captured when the row was bound.
        try {
            Fuel.post("http://app.plantforum.example/mobile.ashx", null).body("operationCode=" +
                    //操作代号
                    "DelProfileDynamicOrQuestion" +
                    "&userId=" +
                    //帐号名
                    URLEncoder.encode(userLoginId, "UTF-8") +
                    "&userToken=" +
                    //帐号唯一标识
                    URLEncoder.encode(userLoginToken, "UTF-8") +
                    "&userPostId=" +
                    URLEncoder.encode(postId, "UTF-8")
            ).response { request, response, result ->
                val msg: String?
                val errorMsg: String?
                if(response.statusCode != 200){
                    // Uses the same context fallback as goToFocusUser for instances that are not
                    // attached.
                    GlobalValues.showResponseMsg(response, context ?: mRecyclerView!!.context)
                }else{
                    //response
                    msg = String(response.data)
                    val resultJson: Json = Json(msg)
                    if (resultJson.obj().getString("retVal") == "1") {
                        // The row is removed from the shared list that the adapter also holds, so
                        // the adapter already sees the shorter list when it is notified.
                        list?.removeAt(position)
                        mRecyclerView?.adapter?.notifyItemRemoved(position)
                        // Rebinds the rows after the removed one so their click handlers, which
                        // capture position at bind time, pick up the new indexes. For example,
                        // deleting index 3 from 10 rows leaves 9 and rebinds indexes 3 through 8
                        // (count 6).
                        mRecyclerView?.adapter?.notifyItemRangeChanged(position, list!!.size - position)


                    } else {
                        //error msg
                        errorMsg = String(response.data)
                        val errMsg = Json(errorMsg).obj().getString("errMsg")

                        val stackTraceElement = Thread.currentThread().stackTrace[2]
                        val retValInfo = stackTraceElement.methodName + ":" + errMsg
                        handleErrMsg(resultJson.obj().getString("retVal"), retValInfo, context ?: mRecyclerView!!.context)
                    }
                }
            }
        } catch (localException : Exception){
            localException.message
        }
    }

    /**
     * Ends whichever gesture is pending. After a load-more it appends the staged page to list and
     * notifies, keeping the existing adapter and scroll position. Otherwise, on the first load or
     * a pull-down, it looks up the RecyclerView, configures layout, divider and animator, and
     * installs a new adapter over list.
     */
    private fun initView(){
        //下拉刷新结束
        if(mIsPullDownRefresh){
            refreshLayoutRecommend.finishRefresh()
            // Resetting the flag here means the next response is treated as a plain load unless a
            // new gesture sets the flag again.
            mIsPullDownRefresh = false
        }
        //上拉加载结束，追加数据后直接返回
        if(mIsPullUpLoadMore){
            refreshLayoutRecommend.finishLoadMore()
            mIsPullUpLoadMore = false
            // The append keeps order: 10 shown rows plus a 10-item page gives rows 0 to 19, with
            // the new ones after the old.
            list?.addAll(listLoadmore!!)
            mRecyclerView?.adapter?.notifyDataSetChanged()
            return
        }

        //
        mRecyclerView = activity?.findViewById(R.id.rv_recommend)
        // 设置布局管理器
        val manager = LinearLayoutManager(requireContext())
        manager.orientation = OrientationHelper.VERTICAL
        mRecyclerView?.layoutManager = manager

        // 设置分割线
        val divideItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        // 自定义分割线
        divideItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider_line))
        // The custom divider_line drawable replaces the default divider look.
        mRecyclerView?.addItemDecoration(divideItemDecoration)
        //
        mRecyclerView?.itemAnimator = DefaultItemAnimator()
        // The adapter gets the same list instance, not a copy, so later edits to list reach it
        // directly.
        val adapter = KotlinRecycleAdapter(requireContext(), list)
        mRecyclerView?.adapter = adapter
        // The adapter's click lambdas call itemClickListener!! before anything else, so this
        // listener must be set or every tap throws.
        adapter.setOnKotlinItemClickListener(InitViewItemClickListener())
    }

    /**
     * 方法名称: InitViewItemClickListener
     * 功能描述: 适配器中的item被点击后的回调接口
     *
     */
    private inner class InitViewItemClickListener : KotlinRecycleAdapter.IKotlinItemClickListener{
        /**
         * Does nothing; the adapter's own listeners perform each row action after calling this.
         */
        override fun onItemClickListener(position: Int) {
            //无需额外处理
        }
    }

    /**
     * 方法名称: onClick
     * 描述：点击事件回调方法
     * 参数说明：@param v
     */
    override fun onClick(v: View) {
        // No view ids are matched, so only the base class handling runs.
        super.onClick(v)
        when (v.id){
        }
    }

    /**
     * 内部类: KotlinRecycleAdapter
     * 描述：定义自己的适配器：自己写类，继承RecyclerView的Adapter，重写三个抽象方法
     */
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>(){
        /**
         * Renders each ITEM_SEP record in list as a post row and handles row actions itself:
         * detail navigation, praise toggling, follow and delete. Follow and delete are delegated
         * to RecommendFragment methods. list is the fragment's shared list, so changes made there
         * are shown here once they are notified.
         */
        var context: Context = mContext
        /**
         * This is the same instance as the fragment's list. getItemCount uses !!, so it must not
         * be null.
         */
        var list: MutableList<String> ? = list
        /**
         * Scratch value holding the most recently split record. It is overwritten on every bind
         * and on most clicks, so it does not belong to any single row.
         */
        var s : MutableList<String> = ArrayList()
        /**
         * Must be set through setOnKotlinItemClickListener before any row is tapped.
         */
        var itemClickListener : IKotlinItemClickListener? = null
        private var bOK = false

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KotlinRecycleAdapter.MyHolder {
            // Every row inflates item_huaxiu; there is a single view type.
            return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_huaxiu, parent, false))
        }

        override fun getItemCount(): Int {
            return list!!.size
        }

        /**
         * 方法名称: postPraise
         * 功能描述: 点赞/取消点赞，发送给后台服务器，并在成功后更新 UI
         *
         */
        private fun postPraise(holder: MyHolder, dataList: List<String>, position: Int, listAll : MutableList<String>){
            // Sends DashboardListItemPraise for the post id at field 9. The caller has already
            // flipped field 10 in dataList. On success, the icon is therefore drawn from that new
            // value, and the record saved to listAll carries both the flipped flag and the
            // server's praise count.
            if (dataList.isEmpty()) return
            try {
                Fuel.post("http://app.plantforum.example/mobile.ashx", null).body("operationCode=" +
                        //操作代号
                        "DashboardListItemPraise" +
                        "&userId=" +
                        //帐号名
                        URLEncoder.encode(userLoginId, "UTF-8") +
                        "&userToken=" +
                        //帐号唯一标识
                        URLEncoder.encode(userLoginToken, "UTF-8") +
                        "&id=" +
                        URLEncoder.encode(dataList[9], "UTF-8")
                ).response { _, response, _ ->
                    val msg: String?
                    val errorMsg: String?
                    if(response.statusCode != 200){
                        // A non-200 response only reports the error. The icon and the stored
                        // record stay as they were, and the flipped flag in dataList is dropped.
                        GlobalValues.showResponseMsg(response, context)
                    }else{
                        //response
                        msg = String(response.data)
                        val resultJson = JSONObject(msg)
                        if (resultJson.getString("retVal") == "1") {
                            //get data
                            val resultMsg = resultJson.getString("resultMsg")
                            //点赞数
                            val praiseCount = JSONObject(resultMsg).getString("praiseCount")

                            // The flag was flipped before the request, so "1" here means the post
                            // is now praised and gets the red icon.
                            if(dataList[10] == "1"){
                                holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)
                            }else{
                                holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                            }
                            holder.praiseCount.text =  praiseCount
                            //dataList 添加之后重新设置回 list中
                            var msg = ""
                            // The record is rebuilt from fields 0 to 6, then the server count in
                            // place of field 7, then fields 8 onward, each prefixed by a
                            // separator. For example, with count "3" and flag "0", a click makes
                            // dataList[10] "1"; if the server returns "4", the stored record has 7
                            // = "4" and 10 = "1".
                            for (i in 0..6){
                                msg += "${dataList[i]}$ITEM_SEP"
                            }
                            msg += praiseCount
                            for (i in 8 until dataList.size){
                                msg += "$ITEM_SEP${dataList[i]}"
                            }
                            //更新点赞数
                            listAll[position] = msg

                        } else {
                            //error msg
                            errorMsg = String(response.data)
                            val errMsg = Json(errorMsg).obj().getString("errMsg")

                            val stackTraceElement = Thread.currentThread().stackTrace[2]
                            val retValInfo = stackTraceElement.methodName + ":" + errMsg
                            handleErrMsg(resultJson.getString("retVal"), retValInfo, context)
                        }
                    }
                }
            } catch (localException : Exception){
                localException.message
            }
        }

        /**
         * 方法名称: goToProfileFansDetailActivity
         * 功能描述: 跳转到用户profile界面
         *
         */
        private fun goToProfileFansDetailActivity(position: Int, dataList: List<String>){
            // Field 0 is sent as both user_name and user_signature, and field 1 as user_icon.
            val intent = Intent(context, ProfileFansDetailActivity::class.java)
            intent.putExtra("user_name",  dataList[0])
            intent.putExtra("user_icon",  dataList[1])
            intent.putExtra("user_signature", dataList[0])

            context.startActivity(intent)
        }

        /**
         * 方法名称: goToPostDetailActivity
         * 功能描述: 进入帖子详情界面
         *
         */
        private fun goToPostDetailActivity(position: Int, dataList: List<String>){
            //不关闭Activity，保留RecyclerView的列表，跳转到PostDetail。
            //构建Intent.
            val intent = Intent(context, PostDetail::class.java)
            //放入参数：列表项目中的帖子ID.
            intent.putExtra("post_id",  dataList[9])
            //当前页面的标题
            intent.putExtra("post_title", "精选详情")
            //用于PostDetail初始化参数的帖子信息： 帖子文本，转发数，评论数，点赞数
            intent.putExtra("post_text", dataList[3])
            intent.putExtra("post_image", dataList[4])
            intent.putExtra("post_forward_count", dataList[5])
            intent.putExtra("post_comment_count", dataList[6])
            intent.putExtra("post_praise_count", dataList[7])
            //下面是用于构建PostItem的信息.
            intent.putExtra("user_id", dataList[13])
            intent.putExtra("user_icon", dataList[1])
            intent.putExtra("user_name", dataList[0])
            intent.putExtra("post_time", dataList[2])
            intent.putExtra("user_is_praise", dataList[10])
            intent.putExtra("user_is_focus", dataList[12])
            intent.putExtra("post_position", position)
            // FORUM_TYPE_RECOMMEND marks the feed the post was opened from.
            intent.putExtra("post_cur_forum_type", GlobalValues.FORUM_TYPE_RECOMMEND)
            //带参跳转到详情界面
            context.startActivity(intent)
        }

        /**
         * 方法名称: setImage
         * 功能描述: 设置帖子图片
         *
         */
        private fun setImage(holder: MyHolder, pos : Int){
            //解析 item中的数据
            val dataList = list!![pos].split(ITEM_SEP)as MutableList
            // Field 4 holds the image list. Values of two characters or fewer mean no images, the
            // same threshold onBindViewHolder uses.
            val strImage = dataList[4]
            if(strImage.length > 2){
                //0:line_image1[image11, image12, image13]
                //1:line_image2[image21, image22, image23]
                //2:line_image3[image31, image32, image33]

                val strImage1 = strImage.substring(1, strImage.length - 1)
                // The first and last characters are dropped and the rest is split on commas. For
                // example, "[12,34]" becomes "12,34" and then two ids, which takes the two-image
                // branch.
                val images = strImage1.split(",")

                // Counts map to a three-column grid: 1 to 3 fill row 1, 4 shows two cells in each
                // of rows 1 and 2, 5 and 6 fill row 1 and then row 2, and 7 to 9 fill rows 1 and 2
                // and continue in row 3. Unused cells in a shown row are INVISIBLE rather than
                // GONE, so they keep their space. Unused rows are GONE. Counts above nine match no
                // branch and leave the views as they were.
                if(images.size == 1){
                    holder.line_image1.visibility = View.VISIBLE
                    holder.line_image2.visibility = View.GONE
                    holder.line_image3.visibility = View.GONE
                    holder.image11.visibility = View.VISIBLE
                    holder.image12.visibility = View.INVISIBLE
                    holder.image13.visibility = View.INVISIBLE
                    // Each id is loaded into its cell through the image endpoint at a requested
                    // size of 300 by 300.
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[0] + "&width=300&height=300").into(holder.image11)
                }else if(images.size == 2){
                    holder.line_image1.visibility = View.VISIBLE
                    holder.line_image2.visibility = View.GONE
                    holder.line_image3.visibility = View.GONE

                    holder.image11.visibility = View.VISIBLE
                    holder.image12.visibility = View.VISIBLE
                    holder.image13.visibility = View.INVISIBLE
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[0] + "&width=300&height=300").into(holder.image11)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[1] + "&width=300&height=300").into(holder.image12)
                }else if(images.size == 3){
                    holder.line_image1.visibility = View.VISIBLE
                    holder.line_image2.visibility = View.GONE
                    holder.line_image3.visibility = View.GONE

                    holder.image11.visibility = View.VISIBLE
                    holder.image12.visibility = View.VISIBLE
                    holder.image13.visibility = View.VISIBLE
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[0] + "&width=300&height=300").into(holder.image11)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[1] + "&width=300&height=300").into(holder.image12)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[2] + "&width=300&height=300").into(holder.image13)
                }else if(images.size == 4){
                    // Four images use a two-by-two layout: images[2] goes to image21, not image13,
                    // which stays INVISIBLE.
                    holder.line_image1.visibility = View.VISIBLE
                    holder.line_image2.visibility = View.VISIBLE
                    holder.line_image3.visibility = View.GONE
                    holder.image11.visibility = View.VISIBLE
                    holder.image12.visibility = View.VISIBLE
                    holder.image13.visibility = View.INVISIBLE
                    holder.image21.visibility = View.VISIBLE
                    holder.image22.visibility = View.VISIBLE
                    holder.image23.visibility = View.INVISIBLE
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[0] + "&width=300&height=300").into(holder.image11)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[1] + "&width=300&height=300").into(holder.image12)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[2] + "&width=300&height=300").into(holder.image21)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[3] + "&width=300&height=300").into(holder.image22)
                }else if(images.size == 5){
                    holder.line_image1.visibility = View.VISIBLE
                    holder.line_image2.visibility = View.VISIBLE
                    holder.line_image3.visibility = View.GONE
                    holder.image11.visibility = View.VISIBLE
                    holder.image12.visibility = View.VISIBLE
                    holder.image13.visibility = View.VISIBLE
                    holder.image21.visibility = View.VISIBLE
                    holder.image22.visibility = View.VISIBLE
                    holder.image23.visibility = View.INVISIBLE
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[0] + "&width=300&height=300").into(holder.image11)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[1] + "&width=300&height=300").into(holder.image12)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[2] + "&width=300&height=300").into(holder.image13)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[3] + "&width=300&height=300").into(holder.image21)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[4] + "&width=300&height=300").into(holder.image22)
                }else if(images.size == 6){
                    holder.line_image1.visibility = View.VISIBLE
                    holder.line_image2.visibility = View.VISIBLE
                    holder.line_image3.visibility = View.GONE
                    holder.image11.visibility = View.VISIBLE
                    holder.image12.visibility = View.VISIBLE
                    holder.image13.visibility = View.VISIBLE
                    holder.image21.visibility = View.VISIBLE
                    holder.image22.visibility = View.VISIBLE
                    holder.image23.visibility = View.VISIBLE
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[0] + "&width=300&height=300").into(holder.image11)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[1] + "&width=300&height=300").into(holder.image12)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[2] + "&width=300&height=300").into(holder.image13)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[3] + "&width=300&height=300").into(holder.image21)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[4] + "&width=300&height=300").into(holder.image22)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[5] + "&width=300&height=300").into(holder.image23)
                }else if(images.size == 7){
                    // From seven images on, the third row is shown and filled from images[6]
                    // onward.
                    holder.line_image1.visibility = View.VISIBLE
                    holder.line_image2.visibility = View.VISIBLE
                    holder.line_image3.visibility = View.VISIBLE
                    holder.image11.visibility = View.VISIBLE
                    holder.image12.visibility = View.VISIBLE
                    holder.image13.visibility = View.VISIBLE
                    holder.image21.visibility = View.VISIBLE
                    holder.image22.visibility = View.VISIBLE
                    holder.image23.visibility = View.VISIBLE
                    holder.image31.visibility = View.VISIBLE
                    holder.image32.visibility = View.INVISIBLE
                    holder.image33.visibility = View.INVISIBLE
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[0] + "&width=300&height=300").into(holder.image11)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[1] + "&width=300&height=300").into(holder.image12)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[2] + "&width=300&height=300").into(holder.image13)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[3] + "&width=300&height=300").into(holder.image21)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[4] + "&width=300&height=300").into(holder.image22)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[5] + "&width=300&height=300").into(holder.image23)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[6] + "&width=300&height=300").into(holder.image31)
                }else if(images.size == 8){
                    holder.line_image1.visibility = View.VISIBLE
                    holder.line_image2.visibility = View.VISIBLE
                    holder.line_image3.visibility = View.VISIBLE
                    holder.image11.visibility = View.VISIBLE
                    holder.image12.visibility = View.VISIBLE
                    holder.image13.visibility = View.VISIBLE
                    holder.image21.visibility = View.VISIBLE
                    holder.image22.visibility = View.VISIBLE
                    holder.image23.visibility = View.VISIBLE
                    holder.image31.visibility = View.VISIBLE
                    holder.image32.visibility = View.VISIBLE
                    holder.image33.visibility = View.INVISIBLE
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[0] + "&width=300&height=300").into(holder.image11)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[1] + "&width=300&height=300").into(holder.image12)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[2] + "&width=300&height=300").into(holder.image13)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[3] + "&width=300&height=300").into(holder.image21)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[4] + "&width=300&height=300").into(holder.image22)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[5] + "&width=300&height=300").into(holder.image23)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[6] + "&width=300&height=300").into(holder.image31)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[7] + "&width=300&height=300").into(holder.image32)
                }else if(images.size == 9){
                    holder.line_image1.visibility = View.VISIBLE
                    holder.line_image2.visibility = View.VISIBLE
                    holder.line_image3.visibility = View.VISIBLE
                    holder.image11.visibility = View.VISIBLE
                    holder.image12.visibility = View.VISIBLE
                    holder.image13.visibility = View.VISIBLE
                    holder.image21.visibility = View.VISIBLE
                    holder.image22.visibility = View.VISIBLE
                    holder.image23.visibility = View.VISIBLE
                    holder.image31.visibility = View.VISIBLE
                    holder.image32.visibility = View.VISIBLE
                    holder.image33.visibility = View.VISIBLE
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[0] + "&width=300&height=300").into(holder.image11)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[1] + "&width=300&height=300").into(holder.image12)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[2] + "&width=300&height=300").into(holder.image13)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[3] + "&width=300&height=300").into(holder.image21)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[4] + "&width=300&height=300").into(holder.image22)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[5] + "&width=300&height=300").into(holder.image23)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[6] + "&width=300&height=300").into(holder.image31)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[7] + "&width=300&height=300").into(holder.image32)
                    Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + images[8] + "&width=300&height=300").into(holder.image33)
                }
            }
        }

        /**
         * Splits the record at position and fills the row. Each listener below captures this
         * position, so rows must be rebound after list indexes shift. Any exception during
         * binding, such as an index error on a short record, is logged instead of thrown.
         */
        override fun onBindViewHolder(holder: KotlinRecycleAdapter.MyHolder, position: Int) {
            //  适配器 在这里写
            try {
                //解析 item中的数据
                s = list!![position].split(ITEM_SEP) as MutableList
                //设置内容，s 是列表 list 中某条记录按分隔符分割后的各字段
                holder.userName.text = s[0]
                // Field 2 is shown as it arrived from createPostTime.
                holder.postTime.text = s[2]
                //有话题时在正文前显示话题标题
                if(s[15].length > 0){
                    // A non-empty topic title at field 15 is prefixed as a colored "#title" span
                    // before the text, and the combined HTML is rendered with Html.fromHtml. In
                    // both branches the body goes through unicode2String and then showFixedText
                    // with a limit of 50.
                    val htmlStr: String = "<font color='#4675BF'>" + "#" + s[15] + "  " + "</font><font color='#E6F3F3F3F'>" + showFixedText(unicode2String(s[3]), 50) + "</font>"
                    holder.postContent.text = Html.fromHtml(htmlStr)
                }else{
                    holder.postContent.text = showFixedText(unicode2String(s[3]), 50)
                }

                // Fields 5, 6 and 7 fill the forward, comment and praise counters.
                holder.forwardCount.text = s[5]
                holder.commentCount.text = s[6]
                holder.praiseCount.text = s[7]

                // Only "1" counts as praised; any other value shows the white icon.
                if(s[10] == "1"){
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)
                }else{
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                }

                //自己的帖子不显示关注按钮
                if(s[13] == userLoginId){
                    // Own posts hide the follow button with INVISIBLE. Otherwise, field 12 equal
                    // to "1" shows the followed style and any other value shows the follow style.
                    // Field 13 must match userLoginId exactly as a string to count as the user's
                    // own post.
                    holder.btnFocused.visibility = View.INVISIBLE
                }else if(s[13] != userLoginId && s[12] == "1"){
                    holder.btnFocused.visibility = View.VISIBLE
                    holder.btnFocused.text = "已关注"
                    holder.btnFocused.setTextColor(context.resources.getColor(R.color.black))
                    holder.btnFocused.background = context.resources.getDrawable(R.drawable.btnview_shape_cancel_focus)
                }else if(s[13] != userLoginId && s[12] != "1"){
                    holder.btnFocused.visibility = View.VISIBLE
                    holder.btnFocused.text = "+关注"
                    holder.btnFocused.setTextColor(context.resources.getColor(R.color.white))
                    holder.btnFocused.background = context.resources.getDrawable(R.drawable.btnview_shape_focus)
                }



                //获取用户头像 避免缓存
                val requestOptions = RequestOptions().signature(ObjectKey(System.currentTimeMillis()))
                // Using the current time as the Glide signature gives a new cache key on every
                // bind. The avatar is therefore fetched again instead of being served from Glide's
                // cache.
                Glide.with(context).load("http://app.plantforum.example/image.aspx?id=" + s[1] + "&width=100&height=100").apply(requestOptions).into(holder.userHeadImage)


                // This uses the same "longer than two characters" threshold as setImage. Otherwise
                // all three image rows are hidden.
                if(s[4].length > 2){
                    setImage(holder, position)
                }else{
                    holder.line_image1.visibility = View.GONE
                    holder.line_image2.visibility = View.GONE
                    holder.line_image3.visibility = View.GONE
                }

                if(s[13] == userLoginId){
                    // The delete icon appears only on the user's own posts, following the same
                    // field 13 check as the follow button.
                    holder.deleteImage.visibility = View.VISIBLE
                }else{
                    holder.deleteImage.visibility = View.INVISIBLE
                }

                //设置点击事件
                holder.itemView.findViewById<RoundImageView>(R.id.img_user_head_image).setOnClickListener {
                    // Listeners are set on the row's views on each bind, replacing the previous
                    // ones, and each first calls itemClickListener!!.
                    itemClickListener!!.onItemClickListener(position)
                }
                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_user_name).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }

                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_text).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    // The record is split again at click time, so the intent carries current data,
                    // such as a praise count that postPraise changed since the last bind.
                    s = list!![position].split(ITEM_SEP) as MutableList
                    goToPostDetailActivity(position, s)
                }

                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP) as MutableList
                    goToPostDetailActivity(position, s)
                }
                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail2).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP) as MutableList
                    goToPostDetailActivity(position, s)
                }
                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail3).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP) as MutableList
                    goToPostDetailActivity(position, s)
                }
                holder.itemView.findViewById<Button>(R.id.btn_huaxiu_focused).setOnClickListener {
                    // goToFocusUser runs on a freshly constructed RecommendFragment. It works
                    // through the companion's shared RecyclerView and this adapter's list, which
                    // is the fragment's shared list.
                    itemClickListener!!.onItemClickListener(position)
                    //关注/取消关注
                    RecommendFragment().goToFocusUser(position, list!!)
                }
                //转发
                holder.itemView.findViewById<LinearLayout>(R.id.line_forward).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP) as MutableList
                }
                //评论
                holder.itemView.findViewById<LinearLayout>(R.id.line_comment).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP) as MutableList
                    goToPostDetailActivity(position, s)
                }
                //点赞
                holder.itemView.findViewById<LinearLayout>(R.id.line_press_praise).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)

                    // Flips field 10 in the local copy only. The stored record in list is replaced
                    // by postPraise once the server confirms.
                    s = list!![position].split(ITEM_SEP) as MutableList
                    if(s[10] == "1"){
                        s[10] = "0"
                    }else{
                        s[10] = "1"
                    }
                    postPraise(holder,s, position, list!!)
                }

                //删除帖子
                holder.itemView.findViewById<ImageView>(R.id.iv_huaxiu_del_post).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP) as MutableList
                    // Field 9 is the post id. As with follow, the delete goes through a new
                    // RecommendFragment whose method updates the shared list and RecyclerView.
                    RecommendFragment().delAItemOfPlantList(s[9], position)
                }
            }
            catch (localException: Exception) {
                // Exceptions thrown while binding are caught here, so a malformed record leaves a
                // partly filled row instead of ending the app.
                val errMsg = localException.message
                Log.e("ErrMsg", errMsg)
            }
        }

        /**
         * 方法名称: setOnKotlinItemClickListener
         * 功能描述: 给Holder中的View设置点击事件
         * 参数说明：@param itemClickListener
         */
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            // initView sets this right after creating the adapter.
            this.itemClickListener = itemClickListener
        }

        /**
         * 接口：IKotlinItemClickListener
         * 描述：用于set到Adapter上的 外面的onItemClickListener
         */
        interface IKotlinItemClickListener {
            /**
             * Receives the row index for every tap on the row's clickable views.
             */
            fun onItemClickListener(position: Int)
        }

        /**
         * 内部类: MyHolder
         * 描述：自定义设置的ViewHolder(自己写一个类，继承RecyclerView的ViewHolder)
         */
        class MyHolder constructor(itemView : View?) : RecyclerView.ViewHolder(itemView!!){
            //每个按钮设置为 public，方便后面调用
            var userName: TextView
            var postTime: TextView
            var postContent: TextView
            var forwardCount: TextView
            var commentCount: TextView
            var praiseCount: TextView

            /**
             * Delete icon, shown only on the user's own posts.
             */
            var deleteImage : ImageView

            /**
             * 图片
             */
            var image11: ImageView
            var image12: ImageView
            var image13: ImageView
            var image21: ImageView
            var image22: ImageView
            var image23: ImageView
            var image31: ImageView
            var image32: ImageView
            var image33: ImageView

            /**
             * Rows of the three-by-three image grid. They are also click targets that open the
             * post detail.
             */
            var line_image1: LinearLayout
            var line_image2: LinearLayout
            var line_image3: LinearLayout

            /**
             * Praise icon, switched between the red and white drawables according to field 10.
             */
            var imagePraise : ImageView

            /**
             * Follow button; its visibility, text, color and background are set from fields 12 and
             * 13.
             */
            var btnFocused : Button
            var userHeadImage : ImageView

            /**
             * Looks up all views once per inflated row, so binding does not search the row again.
             * The ids must exist in item_huaxiu for these lookups to succeed.
             */
            init {
                userName = itemView!!.findViewById(R.id.tv_huaxiu_user_name)
                postTime = itemView!!.findViewById(R.id.tv_post_time)
                postContent = itemView!!.findViewById(R.id.tv_huaxiu_text)

                forwardCount = itemView!!.findViewById(R.id.tv_huaxiu_forward_count)
                commentCount = itemView!!.findViewById(R.id.tv_huaxiu_comment_count)
                praiseCount = itemView!!.findViewById(R.id.tv_huaxiu_praise_count)

                image11 = itemView!!.findViewById(R.id.iv_id11)
                image12 = itemView!!.findViewById(R.id.iv_id12)
                image13 = itemView!!.findViewById(R.id.iv_id13)
                image21 = itemView!!.findViewById(R.id.iv_id21)
                image22 = itemView!!.findViewById(R.id.iv_id22)
                image23 = itemView!!.findViewById(R.id.iv_id23)
                image31 = itemView!!.findViewById(R.id.iv_id31)
                image32 = itemView!!.findViewById(R.id.iv_id32)
                image33 = itemView!!.findViewById(R.id.iv_id33)

                line_image1 = itemView!!.findViewById(R.id.img_plant_detail)
                line_image2 = itemView!!.findViewById(R.id.img_plant_detail2)
                line_image3 = itemView!!.findViewById(R.id.img_plant_detail3)

                imagePraise = itemView!!.findViewById(R.id.iv_huaxiu_praise)

                deleteImage = itemView!!.findViewById(R.id.iv_huaxiu_del_post)

                btnFocused = itemView!!.findViewById(R.id.btn_huaxiu_focused)
                userHeadImage = itemView!!.findViewById(R.id.img_user_head_image)
            }
        }
    }
}
