/*
 * Shows the signed-in user's plant notebooks as a three-column grid under a date and greeting,
 * loads them from the backend, and lets the user open, add or delete a notebook. onCreateView
 * inflates the layout and binds an empty adapter. onActivityCreated wires the refresh header and
 * the shared Handler, then initData fills in the date, greeting and list. getPlantNoteBookList
 * posts the request, parsePlantNoteList turns the JSON array into "id+image+name" strings in the
 * shared list, and initView rebuilds the adapter over it. The list always ends with a "++新增" entry
 * drawn as the add tile, and deletePlantNoteBook removes entries from the same list the adapter
 * reads.
 */
package com.example.bottomnavigation.function.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.BaseFragment
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.GlobalValues.Companion.handleErrMsg
import com.example.bottomnavigation.extension.GlobalValues.Companion.showResponseMsg
import com.example.bottomnavigation.extension.GlobalValues.Companion.userLoginId
import com.example.bottomnavigation.extension.GlobalValues.Companion.userLoginToken
import com.example.bottomnavigation.function.plantinfo.GetPlantNameFromHualangActivity
import com.example.bottomnavigation.function.plantinfo.PlantGrowNoteActivity
import com.example.bottomnavigation.view.RoundImageView
import com.autopicture.gui.CPDialog
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.google.gson.JsonParser
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import java.net.URLEncoder

import kotlinx.android.synthetic.main.fragment_plant_note.*

import org.json.JSONObject

class PlantNoteFragment : BaseFragment() {
    private var mAdapter: KotlinRecycleAdapter? = null
    /**
     * Only the pull-down listener sets this. initView or a non-200 response clears it and closes
     * the refresh header, so the header is finished only for loads the user started by pulling.
     */
    private var mIsPullDownRefresh = false
    private var mRecyclerView: RecyclerView? = null
    private val TAG = PlantNoteFragment::class.java.simpleName

    /**
     * Marker name of the add entry; both click handlers compare the third "+"-separated part
     * against it to tell the add tile from a real notebook.
     */
    private val newAddPlantNote = "新增"

    /**
     * The adapter holds this same list by reference. Each entry is "id+image+name", and
     * parsePlantNoteList and deletePlantNoteBook change it in place, so the adapter sees those
     * changes.
     */
    private var list: ArrayList<String>? = ArrayList()

