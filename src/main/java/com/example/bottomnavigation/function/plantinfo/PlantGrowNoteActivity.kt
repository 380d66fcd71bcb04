/*
 * Shows one plant's growth notes as a scrolling list, and lets the user add a note, open one, or
 * pick several to share to WeChat as a web page. On creation the activity reads the plant id and
 * name from its intent and posts a form request for the note list. It turns each returned JSON
 * item into one "+"-joined string in the shared companion list, then builds a fresh adapter over
 * that list. Share mode sets a companion flag that the adapter reads on every bind, and radio taps
 * record selections in a companion position map that beginToShare reads back. A main-thread
 * Handler can delete a row or trigger a reload, and an EventBus event reports a points quest.
 */
package com.example.bottomnavigation.function.plantinfo

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.event.JumpMorePointsUIEvent
import com.example.bottomnavigation.event.PlantNoteShare2Event
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.SetDoQuestParam
import com.example.bottomnavigation.utils.RoundImageView
import com.example.bottomnavigation.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tld.company.util.FileTools

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_plant_grow_note.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import richedittext.handle.CustomHtml
import richedittext.handle.RichEditImageGetter
import richedittext.view.RichEditText

/**
 * The activity is the click listener for the header icons and for the share dialog's buttons, so
 * every tap on them ends up in onClick.
 */
class PlantGrowNoteActivity : ToolBarActivity() {

    private val TAG = "PlantGrowNote"

    /**
     * Overwritten with each parsed item's id, so after a page loads it holds the id of the last
     * note in that page.
     */
    private var mLastPostID = "0"
    /**
     * Sent as noteId in the list request and passed on to the edit screen; it stays empty if the
     * intent has no plant_id extra.
     */
    private var mPlantId = ""
    private var mPlantName = ""
    private var mAdapter: KotlinRecycleAdapter? = null
    /**
     * Assigned only in showSelectDialog, so hideSelectDialog must not run before a dialog has been
     * shown, or the lateinit access throws.
     */
    private lateinit var bottomDialog: Dialog
    lateinit var apiWx: IWXAPI
    /**
     * Comma-terminated note ids built by beginToShare and read by startShare.
     */
    private lateinit var strId: String

    /**
     * Companion members are shared by every instance; the nested adapter is not an inner class, so
     * it reads bShowRadio and mRadioMap from here.
     */
    companion object {
        /**
         * Message what 1 removes the row whose id is in arg1, and what 2 reloads the whole list.
         */
        lateinit var mMsgHandlerGrowNote: Handler
        private var mRecyclerView: RecyclerView? = null
        /**
         * Each entry has the form id+content+picUrl+year+month+day+time+weekday; the adapter
         * splits on "+" to get the fields back.
         */
        private var list: ArrayList<String>? = ArrayList()
        private var listLoadmore: ArrayList<String> = arrayListOf()
        /**
         * When 1, every bound row shows its selection radio; when 0 it is hidden.
         */
        var bShowRadio: Int = 0
        /**
         * Maps an adapter position to 1 if selected for sharing or 0 if not; it is reset to all
         * zeros whenever a new adapter is built.
         */
        var mRadioMap: MutableMap<Int, Int> = hashMapOf()
    }

