/*
 * Shows a topic screen with two featured topics at the top and a paged list of posts below, all
 * loaded by form-encoded POSTs sent with Fuel. initData requests the featured pair through
 * getTopic2, empties the post list and then requests the first page through getTopicList("0").
 * Pull-down refresh repeats that path, and pull-up calls getTopicList with the id of the last post
 * received. Each post is flattened into one string of sixteen fields joined by ITEM_SEP and stored
 * in a companion-level list, which the adapter splits again on every bind and click. Like, follow
 * and delete actions post to the same endpoint, rewrite entries in that shared list and notify the
 * shared RecyclerView, while two flags route each page and are cleared again in initView.
 */
package com.example.bottomnavigation.function.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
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
import com.example.bottomnavigation.extension.BaseFragment
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.huatan.PostDetail
import com.example.bottomnavigation.function.huatan.TopicALLActivity
import com.example.bottomnavigation.function.huatan.TopicDetail
import com.example.bottomnavigation.function.profile.ProfileFansDetailActivity
import com.example.bottomnavigation.utils.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import java.net.URLEncoder
import org.json.JSONObject
import com.example.bottomnavigation.extension.GlobalValues.Companion.ITEM_SEP

/**
 * Only the featured-topic fields and the paging flags belong to an instance. The feed list, the
 * RecyclerView and the Handler live in the companion object, so the fresh TopicFragment objects
 * that the adapter creates for follow and delete reach the same data.
 */
class TopicFragment : BaseFragment() {

    /**
     * Set by the pull-down listener before initData runs. It stays true until initView finishes
     * the refresh animation, or until the error branch in getTopicList resets it after a non-200
     * reply.
     */
    private var mIsPullDownRefresh: Boolean = false
    /**
     * While true, getTopicList adds parsed rows to listLoadmore instead of list. initView then
     * ends the load animation, clears this flag, appends the batch to list and returns without
     * rebuilding the adapter.
     */
    private var mIsPullUpLoadMore: Boolean = false
    /**
     * Sent as tabId in every getTopicList request.
     */
    private val curTabType: Int = GlobalValues.FORUM_TYPE_TOPIC
    private val TAG = TopicFragment::class.java.simpleName

    /**
     * Paging cursor. getTopicList assigns each post's id to it in turn, so after a page it holds
     * the id of the last row in that page. Pull-up sends it as lastId, while initData always asks
     * for "0".
     */
    private var mLastPostID: String = "0"

    /**
     * Fields of the first featured topic. getTopic2 fills them from element 0 of the response, and
     * goToTopic1 passes them as extras. They stay empty strings until a successful response
     * arrives.
     */
    private var id1 = ""
    private var image1 = ""
    private var title1 = ""
    private var content1 = ""
    private var count1 = ""
    private var icon1 = ""
    private var hasReadCount1 = ""

    /**
     * Fields of the second featured topic, filled from element 1 and used by goToTopic2. When a
     * response holds only one element, these keep whatever an earlier response stored.
     */
    private var id2 = ""
    private var image2 = ""
    private var title2 = ""
    private var content2 = ""
    private var count2 = ""
    private var icon2 = ""
    private var hasReadCount2 = ""


