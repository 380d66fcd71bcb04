/*
 * Shows the signed-in user's favorited posts as a paged list fetched from a form-encoded POST
 * service, and lets the user open or delete each entry. onCreate sets up the load-more footer and
 * calls initData, which clears the shared list and asks for the first page. getFavList turns each
 * returned record into one ITEM_SEP-joined string and then calls initView, which either builds a
 * new adapter or, after a load-more, appends the staged page. The list and RecyclerView live in
 * the companion object, so delAItemOfFavList, the adapter's delete dialog and the event handler
 * all work on the same data.
 */
package com.example.bottomnavigation.function.profile

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.autopicture.gui.CPDialog
import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.event.DelFavItemEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.huadian.HuadianItemDetail
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import java.net.URLEncoder
import kotlinx.android.synthetic.main.activity_profile_fav.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import com.example.bottomnavigation.extension.GlobalValues.Companion.ITEM_SEP

class ProfileFavActivity : ToolBarActivity() {

    companion object {
        /**
         * Companion fields outlive any single activity instance; list backs the adapter by
         * reference, while listLoadmore only stages one load-more page before it is appended.
         */
        private var mRecyclerView: RecyclerView? = null
        private var list: ArrayList<String>? = ArrayList()
        private var listLoadmore: ArrayList<String>? = ArrayList()
    }

    /**
     * True only between a load-more request and its handling, it decides whether parsed items go
     * to listLoadmore or list and whether initView appends or rebuilds.
     */
    private var mIsPullUpLoadMore = false
    private val TAG = ProfileFavActivity::class.java.simpleName

