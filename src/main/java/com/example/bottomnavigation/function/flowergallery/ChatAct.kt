/*
 * Runs a chat screen for one group: it pages older messages in with pull-to-refresh, polls for
 * newer ones every ten seconds, sends typed text, and uploads picked images to object storage
 * before posting each one's URL as a picture message. One list backs the RecyclerView adapter.
 * History is added at its front and new messages at its end, and topMessageId and lastMsgId mark
 * those two ends for the next request. Polling starts in onCreate and is removed in onDestroy, and
 * isGettingNewMessage keeps at most one poll in flight. Picking images passes through a one-second
 * click lock, a storage permission check, the selector activity and onActivityResult, and the
 * uploads then run one after another by index.
 */
package com.example.bottomnavigation.function.flowergallery

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.ChatItemBean
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.adapter.ChatAdapter
import com.example.bottomnavigation.function.huatan.Second2Activity
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.AddFlowerChatParam
import com.example.bottomnavigation.param.GetFlowerChatHistoryParam
import com.example.bottomnavigation.param.GetFlowerChatNewParam
import com.example.bottomnavigation.utils.AliyunUploadUtil
import com.example.bottomnavigation.utils.TurnDataUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.io.Serializable

import kotlinx.android.synthetic.main.act_chat.*

import me.nereo.multi_image_selector.MultiImageSelector
import me.nereo.multi_image_selector.MultiImageSelectorActivity

class ChatAct : ToolBarActivity(), View.OnClickListener {
    companion object {
        val GROUP_ID = "GROUP_ID"
        val GROUP_NAME = "GROUP_NAME"
        val GROUP_COUNT = "GROUP_COUNT"
        /**
         * Does nothing when context is null. Name and count end up in the title as "name(count)"
         * once parseIntent runs.
         */
        fun start(context: Context?, id: String, name: String, count: String) {
            if (context == null) return
            val intent = Intent(context, ChatAct::class.java)
            intent.putExtra(GROUP_ID, id)
            intent.putExtra(GROUP_NAME, name)
            intent.putExtra(GROUP_COUNT, count)
            context.startActivity(intent)
        }
    }

    private lateinit var chatAdapter: ChatAdapter
    /**
     * True while a poll request is outstanding. getNewMessage returns early while it is set, so
     * the timer and the refresh after a send cannot overlap, and both callbacks clear it.
     */
    private var isGettingNewMessage = false
    private val list = mutableListOf<ChatItemBean>()
    /**
     * Set by the scroll listener, and true only while the last item is completely visible, so
     * arriving messages scroll the list only for a user already at the bottom.
     */
    private var shouldScroll = true
    /**
     * 10 * 1000 ms is ten seconds, used both as the delay before the first poll and as the gap
     * between polls.
     */
    private val POLLING_TIME: Long = 10 * 1000
    /**
     * Id of the oldest loaded message, sent as topId so the next history page comes before it. It
     * is empty for the first page.
     */
    private var topMessageId = ""
    private var groupId = ""
    /**
     * Recomputed from the last list item before every poll and empty while the list is empty.
     * fillHistory reads its emptiness to decide whether to scroll.
     */
    private var lastMsgId = ""
    private val REQUEST_IMAGE = 9529
    /**
     * Cleared on a tap and set again 1000 ms later by handler, so taps inside that second are
     * dropped.
     */
    private var canClickPicture = true
    private val handler = Handler()
    private var picList = mutableListOf<String>()
    /**
     * Only the polling runnable is posted here, so removeCallbacks in onDestroy cancels polling
     * without touching the click-lock reset on handler.
     */
    val mHandler = Handler()
    // Polls the server for new messages and reschedules itself
    var runnable = object : Runnable {
        override fun run() {
            getNewMessage()
            // Rescheduling right after starting the request keeps a fixed ten-second cadence
            // whatever the response time, and a poll skipped because one is in flight still
            // reschedules.
            mHandler.postDelayed(this, POLLING_TIME)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_chat)
        super.onCreate(savedInstanceState)
        setStatusBar()
        setOnclickListener(
                this,
                btnChoosePic
        )
        initSmartRefresh()
        initRecycler()
        initEdit()
        parseIntent()
        AliyunUploadUtil.getAliyunToken(this)
        // The first poll waits a full interval, and the history request from parseIntent fills the
        // screen before then.
        mHandler.postDelayed(runnable, POLLING_TIME)
    }

    override fun onDestroy() {
        mHandler.removeCallbacks(runnable)
        super.onDestroy()
    }