    /**
     * The inflated layout must contain every id that initViewAndEvent, getTopic2 and initView look
     * up, because those lookups use view!! and would throw on a missing view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_topic, container, false)
    }

    /**
     * By this point onCreateView has returned, so view is non-null for the lookups that follow.
     * Listeners and the Handler are set up before initData starts the first requests.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViewAndEvent()
        initData()
    }

    /**
     * Looks up views through view!! each time instead of caching them. It registers the fragment
     * as click handler for the three header rows, which requires BaseFragment to be a
     * View.OnClickListener.
     */
    private fun initViewAndEvent() {
        view!!.findViewById<LinearLayout>(R.id.line_more_topics).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.line_topic1).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.line_topic2).setOnClickListener(this)

        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutTopic).setRefreshHeader(ClassicsHeader(activity))
        // The flag must be set before initData. Otherwise initView would skip finishRefresh and
        // the header animation would keep spinning.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutTopic).setOnRefreshListener { refreshLayout ->
            mIsPullDownRefresh = true
            initData()   //1.下拉刷新
        }  //下拉刷新监听器

        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutTopic).setRefreshFooter(ClassicsFooter(activity))
        // The footer's load-more listener drives paging by sending the current cursor instead of
        // "0".
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutTopic).setOnLoadMoreListener {

            // Empties the batch buffer so that initView merges only this response's rows. Leftover
            // rows from a previous page would otherwise be appended to list a second time.
            listLoadmore?.clear()

            // Must be true before the response arrives so that getTopicList routes rows into
            // listLoadmore and initView takes its early-return branch.
            mIsPullUpLoadMore = true
            getTopicList(mLastPostID)   //2.上拉加载更多
        }  //上拉加载更多监听器

        // Kept in the companion so code without a reference to this fragment can post to it. A
        // message with what == 1 re-runs initData, and other values are ignored. As a lateinit
        // property it throws if used before this assignment.
        mTopicMsgHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    1 -> {
                        //1.刷新页面数据
                        Log.v("HandleMSG", TAG + " update UI(what == 1)")
                        // Reloads both the featured topics and the list from the first page, the
                        // same as a pull-down but without the refresh flag, so no animation is
                        // finished.
                        initData()
                    }
                }
            }
        }
    }

    /**
     * Two independent requests go out, and their callbacks may arrive in either order. The list is
     * cleared and the adapter notified before the list request, so old rows disappear right away
     * instead of when the new page lands.
     */
    private fun initData() {

        getTopic2()  //1.本期话题2
        // The adapter holds this same ArrayList object, so clearing it here empties the visible
        // list once notifyDataSetChanged runs.
        list?.clear()
        mRecyclerView?.adapter?.notifyDataSetChanged()
        getTopicList("0")  //2.话题列表
    }

    /**
     * The reply is JSON with retVal "1" on success and resultMsg holding the topics as an array
     * encoded in a string. Other retVal values go to handleErrMsg with errMsg, and a non-200
     * status goes to showResponseMsg. The try/catch covers only building and sending the request,
     * because the response lambda runs later, outside it.
     */
    private fun getTopic2() {
        try {
            Fuel.post("http://api.plantshare.example/mobile.ashx")
                    .body("operationCode=GetTopicTop2" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8"))
                    .response { _, response, result ->
                        when {
                            response.statusCode == 200 -> {
                                // retVal is compared as a string. org.json's getString throws when
                                // the key is missing.
                                val res = Json(String(response.data)).obj().getString("retVal")
                                when (res) {
                                    "1" -> {
                                        // resultMsg is a string holding JSON, so it is parsed a
                                        // second time with fastjson. Each element is then
                                        // re-serialised and parsed with org.json so its fields can
                                        // be read with getString.
                                        val jsonbody = JSON.parseArray(JSONObject(String(response.data)).getString("resultMsg"))
                                        // With an empty array, nothing is updated and both
                                        // featured slots keep their previous views and fields.
                                        if (jsonbody.size > 0) {

                                            //c1
                                            val jsonbody1 = jsonbody[0]
                                            val js1 = JSONObject(jsonbody1.toString())
                                            id1 = js1.getString("id")
                                            image1 = js1.getString("image")
                                            title1 = js1.getString("title")
                                            // The content is unicode-decoded first and then passed
                                            // through htmlToString3. The result is both displayed
                                            // and handed to TopicDetail by goToTopic1.
                                            content1 = GlobalValues.unicode2String(js1.getString("content"))
                                            content1 = GlobalValues.htmlToString3(content1)
                                            count1 = js1.getString("count")
                                            icon1 = js1.getString("icon")
                                            hasReadCount1 = js1.getString("hasReadCount")

                                            // Adds "#" only for display, so a title "Roses" shows
                                            // as "#Roses" while title1 stays "Roses" for the
                                            // extras.
                                            view!!.findViewById<TextView>(R.id.tv_topic_title1).setText("#"+title1)
                                            view!!.findViewById<TextView>(R.id.tv_topic_content1).setText(content1)

                                            // The image id goes straight into the query string for
                                            // a 200 by 200 image. Glide.with(this) ties the load
                                            // to this fragment's lifecycle.
                                            Glide.with(this)
                                                    .load("http://api.plantshare.example/image.aspx?id=$image1&width=200&height=200")
                                                    .into(view!!.findViewById<RoundImageView>(R.id.iv_topic_image1))

                                            //c2
                                            if (jsonbody.size < 2) return@response
                                            // Reached only when the array has two or more
                                            // elements. With one element the lambda has already
                                            // returned, leaving the second slot unchanged.
                                            // Elements beyond index 1 are ignored.
                                            val jsonbody2 = jsonbody[1]
                                            val js2 = JSONObject(jsonbody2.toString())
                                            id2 = js2.getString("id")
                                            image2 = js2.getString("image")
                                            title2 = js2.getString("title")
                                            content2 = GlobalValues.unicode2String(js2.getString("content"))
                                            content2 = GlobalValues.htmlToString3(content2)
                                            count2 = js2.getString("count")
                                            icon2 = js2.getString("icon")
                                            hasReadCount2 = js2.getString("hasReadCount")


                                            view!!.findViewById<TextView>(R.id.tv_topic_title2).setText("#"+title2)
                                            view!!.findViewById<TextView>(R.id.tv_topic_content2).setText(content2)

                                            // Same 200 by 200 request as the first slot, written
                                            // into the second rounded image view.
                                            Glide.with(this)
                                                    .load("http://api.plantshare.example/image.aspx?id=$image2&width=200&height=200")
                                                    .into(view!!.findViewById<RoundImageView>(R.id.iv_topic_image2))

                                        }
                                    }
                                    else -> {
                                        // Takes the method name found at depth 2 of the current
                                        // thread's stack trace and prefixes it to the server's
                                        // errMsg before passing it on.
                                        val thisFun = Thread.currentThread().stackTrace[2].methodName
                                        GlobalValues.handleErrMsg(res, thisFun + ":" + Json(String(response.data)).obj().getString("errMsg"), context!!)
                                    }
                                }

                            }
                            else -> {
                                // Non-200 replies are handed to showResponseMsg together with the
                                // fragment's context, which is non-null only while the fragment is
                                // attached.
                                GlobalValues.showResponseMsg(response, context!!)
                            }
                        }

                    }

        } catch (e: Exception) {
            // Failures while building or sending are only logged under the tag getTopicAll, and
            // nothing is shown to the user.
            val errMsg = e.message
            Log.e("getTopicAll", "error msg : " + errMsg)
        }

    }

    /**
     * Requests one page of posts for the topic tab, starting after lastId, with "0" meaning from
     * the top. Each returned post becomes one ITEM_SEP-joined string, stored in list or
     * listLoadmore depending on mIsPullUpLoadMore, and then initView updates the screen.
     */
    private fun getTopicList(lastId: String?) {
        try {
            Fuel.post("http://api.plantshare.example/mobile.ashx")
                    .body("operationCode=GetDashboardListItem" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&tabId=" + URLEncoder.encode(curTabType.toString(), "UTF-8") +
                            "&lastId=" + URLEncoder.encode(lastId, "UTF-8"))
                    .response { _, response, result ->
                        if (response.statusCode != 200 && (mIsPullDownRefresh || mIsPullUpLoadMore)) {
                            //和服务器交互出错了(上拉或者下拉)
                            mIsPullDownRefresh = false
                            mIsPullUpLoadMore = false

                            // After a failed status during a gesture, both flags are cleared and
                            // both animations end with false, meaning failure, whichever one was
                            // running. Execution then continues into the when below, whose else
                            // branch also reports the response.
                            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutTopic).finishLoadMore(false)
                            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutTopic).finishRefresh(false)
                        }
                        when {
                            response.statusCode == 200 -> {
                                // The same reply shape as getTopic2: retVal "1" means success, and
                                // resultMsg is an array encoded as a string.
                                val res = Json(String(response.data)).obj().getString("retVal")
                                when (res) {
                                    "1" -> {
                                        //1.获取花秀内容
                                        val jsonbody = JSONObject(String(response.data)).getString("resultMsg")
                                        val listTmp = JSON.parseArray(jsonbody)
                                        // An empty page adds nothing, but initView still runs
                                        // below, so refresh or load animations finish either way.
                                        if (listTmp.size > 0) {
                                            for (i in 0 until listTmp.size) {
                                                val jsonbodyTmp = listTmp[i]
                                                val jsonObjectTmp = JSONObject(jsonbodyTmp.toString())

                                                val userName = jsonObjectTmp.getString("userName")
                                                val userIcon = jsonObjectTmp.getString("userIcon")
                                                val createPostTime = jsonObjectTmp.getString("createPostTime")
                                                val postTextContent = jsonObjectTmp.getString("postTextContent")
                                                // Post text is stored after htmlToString. The
                                                // adapter applies unicode2String only when it
                                                // displays the text.
                                                val postTextContentHtml = GlobalValues.htmlToString(postTextContent)
                                                val postImage = jsonObjectTmp.getString("postImage")
                                                val visitCount = jsonObjectTmp.getString("visitCount")
                                                val commentCount = jsonObjectTmp.getString("commentCount")
                                                val praiseCount = jsonObjectTmp.getString("praiseCount")
                                                val favCount = jsonObjectTmp.getString("favCount")
                                                val postId = jsonObjectTmp.getString("postId")  //动态ID用于用户点击动态时跳转 + 点赞动态等操作
                                                // Overwritten on every iteration, so after the loop
                                                // it holds the last post's id. That id becomes
                                                // lastId for the next pull-up.
                                                mLastPostID = postId
                                                val bIsPraised = jsonObjectTmp.getString("bIsPraised")
                                                val bIsFaved = jsonObjectTmp.getString("bIsFaved")
                                                val bIsFocus = jsonObjectTmp.getString("bIsFocused")

                                                val postUserId = jsonObjectTmp.getString("postUserId")
                                                val topicId = jsonObjectTmp.getString("topicId")
                                                val topicTitle = jsonObjectTmp.getString("topicTitle")

                                                // Sixteen fields in fixed order, and every other
                                                // method addresses them by index: 0 userName, 1
                                                // userIcon, 2 createPostTime, 3 text, 4 postImage, 5
                                                // visitCount, 6 commentCount, 7 praiseCount, 8
                                                // favCount, 9 postId, 10 bIsPraised, 11 bIsFaved, 12
                                                // bIsFocused, 13 postUserId, 14 topicId, 15
                                                // topicTitle. Reordering or inserting a field shifts
                                                // every index used elsewhere.
                                                val itemDataList = userName +
                                                        ITEM_SEP + userIcon +
                                                        ITEM_SEP + createPostTime +
                                                        ITEM_SEP + postTextContentHtml +
                                                        ITEM_SEP + postImage +
                                                        ITEM_SEP + visitCount +
                                                        ITEM_SEP + commentCount +
                                                        ITEM_SEP + praiseCount +
                                                        ITEM_SEP + favCount +
                                                        ITEM_SEP + postId +
                                                        ITEM_SEP + bIsPraised +
                                                        ITEM_SEP + bIsFaved +
                                                        ITEM_SEP + bIsFocus +
                                                        ITEM_SEP + postUserId +
                                                        ITEM_SEP + topicId +
                                                        ITEM_SEP + topicTitle

                                                // The flag is read once per row. A pull-up batch
                                                // waits in listLoadmore until initView appends it
                                                // after the existing rows.
                                                if (mIsPullUpLoadMore) {
                                                    listLoadmore!!.add(itemDataList)    //将获取到的动态数据添加到列表中
                                                } else {
                                                    // A first load or refresh appends directly to the
                                                    // list that initData has just cleared.
                                                    list!!.add(itemDataList)
                                                }
                                            }
                                        }

                                        // Called for every retVal "1" reply, including empty
                                        // pages, so the gesture flags are always cleared on
                                        // success.
                                        initView()
                                    }
                                    else -> {
                                        val thisFun = Thread.currentThread().stackTrace[2].methodName
                                        // This error path uses activity!! as context, whereas
                                        // getTopic2 uses context!!.
                                        GlobalValues.handleErrMsg(res, thisFun + ":" + Json(String(response.data)).obj().getString("errMsg"), activity!!)
                                    }
                                }

                            }
                            else -> {
                                //和服务器交互出错
                                GlobalValues.showResponseMsg(response, activity!!)
                            }
                        }
                    }

        } catch (e: Exception) {
            // Exceptions from building or sending the request are caught and dropped without a log
            // or a message.
            val errMsg = e.message
        }

    }

    /**
     * Holds the very ArrayList the fragment keeps in its companion, not a copy, so rows added or
     * removed there appear after a notify call. Each row string is split again on every bind and
     * every click.
     */
    class KotlinRecycleAdapter : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder> {


        var context: Context
        var list: MutableList<String>? = null
        /**
         * Scratch copy of the most recently split row. Binding another position overwrites it,
         * which is why each click handler splits list[position] again before using it.
         */
        var s = mutableListOf<String>()
        private var bOK: Boolean = false

        /**
         * Stores the list reference as given, so later clearAll/addAll/removeAt calls on the
         * fragment's list change what this adapter shows.
         */
        constructor(mContext: Context, list: ArrayList<String>?) : super() {
            this.context = mContext
            this.list = list
        }

        /**
         * item_topic_detail must contain every id that MyHolder and onBindViewHolder look up.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_topic_detail, parent, false)
            return MyHolder(view)
        }

        /**
         * Reports the current size of the shared list, so the count tracks additions or removals
         * made by the fragment.
         */
        override fun getItemCount(): Int {
            // 返回数据项的数量
            return list?.size!!
        }

        /**
         * Fills the texts, like icon, follow button, avatar, image grid and delete icon from the
         * split row, then attaches click listeners that capture this position. Any exception, such
         * as a row with fewer than sixteen fields, is logged and leaves the row partly bound.
         */
        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                s = list!![position].split(ITEM_SEP).toMutableList()!!
                holder.userName.setText(s[0])  //花秀显示的用户名

                holder.postTime.setText(s[2])  //动态发表时间

                // A non-empty topicTitle is rendered as a coloured prefix through Html.fromHtml.
                // For example, "Roses" gives "#Roses  " followed by the decoded text, passed
                // through showFixedText with 50.
                if (s[15].length > 0) {
                    val topicName = "#${s[15]}  "
                    val htmlStr = "<font color='#4675BF'>" + topicName + "</font>" +
                            "<font color='#E6F3F3F3F'>" + GlobalValues.showFixedText(GlobalValues.unicode2String(s[3]), 50) + "</font>"
                    holder.postContent.setText(Html.fromHtml(htmlStr))  //花秀文本描述
                } else {
                    // Without a topic, the same decoded and showFixedText-processed text is set as
                    // plain text with no markup.
                    holder.postContent.setText(GlobalValues.showFixedText(GlobalValues.unicode2String(s[3]), 50))  //花秀文本描述
                }

                // Index 5 holds visitCount, and it is displayed in the forwardCount view.
                holder.forwardCount.setText(s[5])  //转发数量

                holder.commentCount.setText(s[6])  //评论数量

                holder.praiseCount.setText(s[7])  //点赞数量

                // Only the exact string "1" counts as liked. Anything else, including an empty
                // string, shows the white icon.
                if (s[10] == "1") {
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)
                } else {
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                }


                // 判断如果是该用户则都不显示,否则根据关注的情况显示 已关注 或者 + 添加关注
                if (s[13] == GlobalValues.userLoginId) {
                    // The author's own post hides the follow button with INVISIBLE, so the
                    // button's space in the row is kept.
                    holder.btnFocused.visibility = View.INVISIBLE  //设置按钮不可见
                } else {
                    // Index 12 equal to "1" shows the followed style. Any other value, including
                    // the empty string goToFocusUser writes on unfollow, shows "+关注".
                    if (s[13] != GlobalValues.userLoginId && s[12] == "1") {
                        holder.btnFocused.visibility = View.VISIBLE //可见
                        holder.btnFocused.setText("已关注")
                        holder.btnFocused.setTextColor(context.resources.getColor(R.color.black))
                        holder.btnFocused.setBackground(context.resources.getDrawable(R.drawable.btnview_shape_cancel_focus))
                    } else if (s[13] != GlobalValues.userLoginId && s[12] != "1") {
                        holder.btnFocused.visibility = View.VISIBLE //可见
                        holder.btnFocused.setText("+关注")
                        holder.btnFocused.setTextColor(context.resources.getColor(R.color.white))
                        holder.btnFocused.setBackground(context.resources.getDrawable(R.drawable.btnview_shape_focus))
                    }
                }


                //每次加载使用新的签名，不使用缓存的头像
                val options = RequestOptions().signature(ObjectKey(System.currentTimeMillis()))
                // Index 1 is used as the avatar image id at 100 by 100. The signature from the
                // current time gives Glide a different cache key on every bind, so the avatar is
                // fetched again each time the row is bound.
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + s.get(1) + "&width=100&height=100")
                        .apply(options)
                        .into(holder.userHeadImage)

                // Index 4 is a bracketed, comma-separated list. "[]" has length 2 and means no
                // images, so all three image rows are hidden. setImage repeats the same length
                // check.
                if (s[4].length > 2) {  //判断动态是否包含图片
                    setImage(holder, position)
                } else {
                    holder.line_image1.visibility = View.GONE
                    holder.line_image2.visibility = View.GONE
                    holder.line_image3.visibility = View.GONE
                }

                // The delete icon shows only when the post's author id at index 13 equals the
                // logged-in user id.
                if (s[13] == GlobalValues.userLoginId) {
                    holder.deleteImage.visibility = View.VISIBLE
                } else {
                    holder.deleteImage.visibility = View.INVISIBLE
                }

                //点击用户头像跳转到粉丝详情页面
                holder.itemView.findViewById<RoundImageView>(R.id.img_user_head_image).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Listeners capture position at bind time. The fragment installs an empty
                        // listener, so taps on the avatar or user name have no further effect.
                        itemClickListener!!.onItemClickListener(position)
                    }
                })

                //点击用户名跳转到粉丝详情页面
                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_user_name).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                    }
                })

                //点击花秀文字内容跳转到帖子详情页
                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_text).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        // The row is split again because s may now hold a different row, bound
                        // after this one.
                        s = list!![position].split(ITEM_SEP).toMutableList()!!
                        goToPostDetailActivity(position, s)
                    }
                })

                //点击花秀图片跳转到帖子详情页
                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail).setOnClickListener(object : View.OnClickListener {
                    // Each of the three image rows opens the same post detail as the text does.
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!![position].split(ITEM_SEP).toMutableList()!!
                        goToPostDetailActivity(position, s)
                    }
                })
                //点击花秀图片跳转到帖子详情页
                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail2).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!![position].split(ITEM_SEP).toMutableList()!!
                        goToPostDetailActivity(position, s)
                    }
                })
                //点击花秀图片跳转到帖子详情页
                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail3).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!![position].split(ITEM_SEP).toMutableList()!!
                        goToPostDetailActivity(position, s)
                    }
                })

                //点击已关注按钮 或者 +关注按钮,取消或者申请关注用户
                holder.itemView.findViewById<Button>(R.id.btn_huaxiu_focused).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        // Calls goToFocusUser on a new TopicFragment instance and passes the
                        // shared list. That method reaches the RecyclerView through the companion,
                        // and its context falls back to the RecyclerView's context when the
                        // instance has none.
                        TopicFragment().goToFocusUser(position, list!!)
                    }
                })

                //点击转发图片
                holder.itemView.findViewById<LinearLayout>(R.id.line_forward).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        // The forward area only splits the row again and starts no further action.
                        s = list!![position].split(ITEM_SEP).toMutableList()!!


                    }
                })

                //点击评论图片跳转到帖子详情页
                holder.itemView.findViewById<LinearLayout>(R.id.line_comment).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!![position].split(ITEM_SEP).toMutableList()!!
                        goToPostDetailActivity(position, s)
                    }
                })

                //点击点赞图片，点赞或者取消点赞
                holder.itemView.findViewById<LinearLayout>(R.id.line_press_praise).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        // Works on a fresh split of the row, so the flip below changes only this
                        // local copy. The stored list entry changes only after postPraise gets a
                        // successful reply.
                        s = list!![position].split(ITEM_SEP).toMutableList()!!


                        // Flips the like flag before the request. For example, "0" becomes "1",
                        // and postPraise then shows the red icon if the server answers retVal "1".
                        if (s[10] == "1") {
                            s[10] = "0"
                        } else {
                            s[10] = "1"
                        }

                        // The holder is passed so the reply can update this row's views directly,
                        // without a notify call.
                        postPraise(holder, s, position, list!!)

                    }
                })

                //删除动态
                holder.itemView.findViewById<ImageView>(R.id.iv_topic_delete).setOnClickListener {
                    // Sends the post id at index 9 and this position through a new TopicFragment
                    // instance. The instance removes the row from the shared list and notifies the
                    // shared RecyclerView.
                    TopicFragment().delAItemOfPlantList(list!![position].split(ITEM_SEP)[9], position)
                }

            } catch (e: Exception) {

                // Only the exception message is logged. The row keeps whatever was bound before
                // the failure.
                Log.e("ErrMsg", e.message)

            }

        }


        /**
         * Sends the post id at index 9. On retVal "1" it sets the icon from the already-flipped
         * flag at index 10 and the count from the server's praiseCount, then writes a rebuilt row
         * into listALL. Other replies leave both the views and the list untouched.
         */
        private fun postPraise(holder: MyHolder, dataList: MutableList<String>, position: Int, listALL: MutableList<String>) {
            if (dataList.isEmpty()) {
                return
            }
            try {
                Fuel.post("http://api.plantshare.example/mobile.ashx")
                        .body("operationCode=DashboardListItemPraise" +
                                "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                                "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                                "&id=" + URLEncoder.encode(dataList!![9], "UTF-8"))
                        .response { _, response, _ ->
                            when {
                                response.statusCode == 200 -> {

                                    val jsonBody = JSONObject(String(response.data))
                                    val res = jsonBody.getString("retVal")
                                    when (res) {
                                        "1" -> {

                                            // resultMsg is itself a JSON object encoded as a
                                            // string, so it is parsed separately to read
                                            // praiseCount.
                                            val jsonbody = JSONObject(jsonBody.getString("resultMsg"))
                                            val praiseCount = jsonbody.getString("praiseCount")//服务器返回的点赞数量


                                            if (dataList!![10] == "1") {
                                                holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)
                                            } else {
                                                holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                                            }
                                            holder.praiseCount.setText(praiseCount)

                                            //更新 listALL 中对应的内容
                                            var tempStr = ""
                                            // Rebuilds the row string: fields 0 to 6 each followed
                                            // by ITEM_SEP, then the server's count in slot 7, then
                                            // ITEM_SEP and each field from 8 onward. If the server
                                            // returns "5" where the row held "4", only slot 7
                                            // changes, plus the flag already flipped in slot 10.
                                            for (i in 0..6) {
                                                tempStr += dataList[i] + ITEM_SEP
                                            }
                                            tempStr += praiseCount
                                            for (i in 8 until dataList.size) {
                                                tempStr += (ITEM_SEP + dataList[i])
                                            }
                                            // No notify is sent because the holder's views were
                                            // set directly. The next bind of this position reads
                                            // the updated string.
                                            listALL[position] = tempStr
                                        }
                                        else -> {
                                            val thisFun = Thread.currentThread().stackTrace[2].methodName
                                            // The adapter's constructor context is used here, so
                                            // errors can be shown even when the fragment instance
                                            // is detached.
                                            GlobalValues.handleErrMsg(res, thisFun + ":" + Json(String(response.data)).obj().getString("errMsg"), context)

                                        }
                                    }

                                }
                                else -> {
                                    GlobalValues.showResponseMsg(response, context!!)
                                }
                            }
                        }

            } catch (e: Exception) {
                val errMsg = e.message
            }
        }

        private fun goToProfileFansDetailActivity(position: Int, dataList: MutableList<String>?) {
            var it: Intent = Intent(context, ProfileFansDetailActivity::class.java)
            it.putExtra("user_name", dataList!![0])
            it.putExtra("user_icon", dataList!![1])
            it.putExtra("user_signature", dataList!![0])
            context?.let { it1 -> it1.startActivity(it) }
        }

        /**
         * Copies row fields into extras by index: 9 as the id, 3 as the text, 4 as the image list,
         * 5 to 7 as the counts, 13 as the author id, and 10 and 12 as the like and follow flags.
         * It also adds a fixed title, the position and FORUM_TYPE_TOPIC.
         */
        private fun goToPostDetailActivity(position: Int, dataList: MutableList<String>?) {
            var it: Intent = Intent(context, PostDetail::class.java)
            it.putExtra("post_id", dataList!![9])
            it.putExtra("post_title", "花秀详情")
            it.putExtra("post_text", dataList!![3])
            it.putExtra("post_image", dataList!![4])
            it.putExtra("post_forward_count", dataList!![5])
            it.putExtra("post_comment_count", dataList!![6])
            it.putExtra("post_praise_count", dataList!![7])
            it.putExtra("user_id", dataList!![13])
            it.putExtra("user_icon", dataList!![1])
            it.putExtra("user_name", dataList!![0])
            it.putExtra("post_time", dataList!![2])
            it.putExtra("user_is_praise", dataList!![10])
            it.putExtra("user_is_focus", dataList!![12])
            it.putExtra("post_position", position)
            it.putExtra("post_cur_forum_type", GlobalValues.FORUM_TYPE_TOPIC)

            // context has a non-null type, so the let block always runs.
            context?.let { it1 -> it1.startActivity(it) }
        }

        //根据动态包含的图片数量显示图片
        private fun setImage(holder: MyHolder, pos: Int) {
            // Works from the stored row rather than s, so it always reads the row at pos.
            val jsonBody = list!!.get(pos)
            val js = jsonBody.split(ITEM_SEP).toMutableList()
            var fileCmpgStr = js[4]  //[25084cae0830475f8bd5cfffbfdff30b.jpg,d233f9b53d704d0e8dc38e486e9f0997.jpg,96a37583bc154fcc99bdff200884917c.jpg]
            if (fileCmpgStr.length <= 2) {
                return
            }
            // Removes the first and last characters, then splits on commas. For example, "[a,b,c]"
            // becomes "a,b,c", which is three names and so takes the three-image branch.
            fileCmpgStr = fileCmpgStr.substring(1, fileCmpgStr.length - 1)
            val fileNameOld = fileCmpgStr.split(",")
            val context = context
            // Slots 1–3 fill the first row, 4–6 the second and 7–9 the third. Unused slots in a
            // shown row are INVISIBLE, so the remaining images keep their columns, and unused rows
            // are GONE. A count above nine matches no branch and leaves the views as they were.
            if (fileNameOld.size == 1) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.INVISIBLE
                holder.image13.visibility = View.INVISIBLE
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[0] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image11)
            } else if (fileNameOld.size == 2) {
                // Two images sit in the first row, and the third cell keeps its space while
                // hidden.
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.INVISIBLE
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[0] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image11)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[1] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image12)
            } else if (fileNameOld.size == 3) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[0] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image11)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[1] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image12)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[2] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image13)
            } else if (fileNameOld.size == 4) {
                // Four images are laid out two per row in a 2 by 2 grid, not three plus one, with
                // the third cell of each row hidden.
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.INVISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.INVISIBLE
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[0] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image11)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[1] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image12)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[2] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image21)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[3] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image22)
            } else if (fileNameOld.size == 5) {
                // Five images are laid out as three in the first row and two in the second.
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.INVISIBLE
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[0] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image11)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[1] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image12)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[2] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image13)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[3] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image21)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[4] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image22)
            } else if (fileNameOld.size == 6) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.VISIBLE
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[0] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image11)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[1] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image12)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[2] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image13)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[3] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image21)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[4] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image22)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[5] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image23)
            } else if (fileNameOld.size == 7) {
                // Seven images are laid out as three, three and one across all three rows.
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
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[0] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image11)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[1] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image12)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[2] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image13)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[3] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image21)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[4] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image22)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[5] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image23)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[6] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image31)
            } else if (fileNameOld.size == 8) {
                // Eight images leave only the last cell of the third row hidden.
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
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[0] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image11)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[1] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image12)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[2] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image13)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[3] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image21)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[4] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image22)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[5] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image23)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[6] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image31)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[7] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image32)
            } else if (fileNameOld.size == 9) {
                // Nine images fill the whole 3 by 3 grid.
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
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[0] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image11)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[1] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image12)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[2] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image13)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[3] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image21)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[4] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image22)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[5] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image23)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[6] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image31)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[7] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image32)
                Glide.with(context)
                        .load("http://api.plantshare.example/image.aspx?id=" + fileNameOld[8] + "&width=" + 300 + "&height=" + 300)
                        .into(holder.image33)
            }
        }


        /**
         * Looks up every view once per inflated row, so binding does no repeated view searches for
         * these fields. A null itemView throws in the super call. The nine image views sit inside
         * the three row layouts, which also serve as click targets.
         */
        class MyHolder : RecyclerView.ViewHolder {

            var userName: TextView
            var postTime: TextView
            var postContent: TextView
            var forwardCount: TextView  //转发数量
            var commentCount: TextView  //评论
            var praiseCount: TextView  //点赞的数量
            var deleteImage: ImageView

            var image11: ImageView  //用来存放图片
            var image12: ImageView  //用来存放图片
            var image13: ImageView  //用来存放图片
            var image21: ImageView  //用来存放图片
            var image22: ImageView  //用来存放图片
            var image23: ImageView  //用来存放图片
            var image31: ImageView  //用来存放图片
            var image32: ImageView  //用来存放图片
            var image33: ImageView  //用来存放图片


            var line_image1: LinearLayout
            var line_image2: LinearLayout
            var line_image3: LinearLayout


            var imagePraise: ImageView  //点赞

            var btnFocused: Button  //已关注 或者 + 关注


            var userHeadImage: ImageView

            constructor(itemView: View?) : super(itemView!!) {

                userHeadImage = itemView!!.findViewById(R.id.img_user_head_image) as ImageView

                userName = itemView!!.findViewById(R.id.tv_huaxiu_user_name) as TextView
                postTime = itemView!!.findViewById(R.id.tv_post_time) as TextView
                postContent = itemView!!.findViewById(R.id.tv_huaxiu_text) as TextView
                forwardCount = itemView!!.findViewById(R.id.tv_huaxiu_forward_count) as TextView
                commentCount = itemView!!.findViewById(R.id.tv_huaxiu_comment_count) as TextView
                praiseCount = itemView!!.findViewById(R.id.tv_huaxiu_praise_count) as TextView
                deleteImage = itemView!!.findViewById(R.id.iv_topic_delete) as ImageView

                image11 = itemView!!.findViewById(R.id.iv_id11) as ImageView
                image12 = itemView!!.findViewById(R.id.iv_id12) as ImageView
                image13 = itemView!!.findViewById(R.id.iv_id13) as ImageView
                image21 = itemView!!.findViewById(R.id.iv_id21) as ImageView
                image22 = itemView!!.findViewById(R.id.iv_id22) as ImageView
                image23 = itemView!!.findViewById(R.id.iv_id23) as ImageView
                image31 = itemView!!.findViewById(R.id.iv_id31) as ImageView
                image32 = itemView!!.findViewById(R.id.iv_id32) as ImageView
                image33 = itemView!!.findViewById(R.id.iv_id33) as ImageView

                // These three layouts are both the image rows that setImage shows or hides and the
                // areas that open post detail when tapped.
                line_image1 = itemView!!.findViewById(R.id.img_plant_detail) as LinearLayout
                line_image2 = itemView!!.findViewById(R.id.img_plant_detail2) as LinearLayout
                line_image3 = itemView!!.findViewById(R.id.img_plant_detail3) as LinearLayout


                imagePraise = itemView!!.findViewById(R.id.iv_huaxiu_praise) as ImageView

                btnFocused = itemView!!.findViewById(R.id.btn_huaxiu_focused) as Button

            }

        }

        /**
         * Every click handler dereferences this with !!, so it must be set before the first tap.
         * initView always sets it.
         */
        var itemClickListener: IKotlinItemClickListener? = null

        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        interface IKotlinItemClickListener {
            abstract fun onItemClickListener(position: Int)
        }

    }

    //取消或者申请关注用户
    fun goToFocusUser(position: Int, listAll: MutableList<String>) {
        //下标12为是否已关注，下标13为发帖用户ID
        val dataList = listAll[position].split(ITEM_SEP).toMutableList()
        // Splits the row first so the current follow flag at index 12 and the author id at index
        // 13 can be read.
        if (dataList.isEmpty()) {
            return
        }
        // Chooses CancelFocusUser when index 12 is "1", otherwise SetFocusUser. The request also
        // carries the author id (13), name (0) and icon id (1).
        var operationCode = "";
        if (dataList[12] == "1") {
            //取消关注
            operationCode = "CancelFocusUser"
        } else {
            operationCode = "SetFocusUser"
        }
        try {
            Fuel.post("http://api.plantshare.example/mobile.ashx")
                    .body("operationCode=" + operationCode +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&id=" + URLEncoder.encode(dataList!![13], "UTF-8") +
                            "&name=" + URLEncoder.encode(dataList!![0], "UTF-8") +
                            "&bitmap=" + URLEncoder.encode(dataList!![1], "UTF-8"))
                    .response { _, response, result ->
                        when {
                            response.statusCode != 200 -> {
                                // context is null on an instance that is not attached, such as the
                                // one the adapter creates, so the code falls back to the shared
                                // RecyclerView's context. If both are null, the reply is dropped.
                                GlobalValues.showResponseMsg(response, context ?: mRecyclerView?.context ?: return@response)
                            }

                            else -> {
                                // A success flips the flag to "1", or to an empty string on
                                // unfollow. The adapter treats anything but "1" as not followed.
                                val res = JSONObject(String(response.data)).getString("retVal")
                                when (res) {
                                    "1" -> {
                                        //1.点击了关注，更新数据
                                        dataList[12] = if (dataList[12] == "1") {
                                            ""
                                        } else {
                                            "1"
                                        }

                                        // Every row by the same author at index 13 takes the new
                                        // flag. If rows 0 and 3 share an author, both change even
                                        // though only row 0 was tapped.
                                        for (i in 0 until listAll.size) {
                                            val dataListTmp = listAll[i].split(ITEM_SEP).toMutableList()
                                            if (dataListTmp[13] == dataList[13]) {
                                                //同一用户发表的动态都更新关注状态
                                                dataListTmp[12] = dataList?.get(12)!!

                                                // Joins the fields with ITEM_SEP after each one,
                                                // then removes the final character of that string
                                                // before storing it back at index i.
                                                dataListTmp.let { listAll.set(i, it.iterator().asSequence().fold("") { acc, elm -> "$acc$elm$ITEM_SEP" }.substring(0, it.iterator().asSequence().fold("") { acc, elm -> "$acc$elm$ITEM_SEP" }.length - 1)) }
                                            }
                                        }
                                        if (mRecyclerView != null && mRecyclerView!!.adapter != null) {
                                            // Rebinds every row, because any of them may belong to
                                            // the author whose follow state changed.
                                            mRecyclerView!!.adapter!!.notifyItemRangeChanged(0, listAll.size)
                                        }
                                    }

                                    else -> {
                                        val thisFun = Thread.currentThread().stackTrace[2].methodName
                                        // Error messages use the same context fallback, and the
                                        // callback stops silently when neither context exists.
                                        GlobalValues.handleErrMsg(res, thisFun + ":" + Json(String(response.data)).obj().getString("errMsg"), context ?: mRecyclerView?.context ?: return@response)
                                    }
                                }
                            }
                        }
                    }
        } catch (e: Exception) {
            val errMsg = e.message
        }

    }

    //删除动态
    fun delAItemOfPlantList(postId: String, position: Int) {
        // Sends the post id as userPostId. On retVal "1" it removes the given position from the
        // shared list and notifies the shared RecyclerView if one exists.
        try {
            Fuel.post("http://api.plantshare.example/mobile.ashx")
                    .body("operationCode=DelTopicPost" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&userPostId=" + URLEncoder.encode(postId, "UTF-8"))
                    .response { _, response, _ ->
                        when {
                            response.statusCode == 200 -> {
                                val res = Json(String(response.data)).obj().getString("retVal")
                                when (res) {
                                    "1" -> {
                                        //1.删除成功
                                        list?.removeAt(position)
                                        if (mRecyclerView != null && mRecyclerView!!.adapter != null) {
                                            mRecyclerView!!.adapter!!.notifyItemRemoved(position)
                                            // Rebinds the rows after the removed one so their
                                            // listeners capture their new positions. For example,
                                            // deleting position 1 of 5 leaves 4 rows and rebinds
                                            // positions 1 to 3.
                                            mRecyclerView!!.adapter!!.notifyItemRangeChanged(position, list!!.size - position)
                                        }
                                    }
                                    else -> {
                                        val thisFun = Thread.currentThread().stackTrace[2].methodName
                                        GlobalValues.handleErrMsg(res, thisFun + ":" + Json(String(response.data)).obj().getString("errMsg"), context ?: mRecyclerView?.context ?: return@response)
                                    }
                                }

                            }
                            else -> {
                                // Non-200 replies use the same context fallback as goToFocusUser.
                                GlobalValues.showResponseMsg(response, context ?: mRecyclerView?.context ?: return@response)
                            }
                        }
                    }

        } catch (e: Exception) {
            // Exceptions from building or sending the request are dropped without a log.
            val errMsg = e.message
        }
    }

    /**
     * Runs after each successful page. It ends any running animation. For a pull-up it merges the
     * batch and stops; for a first load or refresh it configures the RecyclerView again with a
     * layout manager, divider, animator and a new adapter.
     */
    private fun initView() {

        if (mIsPullDownRefresh) {
            //结束下拉刷新
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutTopic).finishRefresh()
            mIsPullDownRefresh = false
        }

        if (mIsPullUpLoadMore) {
            //结束上拉加载
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutTopic).finishLoadMore()
            mIsPullUpLoadMore = false
            // The batch is appended after the existing rows, and the adapter sees it because it
            // shares this list.
            list?.addAll(listLoadmore!!)

            if (mRecyclerView != null && mRecyclerView!!.adapter != null) {
                mRecyclerView!!.adapter!!.notifyDataSetChanged()
            }
            // Returning here keeps the existing adapter and scroll position after a page is
            // loaded.
            return
        }

        // Found through the activity rather than this fragment's view, and stored in the companion
        // where goToFocusUser and delAItemOfPlantList read it.
        mRecyclerView = activity?.findViewById(R.id.rv_topic)

        val layoutManager = LinearLayoutManager(requireContext())
        //设置布局管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        mRecyclerView?.setLayoutManager(layoutManager)

        //设置分隔线
        val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        // The divider uses the divider_line drawable in place of the default one.
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider_line))
        mRecyclerView?.addItemDecoration(dividerItemDecoration)

        //设置增加或删除条目的动画
        mRecyclerView?.setItemAnimator(DefaultItemAnimator())

        //设置Adapter
        val adapter = KotlinRecycleAdapter(requireContext(), list)
        // The new adapter wraps the same shared list object, so later additions and removals
        // appear after a notify call.
        mRecyclerView?.adapter = adapter

        //设置Item点击监听
        adapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            // Left empty but still required, because every click handler in the adapter calls it
            // through a !! dereference.
            override fun onItemClickListener(position: Int) {
            }
        })

    }

    /**
     * Handles the three header rows registered in initViewAndEvent. Other ids fall through after
     * the BaseFragment call.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.line_more_topics -> {
                moreTopics()
            }
            R.id.line_topic1 -> {
                goToTopic1()
            }
            R.id.line_topic2 -> {
                goToTopic2()
            }
        }
    }

    private fun moreTopics() {
        // Opens the screen listing all topics, with no extras.
        val it = Intent(activity, TopicALLActivity::class.java)
        startActivity(it)
    }

    private fun goToTopic1() {
        val it = Intent(activity, TopicDetail::class.java)
        // Passes the first topic's fields as captured by getTopic2. Before a successful load, they
        // are empty strings.
        it.putExtra("topic_id", id1)
        it.putExtra("topic_title", title1)
        it.putExtra("topic_content", content1)
        it.putExtra("topic_count", count1)
        it.putExtra("topic_has_read_count", hasReadCount1)
        startActivity(it)
    }

    private fun goToTopic2() {
        val it = Intent(activity, TopicDetail::class.java)
        // Same extras as goToTopic1 but taken from the second featured slot, which may hold an
        // older response's values.
        it.putExtra("topic_id", id2)
        it.putExtra("topic_title", title2)
        it.putExtra("topic_content", content2)
        it.putExtra("topic_count", count2)
        it.putExtra("topic_has_read_count", hasReadCount2)
        startActivity(it)
    }
    /**
     * Shared by every TopicFragment instance and kept for the life of the class, not of one
     * fragment. Both lists start as empty ArrayLists, and mTopicMsgHandler exists only after
     * initViewAndEvent has run.
     */
    companion object {
        lateinit var mTopicMsgHandler: Handler
        private var mRecyclerView: RecyclerView? = null
        private var list: ArrayList<String>? = ArrayList<String>()
        private var listLoadmore: ArrayList<String>? = ArrayList<String>()
    }


}