    /**
     * Runs on the main thread, so the quest request and any finish() it triggers start from the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: PlantNoteShare2Event) {
        Log.i(TAG, "\n\nonReceivedEvent:---------------------\n\n")
        sendMsg2PointsTask()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_grow_note)
        super.onCreate(savedInstanceState)
        registerEventBus()
        // The companion flag outlives earlier instances, so it is cleared here to start out of
        // share mode.
        bShowRadio = 0

        // The WeChat API must be created and registered with the app id before startShare can use
        // apiWx.
        apiWx = WXAPIFactory.createWXAPI(this, GlobalValues.APPID, true)
        apiWx.registerApp(GlobalValues.APPID)

        initViewAndEvent()
        refreshLayoutNote.setEnableRefresh(false) //true时表示启用下拉刷新，false时则禁用
        initData()
    }

    private fun initViewAndEvent() {
        iv_back.setOnClickListener(this)
        iv_add_note.setOnClickListener(this)
        iv_share.setOnClickListener(this)
        tv_share.setOnClickListener(this)

        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so handleMessage can touch views.
        mMsgHandlerGrowNote = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    val plantId = msg.arg1.toString()
                    Log.i(TAG, "delete plant id = $plantId")
                    updateLocalList(plantId)
                } else if (msg.what == 2) {
                    initData()
                }
            }
        }
    }

    /**
     * Compares the first "+" field of each entry with the id and removes only the first match. The
     * range notification makes later rows rebind, because their click listeners captured their
     * position at bind time. For example, removing index 2 from five items notifies a change over
     * positions 2 and 3.
     */
    private fun updateLocalList(plantId: String) {
        for (i in list!!.indices) {
            val sItem = list!![i]
            val s = sItem.split("+")
            if (s[0] == plantId) {
                //With the index, perform needed operations:
                list?.removeAt(i)

                mRecyclerView?.adapter?.notifyItemRemoved(i)
                mRecyclerView?.adapter?.notifyItemRangeChanged(i, list!!.size - i)
                break
            }
        }
    }

    /**
     * The list is cleared before fetching from lastId "0", so a reload replaces the entries
     * instead of appending to them.
     */
    private fun initData() {
        var intent = intent
        val id = intent.getStringExtra("plant_id")
        if (id != null) {
            mPlantId = id
        }
        val name = intent.getStringExtra("plant_name")
        if (name != null) {
            mPlantName = name
            tv_note_name.text = name + "笔记"
        }

        list?.clear()
        getGrowNoteList("0")
    }

