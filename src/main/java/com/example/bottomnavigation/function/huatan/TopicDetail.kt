/*
 * Shows one discussion topic: a header with the topic's title, text and counts, and below it a
 * paged list of the topic's posts loaded from the server. Every list response is parsed in
 * getTopicDetailList into one ITEM_SEP-joined string of fourteen fields per post. Those strings go
 * into the shared list, or into listLoadmore for a pull-up page, and then initView either merges
 * the page or builds a fresh KotlinRecycleAdapter over list. The adapter splits the strings back
 * by index to fill each row. It handles praise itself and calls back into the activity to follow a
 * user or delete a post. The companion holds the list, the RecyclerView, the topic id and title,
 * and the message handler, and the activity, the nested adapter and any code that posts to
 * mTopicDetailMsgHandler all share them.
 */
package com.example.bottomnavigation.function.huatan

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.profile.ProfileFansDetailActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_topic_detail.*
import kotlinx.android.synthetic.main.item_topic_detail.view.*
import org.jetbrains.anko.textColor
import org.json.JSONObject
import com.example.bottomnavigation.extension.GlobalValues.Companion.ITEM_SEP

/**
 * Calls happen in this order: onCreate wires the listeners, fills or fetches the header, then
 * initData requests the first page, and every successful list response ends in initView.
 */
class TopicDetail : ToolBarActivity(){

    /**
     * These values live in the companion, so they outlive any single instance and the nested
     * adapter can read them without holding the activity. Opening another topic overwrites them.
     */
    companion object {
        /**
         * Set by initView. The follow and delete callbacks use it to tell the current adapter
         * which rows changed.
         */
        private var mRecyclerView: RecyclerView? = null  //设置RecyclerView
        /**
         * Rows of the shown adapter, fourteen ITEM_SEP-separated fields each: 0 user name, 1 icon
         * id, 2 post time, 3 content, 4 image list, 5 visit count, 6 comment count, 7 praise
         * count, 8 favourite count, 9 post id, 10 praised flag, 11 favourited flag, 12 followed
         * flag, 13 poster user id.
         */
        private var list: ArrayList<String>? = ArrayList()
        /**
         * Holds one pull-up page until initView appends it to list. It is cleared each time a
         * pull-up starts, so it never carries rows from an earlier page.
         */
        private var listLoadmore: ArrayList<String>? = ArrayList()
        /**
         * Assigned in initViewAndEvent. Sending it a message with what == 1 reloads the first
         * page, and reading it before any instance has run onCreate throws.
         */
        lateinit var mTopicDetailMsgHandler : Handler
        /**
         * Sent to the server as the topic id for the header, the list and new posts. It stays at
         * its previous value when the intent carries no topic_id.
         */
        private var mTopicId : String = ""
        /**
         * Only the intent branch of onCreate sets this. The adapter puts "#title" in front of
         * every post while it is non-empty.
         */
        private var mTopicTitle : String = ""
    }

    private val TAG = "TopicDetail"
    /**
     * Tells the list response that a pull-down started the request, so initView must finish the
     * refresh spinner.
     */
    private var mIsPullDownRefresh : Boolean = false
    /**
     * Tells the list response that a pull-up started the request, so parsed posts go to
     * listLoadmore and initView appends instead of rebuilding.
     */
    private var mIsPullUpLoadMore : Boolean = false
    /**
     * Cursor for paging: the post id of the last post in the latest page, sent as lastId on the
     * next pull-up. For example, a page ending with post 530 makes the next pull-up send
     * lastId=530, while "0" asks for the first page.
     */
    private var mLastPostID : String = "0"

