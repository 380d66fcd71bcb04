/*
 * Shows the signed-in user's fans in a paged list and lets the user follow or unfollow each fan
 * back. getFansList posts a form request, packs each returned record into one separator-joined
 * string and stores it in the companion lists. initView then either builds a fresh
 * KotlinRecycleAdapter over list or, after a pull-up load, appends listLoadmore and refreshes. A
 * full reload through initData runs on creation, on an OperateFansEvent, or on message 1 sent to
 * mProfileFansMsgHandler. The adapter's follow button calls back into foucsMyFans, which rewrites
 * the row's status field once the server confirms and redraws that row.
 */
package com.example.bottomnavigation.function.profile

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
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
import com.example.bottomnavigation.event.OperateFansEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.utils.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import java.net.URLEncoder

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import com.example.bottomnavigation.extension.GlobalValues.Companion.ITEM_SEP

class ProfileFansActivity : ToolBarActivity() {
    /**
     * These companion fields belong to the class, not to one activity instance. list holds the
     * rows on screen; listLoadmore holds the rows of a pending load-more page until initView
     * merges them.
     */
    companion object {
        /**
         * This handler is public so other code can post a message with what == 1 to force a
         * reload. Each onCreate replaces it.
         */
        var mProfileFansMsgHandler: Handler? = null
        private var mRecyclerView: RecyclerView? = null
        private var list: ArrayList<String>? = ArrayList()
        private var listLoadmore: ArrayList<String>? = ArrayList()
    }