    /**
     * Posts a form-encoded request with every value URL-encoded; nId is the lastId paging key, and
     * the response is handled later in Fuel's callback.
     */
    private fun getGrowNoteList(nId : String) {
        try {
            Fuel.post("http://app.plantnotes.example/mobile.ashx")
                .body(
                    "operationCode=" + "GetPlantDiaryList" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&noteId=" + URLEncoder.encode(mPlantId, "UTF-8") +
                            "&keyWord=" + URLEncoder.encode("", "UTF-8") +
                            "&lastId=" + URLEncoder.encode(nId, "UTF-8")
                ).response { _, response, _ ->
                    if (response.statusCode != 200) {
                        // Any non-200 HTTP status is handed to the shared response-message helper
                        // and no list is built.
                        GlobalValues.showResponseMsg(response, this)
                    } else {
                        val mesp = Json(String(response.data)).obj()
                        // A retVal of "1" means success, and any other value is routed to the
                        // error handler together with errMsg.
                        val retVal = mesp.getString("retVal")
                        when (retVal) {
                            "1" -> {
                                val mespResult = JSONObject(String(response.data))
                                val resultMsg = mespResult.getString("resultMsg")
                                // resultMsg holds the note array as JSON text, so it is parsed a
                                // second time into an array.
                                val jsResult = JSON.parseArray(resultMsg)
                                if (jsResult.size > 0) {
                                    for (i in 0..jsResult.size - 1) {
                                        val jsItem = JSONObject(jsResult[i].toString())
                                        val id = jsItem.getString("id")
                                        mLastPostID = id
                                        val content = jsItem.getString("content")
                                        // The content is first decoded from unicode escapes and
                                        // then converted by the HTML helper before it is stored.
                                        val unescaped = GlobalValues.unicode2String(content)
                                        val unescapedContent = GlobalValues.htmlToString3(unescaped)
                                        val picUrl = jsItem.getString("firstPictureUrl")
                                        val year = jsItem.getString("year")
                                        val month = jsItem.getString("month")
                                        val day = jsItem.getString("day")
                                        val time = jsItem.getString("time")
                                        val weekday = jsItem.getString("weekDay")

                                        // Fields are joined with "+"; if the content itself
                                        // contains "+", splitItem rejoins the middle pieces when
                                        // reading.
                                        val s =
                                            id + "+" + unescapedContent + "+" + picUrl + "+" + year + "+" + month + "+" + day + "+" + time + "+" + weekday
                                        list!!.add(s)
                                    }
                                }
                                // Runs even when the page is empty, so each successful response
                                // creates a new adapter and clears all selections.
                                initView()
                            }
                            else -> {
                                val mesp = Json(String(response.data)).obj()
                                val msg = mesp.getString("errMsg")

                                // A method name taken from the current thread's stack trace is
                                // prefixed to the server message before it is passed on.
                                val trace = Thread.currentThread().stackTrace
                                GlobalValues.handleErrMsg(
                                    retVal,
                                    trace[2].methodName + ":" + msg, this
                                )
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            val tmsg = e.message
            // Only exceptions thrown while the request is being set up are caught here and logged.
            Log.e("getGrowNoteList", "error msg : " + e.message)
        }
    }

    /**
     * The four forward ids belong to views inflated in the bottom dialog; they reach this method
     * because showSelectDialog registers the activity as their listener.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.iv_add_note -> addGrowNote()
            R.id.iv_share -> readyShare()
            R.id.tv_share -> beginToShare()
            /*四种转发方式*/
            R.id.iv_forward_add_fav -> addToFav()
            R.id.iv_forward_wechat -> forwardByWechat()
            R.id.iv_forward_wechat_friends -> forwardByWechatFriends()
            R.id.iv_forward_qq -> forwardByQQ()
            else -> {
            }
        }
    }

    private fun addToFav() {
    }

    /**
     * Collects the ids of rows marked 1 in mRadioMap. For example, if rows 0 and 2 are selected
     * with ids 12 and 15, strId becomes "12,15,". Any exception while reading the list is printed
     * and the ids gathered so far are kept.
     */
    private fun beginToShare() {
        strId = ""
        try {
            for (i in 0 until mRadioMap.size) {
                val radioVal = mRadioMap[i]
                if (radioVal == 1) {
                    val sItem = list!![i]
                    val s = sItem.split("+")
                    strId += s[0] + ","
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // With nothing selected the user gets a prompt; otherwise the forward dialog opens.
        if (strId.isEmpty()) {
            ToastShow.showToastDlg("请选择分享条目", this)
        } else {
            showSelectDialog()
        }
    }

    private fun forwardByWechat() {
        // Scene 0 is the WeChat SDK's chat session scene.
        startShare(0)
        hideSelectDialog()
    }

    private fun forwardByQQ() {

    }

    private fun forwardByWechatFriends() {
        // Scene 1 is the WeChat SDK's timeline scene.
        startShare(1)
        hideSelectDialog()
    }

    private fun sendMsg2PointsTask() {
        Log.i("PointsTaskActivity", "sendMsg2PointsTask: gQuestId = " + GlobalValues.gQuestId)
        // Quest "4" goes through refreshUI, which closes this screen on success; any other quest
        // id reports quest "4" and keeps the screen open.
        if (GlobalValues.gQuestId == "4") {
            refreshUI()
        } else {
            refreshUI2()
        }
    }

    private fun refreshUI2() {
        // Always reports quest "4" no matter what GlobalValues.gQuestId holds, and shows the
        // 50-point toast on success.
        val param = SetDoQuestParam()
        param.questId = "4"

        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                GlobalValues.showPointsToast("4", 50)
            }

            override fun onFail(errorCode: Int, errorMessage: String) {
                // Error code 2 closes the activity; every other failure only shows the server
                // message.
                if (errorCode == 2) {
                    finish()
                } else {
                    val toast = Toast.makeText(this@PlantGrowNoteActivity, errorMessage, Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        })
    }

    private fun refreshUI() {
        val param = SetDoQuestParam()
        // Reports the quest currently stored in GlobalValues.gQuestId.
        param.questId = GlobalValues.gQuestId

        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                if(GlobalValues.gQuestId == "4") {
                    GlobalValues.showPointsToast("4", 50)
                }
                // Clearing gQuestId on success means a later share event takes the refreshUI2
                // branch instead.
                GlobalValues.gQuestId = ""

                // Posts the jump event before finishing this screen.
                post(JumpMorePointsUIEvent())
                finish()
            }

            override fun onFail(errorCode: Int, errorMessage: String) {
                val toast = Toast.makeText(this@PlantGrowNoteActivity, errorMessage, Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

    private fun startShare(type: Int) {
        // If WeChat is not installed, the user is told so and nothing is sent.
        if (!apiWx.isWXAppInstalled) {
            ToastShow.showToastDlg("您还未安装微信客户端！", this)
        } else {
            val webpage = WXWebpageObject()

            var s = ""
            val arrId = strId.split(",")
            if (arrId.size > 1) {
                // The trailing comma is dropped from strId before the ids are appended, and the
                // page name depends on how many pieces the split yields.
                s = "plant_notes.aspx?ids=" + strId.substring(0, strId.length - 1)
            } else {
                s = "plant_note.aspx?id=" + strId.substring(0, strId.length - 1)
            }

            webpage.webpageUrl = "http://app.plantnotes.example/" + s
            val msg = WXMediaMessage(webpage)
            msg.title = "青叶笔记分享"
            msg.description = "青叶是一款集智能识别花草、养花问题解答、花草知识、社交和相关资讯为一体的移动端产品。"
            // The app icon is decoded and converted to bytes to serve as the shared card's
            // thumbnail.
            val thumbBmp = BitmapFactory.decodeResource(resources, R.drawable.ic_android_icon)
            msg.thumbData = FileTools.convertToBytes(thumbBmp)
            val req = SendMessageToWX.Req()
            req.message = msg
            // The scene comes from the caller: 0 for a chat session, 1 for the timeline.
            req.scene = type
            apiWx.sendReq(req)
        }
    }

    /**
     * Builds a new dialog on each call and replaces the earlier one in bottomDialog.
     */
    private fun showSelectDialog() {
        //1、使用Dialog、设置style
        bottomDialog = Dialog(context, R.style.BottomDialog)
        //2、设置布局
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_bottom_forward_four_ways2, null)
        bottomDialog.setContentView(contentView)

        /**获取控件*/
        val ivForwardAddFav =
            contentView.findViewById(R.id.iv_forward_add_fav) as ImageView
        val ivForwardQQ =
            contentView.findViewById(R.id.iv_forward_qq) as ImageView
        val ivForwardWechatFriends =
            contentView.findViewById(R.id.iv_forward_wechat_friends) as ImageView
        val ivForwardWechat =
            contentView.findViewById(R.id.iv_forward_wechat) as ImageView

        /**点击事件*/
        ivForwardAddFav.setOnClickListener(this)
        ivForwardWechat.setOnClickListener(this)
        ivForwardWechatFriends.setOnClickListener(this)
        ivForwardQQ.setOnClickListener(this)

        /*2.1、设置弹出框左右宽度为全屏*/
        val params = contentView.layoutParams as ViewGroup.MarginLayoutParams
        // The dialog is the screen width minus 1dp and sits 1dp above the bottom edge.
        params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        /*2.2、设置弹出框距离底部为一级菜单框上移1dp*/
        params.bottomMargin = ConvertUtils.dp2px(1f)

        contentView.layoutParams = params

        //4、设置可以被取消
        bottomDialog.setCanceledOnTouchOutside(true)

        //5、设置弹出位置为底部
        bottomDialog.window!!.setGravity(Gravity.BOTTOM)

        //7、设置显示
        bottomDialog.show()
    }

    private fun hideSelectDialog() {
        // Dismisses only the dialog most recently created by showSelectDialog.
        bottomDialog.dismiss()
    }

    /**
     * Enters share mode: the share icon is swapped for the share text, and every row is rebound to
     * show its radio.
     */
    private fun readyShare() {
        /*1、判断是否存在成园笔记*/
        if (list!!.isEmpty()) {
            ToastShow.showToastDlg("当前笔记为空", this)
            return
        }

        // Once tv_share is visible, tapping it runs beginToShare.
        iv_share!!.visibility = View.GONE
        tv_share!!.visibility = View.VISIBLE

        /*显示条目选中框*/
        bShowRadio = 1
        // A full rebind is needed because onBindViewHolder reads bShowRadio separately for each
        // row.
        mAdapter?.notifyDataSetChanged()
    }

    private fun addGrowNote() {
        val intent = Intent(this, PlantGrowNoteEditActivity::class.java)
        // note_type 1 and the plant id are passed to the edit screen; this screen's list is
        // refreshed again by handler message 2.
        intent.putExtra("note_type", 1)
        intent.putExtra("plant_id", mPlantId)
        startActivity(intent)
    }

    /**
     * Each call builds a new adapter over the same companion list, which resets mRadioMap for
     * every index.
     */
    private fun initView() {
        mRecyclerView = findViewById(R.id.rv_grow_note)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView?.layoutManager = layoutManager
        mAdapter = KotlinRecycleAdapter(this, list)
        mRecyclerView?.adapter = mAdapter

        // The listener does nothing, but it must be set because the adapter's click handlers
        // dereference it with !!.
        mAdapter?.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
            }

        })
    }

    /**
     * Holds a reference to the activity's list rather than a copy, so removals made in
     * updateLocalList are seen without rebuilding the adapter.
     */
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) :
        RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        private var context: Context? = null
        private var list: List<String>? = null
        private var itemClickListener: IKotlinItemClickListener? = null
        /**
         * Scratch holder for the split fields; each bind and each click overwrites it.
         */
        private var s = mutableListOf<String>()

        init {
            context = mContext
            this.list = list

            // Every position from 0 to size-1 starts out unselected.
            for (i in 0 until this.list!!.size) {
                mRadioMap[i] = 0
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KotlinRecycleAdapter.MyHolder {
            val itemView =
                LayoutInflater.from(this.context).inflate(R.layout.item_grow_note, parent, false)
            return MyHolder(itemView)
        }

        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }

        override fun getItemCount(): Int {
           return  this.list!!.size
        }

        /**
         * Looks up the row's views once so that binding does not search for them again.
         */
        class MyHolder : RecyclerView.ViewHolder {
            var day: TextView
            var week: TextView
            var time: TextView
            var content: RichEditText
            var firstImage: ImageView
            var lineRadio: LinearLayout
            var radio: RadioButton

            constructor(itemView: View?) : super(itemView!!) {
                this.day = itemView!!.findViewById(R.id.tv_day)
                this.week = itemView!!.findViewById(R.id.tv_week)
                this.time = itemView!!.findViewById(R.id.tv_note_time)
                this.content = itemView!!.findViewById(R.id.tv_note_content)
                this.firstImage = itemView!!.findViewById(R.id.iv_note_image)
                this.lineRadio = itemView!!.findViewById(R.id.line_grow_note)
                this.radio = itemView!!.findViewById(R.id.radio_grow_note)
            }
        }

        override fun onBindViewHolder(holder: MyHolder, pos: Int) {
            try {
                // Field indexes after splitting: 0 id, 1 content, 2 picture URL, 3 year, 4 month,
                // 5 day, 6 time, 7 weekday.
                s = splitItem(list!![pos])
                val position = pos
                // A recycled holder takes its checked state from the map, not from what it showed
                // before.
                holder.radio.isChecked = mRadioMap[position] == 1

                Log.i("PlantGrowNote", "onBindViewHolder: PlantGrowNoteActivity().bShowRadio = " + bShowRadio)
                if (bShowRadio == 1) {
                    holder.lineRadio.visibility = View.VISIBLE
                } else {
                    holder.lineRadio.visibility = View.GONE
                }

                holder.day.text = s[5]
                holder.week.text = GlobalValues.str2cn(s[7])
                // The time label shows year and month joined with a dot, for example "2020.5".
                holder.time.text = s[3] + "." + s[4]
                
                if (!TextUtils.isEmpty(s[1])) {
                    var content = CustomHtml.fromHtml(
                        s[1], 0, RichEditImageGetter(context, holder.content), null
                    ).toString()

                    // Removes U+FFFC, the object replacement character that Android puts in place
                    // of embedded images in Spanned text, so a note with only images falls back to
                    // the placeholder text.
                    content = content.replace("\uFFFC", "")
                    content = content.trim()
                    if (content.isNotEmpty()) {
                        // Non-empty text is shortened to 50 characters by the shared helper.
                        holder.content.setText(GlobalValues.showFixedText(content, 50))
                    } else {
                        holder.content.setText("笔记内容")
                    }
                } else {
                    holder.content.setText("笔记内容")
                }

                /**设置是否可编辑*/
                holder.content.clearFocus()
                // Focus is disabled so the rich text view only displays the note and cannot be
                // edited in the list.
                holder.content.isFocusableInTouchMode = false
                holder.content.isFocusable = false

                // The first image is loaded only when the entry has a picture URL.
                if (s[2].length > 0) {
                    Glide.with(context!!).load(s[2]).into(holder.firstImage)
                }

                holder.itemView.findViewById<RichEditText>(R.id.tv_note_content).setOnClickListener {
                    // The content and image clicks both re-split the entry at their bound position
                    // and open the detail screen.
                    itemClickListener!!.onItemClickListener(position)
                    s = splitItem(list!![position])
                    goToGrowNoteDetailActivity(position, s)
                }
                holder.itemView.findViewById<RoundImageView>(R.id.iv_note_image).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                    s = splitItem(list!![position])
                    goToGrowNoteDetailActivity(position, s)
                }

                holder.itemView.findViewById<RadioButton>(R.id.radio_grow_note).setOnClickListener{
                    itemClickListener!!.onItemClickListener(position)
                    // Toggles this position between 0 and 1 in mRadioMap and sets the radio's
                    // checked state directly to match.
                    s = list!![position].split("+").toMutableList()

                    var radioVal = mRadioMap[position]
                    Log.i("PlantGrowNote", "onBindViewHolder: radioVal = $radioVal, s[$position]=" + s.toString())
                    if (radioVal == 0) {
                        mRadioMap[position] = 1
                        holder.itemView.findViewById<RadioButton>(R.id.radio_grow_note).isChecked = true
                    } else {
                        mRadioMap[position] = 0
                        holder.itemView.findViewById<RadioButton>(R.id.radio_grow_note).isChecked = false
                    }
                }
            } catch (e: Exception) {
                // Any bind error, such as an entry with fewer than eight fields, is logged and the
                // row keeps whatever it already showed.
                Log.e("ErrMsg", e.message)
            }
        }

        /**
         * Entries with more than eight pieces mean the content contained "+". Piece 0 and the last
         * six pieces are kept, and the pieces in between are rejoined. For example, nine pieces
         * with content "a+b" give id, "a+b" and then the six trailing fields.
         */
        private fun splitItem(item: String): MutableList<String> {
            val p = item.split("+")
            if (p.size <= 8) return p.toMutableList()
            val res = mutableListOf(p[0], p.subList(1, p.size - 6).joinToString("+"))
            res.addAll(p.subList(p.size - 6, p.size))
            return res
        }

        private fun goToGrowNoteDetailActivity(pos: Int, s: MutableList<String>) {
            val intent = Intent(this.context, PlantGrowNoteDetailActivity::class.java)

            intent.putExtra("html_content", s[1])
            // The plant id is passed as an empty string, and the note is identified only by
            // note_id.
            intent.putExtra("plant_id", "")
            intent.putExtra("note_id", s[0])
            intent.putExtra("year", s[3])
            intent.putExtra("month", s[4])
            intent.putExtra("day", s[5])
            intent.putExtra("time", s[6])
            intent.putExtra("weekday", s[7])

            this.context?.startActivity(intent)
        }

        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            // Must be called before any row is tapped, because the click handlers use !! on this
            // field.
            this.itemClickListener = itemClickListener
        }
    }
}