    /**
     * Takes the header from one of two sources, then always loads posts through initData. When the
     * extra topic_from_webview is present only topic_id is used and the header is fetched from the
     * server; otherwise title, text and counts come straight from the extras.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        this.setContentView(R.layout.activity_topic_detail)
        super.onCreate(savedInstanceState)
        initViewAndEvent()
        // Only the presence of the extra selects this branch; its value is never read.
        if(intent.getStringExtra("topic_from_webview") != null){      //来自网页里的信息
            val topicId =intent.getStringExtra("topic_id")
            if (topicId!=null) {
                mTopicId=topicId

            }
            // The header request and the first-page request are both sent now, and their responses
            // may arrive in either order.
            getTopicDetailHead()
            initData()
        }
        else{   //来自话题详情界面
            val topicTitle = intent.getStringExtra("topic_title")
            if (topicTitle != null) {
                // One title fills the window title, the header label and mTopicTitle, which the
                // adapter later puts in front of every post.
                title = topicTitle
                tv_topic_title.text ="#"+topicTitle
                mTopicTitle = topicTitle

            }
            else title = "话题详情"
            val topicId =intent.getStringExtra("topic_id")
            if (topicId!=null) {
                mTopicId=topicId

            }
            val topicContent = intent.getStringExtra("topic_content")
            if (topicContent != null) {
                tv_topic_content.text = topicContent
            }
            // The counts are shown exactly as passed, as text, and are never parsed as numbers.
            val topicCount = intent.getStringExtra("topic_count")
            if (topicCount != null) {
                tv_count.text = topicCount
            }
            val topicHasReadCount = intent.getStringExtra("topic_has_read_count")
            if (topicHasReadCount != null) {
                tv_has_read_count.text = topicHasReadCount
            }
            initData()
        }
    }

    /**
     * Must run before any request, because the response code relies on the refresh listeners, and
     * other code relies on the handler that is assigned here.
     */
    private fun initViewAndEvent() {
        tv_show_all.setOnClickListener(this)
        tv_show_latest.setOnClickListener(this)
        line_discuss.setOnClickListener(this)
        // A pull-down marks itself with mIsPullDownRefresh and restarts from the first page
        // through initData, which empties list first.
        refreshLayoutTopicDetail.setRefreshHeader(ClassicsHeader(activity))
        refreshLayoutTopicDetail.setOnRefreshListener { refresh ->
            mIsPullDownRefresh = true
            initData()
        }
        refreshLayoutTopicDetail.setRefreshFooter(ClassicsFooter(activity))
        // A pull-up empties the staging list, marks itself, and asks for the posts after
        // mLastPostID.
        refreshLayoutTopicDetail.setOnLoadMoreListener { load ->
            listLoadmore?.clear()
            mIsPullUpLoadMore = true
            getTopicDetailList(mLastPostID)
        }
        // A Handler built without arguments attaches to the looper of the thread that creates it,
        // here the one running onCreate. Messages other than what == 1 are ignored.
        mTopicDetailMsgHandler = object : Handler(){
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if(1 == msg.what){
                    Log.v("HandleMSG", TAG+ " update UI(what == 1)")
                    initData()
                }
            }
        }
    }
    /**
     * Sends a form-encoded GetTopicDetail request with the login id, token and topic id. On HTTP
     * 200 with retVal "1" it fills the header from resultMsg. Any other retVal passes errMsg to
     * handleErrMsg, and any other HTTP status goes to showResponseMsg.
     */
    private fun getTopicDetailHead() {
        try {

            Fuel.post("http://app.server.example/mobile.ashx").body("operationCode=GetTopicDetail"
                    + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId,"UTF-8")
                    + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8")
                    + "&id=" + URLEncoder.encode(mTopicId, "UTF-8")
            )
                    .response{request, response, result ->
                        when(response.statusCode){
                            200 -> run {
                                val resJsonObject1 = JSONObject(String(response.data))
                                // A retVal of "1" is the only success value; any other retVal is
                                // treated as a server-side error.
                                val resultValue1 = Json(String(response.data)).obj().getString("retVal")
                                if (resultValue1 == "1") {
                                    val resultMsg = Json(String(response.data)).obj().optString("resultMsg")
                                    // resultMsg is itself a JSON object stored as a string, so
                                    // each field is read by parsing that string again.
                                    val topicTitle = Json(resultMsg).obj().optString("title")
                                    val rawContent = Json(resultMsg).obj().optString("content")
                                    // The topic text goes through unicode2String and then
                                    // htmlToString3 before it reaches the header view.
                                    val decodedContent = GlobalValues.unicode2String(rawContent)
                                    val topicContent = GlobalValues.htmlToString3(decodedContent)
                                    val topicCount = Json(resultMsg).obj().optString("count")
                                    val hasReadCount = Json(resultMsg).obj().optString("hasReadCount")
                                    title = topicTitle
                                    tv_topic_title.text ="#"+topicTitle
                                    tv_topic_content.text = topicContent
                                    tv_count.text = topicCount
                                    tv_has_read_count.text = hasReadCount
                                } else {
                                    val msg1 = Json(String(response.data)).obj().getString("errMsg")
                                    // The error is labelled with a method name taken from the
                                    // current call stack before it goes to handleErrMsg.
                                    GlobalValues.handleErrMsg(resultValue1, Thread.currentThread().stackTrace[2].methodName + ":" + msg1, this)
                                }
                            }
                            else ->GlobalValues.showResponseMsg(response, this)
                        }
                    }
        }catch (e: Exception) {
            e.message
            Log.e("getTopicAll", "error msg : "+e.message)
        }
    }
    //region 获取列表（刷新和查询）
    private fun getTopicDetailList(lastId : String) {
        // Sends a GetDashboardListItem request with tab FORUM_TYPE_TOPIC, the topic id and lastId,
        // where "0" means the first page and any other value means the posts after that post id.
        // Each post returned becomes one row string in list or listLoadmore, and initView runs
        // once the page has been handled.
        try {

            Fuel.post("http://app.server.example/mobile.ashx").body("operationCode=GetDashboardListItem"
                    + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId,"UTF-8")
                    + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8")
                    + "&tabId=" + URLEncoder.encode(GlobalValues.FORUM_TYPE_TOPIC.toString(), "UTF-8")
                    + "&topicId=" + URLEncoder.encode(mTopicId, "UTF-8")
                    + "&lastId=" + URLEncoder.encode(lastId,"UTF-8")
            )
                    .response{request, response, result ->
                        if (200 != response.statusCode) {
                            // Any non-200 status ends a running pull-down or pull-up as failed
                            // before the status is reported, so the refresh widget does not keep
                            // spinning.
                            if (mIsPullDownRefresh || mIsPullUpLoadMore) {
                                mIsPullDownRefresh = false
                                mIsPullUpLoadMore = false
                                refreshLayoutTopicDetail.finishLoadMore(false)
                                refreshLayoutTopicDetail.finishRefresh(false)
                            }
                        }
                        when(response.statusCode){
                            200 -> run {
                                val resultValue = Json(String(response.data)).obj().getString("retVal")
                                if (resultValue == "1") {
                                    val resJsonObject = JSONObject(String(response.data))
                                    val resArray = JSON.parseArray(resJsonObject.getString("resultMsg"))
                                    val resSize = resArray.size

                                    // An empty page adds no rows, but initView still runs and
                                    // closes the spinner. On a pull-up this leaves list as it was.
                                    if (resSize > 0) {
                                        for (i in 0..resSize-1) {  //循环每次赋值
                                            val element = resArray.get(i).toString() //获得json数组里的第i个json对象的内容值 并转化为字符串
                                            val object1 = JSONObject(element)            //转化为json对象
                                            val userName =object1.getString("userName")   //获得 json对象的某字
                                            val userIcon =object1.getString("userIcon")  //注意json里的变量字母大小写   "userIcon": "catmm.png",
                                            val postTime =object1.getString("createPostTime")
                                            val postContent1 =object1.getString("postTextContent")
                                            // Content is stored after htmlToString, and the
                                            // adapter applies unicode2String to it again when it
                                            // displays the row.
                                            val postContent = GlobalValues.htmlToString(postContent1)
                                            val postImage =object1.getString("postImage")
                                            val presCount =object1.getString("visitCount")
                                            val pcommentCount =object1.getString("commentCount")
                                            val ppraiseCount =object1.getString("praiseCount")
                                            val pfavCount =object1.getString("favCount")
                                            val postId =object1.getString("postId")
                                            // Overwritten for each post, so after the loop it
                                            // holds the id of the page's last post, which becomes
                                            // the next lastId.
                                            mLastPostID = postId
                                            val ppostUserId =object1.getString("postUserId")
                                            // This order fixes the indices that the adapter,
                                            // postPraise and goToFocusUser read by number.
                                            // Inserting or moving a field shifts every one of
                                            // them.
                                            val item = userName + ITEM_SEP + userIcon + ITEM_SEP + postTime + ITEM_SEP +
                                                    postContent + ITEM_SEP +postImage +ITEM_SEP + presCount +
                                                    ITEM_SEP+pcommentCount +ITEM_SEP+ppraiseCount +ITEM_SEP+pfavCount+
                                                    ITEM_SEP+postId+ITEM_SEP+object1.getString("bIsPraised")+ITEM_SEP+object1.getString("bIsFaved")+
                                                    ITEM_SEP+object1.getString("bIsFocused")+ITEM_SEP+ppostUserId
                                            // Pull-up posts wait in listLoadmore for initView to
                                            // append them. All other posts go directly into list,
                                            // which initData has just cleared.
                                            if (mIsPullUpLoadMore) {
                                                listLoadmore?.add(item) //每次加入到加载更多列表
                                            }
                                            else{
                                                list?.add(item) //每次加入到列表
                                            }
                                        }
                                    }
                                    // Runs for every successful response, even an empty one,
                                    // because it is the only place that finishes a successful
                                    // pull-down or pull-up.
                                    initView() //调用初始化方法
                                } else {
                                    val msg1 = Json(String(response.data)).obj().getString("errMsg")
                                    // A server-side failure ends the running gesture as failed,
                                    // just as a non-200 status does, before the error message is
                                    // shown.
                                    if (mIsPullDownRefresh || mIsPullUpLoadMore) {
                                        mIsPullDownRefresh = false
                                        mIsPullUpLoadMore = false
                                        refreshLayoutTopicDetail.finishLoadMore(false)
                                        refreshLayoutTopicDetail.finishRefresh(false)
                                    }
                                    GlobalValues.handleErrMsg(resultValue, Thread.currentThread().stackTrace[2].methodName + ":" + msg1, activity!!)
                                }
                            }
                            else ->GlobalValues.showResponseMsg(response, activity!!)
                        }
                    }
        }catch (e: Exception) {
            e.message
        }
    }

	//region 初始化数据
    private fun initData() {
         //（1）初始化数据
        list?.clear()
        // Clearing list first makes the new first page replace the old rows instead of adding to
        // them. The first load, a pull-down and a what == 1 message all arrive here.
        getTopicDetailList("0")
    }

    /**
     * The activity is the click listener registered in initViewAndEvent. The base class sees each
     * click first, then the topic's own views are dispatched by id.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
           R.id.line_discuss -> {
                topicPost()
            }
           R.id.tv_show_all -> {
                showAll()
            }
           R.id.tv_show_latest ->{
               showLatest()
           }
        }
    }
    private fun topicPost() {
        // Opens the post composer set up for this topic: the forum type, a fixed screen name, the
        // topic id and title, and request code 100.
        val intent = Intent(this@TopicDetail, PostHuaxiuOrHuawen::class.java)
        intent.putExtra("post_type", GlobalValues.FORUM_TYPE_TOPIC)
        intent.putExtra("post_name", "发帖子")
        intent.putExtra("post_id", mTopicId)
        intent.putExtra("post_title", mTopicTitle)
        startActivityForResult(intent, 100)
    }

    /**
     * Only restyles the two tabs: the chosen one becomes bold at 15sp and the other normal at
     * 13sp.
     */
    private fun showLatest(){
        tv_show_all.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        tv_show_latest.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        tv_show_all.setTextSize(TypedValue.COMPLEX_UNIT_SP,13.toFloat())
        tv_show_latest.setTextSize(TypedValue.COMPLEX_UNIT_SP,15.toFloat())
    }
    /**
     * Mirror of showLatest, with the "all" tab highlighted.
     */
    private fun showAll(){
        tv_show_all.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        tv_show_latest.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        tv_show_all.setTextSize(TypedValue.COMPLEX_UNIT_SP,15.toFloat())
        tv_show_latest.setTextSize(TypedValue.COMPLEX_UNIT_SP,13.toFloat())
    }
    /**
     * Follows or unfollows the author of the row at position. A followed flag of "1" at index 12
     * sends CancelFocusUser, any other value sends SetFocusUser, and the request carries the
     * author's id (13), name (0) and icon (1).
     */
    fun goToFocusUser(position: Int, listAll: MutableList<String>) {
        val item = listAll[position].split(ITEM_SEP) as MutableList<String>
        if (item.isEmpty()) {
            return
        }
        var operationCode = if(item[12] == "1"){"CancelFocusUser"}else{"SetFocusUser"}
        try {
            Fuel.post("http://app.server.example/mobile.ashx").body("operationCode=" + operationCode
                    + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId,"UTF-8")
                    + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8")
                    + "&id=" + URLEncoder.encode(item[13], "UTF-8")         //被关注的人的id
                    + "&name=" + URLEncoder.encode(item[0], "UTF-8")
                    + "&bitmap=" + URLEncoder.encode(item[1], "UTF-8")
            )
                    .response{request, response, result ->
                        when(response.statusCode){
                            200 -> run {
                                val jsonObject = JSONObject(String(response.data))
                                val resultValue = jsonObject.getString("retVal")
                                if (resultValue == "1") {
                                    // Flips the local flag: "1" becomes an empty string, anything
                                    // else becomes "1". Every reader compares with "1", so the
                                    // empty string reads as not followed.
                                    item.set(12, if(item[12] == "1"){""}else{"1"})
                                    val size = listAll.size
                                    // One author can have several posts in the list, so every row
                                    // whose index-13 id matches gets the new flag. For example,
                                    // rows 0 and 3 by the same user are both rewritten.
                                    for (i in 0..(size - 1)) {
                                        var item1 = listAll[i].split(ITEM_SEP) as MutableList<String>
                                        if (item[13] == item1[13]) {  //同一个人
                                            item1.set(12, item[12])
                                            var item2 = ""
                                            // Rebuilds the row with a separator after every field,
                                            // and the substring then drops one trailing character.
                                            // This works only while ITEM_SEP is a single
                                            // character.
                                            item1.forEach { item2 += it + ITEM_SEP }
                                            listAll.set(i, item2.substring(0, item2.length - 1))
                                        }
                                    }
                                    // Rebinds every row, so each follow button for this author
                                    // shows the new state.
                                    mRecyclerView?.adapter?.notifyItemRangeChanged(0,listAll.size)
                                } else {
                                    val msg1 = Json(String(response.data)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(resultValue, Thread.currentThread().stackTrace[2].methodName + ":" + msg1, context!!)
                                }
                            }
                            else ->GlobalValues.showResponseMsg(response, context!!)
                        }
                    }
        }catch (e: Exception) {
            e.message
        }

    }


    /**
     * Deletes the post with the given id on the server. On success it removes the row at position
     * from list, which is the same object the adapter holds.
     */
    fun delAItemOfPlantList( postId:String,position: Int){
        try {
            Fuel.post("http://app.server.example/mobile.ashx").body("operationCode=DelTopicPost"
                    + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId,"UTF-8")
                    + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8")
                    + "&userPostId=" + URLEncoder.encode(postId, "UTF-8")
            )
                    .response{request, response, result ->
                        when(response.statusCode){
                            200 -> run {
                                val resultValue = Json(String(response.data)).obj().getString("retVal")
                                if (resultValue == "1") {
                                    list?.removeAt(position)
                                    mRecyclerView?.adapter?.notifyItemRemoved(position)
                                    // Rows after the removed one must rebind, because their click
                                    // listeners captured their old positions. For example,
                                    // deleting position 1 from five rows leaves four, and rows 1
                                    // to 3 (count 3) are rebound.
                                    mRecyclerView?.adapter?.notifyItemRangeChanged(position, list?.size!!-position)
                                } else {
                                    val msg1 = Json(String(response.data)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(resultValue, Thread.currentThread().stackTrace[2].methodName + ":" + msg1, context!!)
                                }
                            }
                            else ->GlobalValues.showResponseMsg(response, context!!)
                        }
                    }
        }catch (e: Exception) {
            e.message
        }
    }

    //region  点赞
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        /**
         * The adapter reads and writes the same list object the activity fills, so the activity's
         * edits appear after a notify call. Every click handler calls this listener with !!, so it
         * must be set before a row is clicked; initView installs one that does nothing.
         */
        internal var itemClickListener: IKotlinItemClickListener? = null

        //创建一个context上下文和一个list链表
        internal var context: Context
        /**
         * Fields of the row most recently bound or clicked. Every row writes to it, so each click
         * handler splits list[position] again rather than trusting it.
         */
        private var s: MutableList<String> = ArrayList()    //MutableList可修改，List只读
        /**
         * Set once from the constructor; initView passes the companion list itself.
         */
        internal var list: MutableList<String>? = null

        private var bOK = false

        //RecycleAdapter的构造器，传入上下文和数据，所有数据存储在list列表里
        init {
            this.context = mContext
            this.list = list
        }

        //创建ViewHolder
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            //加载item布局到View
            val view = LayoutInflater.from(context).inflate(R.layout.item_topic_detail, parent, false)  //创建 一个item布局加载器
            return MyHolder(view)
        }
        //返回数据的个数
        override fun getItemCount(): Int {
            // Counts the list handed in by initView, so rows added or removed there change the
            // count.
            return list!!.size    //返回list链表的长度
        }
        /**
         * Looks up each row view once per holder. The nine images form a three-by-three grid
         * spread over the three row layouts.
         */
        class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {       //自定义类MyHolder
        var userName: TextView          = itemView!!.findViewById(R.id.tv_huaxiu_user_name)
            var postTime: TextView       = itemView.findViewById(R.id.tv_post_time)
            var postContent: TextView       = itemView.findViewById(R.id.tv_huaxiu_text)
            var forwardCount : TextView  = itemView.findViewById(R.id.tv_huaxiu_forward_count)
            var commentCount : TextView  = itemView.findViewById(R.id.tv_huaxiu_comment_count)
            var praiseCount : TextView   = itemView.findViewById(R.id.tv_huaxiu_praise_count)
            var deleteImage : ImageView   = itemView.findViewById(R.id.iv_topic_delete)

            var image11 : ImageView   = itemView.findViewById(R.id.iv_id11)
            var image12 : ImageView   = itemView.findViewById(R.id.iv_id12)
            var image13 : ImageView   = itemView.findViewById(R.id.iv_id13)
            var image21 : ImageView   = itemView.findViewById(R.id.iv_id21)
            var image22 : ImageView   = itemView.findViewById(R.id.iv_id22)
            var image23 : ImageView   = itemView.findViewById(R.id.iv_id23)
            var image31 : ImageView   = itemView.findViewById(R.id.iv_id31)
            var image32 : ImageView   = itemView.findViewById(R.id.iv_id32)
            var image33 : ImageView   = itemView.findViewById(R.id.iv_id33)
            /**
             * The three grid rows; onBindViewHolder hides all of them when a post has no images.
             */
            var line_image1 : LinearLayout   = itemView.findViewById(R.id.img_plant_detail)
            var line_image2 : LinearLayout   = itemView.findViewById(R.id.img_plant_detail2)
            var line_image3 : LinearLayout   = itemView.findViewById(R.id.img_plant_detail3)
            var imagePraise : ImageView  = itemView.findViewById(R.id.iv_huaxiu_praise)
            var btnFocused:Button        = itemView.findViewById(R.id.btn_huaxiu_focused)

            var userHeadImage : ImageView = itemView.findViewById(R.id.img_user_head_image)


        }

        /**
         * The caller has already flipped the praised flag at index 10 of dataList. The post id at
         * index 9 is sent, and on success the icon follows the flipped flag and the count shown is
         * the one the server returns.
         */
        private fun postPraise(holder: MyHolder, dataList: List<String>, position: Int,listAll: MutableList<String>?) {
            if (dataList.isEmpty()) {
                return
            }
            try {
                Fuel.post("http://app.server.example/mobile.ashx").body("operationCode=DashboardListItemPraise"
                        + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId,"UTF-8")
                        + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8")
                        + "&id=" + URLEncoder.encode(dataList[9], "UTF-8") )
                        .response{request, response, result ->
                            when(response.statusCode){
                                200 -> run {
                                    val resJsonObject = JSONObject(String(response.data))
                                    val resultValue = resJsonObject.getString("retVal")
                                    if (resultValue == "1") {
                                        val message = resJsonObject.getString("resultMsg")
                                        // The praise count comes from the server's reply rather
                                        // than being computed on the device, so the value stored
                                        // in the row matches what the server recorded.
                                        val count = JSONObject(message).getString("praiseCount")
                                        if (dataList[10] == "1") {
                                            holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)
                                        } else {
                                            holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                                        }
                                        holder.praiseCount.text = count
                                        var item = ""
                                        // Copies fields 0 to 6 each followed by a separator, puts
                                        // in the new count, then adds fields 8 to 13 each preceded
                                        // by one. That gives fourteen fields in the original
                                        // order. Example: a row with count 4 just praised, server
                                        // returns "5"; the new row keeps 0 to 6, has 5 at index 7,
                                        // and "1" at index 10.
                                        for (i in 0..6) {
                                            item += dataList[i] + ITEM_SEP
                                        }
                                        item += count
                                        for (i in 8..13) {
                                            item += ITEM_SEP + dataList[i]
                                        }
                                        // The row string changes only on success. A failed request
                                        // leaves the row with its old praised flag and count.
                                        listAll!!.set(position, item)
                                    } else {
                                        val msg1 = Json(String(response.data)).obj().getString("errMsg")
                                        GlobalValues.handleErrMsg(resultValue, Thread.currentThread().stackTrace[2].methodName + ":" + msg1, context)
                                    }
                                }
                                else ->GlobalValues.showResponseMsg(response, context)
                            }
                        }
            } catch (e: Exception) {
                e.message
            }
        }
        /**
         * Opens the user profile screen with fields 0 and 1 of a split row.
         */
        private fun goToProfileFansDetailActivity(position: Int, dataList: List<String>) {
            val intent = Intent(context, ProfileFansDetailActivity::class.java)
            intent.putExtra("user_name", dataList[0])
            intent.putExtra("user_icon", dataList[1])
            intent.putExtra("user_signature", dataList[0])
            context.startActivity(intent)
        }
        /**
         * Opens the post detail screen, passing row fields by index together with the bound
         * position and the topic forum type.
         */
        private fun goToPostDetailActivity(position: Int, dataList: List<String>) {
            val intent = Intent(context, PostDetail::class.java)
            intent.putExtra("post_id", dataList[9])
            intent.putExtra("post_title", "话题详情")
            intent.putExtra("post_text", dataList[3])
            intent.putExtra("post_image", dataList[4])
            intent.putExtra("post_forward_count", dataList[5])
            intent.putExtra("post_comment_count", dataList[6])
            intent.putExtra("post_praise_count", dataList[7])
            intent.putExtra("user_id", dataList[13])
            intent.putExtra("user_icon", dataList[1])
            intent.putExtra("user_name", dataList[0])
            intent.putExtra("post_time", dataList[2])
            intent.putExtra("user_is_praise", dataList[10])
            intent.putExtra("user_is_focus", dataList[12])
            intent.putExtra("post_position",position)
            intent.putExtra("post_cur_forum_type", GlobalValues.FORUM_TYPE_TOPIC)
            context.startActivity(intent)
        }

        /**
         * Field 4 is a bracketed, comma-separated list of image ids. The first and last characters
         * are dropped before splitting, so "[12,34,56,78]" gives four ids. One to three ids fill
         * the first grid row, 4 gives 2+2, 5 gives 3+2, 6 gives 3+3, 7 gives 3+3+1, 8 gives 3+3+2
         * and 9 fills the grid.
         */
        private fun setImage(holder: MyHolder,pos:Int){
            val item = this.list!![pos].split(ITEM_SEP) as MutableList<String>
            var imagelist = item[4];
            // A value of two characters or fewer, such as "[]", holds no ids; onBindViewHolder
            // checks the same bound before calling.
            if(imagelist.length <= 2){
                return;
            }
            var imagestr = imagelist.substring(1, imagelist.length - 1);
            // Ten or more ids match none of the branches below, and the grid views keep whatever
            // state they had.
            var imageids = imagestr.split(",");
            if(imageids.size==1){
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                // Unused cells are set INVISIBLE, which still takes layout space, while unused
                // grid rows are set GONE, which takes none.
                holder.image12.visibility = View.INVISIBLE
                holder.image13.visibility = View.INVISIBLE
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[0]).into(holder.image11)

            }
            else if(imageids.size==2){
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.INVISIBLE
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[0]).into(holder.image11)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[1]).into(holder.image12)

            }
            else if(imageids.size==3){
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[0]).into(holder.image11)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[1]).into(holder.image12)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[2]).into(holder.image13)

            }
            else if(imageids.size==4){
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.INVISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.INVISIBLE
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[0]).into(holder.image11)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[1]).into(holder.image12)
                // With four ids the third image goes to the second row, so the first row shows two
                // images and the second row two.
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[2]).into(holder.image21)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[3]).into(holder.image22)
            }
            else if(imageids.size==5){
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.INVISIBLE
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[0]).into(holder.image11)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[1]).into(holder.image12)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[2]).into(holder.image13)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[3]).into(holder.image21)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[4]).into(holder.image22)

            }
            else if(imageids.size==6){
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.VISIBLE
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[0]).into(holder.image11)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[1]).into(holder.image12)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[2]).into(holder.image13)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[3]).into(holder.image21)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[4]).into(holder.image22)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[5]).into(holder.image23)

            }
            else if(imageids.size==7){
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
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[0]).into(holder.image11)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[1]).into(holder.image12)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[2]).into(holder.image13)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[3]).into(holder.image21)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[4]).into(holder.image22)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[5]).into(holder.image23)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[6]).into(holder.image31)

            }
            else if(imageids.size==8){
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
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[0]).into(holder.image11)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[1]).into(holder.image12)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[2]).into(holder.image13)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[3]).into(holder.image21)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[4]).into(holder.image22)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[5]).into(holder.image23)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[6]).into(holder.image31)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[7]).into(holder.image32)

            }else if(imageids.size==9){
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
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[0]).into(holder.image11)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[1]).into(holder.image12)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[2]).into(holder.image13)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[3]).into(holder.image21)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[4]).into(holder.image22)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[5]).into(holder.image23)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[6]).into(holder.image31)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[7]).into(holder.image32)
                Glide.with(context).load("http://app.server.example/image.aspx?id="+imageids[8]).into(holder.image33)

            }
        }
        /**
         * Fills a holder from the split string at position and attaches click listeners that
         * capture that position. Any exception, for example from a row with too few fields, is
         * logged and leaves the row partly bound.
         */
        override fun onBindViewHolder(holder: MyHolder, @SuppressLint("RecyclerView") position: Int) {
            try {
                s = list!![position].split(ITEM_SEP) as MutableList<String>
                holder.userName.text        = s[0]
                holder.postTime.text        = s[2]
                holder.postContent.text     = GlobalValues.showFixedText(GlobalValues.unicode2String(s[3]), 50)
                // With a topic title the content is shown as HTML: "#title" in its own colour,
                // then the content cut by showFixedText with a limit of 50.
                if(mTopicTitle!!.length>0){
                    val topicTitle = "#"+mTopicTitle+"  "
                    var editPostContent =  "<font color='#4675BF'>"+topicTitle+"</font>"+""+"<font color='#E6F3F3F3F'>"+GlobalValues.showFixedText(GlobalValues.unicode2String(s[3]), 50)+"</font>"
                    holder.postContent.text = Html.fromHtml(editPostContent)
                } else{
                    holder.postContent.text     = GlobalValues.showFixedText(GlobalValues.unicode2String(s[3]), 50)
                }
                holder.forwardCount.text    = s[5]
                holder.commentCount.text    = s[6]
                holder.praiseCount.text     = s[7]
                // Only "1" at index 10 shows the praised icon; any other value shows the plain
                // one.
                if (s[10] == "1") {  //10 赞
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)
                } else {
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                }
                // The follow button depends on index 13 against the login id and on index 12. The
                // own-post case uses INVISIBLE, which keeps the button's space, and the other two
                // cases style it for unfollow or follow.
                if (s[13] == GlobalValues.userLoginId) {
                    //我自己，隐藏按钮
                    holder.btnFocused.visibility = View.INVISIBLE
                } else if (s[13] != GlobalValues.userLoginId && s[12] == "1") {
                    //已关注
                    holder.btnFocused.visibility = View.VISIBLE
                    holder.btnFocused.text = "已关注"
                    holder.btnFocused.textColor = context.resources.getColor(R.color.black)
                    holder.btnFocused.background = context.resources.getDrawable(R.drawable.btnview_shape_cancel_focus)
                } else if (s[13] != GlobalValues.userLoginId && s[12] != "1") {
                    //非我关注
                    holder.btnFocused.visibility = View.VISIBLE
                    holder.btnFocused.text = "+关注"
                    holder.btnFocused.textColor = context.resources.getColor(R.color.white)
                    holder.btnFocused.background = context.resources.getDrawable(R.drawable.btnview_shape_focus)
                }
                //头像，用时间戳作签名避免缓存
                val requestOptions = RequestOptions().signature(ObjectKey(System.currentTimeMillis()))
                // The avatar id at index 1 is loaded with the current time as its signature. Each
                // bind therefore gets a new cache key, and the avatar is fetched again every time
                // the row is bound.
                Glide.with(context)
                        .load("http://app.server.example/image.aspx?id="+s[1])
                        .apply(requestOptions)
                        .into(holder.userHeadImage)

                // Uses the same length-greater-than-2 test as setImage; otherwise all three grid
                // rows are hidden so a recycled holder does not show another post's images.
                if (s[4].length>2){
                    setImage(holder,position)
                }else{
                    holder.line_image1.visibility = View.GONE
                    holder.line_image2.visibility = View.GONE
                    holder.line_image3.visibility = View.GONE
                }
                // The delete icon is shown only when the poster id at index 13 equals the
                // logged-in user's id.
                if (s[13] == GlobalValues.userLoginId) {
                    holder.deleteImage.visibility = View.VISIBLE
                } else {
                    holder.deleteImage.visibility = View.INVISIBLE
                }
                // Taps on the avatar and the name only notify the item listener.
                holder.itemView.img_user_head_image.setOnClickListener {
                    itemClickListener!!.onItemClickListener(position) }
                holder.itemView.tv_huaxiu_user_name.setOnClickListener { itemClickListener!!.onItemClickListener(position) }
                // Taps on the text, any image row or the comment area notify the listener and then
                // open the post detail screen with a fresh split of the row.
                holder.itemView.tv_huaxiu_text.setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP) as MutableList<String>
                    goToPostDetailActivity(position, s)
                }
                holder.itemView.img_plant_detail.setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP) as MutableList<String>
                    goToPostDetailActivity(position, s)
                }
                holder.itemView.img_plant_detail2.setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP) as MutableList<String>
                    goToPostDetailActivity(position, s)
                }
                holder.itemView.img_plant_detail3.setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP) as MutableList<String>
                    goToPostDetailActivity(position, s)
                }
                //关注按钮
                holder.itemView.btn_huaxiu_focused.setOnClickListener {
                    // The adapter's context is the activity, because initView constructs the
                    // adapter with it, so the cast reaches goToFocusUser with the shared list.
                    itemClickListener!!.onItemClickListener(position)
                    (context as TopicDetail).goToFocusUser(position,list!!)
                }
                //判断不可以用
                holder.itemView.line_forward.setOnClickListener {
                    // The forward area only notifies the listener and refreshes s.
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP) as MutableList<String>
                }
                holder.itemView.line_comment.setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP) as MutableList<String>
                    goToPostDetailActivity(position, s)
                }
                // The flag is flipped on a fresh split copy, not on the stored string, so list
                // changes only when postPraise succeeds.
                holder.itemView.line_press_praise.setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP) as MutableList<String>
                    if (s[10] == "1") {
                        s.set(10, "0")
                    } else {
                        s.set(10, "1")
                    }
                    postPraise(holder, s,position,list!!)
                }
                //点击删帖图片监听器
                holder.itemView.iv_topic_delete.setOnClickListener {
                    // Passes the post id at index 9 and the bound position to the activity's
                    // delete request.
                    val item = list!![position].split(ITEM_SEP)
                    (context as TopicDetail).delAItemOfPlantList(item[9], position)
                }
            }catch (e: Exception){
                Log.e("ErrMsg",e.message)
            }

        }
        /**
         * initView calls this right after creating the adapter, before any row can be tapped.
         */
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }
        /**
         * Single callback that receives the row's bound position; every row tap calls it before
         * doing its own work.
         */
        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }
    }

    //endregion  点赞

    private fun initView(){
        // Runs after every successful list response. A pull-down only needs its spinner finished
        // before the rebuild below.
        if (mIsPullDownRefresh) {
            refreshLayoutTopicDetail.finishRefresh()
            mIsPullDownRefresh = false
        }
        // A pull-up appends the staged page to list, notifies the adapter of a full change and
        // returns early. The existing adapter and scroll position are kept.
        if (mIsPullUpLoadMore) {
            refreshLayoutTopicDetail.finishLoadMore()
            mIsPullUpLoadMore = false
            list?.addAll(listLoadmore!!)
            mRecyclerView?.adapter?.notifyDataSetChanged()
            return
        }
        // First load and pull-down rebuild the layout manager, divider, animator and a new adapter
        // over the freshly filled list.
        mRecyclerView = activity?.findViewById(R.id.rv_topic_detail)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView?.layoutManager = layoutManager          //把装载设置给列表
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider_line))
        mRecyclerView?.addItemDecoration(dividerItemDecoration)           //装饰者设置为自定义的
        mRecyclerView?.itemAnimator = DefaultItemAnimator()           //增加item动画被设置为默认的
        //1 创建一个adapter对象
        // 2 建立链接
        //3  设置点击监听 操作核心
        //4  显示链接的结果
        val adapter = KotlinRecycleAdapter(this, list)
        mRecyclerView?.adapter = adapter                   //把b新写的列表adapter赋值给RecyclerView
        // A listener must be installed because every row tap calls it with !!; this one does
        // nothing.
        adapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {  //设置监听 操作核心 自定义监听
            override fun onItemClickListener(position: Int) {
                //列表项被点击时不做额外处理
            }
        })
    }
}
