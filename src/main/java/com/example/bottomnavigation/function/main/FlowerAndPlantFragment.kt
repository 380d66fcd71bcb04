/*
 * Shows a vertical list of forum posts for tab 1, loaded from a server by an HTTP form post once
 * the host activity is created. initData resets the shared list and sends the request. It turns
 * each post object in the reply into one '+'-joined string of twelve fields, then calls initView,
 * which builds the RecyclerView and a new adapter over that same list. The adapter and the click
 * handler both split a row back into fields with splitItem and read them by index. Returning from
 * the detail screen with RESULT_OK runs initData again, so the rows are rebuilt from a fresh
 * reply.
 */
package com.example.bottomnavigation.function.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.BaseFragment
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.huatan.DashboardItemDetailActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import org.json.JSONObject

class FlowerAndPlantFragment : BaseFragment() {
    companion object {
        val TAG: String = FlowerAndPlantFragment::class.java.simpleName

        /**
         * Splits a row built by initData back into its twelve fields. The first three and last
         * eight pieces are fixed, and everything between them is rejoined with '+' as field 3, so
         * post text containing '+' stays whole. Example: 'u+i+t+a+b+img+1+2+3+4+9+0+1' gives 13
         * pieces; take(3) yields u,i,t, subList(3, 5) yields 'a+b', and takeLast(8) yields img
         * through the final 1, twelve fields in all. It needs at least 11 pieces, or subList
         * throws.
         */
        private fun splitItem(s: String): List<String> {
            val p = s.split("+")
            return p.take(3) + p.subList(3, p.size - 8).joinToString("+") + p.takeLast(8)
        }
    }

    /**
     * Sent as the tabId form field of every list request.
     */
    private val curTabType : Int = 1
    /**
     * Holds one '+'-joined string per post and is null until initData runs. The same instance is
     * handed to the adapter, so the fragment and the adapter read identical rows by position.
     */
    private var list: ArrayList<String> ? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        return inflater.inflate(R.layout.fragment_dashboard_flower_plant, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.v("DashboardFragment", "-----------FlowerAndPlantFragment()::onActivityCreated--------")
        initData()
    }