    /**
     * Runs on the main thread; with mIsPullUpLoadMore false, initView takes the rebuild branch, so
     * an emptied list gets a fresh adapter and the empty layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: DelFavItemEvent){
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_fav)
        super.onCreate(savedInstanceState)
        setTitle("我的收藏")
        // Registration comes before any request, so a DelFavItemEvent posted after a delete
        // reaches onReceivedEvent.
        registerEventBus()
        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {
        // Only pull-up paging is enabled, so the first page is requested once, from onCreate.
        refreshLayoutFav.setEnableRefresh(false)
        refreshLayoutFav.setRefreshFooter(ClassicsFooter(this))
        refreshLayoutFav.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // With nothing loaded there is no last id to page from, so the footer is closed
                // straight away.
                if (list?.isEmpty()!!){
                    refreshLayoutFav.finishLoadMore()
                }else{
                    // Clearing the staging buffer makes initView append only this request's items.
                    listLoadmore?.clear()
                    mIsPullUpLoadMore = true
                    getFavList(mLastPostID)
                }

            }
        })
    }

    /**
     * "0" requests the first page; each parsed record overwrites it, so after records with ids 31,
     * 30, 29 it holds "29" and the next load-more asks for items after that.
     */
    private var mLastPostID = "0"
    @SuppressLint("CheckResult")
    private fun getFavList(itemLastId : String) {
        try {
            // All values are URL-encoded into a form body; the result is handled in the response
            // callback below.
            Fuel.post("http://service.example/mobile.ashx")
                    .body("operationCode=GetUserFav&userId="+URLEncoder.encode(GlobalValues.userLoginId,"UTF-8")+"&userToken="+
                            URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8")+"&lastId="+URLEncoder.encode(itemLastId,"UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode != 200){
                            // On a failed load-more the flag is reset and the footer is closed
                            // with failure, so the user can pull again; the message is shown just
                            // after.
                            if (mIsPullUpLoadMore){
                                mIsPullUpLoadMore = false
                                refreshLayoutFav.finishLoadMore(false)
                            }
                        }
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, this)
                        } else {
                            // retVal "1" means success; any other value is passed with errMsg to
                            // handleErrMsg.
                            val objText = Json(String(response.data)).obj()
                            when (objText.getString("retVal")) {
                                "1" -> {
                                    val jsonObject = JSONObject(String(response.data))
                                    // resultMsg holds a JSON array as a string; fastjson parses
                                    // the array and each element is re-read with org.json.
                                    val jsonArray = JSON.parseArray(jsonObject.getString("resultMsg"))
                                    if (jsonArray.isNotEmpty()){
                                        for (i in 0 until jsonArray.size){
                                            val jsonOb = JSONObject(jsonArray[i].toString())
                                            val itemId = jsonOb.getString("itemId")
                                            val title = jsonOb.getString("title")
                                            val picId = jsonOb.getString("picId")
                                            val content = jsonOb.getString("content")
                                            // Content is reduced from HTML to plain text here,
                                            // because the adapter shows the stored string as-is.
                                            val contentStr = GlobalValues.htmlToString(content)
                                            val time = jsonOb.getString("time")
                                            val id = jsonOb.getString("id")
                                            // Paging uses the record's "id", while itemId (field
                                            // 0) is what the adapter uses to open the detail
                                            // screen and to delete.
                                            mLastPostID = id
                                            // each entry is stored as itemId, title, picId, content, time joined by ITEM_SEP
                                            val s = listOf(itemId, title, picId, contentStr, time).joinToString(ITEM_SEP)
                                            if (mIsPullUpLoadMore){
                                                listLoadmore!!.add(s)
                                            }else{
                                                list!!.add(s)
                                            }
                                        }
                                    }
                                    // Called even for an empty page: a load-more then closes the
                                    // footer and appends nothing, and a first load shows the empty
                                    // layout.
                                    initView()
                                }
                                else -> {
                                    val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                    // The error text is prefixed with a method name taken from the
                                    // current call stack.
                                    GlobalValues.handleErrMsg(objText.getString("retVal"), Thread.currentThread().stackTrace[2].methodName+":"+errMsg, this)
                                }
                            }

                        }
                    }
        } catch (e: Exception) {
            Log.e(TAG, "getFavList: ${e.printStackTrace()}")
        }

    }

    override fun onClick(v: View) {
        super.onClick(v)
    }

    private fun initData() {
        // The companion list survives earlier instances of this activity, so without clearing,
        // reopening the screen would show each favorite twice.
        list?.clear()
        getFavList("0")
    }

    @SuppressLint("CheckResult")
    fun delAItemOfFavList(id : String, position:Int) {
        try {
            Fuel.post("http://service.example/mobile.ashx")
                    .body("operationCode=DelUserFav&userId="+ URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")+"&userToken="+
                            URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")+"&favPostId="+ URLEncoder.encode(id, "UTF-8"))
                    .response {request, response, resultString->
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, this)
                        }else{
                            val objText = Json(String(response.data)).obj()
                            when(objText.getString("retVal")){
                                "1" -> {
                                    // Removing the row and then refreshing the range after it
                                    // rebinds the later rows, so their click handlers capture
                                    // updated positions; for five items, deleting position 1
                                    // refreshes 3 rows starting at 1.
                                    list?.removeAt(position)
                                    mRecyclerView?.adapter?.notifyItemRemoved(position)
                                    mRecyclerView?.adapter?.notifyItemRangeChanged(position, list?.size!!-position)
                                    // When the last row goes, the posted event reaches
                                    // onReceivedEvent, which rebuilds the view and shows the empty
                                    // layout.
                                    if (list?.isEmpty()!!){
                                        Log.i(TAG, "delAItemOfFavList: list is empty.")
                                        post(DelFavItemEvent())
                                    }
                                }
                                else -> {
                                    val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(objText.getString("retVal"),Thread.currentThread().stackTrace[2].methodName+":"+errMsg, this)
                                }
                            }
                        }
                    }
        }catch (e:Exception){
            e.message
        }finally {

        }
    }

    @SuppressLint("SetTextI18n")
    private fun initView(){
        // The companion reference is reassigned on every call, so it points at the current
        // activity's RecyclerView.
        mRecyclerView = findViewById(R.id.rv_profile_fav)
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView?.layoutManager = manager
        // The existing adapter holds the same list object, so appending the staged page and
        // calling notifyDataSetChanged is enough to show the new rows.
        if (mIsPullUpLoadMore){
            refreshLayoutFav.finishLoadMore()
            mIsPullUpLoadMore = false
            list?.addAll(listLoadmore!!)
            mRecyclerView?.adapter?.notifyDataSetChanged()
        }else{
            // Shows line_empty when the list has no entries.
            setEmptyUI()
            val adapter = KotlinRecycleAdapter(this, list)
            mRecyclerView?.adapter = adapter
            // A listener must be set, because every click handler in the adapter calls it with !!
            // before doing its own work.
            adapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
                override fun onItemClickListener(position: Int) {

                }
            })
        }
    }

    private fun setEmptyUI(){
        if (list?.isEmpty()!!){
            line_empty.visibility = View.VISIBLE
        }
    }

    /**
     * Binds each ITEM_SEP-joined favorite string to a row with a title, content, time, thumbnail
     * and delete icon, and opens the detail screen or the delete dialog on click.
     */
    class KotlinRecycleAdapter(mContext:Context, list_in: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {

        private var context:Context? = null
        private var list:ArrayList<String>? = null
        private var itemClickListener:IKotlinItemClickListener? = null

        init {
            this.context = mContext
            this.list = list_in
        }

        /**
         * Shared by all rows and overwritten on every bind and click, so each handler re-splits
         * its own position before reading s[0].
         */
        var s: List<String> = ArrayList()

        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var textHuadianTitle: TextView = itemView!!.findViewById(R.id.tv_huadian_title)
            var textHuadianContent: TextView = itemView!!.findViewById(R.id.tv_huadian_content)
            var textHuadianTime : TextView = itemView!!.findViewById(R.id.tv_huadian_time)
            var ivHuadianPic: ImageView = itemView!!.findViewById(R.id.iv_huadian_pic)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):MyHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_profile_fav, parent, false)
            return MyHolder(view)
        }

        override fun getItemCount(): Int {
            // Row count comes straight from the shared list, so it reflects appends and removals
            // made by the activity.
            return list?.size!!
        }

        private fun goToPostDetailActivity(itemId:String){
            // The detail screen receives both the item id and a URL built from it, plus the banner
            // flag set to "1".
            val huadian_url = "http://service.example/huadian_detail.aspx?id=$itemId"
            Log.i("ProfileFavActivity", "goToPostDetailActivity(): $huadian_url")
            val intent = Intent(context, HuadianItemDetail::class.java)
            intent.putExtra("huadian_id", itemId)
            intent.putExtra("huadian_url", huadian_url)
            intent.putExtra("huadian_is_banner", "1")
            context?.startActivity(intent)
        }

        override fun onBindViewHolder(holder:MyHolder, position:Int){
            try {
                // Split fields by index: 0 itemId, 1 title, 2 picId, 3 content, 4 time.
                s = list!![position].split(ITEM_SEP) as MutableList<String>
                holder.textHuadianTitle.text = s[1]
                holder.textHuadianContent.text = s[3]
                holder.textHuadianTime.text = s[4]
                // Glide loads the thumbnail by picId at 200 by 200 into the row's image view.
                Glide.with(context!!).load("http://service.example/image.aspx?id="+s[2]+"&width=200&height=200").into(holder.ivHuadianPic)
                // The title, the text block and the image area all open the same detail screen for
                // this row's itemId.
                holder.itemView.findViewById<TextView>(R.id.tv_huadian_title).setOnClickListener{
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP) as MutableList<String>
                    goToPostDetailActivity(s[0])
                }
                holder.itemView.findViewById<LinearLayout>(R.id.line_fav_text).setOnClickListener{
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP) as MutableList<String>
                    goToPostDetailActivity(s[0])
                }
                holder.itemView.findViewById<LinearLayout>(R.id.line_image).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP) as MutableList<String>
                    goToPostDetailActivity(s[0])
                }

                holder.itemView.findViewById<ImageView>(R.id.iv_fav_delete).setOnClickListener{
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split(ITEM_SEP) as MutableList<String>
                    val alert = CPDialog(context)
                    alert.setMessage("确定删除收藏?")
                    alert.setCancelable(false)
                    alert.setPositiveButton("取消", null)
                    // The positive button only dismisses the dialog; the negative one asks the
                    // hosting ProfileFavActivity to delete this itemId at this position.
                    alert.setNegativeButton("确认", object:View.OnClickListener{
                                override fun onClick(p0: View?) {
                                    (context as? ProfileFavActivity)?.delAItemOfFavList(s[0], position)
                                }

                            })
                            .show()
                }
            } catch (e:Exception){
                // A failure while binding is logged, so the row may be left only partly filled.
                Log.e("ErrMsg",e.message)
            }
        }

        /**
         * Replaces any earlier listener; only one is kept.
         */
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        /**
         * Receives the adapter position of the clicked row before the row's own action runs.
         */
        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }
    }

}
