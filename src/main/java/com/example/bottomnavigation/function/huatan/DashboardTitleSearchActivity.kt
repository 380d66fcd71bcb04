/*
 * Lets the user type a keyword, posts it to the server's dashboard list operation, and shows the
 * matching posts in a RecyclerView. Submitting a query clears the shared list, beginToSearch sends
 * the request and packs each result into one ITEM_SEP-joined string in that list, and initView
 * then builds a fresh KotlinRecycleAdapter over the same list. The adapter splits each string back
 * into fields by position to fill an item_huaxiu row, a grid of up to nine images and a follow
 * button. Tapping a row's text, images or comment area opens PostDetail with fields read from the
 * same positions.
 */
package com.example.bottomnavigation.function.huatan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.profile.ProfileFansDetailActivity
import com.example.bottomnavigation.utils.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import kotlinx.android.synthetic.main.activity_dashboard_title_search.*
import org.jetbrains.anko.textColor
import org.json.JSONObject

import java.net.URLEncoder
import com.example.bottomnavigation.extension.GlobalValues.Companion.ITEM_SEP

/**
 * Search screen: a toolbar SearchView, a close button, a RecyclerView for results, and the line100
 * view shown in its place when a search returns nothing.
 */
class DashboardTitleSearchActivity : AppCompatActivity() {

