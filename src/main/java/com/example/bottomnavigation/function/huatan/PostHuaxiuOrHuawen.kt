/*
 * Lets the user write a post with up to nine pictures and publishes it through a chain of
 * callbacks. apply checks the input and raises bSending. getAliyunToken stores temporary upload
 * credentials in GlobalValues. uploadImage uploads the pictures one after another and collects
 * their addresses. sendPost sends the text and the address array, and doQuest settles the posting
 * task before done closes the screen. mImgs is shared by the grid adapter, the drag and swipe
 * helper and the picker result, and showAdd keeps the add cell last or drops it at nine. Every
 * failure goes through failed, which clears bSending so the button works again.
 */
package com.example.bottomnavigation.function.huatan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.autopicture.adapter.SelectImgsAdapter
import com.autopicture.gui.CPDialog
import com.autopicture.help.DefaultItemTouchHelpCallback
import com.autopicture.help.DefaultItemTouchHelper
import com.autopicture.holder.SelectImgHolder
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.AliTokenBean
import com.example.bottomnavigation.event.HandlePointsTaskEvent
import com.example.bottomnavigation.event.PostDynamicEvent
import com.example.bottomnavigation.event.PostQuestionEvent
import com.example.bottomnavigation.event.SendPostSucEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.httpUtils.BaseParameter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.GetAliyunTokenParam
import com.example.bottomnavigation.param.SetDoQuestParam
import com.example.bottomnavigation.param.SetForumPostParam
import com.example.bottomnavigation.utils.AliyunUploadUtil
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_post_huaxiu_or_huawen.*
import me.nereo.multi_image_selector.MultiImageSelector
import me.nereo.multi_image_selector.MultiImageSelectorActivity
import org.greenrobot.eventbus.EventBus
import java.util.Collections

/**
 * 发帖：花秀（post_type 2）、花问（3）或话题帖（7，post_id / post_title 为话题）。
 * 标题栏显示 post_name。文字和图片至少有一样；图片先传到 OSS，帖子再带上图片的地址发出。
 * 发布成功后通知花坛和“我的动态/我的提问”刷新，完成发帖任务（积分），并以 RESULT_OK 关闭。
 */
open class PostHuaxiuOrHuawen : ToolBarActivity(), SelectImgsAdapter.Callback {
    /** 没有 post_type 时的板块（交流分享、花将问答两个入口各自给出） */
    protected open val defaultType = GlobalValues.FORUM_TYPE_HUAXIU
    /**
     * Title used when the intent has no post_name; an overriding class pairs it with its own
     * defaultType.
     */
    protected open val defaultName = "花秀"