    /**
     * Called only from the success branch of initData's response callback, after list is filled.
     * Each call creates a new adapter over the current list, so a reload shows the latest rows.
     */
    private fun initView(): Unit {
        val rv = activity?.findViewById<RecyclerView>(R.id.listview_camp1)
        val manager = LinearLayoutManager(requireContext())
        manager.orientation = LinearLayoutManager.VERTICAL//是否是垂直线性布局，否则就是水平
        rv?.layoutManager = manager
        val decoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        decoration.setDrawable(resources.getDrawable(R.drawable.divider_line))//分割线由包含纯色的drawable组成，还是挺灵活的
        rv?.addItemDecoration(decoration)
        rv?.itemAnimator = DefaultItemAnimator()//动画，非必须
        val adapter = KotlinRecycleAdapter(requireContext(), list)
        rv?.adapter = adapter
        //添加item的点击事件
        adapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
                val values = splitItem(list!![position])
                //这个值是每次点击之后返回的
                val intent = Intent(activity, DashboardItemDetailActivity::class.java)
                intent.putExtra("userName", values[0])    // 用户名
                intent.putExtra("textTitle", "主题" + (position + 1).toString() + "-" + values[3])
                intent.putExtra("postCreateTime", values[2])
                intent.putExtra("postTextContent", values[3])
                intent.putExtra("visitCount", values[5])
                intent.putExtra("commentCount", values[6])
                intent.putExtra("praiseCount", values[7])
                intent.putExtra("favCount", values[8])
                intent.putExtra("postId", values[9])
                // The praise and favourite flags are passed only when logged in, matching the
                // adapter, which draws those icons only in that case.
                if (GlobalValues.bHasLogined) {
                    intent.putExtra("bIsPraised", values[10])
                    intent.putExtra("bIsFaved", values[11])
                }
                // Launched with USER_POST_OPER so that onActivityResult can reload the list when
                // the detail screen returns RESULT_OK.
                startActivityForResult(intent, GlobalValues.USER_POST_OPER)
            }
        })
    }

    /**
     * Formats the current moment in the Asia/Shanghai zone as 'yyyy-MM-dd HH:mm', to the minute.
     */
    private fun getCurTime(): String {
        val ca = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return sdf.format(ca.time)
    }

    /**
     * Replaces list with a new empty one before the request, so rows from an earlier load are
     * dropped. The reply is handled later in Fuel's callback, and the view is rebuilt only when
     * the server answers retVal '1'.
     */
    private fun initData() {
        list = ArrayList()
        try {
            // The form-encoded body carries the user id and token from GlobalValues, the tab id,
            // and lastId fixed at '0', each value URL-encoded as UTF-8.
            Fuel.post("http://service.example/mobile.ashx")
                    .body("operationCode=GetDashboardListItem&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&tabId=" + URLEncoder.encode(curTabType.toString(), "UTF-8") +
                            "&lastId=" + URLEncoder.encode("0", "UTF-8")
                    )
                    .response { _, response, _ ->
                        if (response.statusCode != 200) {
                            // A non-200 status is reported through GlobalValues.showResponseMsg.
                            // context!! needs the fragment to still be attached when the reply
                            // arrives.
                            GlobalValues.showResponseMsg(response, context!!)
                        } else try {
                            val data: ByteArray = response.data
                            // Inside this block, response names the parsed JSON body, shadowing
                            // the HTTP response of the callback.
                            val response = JSONObject(String(data))
                            val retVal: String = response.getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    // resultMsg holds a JSON array string. An empty array still
                                    // reaches initView, which then shows an empty list.
                                    val resultList = JSON.parseArray(response.getString("resultMsg"))
                                    if (resultList.size > 0) {
                                        for (i in 0 until resultList.size) {
                                            val strResult: String = resultList[i].toString()
                                            val obj = JSONObject(strResult)
                                                // The field order here fixes the indices the rest of
                                                // the class reads: 0 userName, 1 userIcon, 2
                                                // createPostTime, 3 postTextContent, 4 postImage, 5
                                                // visitCount, 6 commentCount, 7 praiseCount, 8
                                                // favCount, 9 postId, 10 bIsPraised, 11 bIsFaved. If
                                                // getString throws on an absent key, the catch below
                                                // ends handling of the reply before initView runs.
                                                val str = obj.getString("userName") + "+" +
                                                        obj.getString("userIcon") + "+" +
                                                        obj.getString("createPostTime") + "+" +
                                                        obj.getString("postTextContent") + "+" +
                                                        obj.getString("postImage") + "+" +
                                                        obj.getString("visitCount") + "+" +
                                                        obj.getString("commentCount") + "+" +
                                                        obj.getString("praiseCount") + "+" +
                                                        obj.getString("favCount") + "+" +
                                                        obj.getString("postId") + "+" +
                                                        obj.getString("bIsPraised") + "+" +
                                                        obj.getString("bIsFaved")
                                                list!!.add(str)
                                        }
                                    }
                                    initView()
                                }
                                else -> {
                                    // For any other retVal, errMsg is read from the raw body,
                                    // prefixed with the method name at index 2 of this thread's
                                    // stack trace, and passed with retVal to
                                    // GlobalValues.handleErrMsg.
                                    val errMsg: String = Json(String(data)).obj().getString("errMsg")
                                    val funName = "${Thread.currentThread().stackTrace[2].methodName}:${errMsg}"
                                    GlobalValues.handleErrMsg(retVal, funName, context!!)
                                }
                            }
                        } catch (e: Exception) { e.message }
                    }
        } catch (e: Exception) {
            // Exceptions thrown while building or sending the request end up here, and only their
            // message is read.
            e.message
        }
    }

    // 从动态浏览详情页面退出后，需要reload当前页面
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK for USER_POST_OPER triggers a reload. Other results leave the current
        // rows and adapter in place.
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            GlobalValues.USER_POST_OPER -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        initData()
                    }
                }
            }
        }
    }

    private fun search() {
        Toast.makeText(activity, "invoke the search function", Toast.LENGTH_SHORT).show()
    }
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
        }
    }

    /**
     * Binds each '+'-joined row to an item_dashboard view. list must be non-null, since
     * getItemCount dereferences it with !!. Clicks are forwarded by position to the listener given
     * to setOnKotlinItemClickListener, which must be set before any click.
     */
    class KotlinRecycleAdapter(mContext: Context, private var list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        // 父类提供的接口需要扩展，以实现点击功能
        private var itemClickListener: IKotlinItemClickListener? = null
        private var context: Context = mContext

        // 需返回一个ViewHolder继承自扩展之后的接口
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_dashboard, parent, false)
            return MyHolder(view)
        }

        override fun getItemCount(): Int {
            return list?.size!!
        }

        /**
         * Each bind re-splits the row with splitItem and fills the holder's views by field index.
         */
        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            val s = list!![position]
            val split = splitItem(s)
            if (holder.userName != null) {
                holder.userName.setText(split[0])
            }
            if (holder.createPostTime != null) {
                holder.createPostTime.setText(split[2])
            }
            val sTitle = "主题"+ (position+1).toString()+"-"
            // Post text longer than 16 characters is cut to its first 16 plus '...'. For example,
            // a 20-character text shows 16 characters then '...', after the '主题N-' prefix, where N
            // is position+1.
            if (split[3].length > 16){
                val sTmp = split[3].substring(0, 16) + "..."
                if (holder.postTextContent != null) {
                    holder.postTextContent.setText(sTitle+sTmp)
                }
            }else if (holder.postTextContent != null) {
                holder.postTextContent.setText(sTitle+split[3])
            }
            if (holder.visitCount != null) {
                holder.visitCount.setText(split[5])
            }
            if (holder.commentCount != null) {
                holder.commentCount.setText(split[6])
            }
            if (holder.praiseCount != null) {
                holder.praiseCount.setText(split[7])
            }
            if (holder.favCount != null) {
                holder.favCount.setText(split[8])
            }
            // The icons switch on the '1' flag values only for a logged-in user. Otherwise they
            // keep whatever the layout or the recycled holder last set.
            if(GlobalValues.bHasLogined){
                if( split[10] == "1"){
                    holder.bIsPraised.setImageResource(R.drawable.icon_praise_full)
                }else{
                    holder.bIsPraised.setImageResource(R.drawable.icon_praise)

                }
                if( split[11] == "1"){
                    holder.bIsFaved.setImageResource(R.drawable.icon_fav_full)
                }else{
                    holder.bIsFaved.setImageResource(R.drawable.icon_fav)

                }
            }

            //为Item控件holder设置点击事件
            holder.itemView.findViewById<TextView>(R.id.text_title).setOnClickListener {
                // Both the title text and the title image report the bound position. The listeners
                // are replaced on every bind, so the captured position always matches the row
                // currently shown.
                itemClickListener!!.onItemClickListener(position)
                println("----0----text_title")
            }

            holder.itemView.findViewById<ImageView>(R.id.img_title).setOnClickListener {
                itemClickListener!!.onItemClickListener(position)
                println("----01----text_title")
            }
        }

        //ViewHolder
        class MyHolder//构造方法,获取子view
        (itemView: View) : RecyclerView.ViewHolder(itemView) {
            // Views are looked up once per holder in init and reused across binds, which saves a
            // findViewById per field on each bind.
            var userName: TextView
            var userIcon: ImageView
            var createPostTime: TextView
            var postTextContent: TextView   // 可能与标题重复，考虑展示不同内容
            var postImage: ImageView
            var visitCount: TextView
            var commentCount: TextView
            var praiseCount: TextView
            var favCount: TextView
            var bIsPraised: ImageView
            var bIsFaved: ImageView

            init {
                userName = itemView.findViewById<TextView>(R.id.text_user_name)
                userIcon = itemView.findViewById<ImageView>(R.id.img_user_head_image)
                createPostTime = itemView.findViewById<TextView>(R.id.text_display_time)
                postTextContent = itemView.findViewById<TextView>(R.id.text_title)
                postImage = itemView.findViewById<ImageView>(R.id.img_title)
                visitCount = itemView.findViewById<TextView>(R.id.text_visit_count)
                commentCount = itemView.findViewById<TextView>(R.id.text_comment_count)
                praiseCount = itemView.findViewById<TextView>(R.id.text_praise_count)
                favCount = itemView.findViewById<TextView>(R.id.text_fav_count)
                bIsPraised = itemView.findViewById<ImageView>(R.id.iv_praise)
                bIsFaved = itemView.findViewById<ImageView>(R.id.iv_fav)
            }
        }

        /**
         * Callback through which the fragment receives the clicked adapter position.
         */
        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }

        //这里定义方法，并且初始化对象
        // 由于继承了RecyclerView.Adapter，因此需要自己提供获取该接口的方法
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }
    }
}
