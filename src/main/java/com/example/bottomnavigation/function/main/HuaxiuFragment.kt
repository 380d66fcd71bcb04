/*
 * Shows a scrolling feed of posts for one forum tab, fetched page by page from a remote endpoint
 * with Fuel, and lets the user like, follow, delete and open posts. Each post from the server is
 * flattened into one "+"-joined string with fourteen fields at fixed positions, and the adapter
 * splits that string again on every bind and every click. The feed list, the RecyclerView and a
 * message Handler live in the companion object, so the fragment, its nested adapter and any extra
 * fragment instance created only to send a request all read and write the same state. initData
 * clears the list and asks for the first page; the response callback parses rows and calls
 * initView, which either builds the RecyclerView and adapter or, after a load-more, appends the
 * extra page and notifies. Other code can post to the Handler to force a full reload (what 1) or
 * to push new counts and flags for one row (what 2).
 */
package com.example.bottomnavigation.function.main

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.BaseFragment
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.huatan.PostDetail
import com.example.bottomnavigation.function.huatan.PostHuaxiuOrHuawen
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity
import com.example.bottomnavigation.function.profile.ProfileFansDetailActivity
import com.example.bottomnavigation.utils.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import org.json.JSONObject

/**
 * 花秀页面
 */
class HuaxiuFragment : BaseFragment() {
    /**
     * Assigned only in showSelectDialog; hideSelectDialog dismisses it, so calling hide before any
     * show throws UninitializedPropertyAccessException.
     */
    private lateinit var bottomDialog: Dialog

    /**
     * Set true by the pull-down listener so initView knows to stop the refresh header; the failure
     * branch and initView both reset it to false.
     */
    private var mIsPullDownRefresh = false
    /**
     * While true, parsed rows go into listLoadmore instead of list, and initView appends them and
     * returns early instead of rebuilding the RecyclerView.
     */
    private var mIsPullUpLoadMore = false //加载更多

    /**
     * Sent as tabId on every list request and passed to the posting and detail screens.
     */
    private val curTabType = GlobalValues.FORUM_TYPE_HUAXIU
    /**
     * Holds the postId of the last row parsed and is sent as lastId for the next pull-up page. It
     * starts at "0", the same value initData sends for the first page, and an empty page leaves it
     * unchanged.
     */
    private var mLastPostID = "0"

    /**
     * Everything here is shared by all HuaxiuFragment instances, which is what lets a new,
     * unattached instance created by the adapter work on the visible list.
     */
    companion object {
        fun newInstance() = HuaxiuFragment()
        /**
         * Set by initView; read by the item refresh, follow and delete paths to send
         * notifications, and by hostContext as a fallback context.
         */
        private var mRecyclerView: RecyclerView? = null
        val TAG: String = HuaxiuFragment::class.java.simpleName
        /**
         * Rows of the feed, each a "+"-joined string of fourteen fields in the order listed in the
         * response parser. The adapter receives this same instance, so a change here is visible to
         * the adapter once a notify call is made.
         */
        private var list: ArrayList<String>? = ArrayList()
        /**
         * Buffer for the page fetched by a pull-up; it is cleared before each load-more request
         * and merged into list by initView.
         */
        private var listLoadmore: ArrayList<String>? = ArrayList()
        /**
         * Assigned in initViewAndEvent, so nothing may post to it before this fragment's activity
         * has been created; each new view setup replaces it.
         */
        lateinit var mHuaxiuMsgHandler: Handler
    }

    /**
     * Only inflates the layout; views are looked up later through view!! once onActivityCreated
     * runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_huaxiu, container, false)
    }

    /**
     * Listeners and the Handler are installed first, then the first page is requested. The order
     * matters because the response path reads the refresh flags and the view that these steps rely
     * on.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initViewAndEvent()

        initData()
    }

    private fun initViewAndEvent() {

        // The no-argument Handler constructor binds to the looper of the thread running this
        // method, here the main thread, so messages are handled where views may be touched.
        mHuaxiuMsgHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when {
                    // what 1 throws away the current rows and reloads from the first page.
                    msg.what == 1 -> {
                        Log.v("HandleMSG", "$TAG update UI(what == 1)")
                        initData()
                    }
                    // what 2 carries new counts and flags for one row in the message bundle.
                    msg.what == 2 -> {
                        Log.v("HandleMSG", "$TAG update UI(what == 2)")
                        //更新list中对应的数据
                        refreshDataOfAItem(msg)
                    }
                }
            }
        }



        // view is non-null here because onCreateView has already returned the inflated layout.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuaxiu).setRefreshHeader(ClassicsHeader(activity))
        // The flag is set before initData so that initView later stops the header animation;
        // initData clears the list and requests page "0".
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuaxiu).setOnRefreshListener {
            mIsPullDownRefresh = true
            initData()
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuaxiu).setRefreshFooter(ClassicsFooter(activity))
        // Clears the buffer and sets the load-more flag before the request, so the response routes
        // rows into listLoadmore and initView appends them after the current rows.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuaxiu).setOnLoadMoreListener {
            listLoadmore?.clear()
            //上拉加载
            mIsPullUpLoadMore = true
            getHuaxiuList(mLastPostID)
        }


    }

    /**
     * Writes new values into one row string and redraws only that item. It reads the counts and
     * flags from the bundle, splits the row at post_position, replaces fields 5, 6, 7, 10 and 12,
     * joins it again and notifies. A missing count key makes the !! throw; a missing position
     * defaults to row 0.
     */
    private fun refreshDataOfAItem(msg: Message) {
        if (msg.data == null) return

        // forward_count goes into field 5, which the parser fills with the server's visitCount and
        // the adapter shows in the forward-count view.
        val forwardCount = msg.data.getString("forward_count")
        val commentCount = msg.data.getString("comment_count")
        val praiseCount = msg.data.getString("praise_count")
        val curPosition = msg.data.getInt("post_position", 0)
        val bFocused = msg.data.getBoolean("user_is_focus", false)
        val bPraise = msg.data.getBoolean("user_is_praise", false)

        val dataList = list!![curPosition].split("+").toMutableList()
        dataList[5] = forwardCount!!
        dataList[6] = commentCount!!
        dataList[7] = praiseCount!!
        // Flags are stored as "1" or "0"; the adapter treats only "1" as set.
        dataList[10] = if (bPraise) "1" else "0"
        dataList[12] = if (bFocused) "1" else "0"

        // The rejoin appends "+" after every field, including the last one. The stored row
        // therefore gains a trailing "+", and later splits yield extra empty entries after index
        // 13, which no reader here indexes.
        var combinTheData = ""
        for (item in dataList) {
            combinTheData += item + "+"
        }

        list!![curPosition] = combinTheData
            // Only this position is rebound, so other rows keep their current views.
            mRecyclerView?.adapter?.notifyItemChanged(curPosition)

    }