    /**
     * It is static so other screens can post to it, and a message with what == 1 reloads the list.
     * It is lateinit, so reading it before onActivityCreated has assigned it throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        // 回调主线程，UI数据 (创建笔记完毕后刷新)
        lateinit var mPlantNoteFragment: Handler
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_plant_note, container, false)
        // The RecyclerView is looked up on the inflated view because the synthetic view properties
        // used elsewhere read getView(), which is still null inside onCreateView.
        mRecyclerView = view.findViewById(R.id.rv_notebook)
        // Binds an adapter over the still-empty list so the grid exists before data arrives;
        // mIsPullDownRefresh is false at this point, so the refresh layout is not touched.
        initView()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView has returned the view, so the synthetic refreshLayoutNotebook,
        // tv_time and tv_content references resolve here.
        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {
        // The no-argument Handler binds to the looper of the thread that creates it, the main
        // thread here, so handleMessage can call initData and touch views directly.
        mPlantNoteFragment = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1) {    // 创建新笔记完毕，刷新笔记列表
                    initData()
                }
            }
        }

        // 禁止加载
        refreshLayoutNotebook.setEnableLoadMore(false)
        /**
         * 经典样式的刷新角标带时间记录
         */
        refreshLayoutNotebook.setRefreshHeader(ClassicsHeader(activity))
        /**
         * 下拉刷新
         */
        refreshLayoutNotebook.setOnRefreshListener {
            // The flag is set before loading so that the response path knows it must close the
            // header.
            mIsPullDownRefresh = true
            initData()
        }
    }

    private fun initData() {
        initDateAndGreetings()
        // The date and greeting are recomputed on every reload, including pull-down and the
        // Handler message, so they follow the current hour.
        getPlantNoteBookList()
    }

    private fun getPlantNoteBookList() {
        try {
            // Form-encoded POST carrying the URL-encoded login id and token; the callback runs
            // later, which is why it first checks that the fragment still has a context and a
            // view.
            Fuel.post("http://app.backend.example/mobile.ashx")
                .body("operationCode=GetPlantDiaryNoteList&" +
                        "userId=" + URLEncoder.encode(userLoginId, "UTF-8") + "&" +
                        "userToken=" + URLEncoder.encode(userLoginToken, "UTF-8"))
                .response { request, response, result ->
                    if (context == null || view == null) return@response
                    // Any status other than 200 ends the load here: a pull-down refresh is closed
                    // as failed, the message is shown, and the list keeps its previous entries.
                    if (response.statusCode != 200) {
                        if (mIsPullDownRefresh) {
                            mIsPullDownRefresh = false
                            refreshLayoutNotebook.finishRefresh(false)  /* 传入false表 示刷新失败*/
                        }
                        showResponseMsg(response, context!!)
                        return@response
                    }
                    val responseData = String(response.data, Charsets.UTF_8)
                    // Only the string "1" in retVal counts as success; any other value is passed
                    // to handleErrMsg together with errMsg.
                    val retVal = Json(responseData).obj().getString("retVal")
                    if (retVal != "1") {
                        val responseData = String(response.data, Charsets.UTF_8)
                        val errMsg = Json(responseData).obj().getString("errMsg")
                        handleErrMsg(retVal, errMsg, context!!)
                        return@response
                    }
                    val responseData1 = String(response.data, Charsets.UTF_8)
                    // resultMsg carries the notebook array as a JSON string; optString returns an
                    // empty string if the key is absent.
                    val resultMsg = JSONObject(responseData1).optString("resultMsg")
                    parsePlantNoteList(resultMsg)
                    // Rebuilds the layout manager and adapter over the refilled list, and closes a
                    // pending pull-down refresh.
                    initView()
                }
        } catch (e: java.lang.Exception) {
            // Only exceptions thrown while building and sending the request are caught here,
            // because the callback runs after this block has returned.
            e.printStackTrace()
        }

    }

    private fun showTip() {
        line_show_tip.visibility = View.VISIBLE
        // bringToFront keeps the tip drawn above its sibling views.
        line_show_tip.bringToFront()
    }

    private fun hideTip() {
        line_show_tip.visibility = View.GONE
    }

    /**
     * 删除笔记
     */
    internal fun deletePlantNoteBook(notebookId: String, position: Int) {
        try {
            // Deletes one notebook on the backend by id. Position is the adapter position captured
            // when the long-press dialog was built, and the same index is later removed from the
            // local list.
            Fuel.post("http://app.backend.example/mobile.ashx")
                .body(
                    "operationCode=DelPlantDiaryNote&" +
                            "userId=" + URLEncoder.encode(userLoginId, "UTF-8") + "&" +
                            "userToken=" + URLEncoder.encode(userLoginToken, "UTF-8") + "&" +
                            "id=" + URLEncoder.encode(notebookId, "UTF-8")
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        showResponseMsg(response, context!!)
                        return@response
                    }
                    val responseData = String(response.data, Charsets.UTF_8)
                    val retVal = Json(responseData).obj().getString("retVal")
                    if (retVal != "1") {
                        val responseData = String(response.data, Charsets.UTF_8)
                        val errMsg = Json(responseData).obj().getString("errMsg")
                        handleErrMsg(retVal, errMsg, context!!)
                        return@response
                    }
                    val responseData1 = String(response.data, Charsets.UTF_8)
                    val resultMsg = JSONObject(responseData1).optString("resultMsg")

                    /**
                     * 笔记列表删除笔记,notifyItemRemoved(position)刷新
                     */
                    list?.let {
                        // Removal happens only after the backend reports success, so a failed
                        // delete leaves the grid unchanged.
                        it.removeAt(position);
                    }
                    // Example: with two notes plus the add entry (size 3), deleting position 0
                    // leaves size 2, and items 0 and 1 are then marked changed so the remaining
                    // tiles rebind with their new positions.
                    mRecyclerView?.adapter?.notifyItemRemoved(position)
                    mRecyclerView?.adapter?.notifyItemRangeChanged(position, list?.size?.minus(position)!!);    // 这里更新已删除位置以下的每个item视图

                    if (list?.size == 1) {
                        Log.i(TAG, "deletePlantNoteBook: list.size = 0")
                        showTip()   // list.size == 1 表示收藏笔记列表这是空的，提示用户添加
                    }
                }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 解析笔记本信息
     * @param response
     */
    private fun parsePlantNoteList(response: String) {
        val parse = JsonParser()
        val json = parse.parse(response)
        // Each array element is re-read as an org.json object, so missing id, image or name fields
        // come back as empty strings through optString.
        val array = json.asJsonArray

        // Clearing rather than replacing the list keeps the reference held by the adapter valid.
        list?.clear()
        if (array.size() != 0) {
            hideTip()
            for (i in 0 until array.size()) {
                val dataObj = array.get(i)
                val data = JSONObject(dataObj.toString())
                val dataId = data.optString("id") // 笔记本信息id
                val dataImage = data.optString("image")
                val dataName = data.optString("name")
                // Example: id 12, image 0 and name Rose give "12+0+Rose"; onBindViewHolder splits
                // this on "+" and shows the default book icon because the image part is "0".
                val dataString = "$dataId+$dataImage+$dataName"
                list?.add(dataString)
            }
        } else showTip()

        // Splitting "++新增" gives "", "" and the marker, which is how the adapter and click
        // handlers recognise the add entry. It is appended after clear, so it appears exactly once
        // and always last.
        val newNotebookString = "++$newAddPlantNote"   // ++新增
        list?.add(newNotebookString)
    }

    // 问候语和当前日期
    private fun initDateAndGreetings() {
        val curDateString = GlobalValues.stringDataYMDW()
        Log.i(TAG, "initDateAndGreetings: cur date -> $curDateString")
        tv_time.text = curDateString
        tv_content.text = setGreetings()
    }

    /**
     * 根据当前时间设置问候语
     */
    private fun setGreetings(): String {
        // The ranges are inclusive: hour 12 gives the noon greeting, 17 the afternoon one, and 23
        // or 3 falls through to the late-night message.
        val curHour = GlobalValues.getCurHour().toInt()
        return   if (curHour in 5..7) "早上好"
            else if (curHour in 8..10) "上午好"
            else if (curHour in 11..12) "中午好"
            else if (curHour in 13..17) "下午好"
            else if (curHour in 18..22) "晚上好"
            else "夜深了，早点休息"
    }

    private fun initView() {
        // 复位
        if (mIsPullDownRefresh) {
            mIsPullDownRefresh = false
            refreshLayoutNotebook.finishRefresh()
        }

        // A new layout manager and adapter are created on every call, so after each load the grid
        // is rebuilt from the current list rather than updated item by item.
        val layoutManager = GridLayoutManager(requireContext(), 3)
        layoutManager.orientation = RecyclerView.VERTICAL
        mRecyclerView?.layoutManager = layoutManager
        mRecyclerView?.itemAnimator = DefaultItemAnimator()
        Log.i(TAG, "initView: list = $list")
        mAdapter = KotlinRecycleAdapter(this.requireContext(), list)
        mRecyclerView?.adapter = mAdapter

        //设置item点击事件
        mAdapter?.setOnKotlinItemClickListener(object: KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
                // Splits the tapped entry into id, image and name; index 2 holds the name, or the
                // add marker for the last tile.
                val s = list!![position]
                val s1 = s.split("+")
                if (s1[2] == newAddPlantNote) { //新增"+"图片的监听
                    val intent = Intent(context, GetPlantNameFromHualangActivity::class.java)
                    startActivity(intent)
                }
                else {
                    val intent = Intent(context, PlantGrowNoteActivity::class.java)
                    // plant_id and plant_name are the extra keys handed to the grow-note screen.
                    intent.putExtra("plant_id", s1[0])
                    intent.putExtra("plant_name", s1[2])
                    startActivity(intent)
                }
            }
        })

        //设置item长按事件
        mAdapter?.setOnKotlinItemLongClickListener(object: KotlinRecycleAdapter.IKotlinItemLongClickListener {
            override fun onItemLongClickListener(holder: RecyclerView.ViewHolder, position: Int): Boolean {
                val s = list!![position]
                val s1 = s.split("+")
                // The add tile cannot be deleted, and returning true still consumes the long
                // press.
                if (s1[2] == newAddPlantNote) { //新增"+"图片的监听
                    return true
                }
                val dialog = CPDialog(context)
                dialog.setMessage("确定删除笔记？")
                dialog.setCancelable(false)
                // The positive button is labelled as cancel and has no listener, while the
                // negative button, labelled as confirm, runs the delete.
                dialog.setPositiveButton("取消", null)
                dialog.setNegativeButton("确认", object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        // Both s1[0], the notebook id, and position are captured when the dialog
                        // is built.
                        deletePlantNoteBook(s1[0], position)         // 数字0(String)
                    }
                }).show()
                return true
            }
        })
    }

    /**
     * RecyclerView的Adapter
     */
    class KotlinRecycleAdapter(mContext: Context, private var list: ArrayList<String>?)
        : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>(){
        /**
         * Both listeners are set by initView, and bind calls them with !!, so they must be set
         * before any tile can be tapped.
         */
        private var itemClickListener: IKotlinItemClickListener? = null
        private var itemLongClickListener: IKotlinItemLongClickListener? = null
        /**
         * Holds the split parts of the entry being bound and is overwritten on every bind.
         */
        private var s = mutableListOf<String>()
        private var context: Context? = mContext

        override fun getItemCount(): Int {
            // Counts the shared list directly, including the trailing add entry.
            return this.list!!.size
        }

        /**
         * 加载布局样式
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            // 如果想要让 View 总是使用布局文件中的 LayoutParams 就 传 false
            val view: View = LayoutInflater.from(context)
                    .inflate(R.layout.item_plant_note_gridview, parent, false)
            return MyHolder(view)
        }

        override fun onBindViewHolder(holder:  MyHolder, position: Int) {
            try {
                s = list!![position].split("+") as MutableList<String>
                // A single entry can only be the add entry, so when there are no notebooks this
                // tile shows the book icon with an empty caption instead of the add icon.
                if(list!!.size == 1) {
                    holder.image.setImageResource(R.mipmap.btn_home_book)
                    holder.text.text = "";
                }
                else if (s[0] == "" && s[1] == "") {
                    // Empty id and image parts mark the add entry, which gets the add icon, 10px
                    // padding and a hidden second image.
                    holder.image.setImageResource(R.mipmap.btn_home_newnotebook)
                    holder.image.setPadding(10, 10, 10, 10)
                    holder.image2.visibility = View.GONE
                } else {
                    // An image part of "0" means there is no picture and shows the default book
                    // icon; any other value is loaded by id at 300x300 through Glide.
                    if (s[1] != "0") {
                        Glide.with(context!!).load("http://app.backend.example/image.aspx?id=" + s[1] + "&width=300&height=300").into(holder.image)
                    } else {
                        holder.image.setImageResource(R.mipmap.btn_home_book);
                    }

                    holder.text.text = s[2]
                    holder.image2.visibility = View.VISIBLE
                }

                // Listeners are attached on every bind and capture this bind's position; the
                // fragment's handler decides whether to open the notebook or start adding one.
                holder.itemView.findViewById<RoundImageView>(R.id.image).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split("+") as MutableList<String>
                }

                // A long press on either the image or the caption reaches the same listener, which
                // shows the delete dialog.
                holder.itemView.findViewById<RoundImageView>(R.id.image).setOnLongClickListener {
                    itemLongClickListener!!.onItemLongClickListener(holder, position)
                }

                holder.itemView.findViewById<TextView>(R.id.text).setOnLongClickListener {
                    itemLongClickListener!!.onItemLongClickListener(holder, position)
                }
            } catch (e: Exception ) {
                // Any exception during binding, such as an entry with fewer than three parts, is
                // only logged, and the rest of that bind is skipped.
                Log.e( "ErrMsg", e.message);
            }
        }

        /**
         * 根据布局findViewById并获取到内部控件，直接对布局内的控件操作
         */
        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            /**
             * The item layout must provide the image, image2 and text ids; each lookup runs once
             * per holder, not on every bind.
             */
            var image: ImageView = itemView!!.findViewById(R.id.image)
            var image2: ImageView = itemView!!.findViewById(R.id.image2)
            var text: TextView = itemView!!.findViewById(R.id.text)
        }

        /**
         * 1.定义接口，传入含有监听器对象的类与回调方法
         */
        interface IKotlinItemClickListener {
            /**
             * Receives the adapter position of the tapped tile.
             */
            fun onItemClickListener(position: Int)
        }

        interface IKotlinItemLongClickListener {
            /**
             * The returned Boolean becomes the long-click result, so true marks the press as
             * consumed.
             */
            fun onItemLongClickListener(holder: RecyclerView.ViewHolder, position: Int): Boolean
        }

        /**
         * 2.依赖注入 Adapter(放到Fragment属性位置)
         */
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        fun setOnKotlinItemLongClickListener(itemLongClickListener: IKotlinItemLongClickListener) {
            this.itemLongClickListener = itemLongClickListener
        }

    }
}