    private fun parseIntent() {
        groupId = intent.getStringExtra(GROUP_ID)
        val name = intent.getStringExtra(GROUP_NAME)
        val count = intent.getStringExtra(GROUP_COUNT)
        // Without a group id the title stays unchanged and no history is requested.
        if (!TextUtils.isEmpty(groupId)) {
            getHistory()
            title = "$name($count)"
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btnChoosePic -> {
                if (canClickPicture) {
                    canClickPicture = false
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            canClickPicture = true
                        }
                    }, 1000)
                    judgePermissions()
                }
            }
        }
    }

    private fun getNewMessage() {
        if (isGettingNewMessage) return
        // For example, a list ending in a message with id "57" asks for messages after "57", and
        // an empty list sends an empty lastId.
        lastMsgId = if (list.size > 0) list[list.size - 1].messageId else ""
        val param = GetFlowerChatNewParam()
        param.groupId = groupId
        param.lastId = lastMsgId
        isGettingNewMessage = true
        Log.e("dbgGetNewMessage", param.toString())
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                isGettingNewMessage = false
                Log.e("dbgNewMessage", response)
                // This local list shadows the field, and fillNewMessage appends it to the field.
                val list = TurnDataUtil.turnToList(response, ChatItemBean::class.java)
                fillNewMessage(list)
            }

            override fun onFail(code: Int, errorMessage: String) {
                isGettingNewMessage = false
                Log.e("dbgNewMsgFail", errorMessage)
            }
        })
    }

    private fun fillNewMessage(messageList: MutableList<ChatItemBean>?) {
        // A null or empty response leaves the list and the adapter untouched.
        if (messageList != null && messageList.size > 0) {
            // With 20 items and 3 new ones, start is 20, the inserted range is 20..22 and the
            // scroll goes to position 22.
            val start = list.size
            list.addAll(messageList)
            // Both branches notify the same range and differ only in whether the view follows to
            // the bottom.
            if (!shouldScroll) {
                chatAdapter.notifyItemRangeInserted(start, messageList.size)
            } else {
                chatAdapter.notifyItemRangeInserted(start, messageList.size)
                scrollToBottom()
            }
        }
    }

    private fun scrollToBottom() {
        // Guards against scrolling to position -1 on an empty list.
        if (list.size > 0) {
            rcChat.scrollToPosition(list.size - 1)
        }
    }

    private fun getHistory() {
        val param = GetFlowerChatHistoryParam()
        param.groupId = groupId
        // Empty on the first call. After that it holds the oldest loaded id, so each pull requests
        // the page before it.
        param.topId = topMessageId
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // finishRefresh runs in both callbacks so the header stops spinning whether or not
                // the request succeeded.
                smartRefresh.finishRefresh()
                val list = TurnDataUtil.turnToList(response, ChatItemBean::class.java)
                fillHistory(list)
            }

            override fun onFail(code: Int, errorMessage: String) {
                smartRefresh.finishRefresh()
                Log.e("dbgHistoryFail", errorMessage)
            }
        })
    }

    private fun fillHistory(historyList: MutableList<ChatItemBean>?) {
        if (historyList != null) {
            if (historyList.size > 0) {
                // The first item of the page becomes the new top, and the next pull asks for
                // messages before it.
                topMessageId = historyList[0].messageId
                smartRefresh.setEnableRefresh(true)
                // Inserting at index 0 shifts the existing items down, so the notify covers
                // positions 0 to size-1.
                list.addAll(0, historyList)
                chatAdapter.notifyItemRangeInserted(0, historyList.size)
                // Scrolls only while no poll has yet recorded a last id, which is usually the
                // first page. Later pages keep the reader's position.
                if (TextUtils.isEmpty(lastMsgId)) {
                    scrollToBottom()
                }
            } else {
                // An empty page turns pull-to-refresh off, which ends paging. A null result
                // changes nothing.
                smartRefresh.setEnableRefresh(false)
            }
        }
    }

    private fun uploadImgToAli(picPosition: Int) {
        // Ends the upload chain: with three pictures, indexes 0, 1 and 2 upload and index 3
        // returns here.
        if (picPosition > picList.size - 1) return
        val uploadFilePath = picList[picPosition]
        // The object key is the current time in milliseconds, and the same key is put into the URL
        // sent as the picture message.
        val objectKey = System.currentTimeMillis().toString()
        val put = PutObjectRequest("chat-images", objectKey, uploadFilePath)
        put.progressCallback = object : OSSProgressCallback<PutObjectRequest> {
            override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {

            }
        }
        // A client is built for each image from the access values held in GlobalValues.
        val oss = AliyunUploadUtil.initOSSClient(
                this,
                GlobalValues.accessKeyId,
                GlobalValues.accessSecret,
                GlobalValues.accessToken
        )
        oss.asyncPutObject(
                put,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        // A picture message is sent only when the put returned a result.
                        if (result != null) {
                            sendMessage("https://chat-images.example/$objectKey", AddFlowerChatParam.Picture)
                        }
                        // The next image starts only after this one finishes, so messages go out
                        // in the picked order. A failed image is skipped at the same step below.
                        uploadImgToAli(picPosition + 1)
                    }

                    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?,
                                           serviceException: ServiceException?) {
                        clientException?.printStackTrace()
                        if (clientException != null) {
                            Log.e("dbgClientException", clientException.message)
                        }
                        if (serviceException != null) {
                            Log.e("dbgErrorCode", serviceException.errorCode)
                            Log.e("dbgRequestId", serviceException.requestId)
                            Log.e("dbgHostId", serviceException.hostId)
                            Log.e("dbgRawMessage", serviceException.rawMessage)
                        }
                        uploadImgToAli(picPosition + 1)
                    }
                })
    }

    private fun sendMessage(msg: String, type: Int) {
        var content = msg
        // Text is converted with stringToUnicode before sending, while picture URLs go out
        // unchanged.
        if (type == AddFlowerChatParam.TEXT) {
            content = GlobalValues.stringToUnicode(msg)
        }
        if (type == AddFlowerChatParam.TEXT) {
            // The input is cleared as soon as the request is built, before the server replies.
            edtChat.setText("")
        }
        val param = AddFlowerChatParam()
        param.type = type
        param.content = content
        param.groupId = groupId
        Log.e("dbgSend", param.toString())
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                Log.e("dbgSendSuc", response)
                // Polls at once so the sent message shows up without waiting for the timer. The
                // call is ignored if a poll is already in flight.
                getNewMessage()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Log.e("dbgFail", errorMessage)
            }
        })
    }

    private fun judgePermissions() {
        // Runtime permissions apply from API 23. Below that, the selector opens straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            val needRequestPermissionList = arrayOf(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE")
            val permissionList = arrayListOf<String>()
            needRequestPermissionList.forEach {
                if (checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(it)
                }
            }
            if (permissionList.size > 0) {
                // Request code 1 is the one onRequestPermissionsResult checks for.
                ActivityCompat.requestPermissions(this, permissionList.toTypedArray(), 1)
            } else {
                chooseImage()
            }
        } else {
            chooseImage()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            val length = permissions.size
            // The selector opens if any requested permission was granted. For example, read
            // granted and write denied still opens it.
            for (i in 0 until length) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    chooseImage()
                    break
                }
            }
        }
    }

    private fun chooseImage() {
        // Allows up to nine images in multi-select mode with no camera tile. The result comes back
        // under REQUEST_IMAGE.
        MultiImageSelector.create().showCamera(false).count(9).multi().start(this, REQUEST_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            picList.clear()
            // picList is replaced by the selector's paths, and the upload chain then starts at
            // index 0.
            picList = data!!.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT)
            if (picList.size > 0) {
                uploadImgToAli(0)
            }
        }
    }

    private fun initEdit() {
        // Only the IME send action is handled and consumed by returning true. Any other action
        // returns false and keeps its default behaviour.
        edtChat.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val content = edtChat.text.toString().trim()
                if (TextUtils.isEmpty(content)) {
                    val msg = this.getString(R.string.please_enter_content)
                    val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
                    toast.show()
                } else {
                    // Scrolls before sending, so the poll after a successful send appends to a
                    // view already at the bottom.
                    scrollToBottom()
                    sendMessage(content, AddFlowerChatParam.TEXT)
                }
                return@setOnEditorActionListener true
            }
            false
        }
    }

    private fun initSmartRefresh() {
        // This assigns a static field, so the text applies to every ClassicsHeader created
        // afterwards.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.drop_down_to_load_more)
        smartRefresh.setRefreshHeader(ClassicsHeader(activity))
        // Load-more is off, and only the pull-down gesture is used, to fetch older history.
        smartRefresh.setEnableLoadMore(false)
        smartRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getHistory()
            }
        })
    }

    private fun initRecycler() {
        rcChat.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter gets the same list instance, so the adds made on list plus the notify calls
        // are all it needs to redraw.
        chatAdapter = ChatAdapter(this, list, object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                jumpPicDetail(position)
            }
        })
        rcChat.adapter = chatAdapter
        rcChat.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = rcChat.layoutManager as LinearLayoutManager
                val position = layoutManager.findLastCompletelyVisibleItemPosition()
                // With 30 items, a last fully visible position of 29 gives true and 25 gives
                // false.
                shouldScroll = position == layoutManager.itemCount - 1
            }
        })
    }

    private fun jumpPicDetail(position: Int) {
        // The item's imageId builds a one-element URL list for the detail screen.
        val imgId = list[position].imageId!!
        val picList = arrayListOf(
                "http://app.gallery.example/image.aspx?id=$imgId"
        )
        val xyMap = hashMapOf<Int, FloatArray>()
        // The detail screen gets a single entry for position 0 holding two zero coordinates,
        // matching image_position 0.
        xyMap[0] = FloatArray(2) { 0f }
        val intent = Intent(
                this,
                Second2Activity::class.java
        )
        intent.putStringArrayListExtra("image_urls", picList)
        intent.putExtra("image_position", 0)
        intent.putExtra("xyMap", xyMap as Serializable)
        startActivity(intent)
    }

    private fun setStatusBar() {
        // From Lollipop on, the status bar is coloured directly. From API 23 on, dark icons are
        // also requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.color_ffffff)
            if (Build.VERSION.SDK_INT >= 23) {
                setAndroidNativeLightStatusBar(true)
            }
        }
    }

    /**
     * Assigning systemUiVisibility replaces every other flag. True sets the light-status-bar flag,
     * which gives dark icons, and false swaps it for layout-stable, which clears it.
     */
    private fun setAndroidNativeLightStatusBar(dark: Boolean) {
        val window = this.window
        val decorView = window.decorView
        if (dark) {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }
}
