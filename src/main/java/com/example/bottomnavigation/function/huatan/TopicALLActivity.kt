/*
 * Shows a paged list of all topics. A network call posts the user's id, token and the id of the
 * last loaded topic, then parses the returned topics into plus-joined strings for a nested
 * RecyclerView adapter. The first page fills `list` and builds the adapter. Each pull-up load-more
 * collects into `listLoadmore`, then appends that to `list` and notifies the adapter, which holds
 * the same list instance. `mIsPullUpLoadMore` tells the response handler and initView which path
 * is running, and `mLastPostID` carries the paging cursor between calls.
 */
package com.example.bottomnavigation.function.huatan

import android.annotation.SuppressLint
import android.content.Context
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
import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.FlowerbedTopicBean
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import kotlinx.android.synthetic.main.activity_topic_all.*
import java.net.URLEncoder
import org.json.JSONObject

class TopicALLActivity : ToolBarActivity() {
    private val TAG = "TopicALLActivity"
    private var mRecyclerView: RecyclerView? = null
    /**
     * Backing list shared with the adapter by reference; every loaded topic string ends up here,
     * whether from the first page or appended later.
     */
    private var list: ArrayList<String>? = ArrayList()
    /**
     * Staging list for one load-more page; it is cleared before each request and merged into list
     * in initView.
     */
    private var listLoadmore: ArrayList<String>? = ArrayList()
    private var mAdapter: KotlinRecycleAdapter? = null
    /**
     * Id of the last topic parsed so far, sent as lastId so the server returns the following page;
     * "0" requests the first page.
     */
    private var mLastPostID: String = "0"
    /**
     * True from the load-more trigger until its response is handled; it selects the staging list
     * in the parser and the append path in initView.
     */
    private var mIsPullUpLoadMore: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_topic_all)
        super.onCreate(savedInstanceState)
        initViewAndEvent()
        // Only pull-up loading is offered; with pull-down refresh off, page one is fetched only
        // through initData.
        refreshLayoutTopicALL.setEnableRefresh(false)
        refreshLayoutTopicALL.setRefreshFooter(ClassicsFooter(this))
        // Each pull-up clears the staging list, flags the load-more path and asks for topics after
        // the last id seen.
        refreshLayoutTopicALL.setOnLoadMoreListener({
            listLoadmore?.clear()
            mIsPullUpLoadMore = true
            getTopicAll(mLastPostID)
        })
        initData()
    }
    private fun initViewAndEvent(){
        iv_back.setOnClickListener(this)
        iv_topic_all_search.setOnClickListener(this)
    }
    private fun initData(){
        list?.clear()
        getTopicAll("0")
    }
    private fun getTopicAll(lastID : String){
        try {
            val urlString = "http://app.flowerbed.example/mobile.ashx"
            // Form-encoded body; each value is URL-encoded as UTF-8, so characters like & or + in
            // the id or token cannot break the field boundaries.
            val data = ("operationCode=GetAllTopics&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                    "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")+
                    "&lastId=" + URLEncoder.encode(lastID, "UTF-8"))
            Fuel.post(urlString).body(data).response { request, response, result ->
                if(response.statusCode != 200 && mIsPullUpLoadMore){
                    // On a failed load-more the flag is cleared and the footer is told the load
                    // failed, so a later pull can start a new request.
                    mIsPullUpLoadMore = false
                   refreshLayoutTopicALL.finishLoadMore(false)
                }
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response,this)
                } else {
                    val jsonObject = JSONObject(String(response.data)!!)
                    val strRetVal = Json(String(response.data)!!).obj().getString("retVal")
                    // A retVal of "1" means resultMsg holds a JSON array string of topics; any
                    // other value is passed with errMsg to GlobalValues.handleErrMsg.
                    when (strRetVal) {
                        "1" -> {
                            var jsonArray = JSON.parseArray(jsonObject.getString("resultMsg"))
                            if (jsonArray.size > 0) {
                                for (i: Int in 0..(jsonArray.size - 1)) {
                                    var jsonObjectTopic = JSONObject(jsonArray[i].toString())
                                    var topicID = jsonObjectTopic.getString("id")
                                    // Overwritten for every topic, so after the loop it holds the
                                    // last item's id, the cursor for the next load-more; an empty
                                    // page leaves the previous value.
                                    mLastPostID = topicID
                                    val topicImageID = jsonObjectTopic.getString("image")
                                    val topicTitle = jsonObjectTopic.getString("title")
                                    val topicContent = jsonObjectTopic.getString("content")
                                    // Content goes through unicode2String and then htmlToString3
                                    // before being stored.
                                    val topicContent2title = GlobalValues.unicode2String(topicContent)
                                    val topicContent2 = GlobalValues.htmlToString3(topicContent2title)
                                    val topicPersonCount = jsonObjectTopic.getString("count")
                                    val iconIDList = jsonObjectTopic.getString("icon")
                                    val topicHasReadCount = jsonObjectTopic.getString("hasReadCount")
                                    // Fields are joined with "+" in a fixed order that
                                    // onBindViewHolder and goToTopicDetailActivity read by index.
                                    // For example, id "12", empty image and title "Rose" give
                                    // "12++Rose+…", so index 1 is the empty image. A "+" inside
                                    // any field shifts all later indices.
                                    val topic = topicID + "+" + topicImageID + "+" + topicTitle + "+" + topicContent2 + "+" + topicPersonCount + "+" + iconIDList + "+" + topicHasReadCount
                                    if (mIsPullUpLoadMore) {
                                        listLoadmore!!.add(topic)
                                    } else {
                                        list!!.add(topic)
                                    }
                                }
                            }
                            // Runs even for an empty page, so a load-more still finishes the
                            // footer and the first page still installs the adapter.
                            initView()
                        }
                        else -> {
                            var errMsg = Json(String(response.data)!!).obj().getString("errMsg")
                            // stackTrace[2] supplies the name of the method running this code,
                            // prefixed to the server's error message.
                            GlobalValues.handleErrMsg(strRetVal,Thread.currentThread().stackTrace[2].methodName + ":" + errMsg,this)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.message
            Log.e("getTopicAll", "error msg : " + e.message)

        }
    }
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.iv_topic_all_search -> searchTopic()
        }
    }
    private fun searchTopic(){
    }
    private fun initView() {
        if(mIsPullUpLoadMore){
            refreshLayoutTopicALL.finishLoadMore()
            mIsPullUpLoadMore = false
            // list is the same instance the adapter holds, so appending and notifying is enough
            // and no new adapter is built.
            list?.addAll(listLoadmore!!)
            mRecyclerView?.adapter?.notifyDataSetChanged()
        }else{
            mRecyclerView = findViewById(R.id.rv_topic_all)
            val manager = LinearLayoutManager(this)
            manager.orientation = LinearLayoutManager.VERTICAL
            mRecyclerView?.layoutManager = manager
            // The adapter stores this exact list reference, so later additions to list are visible
            // to it.
            mAdapter = KotlinRecycleAdapter(this, list)
            mRecyclerView?.adapter = mAdapter
            mAdapter?.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
                // A listener must be set, because the row click in onBindViewHolder calls it with
                // !! before opening the detail screen.
                override fun onItemClickListener(position: Int) {}
            })
        }
    }
    /**
     * Renders each plus-joined topic string as a row with an image, title, content, participant
     * count and up to three circular avatars, and opens the topic detail screen on a tap.
     */
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        private var itemClickListener: IKotlinItemClickListener? = null
        /**
         * Holds the split fields of the most recently bound or clicked row;
         * goToTopicDetailActivity reads from it.
         */
        private var s: MutableList<String> = ArrayList()
        private var context: Context? = mContext
        private var list: MutableList<String>? = list

        /**
         * Looks up the row's views once per holder so each bind only sets their contents.
         */
        class MyHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
            var topicImage: ImageView = itemView.findViewById(R.id.iv_topic_image)
            var name: TextView = itemView.findViewById(R.id.tv_topic_name)
            var content: TextView = itemView.findViewById(R.id.tv_topic_content)
            var personCount: TextView = itemView.findViewById(R.id.tv_person_count)
            var image1: ImageView = itemView.findViewById(R.id.iv_head_image1)
            var image2: ImageView = itemView.findViewById(R.id.iv_head_image2)
            var image3: ImageView = itemView.findViewById(R.id.iv_head_image3)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KotlinRecycleAdapter.MyHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_topics, parent, false)
            return MyHolder(view)
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: KotlinRecycleAdapter.MyHolder, position: Int) {
            try {
                s = list!![position].split("+").toMutableList()
                //S [0]:topic id    1:topic image id     2:topic title   3:topic content 1    4:topic person count    5:icon ID list str   6:topic hasReadCount
                holder.name.text =  "#" + s[2]
                holder.content.text = s[3]
                holder.personCount.text = "等" + s[4] + "人参与"
                // An empty image id clears whatever image a recycled holder still shows.
                if (s[1].isNotEmpty())
                    Glide.with(context!!).load("http://app.flowerbed.example/image.aspx?id=" + s[1]).into(holder.topicImage)
                else
                    Glide.with(context!!).clear(holder.topicImage)
                // The icon field is a bracketed comma list. For example, "[5,8]" has length 5,
                // substring(1, 4) gives "5,8", and the split yields two ids, so two avatars load
                // and the third is hidden. "[]" has length 2 and takes the else branch.
                if(s[5].length > 2) {
                    // a recycled holder may have had these hidden
                    holder.image1.visibility = View.VISIBLE
                    holder.image2.visibility = View.VISIBLE
                    holder.image3.visibility = View.VISIBLE
                    var idList = s[5].substring(1, s[5].length - 1).split(",")
                    // Only lists of one to three ids load avatars; unused slots are set to GONE.
                    when(idList.size){
                        3 -> { //3 ids list
                            Glide.with(context!!).load("http://app.flowerbed.example/image.aspx?id=" + idList[0]).apply(GlobalValues.optCircle).into(holder.image1)
                            Glide.with(context!!).load("http://app.flowerbed.example/image.aspx?id=" + idList[1]).apply(GlobalValues.optCircle).into(holder.image2)
                            Glide.with(context!!).load("http://app.flowerbed.example/image.aspx?id=" + idList[2]).apply(GlobalValues.optCircle).into(holder.image3)
                        }
                        2 -> { //2 ids list
                            Glide.with(context!!).load("http://app.flowerbed.example/image.aspx?id=" + idList[0]).apply(GlobalValues.optCircle).into(holder.image1)
                            Glide.with(context!!).load("http://app.flowerbed.example/image.aspx?id=" + idList[1]).apply(GlobalValues.optCircle).into(holder.image2)
                            holder.image3.visibility = View.GONE
                        }
                        1 -> { //1 ids list
                            Glide.with(context!!).load("http://app.flowerbed.example/image.aspx?id=" + idList[0]).apply(GlobalValues.optCircle).into(holder.image1)
                            holder.image2.visibility = View.GONE
                            holder.image3.visibility = View.GONE
                        }
                        else -> {
                        }
                    }
                }else{
                    holder.image1.visibility = View.GONE
                    holder.image2.visibility = View.GONE
                    holder.image3.visibility = View.GONE
                    // With no icon ids, the participant-count text is replaced by a fixed message.
                    holder.personCount.text = "暂时还没有人参与"
                }

                // The click handler re-splits this row from list at click time, so s holds this
                // row's fields rather than those of the last bound row when the detail screen
                // reads them.
                holder.itemView.findViewById<LinearLayout>(R.id.line1).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split("+").toMutableList()
                    goToTopicDetailActivity(position,s)
                }

            } catch (e: Exception) {
                Log.e("ErrMsg", e.message)
            }
        }
        /**
         * Builds a FlowerbedTopicBean from the seven fields in s and starts the detail screen
         * through FlowerbedTopicDetailAct.start; a string with fewer than seven fields throws, and
         * the exception is only logged.
         */
        private fun goToTopicDetailActivity(position: Int, dataList : MutableList<String>){
            try {
                var bean = FlowerbedTopicBean()
                bean.id = s[0]
                bean.image = s[1]
                bean.title = s[2]
                bean.content = s[3]
                bean.count = s[4]
                bean.icon = s[5]
                bean.hasReadCount = s[6]
                FlowerbedTopicDetailAct.start(context!!,bean)
            }catch (e:Exception){
                Log.e("TopicALLActivity", "goToTopicDetailActivity: ${e.printStackTrace()}" )
            }
        }

        override fun getItemCount(): Int {
            // Reads the shared list, so rows appended by the activity appear after
            // notifyDataSetChanged.
            return list!!.size
        }
        interface IKotlinItemClickListener {
            /**
             * 执行RecycleView的Item的点击事件
             * @param position 点击RecycleView的Item的位置
             */
            fun onItemClickListener(position: Int)
        }
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }
        /**
         * Removes repeated strings in place and keeps the first occurrence. For each i it scans
         * the earlier indices j; on a match it removes i and steps i back, so the element that
         * shifted into i is checked next. For example, [a,b,a,c]: at i=2 it matches j=0, removes
         * that entry and rechecks index 2, now c, which is kept, giving [a,b,c].
         */
        private fun removeSameItem() {
            var i = 0
            while (i < list!!.size) {
                var j = 0
                while (j < i) {
                    if (list!![i] == list!![j]) {
                        list!!.removeAt(i)
                        --i
                        break
                    }
                    ++j
                }
                ++i
            }
        }
    }
}