    private var adapter: KotlinRecycleAdapter? = null
    /**
     * True while a pull-up page request is outstanding. getFansList uses it to choose where new
     * rows go, and initView uses it to choose between appending and rebuilding. It is cleared on
     * an HTTP failure or after the merge.
     */
    private var mIsPullUpLoadMore = false
    private val TAG = "ProfileFansAct"
    /**
     * Holds the id of the last record received and is sent as the lastId cursor for the next page;
     * "0" asks for the first page. It is overwritten for each record, so after a page it holds
     * that page's final id.
     */
    private var mLastPostID = "0"
    //收到粉丝操作事件后在主线程重新加载列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: OperateFansEvent) {
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_fans)
        super.onCreate(savedInstanceState)
        setTitle("我的粉丝")

        this.registerEventBus()

        // A Handler built without a Looper binds to the looper of the thread running onCreate,
        // which is the main thread, so handleMessage can touch views.
        mProfileFansMsgHandler = object: Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    initData()
                }
            }
        }
        // Pull-down refresh is turned off; only the load-more footer is active.
        findViewById<SmartRefreshLayout>(R.id.refreshLayoutFans).isEnableRefresh = false
        findViewById<SmartRefreshLayout>(R.id.refreshLayoutFans).setRefreshFooter(ClassicsFooter(this))
        findViewById<SmartRefreshLayout>(R.id.refreshLayoutFans).setOnLoadMoreListener {
            // With no rows there is nothing to page past, so the footer is closed at once without
            // a request.
            if (list!!.isEmpty())
            {
                findViewById<SmartRefreshLayout>(R.id.refreshLayoutFans).finishLoadMore()
            }
            else {
                // The page buffer is emptied first so that initView merges only this page's rows.
                listLoadmore?.clear()
                mIsPullUpLoadMore = true
                getFansList(mLastPostID)
            }
        }
        initData()
    }

    private fun initData() {
        list?.clear()
        getFansList("0")
    }

    /**
     * Sends GetUserFans with the user id, the token and the lastId cursor, each URL-encoded for
     * the form body. A non-200 reply closes a pending load-more as failed and shows the response
     * message. On a 200 reply, retVal "1" appends the parsed rows and calls initView; any other
     * retVal passes errMsg to handleErrMsg.
     */
    private fun getFansList(itemLastID:String) {
        try {
            Fuel.post("https://app.example/mobile.ashx")
                    .body("operationCode=GetUserFans&userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}&userToken="+
                            "${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}&lastId=${URLEncoder.encode(itemLastID, "UTF-8")}")
                    .response{request, response, result ->
                        if (response.statusCode != 200 && mIsPullUpLoadMore) {
                            mIsPullUpLoadMore = false
                            findViewById<SmartRefreshLayout>(R.id.refreshLayoutFans).finishLoadMore(false)
                        }
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, this)
                        }
                        else {
                            // The body is parsed twice: once through Fuel's Json to read retVal,
                            // and again through org.json to read resultMsg.
                            val retVal = Json(String(response.data)).obj().getString("retVal")
                            when (retVal) {
                                "1" ->{
                                    val resultMsg = JSONObject(String(response.data)).getString("resultMsg")
                                    // resultMsg holds a JSON array as a string. It is parsed with
                                    // fastjson, and each element is turned back into text and
                                    // reparsed with org.json to read its fields.
                                    val dataArray = JSON.parseArray(resultMsg)
                                    // An empty page still falls through to initView, so the footer
                                    // gets closed and the empty state gets checked.
                                    if (dataArray.size > 0) {
                                        for (i in 0 until dataArray.size)
                                        {
                                            val Object = dataArray[i].toString()
                                            val jsonObject = JSONObject(Object)

                                            mLastPostID = jsonObject.getString("id")
                                            val fansId = jsonObject.getString("fanId")
                                            val fansUserName = jsonObject.getString("name")
                                            val fansHeadImage = jsonObject.getString("bitmap")
                                            val fansStatus = jsonObject.getString("fanStatus")
                                            // Each row is packed as
                                            // name, image, id, signature, status joined by the
                                            // control character U+0001. Readers split on it
                                            // and use the index positions 0 to 4, so the field
                                            // order here must match the adapter and foucsMyFans.
                                            val userMessage = "${fansUserName}${ITEM_SEP}${fansHeadImage}${ITEM_SEP}${fansId}" +
                                                    "${ITEM_SEP}${jsonObject.getString("signature")}${ITEM_SEP}${fansStatus}"
                                            // During a page load, rows are buffered instead of
                                            // going straight into list, so initView adds them only
                                            // once.
                                            if (mIsPullUpLoadMore) {
                                                listLoadmore!!.add(userMessage)
                                            }
                                            else {
                                                list!!.add(userMessage)
                                            }
                                        }
                                    }
                                    initView()
                                }
                                else ->{
                                    val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                    // The error text is prefixed with a method name taken from the
                                    // current thread's stack trace.
                                    GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:${errMsg}", this)
                                }
                            }
                        }
                    }
        }
        catch (e: Exception) {
            e.message
        }
        finally {

        }
    }
    /**
     * The finish button returns RESULT_OK with the intent that started the activity, then closes
     * it.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btn_finish) {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * operCode is SetFocusUser or CancelFocusUser, chosen by the adapter, and fanId is sent as id.
     * The row is split before the request, so the later rewrite uses the fields as they were at
     * call time. On retVal "1" it sets field 4, joins the fields again, stores the result at
     * position and asks the adapter to rebind that row.
     */
    private fun foucsMyFans(operCode:String, fanId:String, position:Int, listdata:ArrayList<String>)
    {
        val strSplit = listdata[position].split(ITEM_SEP)
        val s:MutableList<String> = strSplit.toMutableList()
        try {
            Fuel.post("https://app.example/mobile.ashx")
                .body("operationCode=${operCode}&userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}&userToken="+
                        "${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}&id=${URLEncoder.encode(fanId, "UTF-8")}")
                .response{request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this)
                    }
                    else{
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        when (retVal) {
                            "1" ->{
                                // Example: the row name, img, 42, hi, 0 with SetFocusUser becomes
                                // name, img, 42, hi, 1, so the next bind shows the mutual-follow
                                // style.
                                s[4] = if (operCode == "SetFocusUser") "1" else "0"
                                var strNewItem :String = ""
                                for (i:String in s) {
                                    strNewItem += "${i}${ITEM_SEP}"
                                }
                                // Drops the trailing separator added by the loop. For example,
                                // ["a","b"] builds "a", sep, "b", sep, which becomes "a", sep, "b".
                                strNewItem = strNewItem.substring(0, strNewItem.length-1)
                                listdata[position] = strNewItem
                                // Only this row rebinds, so its button is redrawn from the stored
                                // status that was just written.
                                mRecyclerView?.adapter?.notifyItemChanged(position)
                            }
                            else ->{
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:${errMsg}", this)
                            }
                        }
                    }
                }
        }
        catch (e: Exception) {
            e.message
        }
        finally {

        }
    }
    /**
     * Configures the RecyclerView's layout manager, divider and animator, then either merges a
     * loaded page or attaches a new adapter.
     */
    private fun initView() {
        mRecyclerView = findViewById<RecyclerView>(R.id.profile_fans_recycler_view)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = OrientationHelper.VERTICAL
        mRecyclerView?.layoutManager = linearLayoutManager
        val divideLine = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        divideLine.setDrawable(resources.getDrawable(R.drawable.divider_line))
        mRecyclerView?.addItemDecoration(divideLine)
        mRecyclerView?.itemAnimator = DefaultItemAnimator()
        // Paging path: close the footer, clear the flag, append the buffered page to the shared
        // list and notify a full data change.
        if (mIsPullUpLoadMore)
        {
            findViewById<SmartRefreshLayout>(R.id.refreshLayoutFans).finishLoadMore()
            mIsPullUpLoadMore = false
            list?.addAll(listLoadmore!!)
            mRecyclerView?.adapter?.notifyDataSetChanged()
        }
        else {
            // First-page path: show the empty view if there are no rows, then attach a new adapter
            // over the same list object, so later changes to list are seen after a notify.
            setEmptyUI()
            adapter = KotlinRecycleAdapter(this, list)
            mRecyclerView?.adapter = adapter

            // The row click handlers call this listener with !!, so it must be set before any row
            // is clicked. Here it does nothing.
            adapter?.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
                override fun onItemClickListener(position: Int) {

                }
            })
        }
    }

    private fun setEmptyUI() {
        // This only makes the empty view visible; nothing here hides it again.
        if (list!!.isEmpty())
        {
            val line_empty:LinearLayout = findViewById(R.id.line_empty)
            line_empty.visibility = View.VISIBLE
        }
    }
    /**
     * Binds each packed row: field 0 is the name, 1 the image id, 2 the user id, 3 the signature
     * and 4 the follow-back status. It keeps a reference to the activity's list rather than its
     * own.
     */
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        private var context: Context = mContext
        private var list: ArrayList<String>? = list
        /**
         * Holds the split fields of the row bound most recently. The button click handler splits
         * the row again because by then s may belong to another row.
         */
        private var s:List<String> = ArrayList()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_profile_fans, parent, false)

            return MyHolder(view)
        }

        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var textUserName: TextView = itemView!!.findViewById(R.id.text_user_name)
            var userSignature: TextView = itemView!!.findViewById(R.id.text_user_signature)
            var userIcon: ImageView = itemView!!.findViewById(R.id.img_user_head_image)
            var fanStatus: Button = itemView!!.findViewById(R.id.btn_focused)
        }
        override fun getItemCount(): Int {
            // Requires list to be non-null.
            return list?.size!!
        }
        private var itemClickListener: IKotlinItemClickListener? = null

        /**
         * Opens the detail screen for field 2, the user id. An exception, such as a row with too
         * few fields, is logged instead of thrown.
         */
        private fun goToProfileFansDetailActivity(position: Int) {
            Log.e("ProfileFansAct", "goToProfileFansDetailActivity: position = $position")
            try {
                val str = list!![position]
                val strSplit = str.split(ITEM_SEP)
                UserDetailAct.start(context, strSplit[2])
            }
            catch (e: Exception) {
                e.printStackTrace()
                Log.e("ProfileFansAct", "goToProfileFansDetailActivity: ${Unit}")
            }
        }
        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                s = list!![position].split(ITEM_SEP)
                holder.textUserName.text = s[0]
                holder.userSignature.text = s[3]
                // "1" means the user already follows this fan back, which gives the mutual style;
                // any other value gives the follow style.
                if (s[4] == "1") {
                    holder.fanStatus.text = "互相关注"
                    holder.itemView.findViewById<Button>(R.id.btn_focused).background = context.resources.getDrawable(R.drawable.btnview_shape_cancel_focus2)
                    holder.fanStatus.setTextColor(ContextCompat.getColor(context, R.color.gray))
                }
                else {
                    holder.fanStatus.text = "+关注"
                    holder.itemView.findViewById<Button>(R.id.btn_focused).background = context.resources.getDrawable(R.drawable.btnview_shape_focus2)
                    holder.fanStatus.setTextColor(ContextCompat.getColor(context, R.color.huaJiang))
                }

                // The signature is the current time, so Glide's cache key differs on every bind
                // and the avatar is loaded again each time.
                val option = RequestOptions().signature(ObjectKey(System.currentTimeMillis()))
                                        .circleCrop()
                // Field 1 goes into the image query with a fixed 100 by 100 size and a circle
                // crop.
                Glide.with(context).load("https://app.example/image.aspx?id=" + s[1] + "&width=100&height=100").apply(option).into(holder.userIcon)

                // Clicks on the avatar and on the name both report the position to the listener
                // and open the fan's detail screen.
                holder.itemView.findViewById<RoundImageView>(R.id.img_user_head_image).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    goToProfileFansDetailActivity(position)
                }

                holder.itemView.findViewById<TextView>(R.id.text_user_name).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    goToProfileFansDetailActivity(position)
                }

                // Reads the status from the stored row at click time and restyles the button at
                // once. It then asks the activity to change the follow state; the stored field 4
                // changes only after the server returns retVal "1". The cast yields null, and so
                // no request, unless the adapter's context is a ProfileFansActivity.
                holder.itemView.findViewById<Button>(R.id.btn_focused).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP)
                    val status = s[4]
                    if (status == "1") {
                        holder.itemView.findViewById<Button>(R.id.btn_focused).text = "+关注"
                        holder.itemView.findViewById<Button>(R.id.btn_focused).setTextColor(context.resources.getColor(R.color.huaJiang))
                        holder.itemView.findViewById<Button>(R.id.btn_focused).background = context.resources.getDrawable(R.drawable.btnview_shape_focus2)
                    } else {
                        holder.itemView.findViewById<Button>(R.id.btn_focused).text = "互相关注"
                        holder.itemView.findViewById<Button>(R.id.btn_focused).setTextColor(context.resources.getColor(R.color.black))
                        holder.itemView.findViewById<Button>(R.id.btn_focused).background = context.resources.getDrawable(R.drawable.btnview_shape_cancel_focus2)
                    }
                    // Example: a stored status of "1" sends CancelFocusUser; "0" or any other
                    // value sends SetFocusUser.
                    val operCode = if (status == "1") "CancelFocusUser" else "SetFocusUser"
                    (context as? ProfileFansActivity)?.foucsMyFans(operCode, s[2], position, list!!)
                }
            }
            catch (e: Exception) {
                // A row with fewer than five fields throws while binding. The exception is logged
                // here and the holder is left partly bound.
                Log.e("ErrMsg", e.message)
            }
        }
        /**
         * Replaces any listener set earlier; the click handlers read it each time a row is
         * clicked.
         */
        fun setOnKotlinItemClickListener(itemClickListener:  IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }
        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }
    }
}