    /**
     * Read once in onCreate and sent as tabId; it also picks the topic header, the question hint
     * and which refresh event follows success.
     */
    private var postType = GlobalValues.FORUM_TYPE_HUAXIU
    /**
     * Stays empty for every type but the topic type, and is sent empty then.
     */
    private var topicId = ""
    private val maxImg = 9
    /**
     * Marker entry in mImgs that stands for the add cell; pictures, onMove and showAdd find it by
     * equality.
     */
    private val add = SelectImgsAdapter.ADD
    /**
     * The adapter's own list, so every change here is followed by a notify call; with the add cell
     * counted it never holds more than maxImg entries.
     */
    private val mImgs = ArrayList<String>()
    private lateinit var adapter: SelectImgsAdapter
    private lateinit var helper: DefaultItemTouchHelper
    /**
     * Raised before any request and cleared only in failed; on success the screen finishes, so
     * taps during an upload are ignored.
     */
    private var bSending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_post_huaxiu_or_huawen)
        super.onCreate(savedInstanceState)
        postType = intent.getIntExtra("post_type", defaultType)
        title = intent.getStringExtra("post_name") ?: defaultName
        // A topic post shows its topic above the text, e.g. post_title 新手养花日记 is shown as
        // #新手养花日记#.
        if (postType == GlobalValues.FORUM_TYPE_TOPIC) {
            topicId = intent.getStringExtra("post_id") ?: ""
            tv_post_topic.visibility = View.VISIBLE
            tv_post_topic.text = "#" + (intent.getStringExtra("post_title") ?: "") + "#"
        }
        if (postType == GlobalValues.FORUM_TYPE_HUAWEN) et_post_content.setHint(R.string.publish_hint_question)
        setRightContent(R.layout.right_content_publish_article)
        // The publish button lives in the right content layout just inflated, so its listener can
        // only be set after setRightContent.
        rightContainer.findViewById<View>(R.id.btnApply).setOnClickListener(this)
        initImages()
    }

    private fun initImages() {
        // The list starts with only the add cell, so an empty grid shows a single add tile.
        mImgs.add(add)
        adapter = SelectImgsAdapter(mImgs, this)
        adapter.setCallback(this)
        helper = DefaultItemTouchHelper(DefaultItemTouchHelpCallback(object : DefaultItemTouchHelpCallback.OnItemTouchCallbackListener {
            // After a swipe, showAdd puts the add cell back if the list had been full at nine.
            override fun onSwiped(adapterPosition: Int) {
                mImgs.removeAt(adapterPosition)
                adapter.notifyItemRemoved(adapterPosition)
                showAdd()
            }

            override fun onMove(srcPosition: Int, targetPosition: Int): Boolean {
                // 添加格子一直在最后
                if (mImgs[srcPosition] == add || mImgs[targetPosition] == add) return false
                Collections.swap(mImgs, srcPosition, targetPosition)
                adapter.notifyItemMoved(srcPosition, targetPosition)
                return true
            }

            // Called when a drag or swipe ends; rebinding every row brings the cells up to date
            // with the reordered list.
            override fun complete() {
                adapter.notifyDataSetChanged()
            }
        }))
        helper.attachToRecyclerView(rv_post_images)
        // Three columns, so nine pictures fill three rows.
        rv_post_images.layoutManager = GridLayoutManager(this, 3)
        rv_post_images.adapter = adapter
    }

    /** 已选的图片（不含添加格子），按显示顺序 */
    private fun pictures(): List<String> = mImgs.filter { it != add }

    /** 选满 maxImg 张时去掉添加格子，否则放在最后 */
    private fun showAdd() {
        // With nine pictures, remove finds no add cell and size 9 is not below 9, so none is
        // shown; after one deletion, size 8 gets the add cell back at the end.
        mImgs.remove(add)
        if (mImgs.size < maxImg) mImgs.add(add)
        adapter.notifyDataSetChanged()
    }

    override fun startDrag(holder: SelectImgHolder) {
        helper.startDrag(holder)
    }

    override fun addPicture() {
        // The picker is limited to the free slots, e.g. four chosen pictures allow five more; its
        // camera entry is hidden.
        MultiImageSelector.create().showCamera(false).count(maxImg - pictures().size).multi().start(this, REQUEST_IMAGE)
    }

    override fun delPicture(url: String, position: Int) {
        // The button labelled 确认 is the dialog's negative one and does the deletion; the positive
        // 取消 only closes it.
        CPDialog(this).apply {
            setTitle("提示")
            setMessage("确认要删除?")
            setPositiveButton("取消", null)
            setNegativeButton("确认", View.OnClickListener {
                // Removes the first entry equal to this path, then showAdd rebuilds the add cell.
                mImgs.remove(url)
                showAdd()
            })
        }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // A result without a list leaves the grid unchanged.
            val images = data?.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT) ?: return
            // The add cell is taken out first so it does not use up a slot; paths already chosen
            // are skipped and extras past nine are dropped, e.g. seven chosen plus three new keeps
            // only two.
            mImgs.remove(add)
            for (image in images) if (mImgs.size < maxImg && !mImgs.contains(image)) mImgs.add(image)
            showAdd()
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btnApply -> apply()
        }
    }

    private fun apply() {
        if (bSending) return
        // Text is trimmed, so only spaces count as no text; a post needs text or a picture.
        val content = et_post_content.text.toString().trim()
        val images = pictures()
        if (content.isEmpty() && images.isEmpty()) {
            Toast.makeText(this, "请输入描述文字", Toast.LENGTH_SHORT).show()
            return
        }
        bSending = true
        Toast.makeText(this, "正在提交，请稍等...", Toast.LENGTH_SHORT).show()
        // A post without pictures skips the upload and sends an empty array.
        if (images.isEmpty()) sendPost("[]") else getAliyunToken(images)
    }

    /** 先取 OSS 临时凭证，再逐张上传（发布时选定的图片，上传中改动不影响） */
    private fun getAliyunToken(images: List<String>) {
        val param = GetAliyunTokenParam()
        param.deviceId = GlobalValues.gwIdFromHardware
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // The credentials go into GlobalValues, where each uploadImage call reads them to
                // build its client.
                val bean = Gson().fromJson(response, AliTokenBean::class.java)
                GlobalValues.accessKeyId = bean.AccessKeyId!!
                GlobalValues.accessSecret = bean.AccessKeySecret!!
                GlobalValues.accessToken = bean.SecurityToken!!
                uploadImage(images, 0, ArrayList())
            }

            override fun onFail(code: Int, errorMessage: String) {
                failed(errorMessage)
            }
        })
    }

    /**
     * index counts pictures already uploaded; each success adds its address and calls this again
     * with index + 1 from the upload callback, so pictures go up one at a time and in grid order.
     */
    private fun uploadImage(images: List<String>, index: Int, urls: ArrayList<String>) {
        if (index == images.size) {
            // Builds the array by quoting each address, e.g. addresses p and q give ["p","q"]; it
            // is sent on the UI thread because this runs in the upload callback.
            runOnUiThread { sendPost(urls.joinToString(",", "[", "]") { "\"" + it + "\"" }) }
            return
        }
        val oss = AliyunUploadUtil.initOSSClient(this, GlobalValues.accessKeyId, GlobalValues.accessSecret, GlobalValues.accessToken)
        // Key is the current milliseconds, an underscore and the index, so pictures of one post
        // get distinct keys even within the same millisecond.
        val objKey = System.currentTimeMillis().toString() + "_" + index
        val put = PutObjectRequest("huajiang", objKey, images[index])
        oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                urls.add("https://huajiang.oss-cn-hangzhou.aliyuncs.com/$objKey")
                uploadImage(images, index + 1, urls)
            }

            // A failed picture ends the chain: no later picture is uploaded and no post is sent.
            override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                clientException?.printStackTrace()
                Log.e(TAG, "upload: " + serviceException?.rawMessage)
                runOnUiThread { failed("图片上传失败") }
            }
        })
    }

    private fun sendPost(ossImageUrl: String) {
        val param = SetForumPostParam()
        param.tabId = postType.toString()
        param.topicId = topicId
        // The trimmed text is sent through stringToUnicode, not as typed.
        param.postTextContent = GlobalValues.stringToUnicode(et_post_content.text.toString().trim())
        param.postImageUrl = ossImageUrl
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // SendPostSucEvent goes out for every post; then 花问 posts send PostQuestionEvent
                // and all other types PostDynamicEvent.
                post(SendPostSucEvent())
                post(if (postType == GlobalValues.FORUM_TYPE_HUAWEN) PostQuestionEvent() else PostDynamicEvent())
                doQuest()
            }

            override fun onFail(code: Int, errorMessage: String) {
                failed(errorMessage)
            }
        })
    }

    /** 发帖任务（2）：积分任务页开着时由它去完成并刷新，否则在这里完成 */
    private fun doQuest() {
        // When task 2 is current and something subscribes to HandlePointsTaskEvent, that
        // subscriber handles the task and no request is sent here.
        if (GlobalValues.gQuestId == "2" && EventBus.getDefault().hasSubscriberForEvent(HandlePointsTaskEvent::class.java)) {
            post(HandlePointsTaskEvent())
            done()
            return
        }
        val param = SetDoQuestParam()
        param.questId = "2"
        HttpRequest.httpGet(this, param as BaseParameter, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                GlobalValues.showPointsToast("2", 20)
                done()
            }

            // The post already went through, so a failed task still reports 发布成功 and closes.
            override fun onFail(code: Int, errorMessage: String) {
                Log.e(TAG, "onFail: $code($errorMessage)")
                Toast.makeText(this@PostHuaxiuOrHuawen, "发布成功", Toast.LENGTH_SHORT).show()
                done()
            }
        })
    }

    private fun done() {
        // The starting intent is handed back as the result data.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun failed(errorMessage: String) {
        bSending = false
        // An empty server message is replaced by 发布失败.
        Toast.makeText(this, if (errorMessage.isEmpty()) "发布失败" else errorMessage, Toast.LENGTH_SHORT).show()
    }

    companion object {
        private const val TAG = "PostHuaxiuOrHuawen"
        /**
         * Request code of the picker, checked in onActivityResult.
         */
        private const val REQUEST_IMAGE = 1001
    }
}
