package com.example.bottomnavigation.function.profile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.autopicture.gui.CPDialog
import com.example.bottomnavigation.R
import com.example.bottomnavigation.event.RefreshMessageEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import kotlinx.android.synthetic.main.activity_maintain_notice.*

import java.net.URLEncoder

import org.json.JSONObject

class MaintainNoticeActivity : ToolBarActivity() {
    private val TAG = "MaintainNotice"
    private var mLastPostID = "0"
    private var mLastIDTask = "0"
    private var mLastIDWarning = "0"
    private var mAdapter: KotlinRecycleAdapter? = null
    private var mIsPullUpLoadMore = false
    private lateinit var dlgWait: Dialog
    private lateinit var cv: View

    companion object {
        lateinit var mMsgHandlerNotice: Handler
        private var mRecyclerView: RecyclerView? = null
        private var list = ArrayList<String>()
        private var listLoadmore = ArrayList<String>()
        var mUnreadTaskCount = "0"
        var mUnreadWarningCount = "0"
        var mCurType = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_maintain_notice)

        super.onCreate(savedInstanceState)

        initViewAndEvent()

        refreshLayoutFocus.setEnableRefresh(false)
        refreshLayoutFocus.setRefreshFooter(ClassicsFooter(this))
        refreshLayoutFocus.setOnLoadMoreListener {
            listLoadmore.clear()
            mIsPullUpLoadMore = true
            mLastPostID = if (mCurType == 1) mLastIDTask else mLastIDWarning
            getMaintainNoticeList(mLastPostID, mCurType)
        }