    /**
     * Stays null until the first search finishes and initView looks the view up, so the submit
     * handler reaches it through safe calls.
     */
    private var mRecyclerView: RecyclerView? = null
    /**
     * Holds one packed string per result. The adapter keeps a reference to this same ArrayList, so
     * clearing or filling it here changes what the adapter shows after the next notify.
     */
    private var list = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {

        setContentView(R.layout.activity_dashboard_title_search)

        super.onCreate(savedInstanceState)

        id_toolbar_search_view.visibility = View.VISIBLE //显示搜索view

        id_toolbar_search_view.onActionViewExpanded() //隐藏搜索按钮


        // With isIconified false the field stays open for input instead of collapsing back to its
        // search icon.
        id_toolbar_search_view.isIconified = false

        // Only submitting a query starts a search; text changes are ignored.
        id_toolbar_search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String): Boolean {

                // Empties the shared list and tells the current adapter first, so rows from the
                // previous search disappear before the new request returns.
                list?.clear()
                mRecyclerView?.adapter?.notifyDataSetChanged()

                beginToSearch(query)

                // Returning false tells SearchView the query was not fully handled, so it still
                // runs its default submit behaviour.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Returning false leaves SearchView's default handling of each keystroke in place
                // and starts no request.
                return false
            }
        })

        tv_close.setOnClickListener {
            // Hides the soft keyboard before closing, so it does not stay open over the screen
            // underneath.
            KeyboardUtils.hideSoftInput(this)
            finish()
        }





    }

    /**
     * Sends one search request and, on success, appends every returned post to list and rebuilds
     * the result view; on failure it passes the server's response or message to GlobalValues
     * helpers instead.
     */
    private fun beginToSearch(keyWord: String){

        // The keyword goes through GlobalValues.stringToUnicode, and that result, not the raw
        // text, is what gets URL-encoded into searchKeyWord.
        val key = GlobalValues.stringToUnicode(keyWord)

        try {
            // The body is a form-encoded string. Every value is URL-encoded as UTF-8, tabId is
            // always "2" and lastId is always "0", and the login id and token come from
            // GlobalValues.
            Fuel.post("https://app.example/mobile.ashx")
                    .body("operationCode=GetDashboardListItem&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&tabId=" + URLEncoder.encode("2", "UTF-8") +
                            "&searchKeyWord=" + URLEncoder.encode(key, "UTF-8") +
                            "&lastId=" + URLEncoder.encode("0", "UTF-8")
                    )
                    .response { request, response, result ->

                        if (response.statusCode != 200) {
                            // Any HTTP status other than 200 skips parsing entirely and hands the
                            // whole response to GlobalValues.showResponseMsg.
                            GlobalValues.showResponseMsg(response, this)

                        } else {


                            // The body is parsed once here just to read retVal. Only "1" is
                            // handled as results; every other value is treated as an error.
                            val retVal = Json(String(response.data)).obj().getString("retVal")

                            when (retVal) {
                                "1" -> {

                                    //将返回的JSONObject转换成String类型
                                    val s = JSONObject(String(response.data)).getString("resultMsg")
                                    // resultMsg is read as a string and then parsed a second time
                                    // as a JSON array, so the server returns the list as text
                                    // nested inside the outer object.
                                    val jsonArray = JSON.parseArray(s)

                                    // Walks the array by index. Every item is added in server
                                    // order, so adapter position i matches array element i.
                                    var i = 0

                                    while (i < jsonArray.size) {

                                        // Each element is turned back into text and reparsed with
                                        // org.json, so its fields can be read with getString.
                                        var jsonObject = jsonArray.get(i)

                                        val sTemp = jsonObject.toString()

                                        val jSONObject = JSONObject(sTemp)

                                        // getString throws if any of these fourteen keys is
                                        // missing, which stops the loop at that item.
                                        val userName = jSONObject.getString("userName")
                                        val userIcon = jSONObject.getString("userIcon")
                                        // The value stored as createUserId is the createPostTime
                                        // field; the adapter shows index 2 as the post time and
                                        // passes it on as post_time.
                                        val createUserId = jSONObject.getString("createPostTime")
                                        var postTextContent = jSONObject.getString("postTextContent")
                                        val postImage = jSONObject.getString("postImage")
                                        val visitCount = jSONObject.getString("visitCount")
                                        val commentCount = jSONObject.getString("commentCount")
                                        val praiseCount = jSONObject.getString("praiseCount")
                                        val favCount = jSONObject.getString("favCount")
                                        val postId = jSONObject.getString("postId")
                                        val bIsPraised = jSONObject.getString("bIsPraised")
                                        val bIsFaved = jSONObject.getString("bIsFaved")
                                        val bIsFocused = jSONObject.getString("bIsFocused")
                                        val postUserId = jSONObject.getString("postUserId")

                                        // The post text is converted with
                                        // GlobalValues.htmlToString before packing;
                                        // onBindViewHolder later passes the same field through
                                        // unicode2String.
                                        postTextContent = GlobalValues.htmlToString(postTextContent)

                                        // Each result is packed into one string with "+" as
                                        // separator. The adapter splits it back and reads fields
                                        // by position: 0 userName, 1 userIcon, 2 createUserId, 3
                                        // postTextContent, 4 postImage, 5 visitCount, 6
                                        // commentCount, 7 praiseCount, 8 favCount, 9 postId, 10
                                        // bIsPraised, 11 bIsFaved, 12 bIsFocused, 13 postUserId.
                                        // If you add, remove or reorder a field here, update every
                                        // index in the adapter too. The separator is ITEM_SEP, so a "+" inside a
                                        // field does not move later indices.
                                        val data = listOf(userName, userIcon, createUserId, postTextContent, postImage,
                                                visitCount, commentCount, praiseCount, favCount, postId, bIsPraised,
                                                bIsFaved, bIsFocused, postUserId).joinToString(ITEM_SEP)

                                        // Appends to the ArrayList the adapter reads. initView
                                        // runs once after the whole loop, not once per item.
                                        list!!.add(data)

                                        i += 1
                                    }

                                    // Runs even when the array is empty, so a search with no
                                    // matches switches to the line100 view.
                                    initView()

                                }
                                else -> {

                                    // The error text is read from errMsg in the same body.
                                    // handleErrMsg gets the retVal and that text, prefixed with a
                                    // method name taken from the current thread's stack trace.
                                    val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)

                                }
                            }

                        }
                    }

        } catch (e: Exception) {

            e.message
        } finally {

        }

    }


    /**
     * Switches between the empty view and the list, then rebuilds the RecyclerView setup and
     * adapter. It runs after every successful search, so each search gets a new layout manager and
     * adapter over the same shared list.
     */
    private fun initView() {

        // With no results, line100 is shown and the RecyclerView is hidden, and the reverse when
        // there is at least one row.
        if (list.size == 0) {

            line100.visibility = View.VISIBLE

            rv_search.visibility = View.GONE

        } else {

            line100.visibility = View.GONE

            rv_search.visibility = View.VISIBLE
        }

        // mRecyclerView is assigned here for the first time, which is why the submit handler must
        // treat it as possibly null.
        mRecyclerView = findViewById(R.id.rv_search) as RecyclerView?
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView?.layoutManager = layoutManager

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)

        // Row separators use the divider_line drawable instead of the default divider.
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider_line))
        mRecyclerView?.addItemDecoration(dividerItemDecoration)
        mRecyclerView?.itemAnimator = DefaultItemAnimator()
        //创建并设置Adapter
        val mAdapter = KotlinRecycleAdapter(this, list)
        mRecyclerView?.adapter = mAdapter
        // A listener must be set because every click handler in the adapter dereferences it with
        // !!. This one does nothing, so the actual navigation comes from goToPostDetailActivity
        // inside the adapter.
        mAdapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
            }
        })
    }

    //添加一个内部类
    internal class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {

        /**
         * The activity context is used to inflate rows, load images with Glide, read resources and
         * start PostDetail.
         */
        private var context: Context = mContext
        /**
         * The same list object the activity fills, typed here as a read-only List.
         */
        private var list: List<String>? = list

        /**
         * Scratch field holding the split fields of the row bound most recently. It is shared by
         * every row, so click handlers split their own row again before they use it.
         */
        private var s: MutableList<String> = arrayListOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashboardTitleSearchActivity.KotlinRecycleAdapter.MyHolder {
            //填充视图对象
            val view = LayoutInflater.from(context).inflate(R.layout.item_huaxiu, parent, false)
            // Each holder looks up all of its views once, in MyHolder's constructor.
            return MyHolder(view)
        }

        override fun getItemCount(): Int {
            // The row count is the shared list's size, so it changes as soon as the activity
            // clears or fills that list.
            return list!!.size
        }

        private fun goToProfileFansDetailActivity(position: Int, data: List<String>) {

            val intent = Intent(context, ProfileFansDetailActivity::class.java)

            intent.putExtra("user_name", data[0])
            intent.putExtra("user_icon", data[1])
            intent.putExtra("user_signature", data[0])

            context?.startActivity(intent)
        }

        /**
         * Opens PostDetail for one row. Each extra reads the packed field at the index set in
         * beginToSearch: 9 is the post id, 3 the text, 4 the image list, 5/6/7 the counts, 13 the
         * author id, 1 the icon, 0 the name, 2 the time, 10 and 12 the praised and followed flags.
         */
        private fun goToPostDetailActivity(position: Int, data: List<String>) {

            val intent = Intent(context, PostDetail::class.java)

            intent.putExtra("post_id", data[9])
            intent.putExtra("post_title", "花秀详情")
            intent.putExtra("post_text", data[3])
            intent.putExtra("post_image", data[4])
            intent.putExtra("post_forward_count", data[5])
            intent.putExtra("post_comment_count", data[6])
            intent.putExtra("post_praise_count", data[7])
            intent.putExtra("user_id", data[13])
            intent.putExtra("user_icon", data[1])
            intent.putExtra("user_name", data[0])
            intent.putExtra("post_time", data[2])
            intent.putExtra("user_is_praise", data[10])
            intent.putExtra("user_is_focus", data[12])
            // position is the adapter position captured when the row was bound, not a server id.
            intent.putExtra("post_position", position)
            // The forum type comes from the global current tab, not from the row's data.
            intent.putExtra("post_cur_forum_type", GlobalValues.gCurTabId)

            context?.startActivity(intent)
        }

        /**
         * Caches every view of an item_huaxiu row. The nine image views form a three-by-three
         * grid: setImage treats image11–13, image21–23 and image31–33 as the rows shown or hidden
         * by line_image1, line_image2 and line_image3.
         */
        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var userName: TextView = itemView!!.findViewById(R.id.tv_huaxiu_user_name) as TextView
            var postTime: TextView = itemView!!.findViewById(R.id.tv_post_time) as TextView
            var postContent: TextView = itemView!!.findViewById(R.id.tv_huaxiu_text) as TextView

            var forwardCount: TextView = itemView!!.findViewById(R.id.tv_huaxiu_forward_count) as TextView
            var commentCount: TextView = itemView!!.findViewById(R.id.tv_huaxiu_comment_count) as TextView
            var praiseCount: TextView = itemView!!.findViewById(R.id.tv_huaxiu_praise_count) as TextView


            var image11: ImageView = itemView!!.findViewById(R.id.iv_id11) as ImageView
            var image12: ImageView = itemView!!.findViewById(R.id.iv_id12) as ImageView
            var image13: ImageView = itemView!!.findViewById(R.id.iv_id13) as ImageView

            var image21: ImageView = itemView!!.findViewById(R.id.iv_id21) as ImageView
            var image22: ImageView = itemView!!.findViewById(R.id.iv_id22) as ImageView
            var image23: ImageView = itemView!!.findViewById(R.id.iv_id23) as ImageView

            var image31: ImageView = itemView!!.findViewById(R.id.iv_id31) as ImageView
            var image32: ImageView = itemView!!.findViewById(R.id.iv_id32) as ImageView
            var image33: ImageView = itemView!!.findViewById(R.id.iv_id33) as ImageView

            var line_image1: LinearLayout = itemView!!.findViewById(R.id.img_plant_detail) as LinearLayout
            var line_image2: LinearLayout = itemView!!.findViewById(R.id.img_plant_detail2) as LinearLayout
            var line_image3: LinearLayout = itemView!!.findViewById(R.id.img_plant_detail3) as LinearLayout

            /**
             * Shows a red or white praise icon, chosen from field 10 in onBindViewHolder.
             */
            var imagePraise: ImageView = itemView!!.findViewById(R.id.iv_huaxiu_praise) as ImageView

            /**
             * Hidden on the user's own posts; otherwise shows a followed or +follow style chosen
             * from field 12.
             */
            var btnFocused: Button = itemView!!.findViewById(R.id.btn_huaxiu_focused) as Button

            /**
             * Loaded from field 1 with a time-based signature on every bind.
             */
            var userHeadImage: ImageView = itemView!!.findViewById(R.id.img_user_head_image) as ImageView

        }

        /**
         * Fills the image grid from a bracketed, comma-separated id list. Example: "[a,b,c,d]" is
         * longer than 2, becomes "a,b,c,d" after the brackets are removed, and splits into 4 ids.
         * That shows rows 1 and 2, puts a, b in image11 and image12 and c, d in image21 and
         * image22, and makes image13 and image23 invisible.
         */
        private fun setImage(holder: KotlinRecycleAdapter.MyHolder, str: String) {

            // A string of two characters or fewer, such as "[]", holds no ids and leaves the grid
            // untouched. onBindViewHolder hides the rows itself in that case.
            if (str.length <= 2) {

                return
            }

            // Assumes the first and last characters are brackets and drops exactly one character
            // at each end without checking them.
            val s = str.substring(1, str.length - 1)

            val ss = s.split(",")

            // Counts of 1 to 3 fill the first row left to right. Unused cells there are INVISIBLE
            // rather than GONE, so the filled cells keep their width and position.
            if (ss.size == 1) {

                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE

                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.INVISIBLE
                holder.image13.visibility = View.INVISIBLE

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[0])
                        .into(holder.image11)

            } else if (ss.size == 2) {

                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE

                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.INVISIBLE

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[0])
                        .into(holder.image11)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[1])
                        .into(holder.image12)

            } else if (ss.size == 3) {
                holder.line_image1.visibility = View.VISIBLE
                holder.line_image2.visibility = View.GONE
                holder.line_image3.visibility = View.GONE

                holder.image11.visibility = View.VISIBLE
                holder.image12.visibility = View.VISIBLE
                holder.image13.visibility = View.VISIBLE

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[0])
                        .into(holder.image11)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[1])
                        .into(holder.image12)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[2])
                        .into(holder.image13)

            } else if (ss.size == 4) {

                // Four images are laid out two per row over two rows instead of three and one.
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
                        .load("http://app.example/image.aspx?id=" + ss[0])
                        .into(holder.image11)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[1])
                        .into(holder.image12)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[2])
                        .into(holder.image21)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[3])
                        .into(holder.image22)

            } else if (ss.size == 5) {

                // Five images fill the first row and two cells of the second.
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
                        .load("http://app.example/image.aspx?id=" + ss[0])
                        .into(holder.image11)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[1])
                        .into(holder.image12)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[2])
                        .into(holder.image13)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[3])
                        .into(holder.image21)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[4])
                        .into(holder.image22)


            } else if (ss.size == 6) {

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
                        .load("http://app.example/image.aspx?id=" + ss[0])
                        .into(holder.image11)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[1])
                        .into(holder.image12)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[2])
                        .into(holder.image13)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[3])
                        .into(holder.image21)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[4])
                        .into(holder.image22)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[5])
                        .into(holder.image23)

            } else if (ss.size == 7) {

                // Seven or more images need the third row. Seven leaves a single image in it, and
                // eight leave two.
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
                        .load("http://app.example/image.aspx?id=" + ss[0])
                        .into(holder.image11)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[1])
                        .into(holder.image12)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[2])
                        .into(holder.image13)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[3])
                        .into(holder.image21)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[4])
                        .into(holder.image22)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[5])
                        .into(holder.image23)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[6])
                        .into(holder.image31)

            } else if (ss.size == 8) {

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
                        .load("http://app.example/image.aspx?id=" + ss[0])
                        .into(holder.image11)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[1])
                        .into(holder.image12)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[2])
                        .into(holder.image13)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[3])
                        .into(holder.image21)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[4])
                        .into(holder.image22)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[5])
                        .into(holder.image23)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[6])
                        .into(holder.image31)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[7])
                        .into(holder.image32)

            } else if (ss.size == 9) {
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
                        .load("http://app.example/image.aspx?id=" + ss[0])
                        .into(holder.image11)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[1])
                        .into(holder.image12)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[2])
                        .into(holder.image13)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[3])
                        .into(holder.image21)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[4])
                        .into(holder.image22)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[5])
                        .into(holder.image23)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[6])
                        .into(holder.image31)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[7])
                        .into(holder.image32)

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + ss[8])
                        .into(holder.image33)

            }
        }



        /**
         * Splits the row's packed string and fills the holder from the same field positions
         * beginToSearch packs. Any failure in here, such as a string with fewer than 14 fields, is
         * logged and leaves the rest of the row unbound.
         */
        override fun onBindViewHolder(holder: KotlinRecycleAdapter.MyHolder, position: Int) {
            try {
                // Overwrites the shared s field. After a later row is bound, s holds that row's
                // fields, not this one's.
                s = list!![position].split(ITEM_SEP) as MutableList<String>

                holder.userName.text = s[0]
                holder.postTime.text = s[2]

                // The post text is converted with unicode2String and then passed to showFixedText
                // with a limit of 50 before it is shown.
                val content = GlobalValues.showFixedText(GlobalValues.unicode2String(s[3]), 50)
                holder.postContent.text = content

                holder.forwardCount.text = s[5]
                holder.commentCount.text = s[6]
                holder.praiseCount.text = s[7]

                // Only the exact string "1" counts as praised; any other value shows the white
                // icon.
                if (s[10] == "1") {

                    holder.imagePraise.setImageResource(R.drawable.ic_praise_red3)

                } else {

                    holder.imagePraise.setImageResource(R.drawable.ic_praise_white3)
                }

                // Field 13 is compared with the logged-in user id, so the user's own posts get no
                // follow button.
                if (s[13] == GlobalValues.userLoginId) { //是当前用户自己

                    holder.btnFocused.visibility = View.INVISIBLE

                } else if (s[13] != GlobalValues.userLoginId && s[12] == "1") {

                    holder.btnFocused.visibility = View.VISIBLE
                    holder.btnFocused.text = "已关注"
                    holder.btnFocused.textColor = context!!.resources.getColor(R.color.black)
                    holder.btnFocused.background = context!!.resources.getDrawable(R.drawable.btnview_shape_cancel_focus)


                } else if (s[13] != GlobalValues.userLoginId && s[12] == "0") {

                    holder.btnFocused.visibility = View.VISIBLE
                    holder.btnFocused.text = "+关注"
                    holder.btnFocused.textColor = context!!.resources.getColor(R.color.white)
                    holder.btnFocused.background = context!!.resources.getDrawable(R.drawable.btnview_shape_focus)
                }


                // Each bind uses a new time-based signature, so Glide's cache key differs every
                // time and the avatar is requested again instead of being reused from cache.
                val options = RequestOptions().signature(ObjectKey(System.currentTimeMillis()))

                Glide.with(context)
                        .load("http://app.example/image.aspx?id=" + s[1])
                        .apply(options)
                        .into(holder.userHeadImage)

                // The length check already rules out empty strings. Lists of two characters or
                // fewer count as no images, and the rows are set to GONE here, not in setImage.
                if (s[4].isNotEmpty() && s[4].length > 2) { //如果有图片

                    setImage(holder, s[4])

                } else {
                    holder.line_image1.visibility = View.GONE
                    holder.line_image2.visibility = View.GONE
                    holder.line_image3.visibility = View.GONE
                }

                // Every handler captures the position from this bind and notifies the listener
                // with it, so setOnKotlinItemClickListener must run before any row can be clicked.
                holder.itemView.findViewById<RoundImageView>(R.id.img_user_head_image)!!.setOnClickListener {

                    itemClickListener!!.onItemClickListener(position)
                }

                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_user_name)!!.setOnClickListener {

                    itemClickListener!!.onItemClickListener(position)
                }


                holder.itemView.findViewById<TextView>(R.id.tv_huaxiu_text)!!.setOnClickListener {

                    // Tapping the text, the image block or the comment area opens the post.
                    itemClickListener!!.onItemClickListener(position)

                    //这一句必须放在goToPostDetailActivity(position, s)的上方

                    s = list!![position].split(ITEM_SEP) as MutableList<String>

                    goToPostDetailActivity(position, s)
                }

                // Like the text handler, this re-splits this row's own string before opening the
                // post, because s may hold a different row by the time of the tap.
                holder.itemView.findViewById<LinearLayout>(R.id.img_plant_detail)!!.setOnClickListener {

                    itemClickListener!!.onItemClickListener(position)

                    s = list!![position].split(ITEM_SEP) as MutableList<String>

                    goToPostDetailActivity(position, s)
                }

                // The follow, forward and praise handlers only notify the listener and start no
                // screen themselves.
                holder.itemView.findViewById<Button>(R.id.btn_huaxiu_focused)!!.setOnClickListener {

                    itemClickListener!!.onItemClickListener(position)
                }

                holder.itemView.findViewById<LinearLayout>(R.id.line_forward)!!.setOnClickListener {

                    itemClickListener!!.onItemClickListener(position)
                }

                holder.itemView.findViewById<LinearLayout>(R.id.line_comment)!!.setOnClickListener {

                    itemClickListener!!.onItemClickListener(position)

                    s = list!![position].split(ITEM_SEP) as MutableList<String>

                    goToPostDetailActivity(position, s)
                }

                holder.itemView.findViewById<LinearLayout>(R.id.line_press_praise)!!.setOnClickListener {

                    itemClickListener!!.onItemClickListener(position)
                }

            }catch (ex:Exception){

                // Exceptions are only logged under the "ErrMsg" tag, so one malformed row does not
                // stop the other rows from binding.
                Log.e("ErrMsg",ex.message)
            }
        }



        /**
         * Null until the activity sets it. initView sets it right after attaching the adapter.
         */
        private var itemClickListener: KotlinRecycleAdapter.IKotlinItemClickListener? = null

        /**
         * Replaces any earlier listener; only one is kept.
         */
        fun setOnKotlinItemClickListener(itemClickListener: KotlinRecycleAdapter.IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        /**
         * Callback that receives the adapter position of whichever clickable part of a row was
         * tapped.
         */
        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }
    }
}