    /**
     * Clears the shared list before requesting the first page. listLoadmore and mLastPostID are
     * not touched here; the first page's parse overwrites mLastPostID.
     */
    private fun initData() {

        list?.clear()

        // "0" as lastId asks for the first page; load-more passes mLastPostID instead.
        getHuaxiuList("0")

    }


    // 花秀列表
    private fun getHuaxiuList(lastPostId: String) {
        // Posts a form-encoded body with the login id, token, tab id and lastId, each URL-encoded
        // as UTF-8. The response closure runs asynchronously, so this try only covers building and
        // sending the request; an exception thrown inside the closure is not caught here.
        try {
            Fuel.post("http://api.bloomfeed.example/mobile.ashx")
                    .body("operationCode=GetDashboardListItem" +
                            "&userId=" + java.net.URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + java.net.URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&tabId=" + java.net.URLEncoder.encode(curTabType.toString(), "UTF-8") +
                            "&lastId=" + java.net.URLEncoder.encode(lastPostId, "UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode != 200) {
                            // On an HTTP failure both the header and the footer are stopped with
                            // failure and both flags are reset, so the next gesture starts
                            // cleanly; the list is left as it was.
                            if (mIsPullDownRefresh || mIsPullUpLoadMore) {
                                mIsPullDownRefresh = false
                                mIsPullUpLoadMore = false
                                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuaxiu).finishLoadMore(false)
                                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuaxiu).finishRefresh(false)
                            }
                            // requireActivity throws IllegalStateException if the fragment has
                            // been detached by the time the response arrives.
                            GlobalValues.showResponseMsg(response, requireActivity())
                        } else {
                            val s = String(response.data)
                            // retVal "1" means success; any other value, including null, goes to
                            // the else branch and is passed to handleErrMsg together with errMsg.
                            val strRetVal: String? = Json(s).obj().getString("retVal")
                            when (strRetVal) {
                                "1" -> {
                                    //数据解析
                                    val s2 = JSONObject(String(response.data)).getString("resultMsg")
                                    // resultMsg is itself JSON array text, so it is parsed a
                                    // second time. Each element is then serialized again and read
                                    // with org.json to pull out the fields.
                                    val json = JSON.parseArray(s2)
                                    // An empty page adds no rows, but initView still runs below,
                                    // so any spinner is stopped.
                                    if (json.size > 0) {
                                        for (i in 0 until json.size) {
                                            val mRowDataString: String = json[i].toString()
                                            val jsonObject = JSONObject(mRowDataString)
                                            val userName: String = jsonObject.getString("userName")
                                            val userIcon: String = jsonObject.getString("userIcon")
                                            val postTime: String = jsonObject.getString("createPostTime")
                                            val postTextContent: String = jsonObject.getString("postTextContent")
                                            val postTextContentFixed = GlobalValues.htmlToString(postTextContent)
                                            val postImages: String = jsonObject.getString("postImage")
                                            val visitCount: String = jsonObject.getString("visitCount")
                                            val commentCount: String = jsonObject.getString("commentCount")
                                            val praisCount: String = jsonObject.getString("praiseCount")
                                            val bIsFav: String = jsonObject.getString("favCount")
                                            val postId = jsonObject.getString("postId")
                                            // Overwritten for every row, so after the loop it
                                            // holds the id of the last row in the page, which is
                                            // the cursor for the next pull-up.
                                            mLastPostID = postId
                                            val postUserId = jsonObject.getString("postUserId")

                                            // These three flags are kept as the server's strings;
                                            // the adapter compares them with "1".
                                            val bIsPraised = jsonObject.getString("bIsPraised")
                                            val bIsFaved = jsonObject.getString("bIsFaved")
                                            val bIsFocused = jsonObject.getString("bIsFocused")

                                            //0 userName 0
                                            //1 userIcon 1
                                            //2 postTime 2
                                            //3 postTextContent 3
                                            //4 postImages 4
                                            //5 visitCount 5
                                            //6 commentCount 6
                                            //7 praisCount 7
                                            //8 bIsFav 8
                                            //9 postId 9
                                            //10 bIsPraised 10
                                            //11 bIsFaved 11
                                            //12 bIsFocused 12
                                            //13 postUserId 13

                                            val tempString = userName + "+" + userIcon + "+" + postTime + "+" + postTextContentFixed.replace("+", "\u0001") + "+" + postImages + "+" + visitCount + "+" + commentCount + "+" + praisCount + "+" + bIsFav + "+" + postId + "+" + bIsPraised + "+" + bIsFaved + "+" + bIsFocused + "+" + postUserId
                                            // Example: with the load-more flag set, a ten-row page
                                            // lands in listLoadmore and list stays unchanged until
                                            // initView appends the buffer.
                                            if (mIsPullUpLoadMore) {
                                                listLoadmore!!.add(tempString)
                                            } else {
                                                list!!.add(tempString)
                                            }
                                        }
                                    }
                                    // Called once after the whole page has been parsed, so the
                                    // adapter is notified at most once per response.
                                    initView()
                                }
                                else -> {
                                    // The server's errMsg is passed along with retVal so that
                                    // handleErrMsg can react to the specific code.
                                    val strErrMsg: String? = Json(s).obj().getString("errMsg")
                                    //  用以处理错误使用
                                    GlobalValues.handleErrMsg(strRetVal!!, strErrMsg!!, requireActivity())
                                }
                            }

                        }
                    }
        } catch (e: Exception) {
            // Exceptions from building or sending the request are swallowed here; e.message is
            // evaluated and discarded, so nothing is shown to the user.
            e.message
        }
    }

    /**
     * Builds the dialog only if the fragment has a context; with no context, builder is null and
     * nothing is shown.
     */
    private fun tipUserIsNeedToReloginDialog() {
        val builder = context?.let { AlertDialog.Builder(it) }
        builder?.apply {
            setMessage("用户请先登录")
            // The dialog cannot be dismissed with back or an outside tap, only with one of its two
            // buttons.
            setCancelable(false)
            setPositiveButton("确定",
                    DialogInterface.OnClickListener { gp, which ->
                        val intent = Intent(activity, LoginByMobileActivity::class.java)
                        startActivity(intent)
                    })
            setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            show()
        }
    }

    /**
     * A logged-in user gets the posting screen with this tab's type and display name under request
     * code 100; otherwise the login prompt is shown.
     */
    private fun addButton() {
        if (GlobalValues.bHasLogined) {
            val intent = Intent(activity, PostHuaxiuOrHuawen::class.java)
            intent.putExtra("post_type", curTabType)
            intent.putExtra("post_name", "花秀")
            // onActivityResult below only forwards to super, so the result of request 100 does not
            // reload the list by itself.
            startActivityForResult(intent, 100)
        } else {
            tipUserIsNeedToReloginDialog()
        }
    }


    /**
     * The three share icons in the bottom dialog use this fragment as their click listener. The
     * when has only an empty else, so those taps do nothing beyond super.onClick.
     */
    override fun onClick(v: View) {
        //click item
        super.onClick(v)
        when (v.id) {
            else -> {

            }
        }
    }

    //关注用户事件
    fun goToFocusUser(position: Int, listAll: List<String>) {
        // Toggles the follow state of a post's author on the server and then updates every row by
        // that author. The current state comes from field 12 of the row at position, the target
        // user from field 13, and that user's name and icon from fields 0 and 1.
        val strEntry = listAll[position]
        val dataList = strEntry.split("+").toMutableList()
        if (dataList.isEmpty()) return

        // Example: field 12 "1" sends CancelFocusUser; "0", "" or any other value sends
        // SetFocusUser.
        val mOpCode = if (dataList[12] == "1") {
            "CancelFocusUser"
        } else {
            "SetFocusUser"
        }
        try {
            Fuel.post("http://api.bloomfeed.example/mobile.ashx")
                    .body("operationCode=" + mOpCode +
                            "&userId=" + java.net.URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + java.net.URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&id=" + java.net.URLEncoder.encode(dataList[13], "UTF-8") +
                            "&name=" + java.net.URLEncoder.encode(dataList[0], "UTF-8") +
                            "&bitmap=" + java.net.URLEncoder.encode(dataList[1], "UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode != 200) {
                            // When this runs on an unattached fragment, as in the adapter's follow
                            // click, context is null and hostContext falls back to the
                            // RecyclerView's context.
                            GlobalValues.showResponseMsg(response, hostContext())
                        } else {
                            val s = String(response.data)
                            val strRetVal: String? = JSONObject(s).getString("retVal")
                            when (strRetVal) {
                                "1" -> {
                                    // After a cancel the flag becomes "" rather than "0"; bind
                                    // treats anything other than "1" as not followed, so both show
                                    // the same button.
                                    dataList[12] = if (dataList[12] == "1") {
                                        ""
                                    } else {
                                        "1"
                                    }
                                    //数据更新
                                    for ((pos, item) in listAll.withIndex()) {
                                        var combinTheData = ""
                                        val dataList_local = item.split("+").toMutableList()
                                        // Rows are matched on the author id in field 13, not on
                                        // position, so the tapped row is updated by the same test
                                        // as the others.
                                        if (dataList_local[13] == dataList[13]) {
                                            dataList_local[12] = dataList[12]

                                            for (item in dataList_local) {
                                                combinTheData += item + "+"
                                            }
                                            // Dropping the final "+" keeps the row at exactly
                                            // fourteen fields, unlike the join in
                                            // refreshDataOfAItem.
                                            combinTheData = combinTheData.substring(0, combinTheData.length - 1)
                                            (listAll as MutableList<String>)[pos] = combinTheData
                                        }

                                    }
                                    // Every row is renotified because any of them may have
                                    // changed; the cast above succeeds because listAll is the
                                    // companion ArrayList handed in by the adapter.
                                    mRecyclerView?.adapter?.notifyItemRangeChanged(0, listAll.size)
                                }
                                else -> {
                                    // On a non-"1" retVal, errMsg is both shown as a toast and
                                    // passed to handleErrMsg.
                                    Toast.makeText(hostContext(), JSONObject(String(response.data)).getString("errMsg"), Toast.LENGTH_SHORT).show()

                                    val strErrMsg: String? = Json(String(response.data)).obj().getString("errMsg")
                                    //  用以处理错误使用
                                    GlobalValues.handleErrMsg(strRetVal!!, strErrMsg!!, hostContext())
                                }
                            }

                        }
                    }
        } catch (e: Exception) {
            e.message
        }
    }


    //转发底部选择按钮
    fun showSelectDialog() {
        // Builds a bottom-anchored sheet with three share icons whose taps go to this fragment's
        // onClick. It needs the fragment to be attached, both for context and for resources.
        bottomDialog = Dialog(context, R.style.BottomDialog)
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_forward_qq_wechat, null)
        bottomDialog.setContentView(contentView)

        val img_forward_qq = contentView.findViewById<ImageView>(R.id.iv_forward_qq)
        val img_forward_wechat_friends = contentView.findViewById<ImageView>(R.id.iv_forward_wechat_friends)
        val img_forward_wechat = contentView.findViewById<ImageView>(R.id.iv_forward_wechat)
        img_forward_qq.setOnClickListener(this)
        img_forward_wechat_friends.setOnClickListener(this)
        img_forward_wechat.setOnClickListener(this)
        // The cast assumes that the content view got MarginLayoutParams from the dialog when
        // setContentView was called. Width is the screen width minus 1dp, with a 1dp bottom
        // margin; example: a 1080px-wide screen at density 3 gives 1077px.
        val params = contentView.layoutParams as (ViewGroup.MarginLayoutParams)
        params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        params.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = params
        // Tapping outside the sheet cancels it, and BOTTOM gravity pins the window to the lower
        // edge.
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window.setGravity(Gravity.BOTTOM)
        bottomDialog.show()
    }

    private fun hideSelectDialog() {
        bottomDialog.dismiss()
    }

    /**
     * Prefers the attached context; an unattached instance uses the RecyclerView's context, and
     * before initView has set mRecyclerView this throws NullPointerException.
     */
    private fun hostContext(): Context = context ?: mRecyclerView!!.context

    /**
     * Deletes a post on the server by id and, on success, removes the row at position from the
     * shared list. It is called on a fresh fragment instance from the adapter's delete
     * confirmation, which works because list and mRecyclerView are companion state.
     */
    fun delAItemOfPlantList(postId: String, position: Int) {
        try {
            Fuel.post("http://api.bloomfeed.example/mobile.ashx")
                    .body("operationCode=DelProfileDynamicOrQuestion" +
                            "&userId=" + java.net.URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + java.net.URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&userPostId=" + java.net.URLEncoder.encode(postId, "UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, hostContext())
                        } else {
                            val s = String(response.data)
                            val strRetVal: String? = Json(s).obj().getString("retVal")
                            when (strRetVal) {
                                "1" -> {
                                    // position is the index captured when the row was bound, so it
                                    // must still point to the same row when the response arrives.
                                    list?.removeAt(position)
                                    mRecyclerView?.adapter?.notifyItemRemoved(position)
                                    // Rows after the removed one are rebound because their click
                                    // handlers captured their old positions. Example: ten rows,
                                    // delete index 3, so the list shrinks to nine and
                                    // notifyItemRangeChanged(3, 6) rebinds indexes 3 to 8.
                                    mRecyclerView?.adapter?.notifyItemRangeChanged(position, list?.size!! - position)
                                }
                                else -> {
                                    // The error text is read with Fuel's Json wrapper and passed
                                    // to handleErrMsg along with retVal.
                                    val strErrMsg: String? = Json(String(response.data)).obj().getString("errMsg")
                                    //  用以处理错误使用
                                    GlobalValues.handleErrMsg(strRetVal!!, strErrMsg!!, hostContext())
                                }
                            }

                        }
                    }
        } catch (e: Exception) {
            e.message
        }
    }


    /**
     * Finishes the current fetch in one of two ways. After a pull-down it stops the header and
     * falls through to rebuild the list view. After a pull-up it stops the footer, merges the
     * buffered page and returns, keeping the existing adapter and scroll position.
     */
    private fun initView() {
        if (mIsPullDownRefresh) {
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuaxiu).finishRefresh()
            mIsPullDownRefresh = false
        }

        if (mIsPullUpLoadMore) {
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuaxiu).finishLoadMore()
            mIsPullUpLoadMore = false

            // The buffered page is appended after the existing rows; notifyDataSetChanged rebinds
            // everything, so positions captured in click handlers are refreshed too.
            list?.addAll(listLoadmore!!)
            mRecyclerView?.adapter?.notifyDataSetChanged()
            return
        }

        // The RecyclerView is looked up in the activity's view hierarchy rather than in the
        // fragment's own view, and is null if the activity has no such id.
        mRecyclerView = activity?.findViewById(R.id.rv_huaxiu) as RecyclerView?

        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView?.layoutManager = layoutManager

        //添加分隔线
        val dividerItemDecoration = DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL)
        // The divider drawable replaces the decoration's default divider.
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider_line))
        mRecyclerView?.addItemDecoration(dividerItemDecoration)
        mRecyclerView?.itemAnimator = DefaultItemAnimator()

        // The adapter gets the same list instance, so later in-place edits and notify calls on
        // mRecyclerView reach it.
        val adapter = KotlinRecycleAdapter(requireContext(), list)
        mRecyclerView?.adapter = adapter
        // A listener must be set, because every click handler in bind calls itemClickListener!!
        // and would throw if it were null; this one does nothing with the position.
        adapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
            }
        })
    }

    /**
     * Only forwards to super; results from the posting screen are not handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Binds "+"-joined rows to item views and handles clicks on each row. Every bind and every
     * click splits the row string again, so the data used always comes from the current list
     * contents rather than from what the holder last showed. Network actions are sent either from
     * here (like) or through a fresh HuaxiuFragment (follow, delete), which works on the shared
     * companion list.
     */
    class KotlinRecycleAdapter : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder> {
        /**
         * Refers to the caller's list object without copying it, so edits made through the
         * fragment's list are seen here.
         */
        internal var list: List<String>? = ArrayList()
        internal var context: Context? = null
        private var bOK = false
        /**
         * Set through setOnKotlinItemClickListener; every click handler calls it with !! before
         * doing its own work.
         */
        internal var itemClickListener: IKotlinItemClickListener? = null
        /**
         * Scratch holder for the most recently split row; bind, click handlers and
         * DelPostClickListener all overwrite it, so its contents belong to whichever of them ran
         * last.
         */
        internal var s = mutableListOf<String>()

        /**
         * Looks up every view once when the holder is created: header texts, counters, like icon,
         * follow button, avatar and a 3x3 image grid whose three rows have their own containers.
         */
        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            lateinit var userName: TextView
            lateinit var postTime: TextView
            lateinit var postContent: TextView
            lateinit var forwardCount: TextView
            lateinit var commentCount: TextView
            lateinit var praiseCount: TextView
            lateinit var deleteImage: ImageView
            lateinit var image11: ImageView
            lateinit var image12: ImageView
            lateinit var image13: ImageView
            lateinit var image21: ImageView
            lateinit var image22: ImageView
            lateinit var image23: ImageView
            lateinit var image31: ImageView
            lateinit var image32: ImageView
            lateinit var image33: ImageView
            lateinit var line_image1: LinearLayout
            lateinit var line_image2: LinearLayout
            lateinit var line_image3: LinearLayout
            lateinit var imagePraise: ImageView
            lateinit var btnFocused: Button
            lateinit var userHeadImage: ImageView

            init {
                userName = itemView!!.findViewById(R.id.tv_huaxiu_user_name)
                postTime = itemView!!.findViewById(R.id.tv_post_time)
                postContent = itemView!!.findViewById(R.id.tv_huaxiu_text)
                forwardCount = itemView!!.findViewById(R.id.tv_huaxiu_forward_count)
                commentCount = itemView!!.findViewById(R.id.tv_huaxiu_comment_count)
                praiseCount = itemView!!.findViewById(R.id.tv_huaxiu_praise_count)
                deleteImage = itemView!!.findViewById(R.id.iv_huaxiu_del_post)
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
                btnFocused = itemView!!.findViewById(R.id.btn_huaxiu_focused)
                userHeadImage = itemView!!.findViewById(R.id.img_user_head_image)
            }
        }

        /**
         * Stores the given list reference and context; getItemCount and every bind read this list.
         */
        constructor(mContext: Context, list: ArrayList<String>?) {
            this.context = mContext
            this.list = list
        }

        /**
         * Holds the row position captured at bind time. On confirmation it reads the post id from
         * field 9 of that row and asks a new HuaxiuFragment to delete it.
         */
        private class DelPostClickListener(private val outerClass: KotlinRecycleAdapter, var position: Int) : View.OnClickListener {

            override fun onClick(v: View?) {
                val mMenuDialogFragment = MenuDialogFragment()
                mMenuDialogFragment.setOnDialogItemClickListener(object : MenuDialogFragment.IDialogItemClickListener {
                    override fun onClick(bHasClickOK: Boolean) {
                        if (bHasClickOK) {
                            // The row is split at confirmation time, not at bind time, so it
                            // reflects any in-place edits made since.
                            outerClass.s = outerClass.list!![position].split("+").toMutableList()

                            val postIdTemp = outerClass.s[9]
                            HuaxiuFragment().delAItemOfPlantList(postIdTemp, position)
                        }
                    }

                })
                // The cast requires the row's view to be hosted in a FragmentActivity; any other
                // context throws ClassCastException.
                val fragmentActivity = v!!.context as FragmentActivity
                val fragmentManager = fragmentActivity.supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                // The confirmation menu is shown as a dialog fragment under the tag
                // "dialog_fragment".
                mMenuDialogFragment.show(transaction, "dialog_fragment")
            }
        }

        /**
         * Inflates with the adapter's stored context, attached to nothing until the RecyclerView
         * adds it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KotlinRecycleAdapter.MyHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_huaxiu, parent, false)
            return MyHolder(view)
        }

        override fun getItemCount(): Int {
            // Throws if list is null; the fragment always passes its non-null companion list.
            return list!!.size
        }

        /**
         * Fills the image grid from field 4, which holds comma-separated ids inside brackets. Ids
         * fill the grid row by row; unused cells in a shown row become INVISIBLE so the columns
         * keep their width, and unused rows are GONE. Example: "[7,8,9,10]" gives four ids, shown
         * as 7 and 8 in row one and 9 and 10 in row two. Nine is the most handled; more ids match
         * no branch and leave the recycled holder's visibilities as they were.
         */
        private fun setImage(holder: MyHolder, pos: Int) {
            val dataList = list!![pos].split("+").toMutableList()

            val images: String = dataList[4]
            // "[]" or anything shorter means no images; bind makes the same check before calling.
            if (images.length <= 2) return
            // Strips the first and last character, the brackets, and then splits on commas without
            // trimming spaces.
            val images1 = images.substring(1, images.length - 1) // 去除[]
            val picArray: List<String> = images1.split(",")
            // One to three ids use only the first row; for 4 the grid is two by two, and 5 and 6
            // put three in row one.
            if (picArray.size == 1) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.INVISIBLE
                holder.image13.visibility = View.INVISIBLE
                // Each id is loaded at 300x300 through Glide using the adapter's context.
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[0] + "&width=300&height=300")
                        .into(holder.image11)

            } else if (picArray.size == 2) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.INVISIBLE

                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[0] + "&width=300&height=300")
                        .into(holder.image11)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[1] + "&width=300&height=300")
                        .into(holder.image12)
            } else if (picArray.size == 3) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[0] + "&width=300&height=300")
                        .into(holder.image11)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[1] + "&width=300&height=300")
                        .into(holder.image12)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[2] + "&width=300&height=300")
                        .into(holder.image13)
            } else if (picArray.size == 4) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.INVISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.INVISIBLE
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[0] + "&width=300&height=300")
                        .into(holder.image11)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[1] + "&width=300&height=300")
                        .into(holder.image12)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[2] + "&width=300&height=300")
                        .into(holder.image21)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[3] + "&width=300&height=300")
                        .into(holder.image22)
            } else if (picArray.size == 5) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.INVISIBLE
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[0] + "&width=300&height=300")
                        .into(holder.image11)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[1] + "&width=300&height=300")
                        .into(holder.image12)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[2] + "&width=300&height=300")
                        .into(holder.image13)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[3] + "&width=300&height=300")
                        .into(holder.image21)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[4] + "&width=300&height=300")
                        .into(holder.image22)
            } else if (picArray.size == 6) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.VISIBLE
                holder.line_image3.visibility = View.GONE
                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE
                holder.image21.visibility = View.VISIBLE
                holder.image22.visibility = View.VISIBLE
                holder.image23.visibility = View.VISIBLE
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[0] + "&width=300&height=300")
                        .into(holder.image11)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[1] + "&width=300&height=300")
                        .into(holder.image12)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[2] + "&width=300&height=300")
                        .into(holder.image13)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[3] + "&width=300&height=300")
                        .into(holder.image21)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[4] + "&width=300&height=300")
                        .into(holder.image22)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[5] + "&width=300&height=300")
                        .into(holder.image23)
            } else if (picArray.size == 7) {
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
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[0] + "&width=300&height=300")
                        .into(holder.image11)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[1] + "&width=300&height=300")
                        .into(holder.image12)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[2] + "&width=300&height=300")
                        .into(holder.image13)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[3] + "&width=300&height=300")
                        .into(holder.image21)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[4] + "&width=300&height=300")
                        .into(holder.image22)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[5] + "&width=300&height=300")
                        .into(holder.image23)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[6] + "&width=300&height=300")
                        .into(holder.image31)
            } else if (picArray.size == 8) {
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
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[0] + "&width=300&height=300")
                        .into(holder.image11)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[1] + "&width=300&height=300")
                        .into(holder.image12)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[2] + "&width=300&height=300")
                        .into(holder.image13)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[3] + "&width=300&height=300")
                        .into(holder.image21)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[4] + "&width=300&height=300")
                        .into(holder.image22)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[5] + "&width=300&height=300")
                        .into(holder.image23)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[6] + "&width=300&height=300")
                        .into(holder.image31)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[7] + "&width=300&height=300")
                        .into(holder.image32)
            } else if (picArray.size == 9) {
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

                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[0] + "&width=300&height=300")
                        .into(holder.image11)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[1] + "&width=300&height=300")
                        .into(holder.image12)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[2] + "&width=300&height=300")
                        .into(holder.image13)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[3] + "&width=300&height=300")
                        .into(holder.image21)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[4] + "&width=300&height=300")
                        .into(holder.image22)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[5] + "&width=300&height=300")
                        .into(holder.image23)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[6] + "&width=300&height=300")
                        .into(holder.image31)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[7] + "&width=300&height=300")
                        .into(holder.image32)
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + picArray[8] + "&width=300&height=300")
                        .into(holder.image33)
            }
        }

        /**
         * Fills one row from its split string: name, time, shortened text, counters, like icon,
         * follow button, avatar, image grid and delete icon, then installs click handlers that
         * capture this position. The whole bind is wrapped in a try, so any exception, such as a
         * row with fewer than fourteen fields, is logged and leaves the holder partly filled.
         */
        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                s = list!![position].split("+").toMutableList()

                //0 userName 0
                //1 userIcon 1
                //2 postTime 2
                //3 postTextContent 3
                //4 postImages 4
                //5 visitCount 5
                //6 commentCount 6
                //7 praisCount 7
                //8 bIsFav 8
                //9 postId 9
                //10 bIsPraised 10
                //11 bIsFaved 11
                //12 bIsFocused 12
                //13 postUserId 13

                holder.userName.text = s[0]
                // Field 1, the avatar id, is loaded further down; fields 8 and 11 are not shown in
                // the row.
                holder.postTime.text = s[2]
                val strPostContent = GlobalValues.unicode2String(s[3].replace("\u0001", "+"))
                // 根据显示的字符串控制显示格式
                holder.postContent.text = GlobalValues.showFixedText(strPostContent, 50)
                // Field 5 holds the server's visitCount but is displayed in the forward-count
                // view.
                holder.forwardCount.text = s[5]
                holder.commentCount.text = s[6]
                holder.praiseCount.text = s[7]
                // Only "1" shows the red like icon; every other value, including "", shows the
                // white one.
                if (s[10] == "1") {
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)
                } else {
                    holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                }

                // The follow button is hidden on the viewer's own posts, compared by field 13
                // against the login id.
                if (s[13] == GlobalValues.userLoginId) {
                    holder.btnFocused.visibility = View.INVISIBLE

                } else {
                    if (s[13] != GlobalValues.userLoginId) {
                        // Field 12 "1" shows the followed style; any other value shows the follow
                        // prompt.
                        if (s[12] == "1") {
                            //已关注
                            holder.btnFocused.visibility = View.VISIBLE
                            holder.btnFocused.text = "已关注"
                            holder.btnFocused.setTextColor(context!!.resources.getColor(R.color.black))
                            holder.btnFocused.background = context!!.resources.getDrawable(R.drawable.btnview_shape_cancel_focus)
                        } else {
                            holder.btnFocused.visibility = View.VISIBLE
                            holder.btnFocused.text = "+关注"
                            holder.btnFocused.setTextColor(context!!.resources.getColor(R.color.white))
                            holder.btnFocused.background = context!!.resources.getDrawable(R.drawable.btnview_shape_focus)
                        }

                    }
                }

                // A signature based on the current time gives the request a new cache key on every
                // bind, so Glide fetches the avatar again instead of reusing its cache.
                val options = RequestOptions().signature(ObjectKey(System.currentTimeMillis()))
                Glide.with(context!!)
                        .load("http://api.bloomfeed.example/image.aspx?id=" + s[1] + "&width=100&height=100")
                        .apply(options)
                        .into(holder.userHeadImage)
                // Posts without images hide all three grid rows so that a recycled holder does not
                // show another post's pictures.
                if (s[4].length > 2) {
                    setImage(holder, position)
                } else {
                    holder.line_image1.visibility = View.GONE
                    holder.line_image2.visibility = View.GONE
                    holder.line_image3.visibility = View.GONE
                }

                // The delete icon is shown only on the viewer's own posts; the others keep its
                // space because INVISIBLE still takes up layout.
                if (s[13] == GlobalValues.userLoginId) {
                    holder.deleteImage.visibility = View.VISIBLE
                } else {
                    holder.deleteImage.visibility = View.INVISIBLE
                }

                //region Click事件

                //点击用户头像
                holder.itemView.findViewById<RoundImageView>(R.id.img_user_head_image).setOnClickListener(object : View.OnClickListener {
                    // Avatar and user-name taps only call the item listener, which the fragment
                    // leaves empty.
                    override fun onClick(v: View) {
                        itemClickListener!!.onItemClickListener(position)
                    }
                })

                //点击用户名
                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_user_name).setOnClickListener {
                    // Same as the avatar tap: only the item listener runs.
                    itemClickListener!!.onItemClickListener(position)
                }

                //点击发布内容
                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_text).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)

                    // The row is split again at tap time so that the detail screen gets counts and
                    // flags changed in place since this bind.
                    s = list!![position].split("+").toMutableList()
                    goToPostDetailActivity(position, s)
                }

                //图片1
                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail).setOnClickListener {
                    // Each of the three image rows opens the same detail screen as a tap on the
                    // text.
                    itemClickListener!!.onItemClickListener(position)

                    s = list!![position].split("+").toMutableList()
                    goToPostDetailActivity(position, s)
                }
                //图片2
                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail2).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)

                    s = list!![position].split("+").toMutableList()
                    goToPostDetailActivity(position, s)
                }
                //图片3
                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail3).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)

                    s = list!![position].split("+").toMutableList()
                    goToPostDetailActivity(position, s)
                }

                //点击关注用户
                holder.itemView.findViewById<Button>(R.id.btn_huaxiu_focused).setOnClickListener {
                    // Follow runs on a new fragment instance; the list passed in is the shared
                    // companion list, so the follow update and the notify reach this adapter.
                    itemClickListener!!.onItemClickListener(position)

                    HuaxiuFragment().goToFocusUser(position, list!!)
                }

                // 转发
                holder.itemView.findViewById<LinearLayout>(R.id.line_forward).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)

                    // The forward tap only refreshes s; it does not open the share dialog.
                    s = list!![position].split("+").toMutableList()
                }

                // 评论
                holder.itemView.findViewById<LinearLayout>(R.id.line_comment).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)

                    s = list!![position].split("+").toMutableList()
                    goToPostDetailActivity(position, s)
                }

                //  点赞
                holder.itemView.findViewById<LinearLayout>(R.id.line_press_praise).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)

                    // The like flag is flipped in a local copy before sending; the list row is
                    // rewritten only if the server answers with success. Example: field 10 "0"
                    // becomes "1", so a successful reply turns the icon red.
                    s = list!![position].split("+").toMutableList()
                    if (s[10] == "1") {
                        s[10] = "0"
                    } else {
                        s[10] = "1"
                    }
                    // holder is passed so that the icon and count can be updated directly without
                    // rebinding the row.
                    postPraise(holder, s, position, list!!)
                }

                //发布内容删除
                holder.itemView.findViewById<ImageView>(R.id.iv_huaxiu_del_post).setOnClickListener(DelPostClickListener(this@KotlinRecycleAdapter, position))

                //endregion Click事件
            } catch (e: Exception) {
                Log.e("ErrMsg", e.message)
            }
        }

        /**
         * Sends a like toggle for the post id in field 9; the request does not say which
         * direction, and the server returns the new praiseCount inside resultMsg. On success the
         * holder shows the locally flipped flag and the returned count, and the row is rebuilt
         * from the local fields with the new count at index 7.
         */
        private fun postPraise(holder: MyHolder, dataList: List<String>, position: Int, listAll: List<String>) {
            if (dataList.isEmpty()) return

            try {
                Fuel.post("http://api.bloomfeed.example/mobile.ashx")
                        .body("operationCode=DashboardListItemPraise" +
                                "&userId=" + java.net.URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                                "&userToken=" + java.net.URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                                "&id=" + java.net.URLEncoder.encode(dataList[9], "UTF-8"))
                        .response { request, response, result ->
                            if (response.statusCode != 200) {
                                // Uses the adapter's context, which the constructor always sets.
                                GlobalValues.showResponseMsg(response, context!!)
                            } else {
                                val s = String(response.data)
                                val str_json = JSONObject(s)
                                val strRetVal: String? = str_json.getString("retVal")
                                when (strRetVal) {
                                    "1" -> {
                                        // resultMsg is JSON object text and is parsed a second
                                        // time to read praiseCount.
                                        val praiseCount: String = JSONObject(str_json.getString("resultMsg")).getString("praiseCount")
                                        if (dataList[10] == "1") {
                                            holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)
                                        } else {
                                            holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                                        }
                                        holder.praiseCount.text = praiseCount

                                        // The row is rebuilt with exactly fourteen fields and no
                                        // trailing "+". Example: count "12" and field 10 "1" give
                                        // fields 0 to 6 unchanged, "12" at index 7, and fields 8
                                        // to 13 from the local copy with the new flag at 10.
                                        var newData = ""
                                        for (i in 0..6) {
                                            newData += dataList[i] + "+"
                                        }
                                        newData += praiseCount
                                        for (i in 8..13) {
                                            newData += "+" + dataList[i]
                                        }
                                        (listAll as MutableList<String>)[position] = newData

                                    }
                                    else -> {
                                        // On a non-"1" retVal the error is handed to handleErrMsg,
                                        // and the icon and count stay as they were.
                                        val strErrMsg: String? = Json(String(response.data)).obj().getString("errMsg")
                                        //  用以处理错误使用
                                        GlobalValues.handleErrMsg(strRetVal!!, strErrMsg!!, context!!)
                                    }
                                }

                            }
                        }
            } catch (e: Exception) {
                e.message
            }
        }

        /**
         * Opens the profile screen with the name and icon from fields 0 and 1; the user_signature
         * extra also carries field 0, the user name.
         */
        private fun goToProfileFansDetailActivity(position: Int, dataList: List<String>) {
            val intent = Intent(context, ProfileFansDetailActivity::class.java)
            intent.putExtra("user_name", dataList[0]) //用户名
            intent.putExtra("user_icon", dataList[1])
            intent.putExtra("user_signature", dataList[0]) //用户签名
            context?.startActivity(intent)
        }

        private fun goToPostDetailActivity(position: Int, dataList: List<String>) {
            //0 userName 0
            //1 userIcon 1
            //2 postTime 2
            //3 postTextContent 3
            //4 postPicture 4
            //5 visitCount 5
            //6 commentCount 6
            //7 praisCount 7
            //8 bIsFav 8
            //9 postID 9
            //10 bIsPraised 10
            //11 bIsFaved 11
            //12 bIsFocused 12
            //13 postUserId 13

            val intent = Intent(context, PostDetail::class.java)
            intent.putExtra("post_id", dataList[9])
            intent.putExtra("post_title", "花秀详情")
            intent.putExtra("post_text", dataList[3].replace("\u0001", "+"))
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
            intent.putExtra("post_position", position)
            // The tab type is read from a new fragment instance; curTabType is a fixed
            // initializer, so it always equals this feed's tab.
            intent.putExtra("post_cur_forum_type", HuaxiuFragment().curTabType)
            // The adapter's context starts the activity, so the detail screen is opened from the
            // hosting activity.
            context?.startActivity(intent)
        }

        /**
         * Must be called before any row is tapped, since every click handler calls the listener
         * through !!.
         */
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        /**
         * Callback that receives the tapped row's bind-time position before the row's own action
         * runs.
         */
        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }
    }

}