        initData()
    }

    private fun initViewAndEvent() {
        iv_back.setOnClickListener(this)
        iv_is_read.setOnClickListener(this)
        line_task.setOnClickListener(this)
        line_warning.setOnClickListener(this)

        mMsgHandlerNotice = object : Handler() {
            // Handle the received message in this function
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    1 -> updateUnreadItemCount(msg)
                }
            }
        }
    }

    private fun updateUnreadItemCount(msg: Message) {
        setUnreadInfoCount(msg.arg1.toString(), msg.arg2.toString())
    }

    private fun initData() {
        if (mCurType == 1) {
            taskNotice()
        } else {
            warningNotice()
        }
    }

    private fun getMaintainNoticeList(lastPostID: String, type: Int) {
        try {
            Fuel.post(
                "http://app.example/mobile.ashx"
            ).body("operationCode=GetMaintainNotice&userId=" + URLEncoder.encode(
                GlobalValues.userLoginId,
                "UTF-8"
            ) +
                    "&userToken=" + URLEncoder.encode(
                GlobalValues.userLoginToken,
                "UTF-8"
            ) +
                    "&lastId=" + URLEncoder.encode(
                lastPostID,
                "UTF-8"
            ) +
                    "&type=" + URLEncoder.encode(
                type.toString(),
                "UTF-8"
            )
            ).response { _, response, _ ->
                if (response.statusCode != 200 && mIsPullUpLoadMore) {
                    mIsPullUpLoadMore = false
                    refreshLayoutFocus.finishLoadMore(false)
                }
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, this)
                } else {
                    val retVal =
                        Json(String(response.data))
                            .obj()
                            .getString("retVal")
                    if (retVal != "1") {
                        val errMsg = Json(String(response.data))
                            .obj()
                            .getString("errMsg")
                        GlobalValues.handleErrMsg(
                            retVal,
                            Thread.currentThread().stackTrace[2]
                                .methodName +
                                    ":" + errMsg,
                            this
                        )
                    } else {
                        // 处理具体返回值
                        val retMsg =
                            Json(String(response.data))
                                .obj()
                                .getString("resultMsg")
                        val resultMsg = Json(retMsg).obj() // json字符串转json对象

                        mUnreadTaskCount = resultMsg.getString("unreadTaskCount")
                        mUnreadWarningCount = resultMsg.getString("unreadWarningCount")
                        setUnreadInfoCount(mUnreadTaskCount, mUnreadWarningCount)

                        val objs = JSON.parseArray(resultMsg.getString("notice")) // 解析为JSONArray

                        // 解析所有通知条目
                        if (objs.size > 0) {
                            for (i in 0 until objs.size) {
                                val `object` = JSONObject(objs[i].toString())
                                mLastPostID = `object`.getString("id")
                                val time = `object`.getString("time")
                                val isRead = `object`.getString("isRead")
                                val content = `object`.getString("content")

                                val dataList = "$mLastPostID+$time+$isRead+$content"
                                if (mIsPullUpLoadMore) {
                                    listLoadmore.add(dataList)
                                } else {
                                    list.add(dataList)
                                }
                            }
                        }
                        if (mCurType == 1) {
                            mLastIDTask = mLastPostID
                        } else {
                            mLastIDWarning = mLastPostID
                        }
                        initView()
                    }
                }
            }
        } catch (e: Exception) {
            e.message
            Log.e("getMaintainNoticeList", "error msg : " + e.message)
        }
    }

    fun setUnreadInfoCount(taskCount: String, warningCount: String) {
        if (taskCount.isEmpty()) {
            tv_not_read_task.text = "0"
        } else if (taskCount.toInt() == 0) {
            tv_not_read_task.visibility = View.INVISIBLE
        } else if (taskCount.toInt() <= 99) {
            tv_not_read_task.text = taskCount
            tv_not_read_task.visibility = View.VISIBLE
        } else {
            tv_not_read_task.text = "99+"
        }

        if (warningCount.isEmpty()) {
            tv_not_read_warning.text = "0"
        } else if (warningCount.toInt() == 0) {
            tv_not_read_warning.visibility = View.INVISIBLE
        } else if (warningCount.toInt() <= 99) {
            tv_not_read_warning.text = warningCount
            tv_not_read_warning.visibility = View.VISIBLE
        } else {
            tv_not_read_warning.text = "99+"
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.iv_is_read -> hasRead()
            R.id.line_task -> taskNotice()
            R.id.line_warning -> warningNotice()
            R.id.tv_has_read_all -> {
                hideSelectDialog()
                hasReadAllNoitce()
            }
            R.id.tv_delete_all -> {
                hideSelectDialog()
                deleteAllNotice()
            }
            R.id.tv_close_dlg -> hideSelectDialog()
        }
        super.onClick(v)
    }

    private fun taskNotice() {
        tv_task.setTextColor(resources.getColor(R.color.huaJiang))
        tv_warning.setTextColor(resources.getColor(R.color.black))
        line_underline_task.visibility = View.VISIBLE
        line_underline_warning.visibility = View.INVISIBLE
        mCurType = 1
        list.clear()
        getMaintainNoticeList("0", mCurType)
    }

    private fun warningNotice() {
        tv_task.setTextColor(resources.getColor(R.color.black))
        tv_warning.setTextColor(resources.getColor(R.color.huaJiang))
        line_underline_task.visibility = View.INVISIBLE
        line_underline_warning.visibility = View.VISIBLE
        mCurType = 2
        list.clear()
        getMaintainNoticeList("0", mCurType)
    }

    private fun showSelectDialog() {
        dlgWait = Dialog(context, R.style.BottomDialog)
        cv = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_notice_oper, null)
        dlgWait.setContentView(cv)

        val tv_dlg_title = cv.findViewById<View>(R.id.tv_dlg_title) as TextView
        val tv_has_read_all = cv.findViewById<View>(R.id.tv_has_read_all) as TextView
        val tv_delete_all = cv.findViewById<View>(R.id.tv_delete_all) as TextView
        val tv_close_dlg = cv.findViewById<View>(R.id.tv_close_dlg) as TextView

        tv_has_read_all.setOnClickListener(this)
        tv_delete_all.setOnClickListener(this)
        tv_close_dlg.setOnClickListener(this)

        tv_dlg_title.text = if (mCurType == 1) "养护任务" else "养护预警"

        val params = cv.layoutParams as ViewGroup.MarginLayoutParams
        params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        params.bottomMargin = ConvertUtils.dp2px(1f)
        cv.layoutParams = params

        dlgWait.setCanceledOnTouchOutside(false)
        dlgWait.window.setGravity(Gravity.BOTTOM)
        dlgWait.show()
    }

    private fun hideSelectDialog() {
        dlgWait.dismiss()
    }

    private fun hasRead() {
        if (list.isEmpty()) {
            ToastShow.showToastDlg("暂无养护消息", context)
            return
        }
        showSelectDialog()
    }

    private fun hasReadAllNoitce() {
        try {
            Fuel.post(
                "http://app.example/mobile.ashx"
            ).body("operationCode=ReadAllMaintainNotice&userId=" + URLEncoder.encode(
                GlobalValues.userLoginId,
                "UTF-8"
            ) +
                    "&userToken=" + URLEncoder.encode(
                GlobalValues.userLoginToken,
                "UTF-8"
            ) +
                    "&type=" + URLEncoder.encode(
                mCurType.toString(),
                "UTF-8"
            )
            ).response { _, response, _ ->
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, context!!)
                } else {
                    val retVal = Json(String(response.data))
                        .obj()
                        .getString("retVal")
                    if (retVal != "1") {
                        val errMsg = Json(String(response.data))
                            .obj()
                            .getString("errMsg")
                        GlobalValues.handleErrMsg(
                            retVal,
                            Thread.currentThread().stackTrace[2]
                                .methodName +
                                    ":" + errMsg,
                            context!!
                        )
                    } else {
                        // 处理具体返回值
                        initData()
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    private fun deleteAllNotice() {
        try {
            Fuel.post(
                "http://app.example/mobile.ashx"
            ).body(
                "operationCode=DeleteAllMaintainNotice&userId=" + URLEncoder.encode(
                    GlobalValues.userLoginId,
                    "UTF-8"
                ) +
                        "&userToken=" + URLEncoder.encode(
                    GlobalValues.userLoginToken,
                    "UTF-8"
                ) +
                        "&type=" + URLEncoder.encode(
                    mCurType.toString(),
                    "UTF-8"
                )
            ).response { _, response, _ ->
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, context!!)
                } else {
                    val retVal = Json(String(response.data))
                        .obj()
                        .getString("retVal")
                    if (retVal != "1") {
                        val errMsg = Json(String(response.data))
                            .obj()
                            .getString("errMsg")
                        GlobalValues.handleErrMsg(
                            retVal,
                            Thread.currentThread().stackTrace[2]
                                .methodName +
                                    ":" + errMsg,
                            context!!
                        )
                    } else {
                        // 处理具体返回值
                        initData()
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /* 某一条消息被点击 */
    fun readANotice(
        holder: KotlinRecycleAdapter.MyHolder,
        position: Int,
        listdata: ArrayList<String>
    ) {
        val lineContent = holder.itemView.findViewById(R.id.line_content) as LinearLayout
        val ivExpandOrNot = holder.itemView.findViewById(R.id.iv_expand_or_not) as ImageView
        val ivReadFlag = holder.itemView.findViewById(R.id.iv_read_flag) as ImageView

        val s = listdata[position].split("+") as MutableList<String>

        try {
            Fuel.post(
                "http://app.example/mobile.ashx"
            ).body(
                "operationCode=ReadAMaintainNotice&userId=" + URLEncoder.encode(
                    GlobalValues.userLoginId,
                    "UTF-8"
                ) +
                        "&userToken=" + URLEncoder.encode(
                    GlobalValues.userLoginToken,
                    "UTF-8"
                ) +
                        "&id=" + URLEncoder.encode(
                    s[0],
                    "UTF-8" // msg id
                )
            ).response { _, response, _ ->
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, activity!!)
                } else {
                    val retVal =
                        Json(String(response.data))
                            .obj()
                            .getString("retVal")
                    if (retVal != "1") {
                        val errMsg = Json(String(response.data))
                            .obj()
                            .getString("errMsg")
                        GlobalValues.handleErrMsg(
                            retVal,
                            Thread.currentThread().stackTrace[2]
                                .methodName +
                                    ":" + errMsg,
                            activity!!
                        )
                    } else {
                        // 处理具体返回值
                        s[2] = "1"

                        var tempList = ""
                        for (i in s) {
                            tempList += "$i+"
                        }

                        listdata[position] = tempList + ""
                        lineContent.visibility = View.VISIBLE

                        ivReadFlag.setImageResource(R.drawable.ic_notice_gray2)
                        ivExpandOrNot.setImageResource(R.drawable.ic_notice_open2)

                        // 更新未读通知数
                        if (mCurType == 1) {
                            mUnreadTaskCount = (mUnreadTaskCount.toInt() - 1).toString()
                        } else {
                            mUnreadWarningCount = (mUnreadWarningCount.toInt() - 1).toString()
                        }

                        // 将未读通知数发送到消息处理器: 更新未读通知数
                        val message = Message()
                        message.what = 1
                        message.arg1 = mUnreadTaskCount.toInt()
                        message.arg2 = mUnreadWarningCount.toInt()
                        mMsgHandlerNotice.sendMessage(message)
                    }
                }
            }
        } catch (e: Exception) {
            e.message
            Log.e("", "error msg: " + e.message)
        }
    }

    private fun noticeFlowerGallerFrag() {
        post(RefreshMessageEvent())
    }

    fun deleteANotice(
        type: String,
        noticeId: String,
        position: Int
    ) {
        try {
            Fuel.post(
                "http://app.example/mobile.ashx"
            ).body(
                "operationCode=DeleteOneMaintainNotice&userId=" + URLEncoder.encode(
                    GlobalValues.userLoginId,
                    "UTF-8"
                ) +
                        "&userToken=" + URLEncoder.encode(
                    GlobalValues.userLoginToken,
                    "UTF-8"
                ) +
                        "&type=" + URLEncoder.encode(
                    type,
                    "UTF-8"
                ) +
                        "&id=" + URLEncoder.encode(
                    noticeId,
                    "UTF-8" // msg id
                )
            ).response { _, response, _ ->
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, this)
                } else {
                    val retVal = Json(String(response.data))
                        .obj()
                        .getString("retVal")
                    if (retVal != "1") {
                        val errMsg = Json(String(response.data))
                            .obj()
                            .getString("errMsg")
                        GlobalValues.handleErrMsg(
                            retVal,
                            Thread.currentThread().stackTrace[2]
                                .methodName +
                                    ":" + errMsg,
                            this
                        )
                    } else {
                        // 处理具体返回值
                        list.removeAt(position)
                        mRecyclerView?.adapter?.notifyItemRemoved(position)
                        mRecyclerView?.adapter?.notifyItemRangeChanged(
                            position,
                            list.size - position
                        )

                        // 更新未读通知条目
                        if (mCurType == 1) {
                            mUnreadTaskCount = (mUnreadTaskCount.toInt() - 1).toString()
                        } else {
                            mUnreadWarningCount = (mUnreadWarningCount.toInt() - 1).toString()
                        }
                        // 更新未读通知数显示
                        setUnreadInfoCount(mUnreadTaskCount, mUnreadWarningCount)

                        noticeFlowerGallerFrag()
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    private fun initView() {
        if (mIsPullUpLoadMore) {
            refreshLayoutFocus.finishLoadMore()
            mIsPullUpLoadMore = false
            list.addAll(listLoadmore)
            mRecyclerView?.adapter?.notifyDataSetChanged()
            return
        }

        mRecyclerView = rv_notice

        //创建默认的线性LayoutManager
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView?.layoutManager = mLayoutManager

        mAdapter = KotlinRecycleAdapter(this, list)

        mRecyclerView?.adapter = mAdapter

        //设置点击事件
        mAdapter?.setOnKotlinItemClickListener(object :
            KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
            }
        })

        //设置长按事件
        mAdapter?.setOnKotlinItemLongClickListener(object :
            KotlinRecycleAdapter.IKotlinItemLongClickListener {
            override fun onItemLongClickListener(
                holder: RecyclerView.ViewHolder,
                position: Int
            ): Boolean {
                Log.i("MaintainNotice2", "I am long pressed.position = $position")
                val str = list[position]
                val s = str.split("+") as MutableList<String>
                val dialog = CPDialog(context)
                dialog.setMessage("确定删除该条消息吗?")
                dialog.setCancelable(false)
                dialog.setPositiveButton("取消", null)
                dialog.setNegativeButton("确认", View.OnClickListener {
                    deleteANotice(mCurType.toString(), s[0], position)
                }).show()
                return false
            }
        })
    }

    class KotlinRecycleAdapter(
        mContext: Context,
        list: ArrayList<String>?
    ) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        private var itemClickListener: IKotlinItemClickListener? = null
        private var itemLongClickListener: IKotlinItemLongClickListener? = null
        private var s: MutableList<String> = ArrayList()
        private var context: Context = mContext
        private var list: List<String>? = list

        //设置点击事件
        interface IKotlinItemClickListener {
            //点击事件的listener
            fun onItemClickListener(position: Int)
        }

        //设置长按点击事件
        interface IKotlinItemLongClickListener {
            //长按点击事件的listener
            fun onItemLongClickListener(holder: RecyclerView.ViewHolder, position: Int): Boolean
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            return MyHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_notice_parent, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return list?.size!!
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            var bTemp = true
            try {
                // 填充具体内容
                s = list!![position].split("+") as MutableList<String>
                holder.noticeTime.text = s[1]
                holder.noticeContent.text = s[3]

                // 改读取标记
                if (s[2] == "1") {
                    holder.itemView.findViewById<ImageView>(R.id.iv_read_flag)
                            .setImageResource(R.drawable.ic_notice_gray2)
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_read_flag)
                            .setImageResource(R.drawable.ic_notice_green2)
                }

                holder.itemView.findViewById<LinearLayout>(R.id.line_content).visibility = View.GONE

                // 初始化控件相关事件
                holder.itemView.findViewById<LinearLayout>(R.id.btn_notice)
                        .setOnClickListener(View.OnClickListener {
                            //回调点击事件
                            itemClickListener!!.onItemClickListener(position)

                            s = list!![position].split("+") as MutableList<String>
                            if (s[2] == "2") {
                                Log.i("myTest1", "onBindViewHolder: bTemp=$bTemp")
                                (context as MaintainNoticeActivity).readANotice(
                                        holder,
                                        position,
                                        list!! as ArrayList<String>
                                )
                            } else {
                                Log.i("myTest2", "onBindViewHolder: bTemp=$bTemp")
                                if (bTemp) {
                                    holder.itemView.findViewById<LinearLayout>(R.id.line_content).visibility = View.VISIBLE
                                    bTemp = false
                                    holder.itemView.findViewById<ImageView>(R.id.iv_expand_or_not)
                                            .setImageResource(R.drawable.ic_notice_open2)
                                } else {
                                    holder.itemView.findViewById<LinearLayout>(R.id.line_content).visibility = View.GONE
                                    bTemp = true
                                    holder.itemView.findViewById<ImageView>(R.id.iv_expand_or_not)
                                            .setImageResource(R.drawable.ic_notice_close2)
                                }

                                // 同时改读取标记
                                holder.itemView.findViewById<ImageView>(R.id.iv_read_flag)
                                        .setImageResource(R.drawable.ic_notice_gray2)
                            }
                        })

                //长按事件由自己控制，只要调用回调函数即可
                holder.itemView.findViewById<LinearLayout>(R.id.btn_notice)
                        .setOnLongClickListener(View.
                        OnLongClickListener { //回调长按事件
                            itemLongClickListener!!.onItemLongClickListener(holder, position)
                        })

                holder.itemView.findViewById<LinearLayout>(R.id.line_content)
                        .setOnLongClickListener(View.OnLongClickListener { //回调长按事件
                            itemLongClickListener!!.onItemLongClickListener(holder, position)
                        })
            } catch (e: Exception) {
                Log.e("ErrMsg", e.message)
            }
        }

        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        fun setOnKotlinItemLongClickListener(itemLongClickListener: IKotlinItemLongClickListener) {
            this.itemLongClickListener = itemLongClickListener
        }

        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var readflag: ImageView = itemView!!
                .findViewById(R.id.iv_read_flag)
            var expandOrNot: ImageView = itemView!!
                .findViewById(R.id.iv_expand_or_not)
            var noticeTime: TextView = itemView!!
                .findViewById(R.id.tv_notice_time)
            var noticeContent: TextView = itemView!!
                .findViewById(R.id.tv_notice_content)
        }
    }
}
