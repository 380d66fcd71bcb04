/*
 * Shows one top-level comment of a post with a paged list of its replies, and lets the user reply,
 * delete a reply or open a user's profile. Callers launch it through start, which packs the post
 * id and the comment into the Intent. parseIntent reads them back, fills the header and asks for
 * the first page. The lastId cursor drives paging: "0" reloads from the start, and any other value
 * asks for the page after that reply. Each successful send or delete posts an
 * OperateSecondCommentEvent and triggers a refresh, which resets the cursor and reloads the list.
 */
package com.example.bottomnavigation.function.huatan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.CommentResultBean
import com.example.bottomnavigation.bean.FlowerbedPostCommentBean
import com.example.bottomnavigation.event.OperateSecondCommentEvent
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.adapter.SecondApplyAdapter
import com.example.bottomnavigation.function.dialog.WritePostCommentDialog
import com.example.bottomnavigation.function.profile.UserDetailAct
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.DashboardListItemSendParam
import com.example.bottomnavigation.param.DelPostCommentParam
import com.example.bottomnavigation.param.GetPostCommentListParam
import com.example.bottomnavigation.utils.ImageLoadHelper
import com.example.bottomnavigation.utils.TurnDataUtil
import com.google.gson.Gson
import kotlinx.android.synthetic.main.act_second_apply.*

/**
 * 一条评论的所有回复列表
 */
class SecondApplyAct : BaseActivity() {
    companion object {
        val FIRST_COMMENT_BEAN = "FIRST_COMMENT_BEAN"
        val POST_ID = "POST_ID"

        /**
         * The bean goes in as an extra under FIRST_COMMENT_BEAN and is read back with
         * getParcelableExtra, so it must stay parcelable.
         */
        fun start(context: Context, postId: String, bean: FlowerbedPostCommentBean) {
            Intent(context, SecondApplyAct::class.java).also {
                it.putExtra(POST_ID, postId)
                it.putExtra(FIRST_COMMENT_BEAN, bean)
                context.startActivity(it)
            }
        }
    }

    //接收参数
    private lateinit var firstCommentBean: FlowerbedPostCommentBean
    private lateinit var postId: String

    private lateinit var manager: InputMethodManager
    private lateinit var mHandler: Handler
    private lateinit var secondApplyAdapter: SecondApplyAdapter
    private lateinit var commentList: ArrayList<FlowerbedPostCommentBean>
    // Paging cursor. "0" makes fillData clear the list before adding rows. After each non-empty
    // page it holds the id of the last reply received, and the next request sends that id.
    private var lastId = "0"
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_second_apply)
        super.onCreate(savedInstanceState)
        // initView must run first because initRc creates commentList and the adapter, and fillData
        // uses both once getSecondComment returns.
        initView()
        initData()
    }

    private fun initView() {
        setOnclickListener(onClickListener, btnBack, btnWriteComment, ivCommentUserHead)
        initRc()
        initSmartRefresh()

    }

    private fun initData() {
        parseIntent()
    }

    private fun parseIntent() {
        val firstBean = intent.getParcelableExtra<FlowerbedPostCommentBean>(FIRST_COMMENT_BEAN)
        val postId = intent.getStringExtra(POST_ID)
        // firstCommentBean and postId are assigned only in this branch. The click handlers,
        // dialogs and requests that read them rely on it having run.
        if (firstBean != null && postId != null) {
            this.firstCommentBean = firstBean
            this.postId = postId
            fillDefaultData()
            getSecondComment()
        }
    }

    private fun fillDefaultData() {
        ImageLoadHelper.init().with(this)
                .loadToImage("http://app.example/image.aspx?id=" + firstCommentBean.icon + "&width=500&height=500", ivCommentUserHead)

        tvTitle.text = String.format(getString(R.string.numbers_of_comment), firstCommentBean.reply_count)

        tvCommentUserName.text = firstCommentBean.name

        tvLevel.text = getString(R.string.level2) + firstCommentBean.level

        tvAddress.text = firstCommentBean.createtime

        // Decodes the stored text in two passes, HTML first and then unicode escapes, matching the
        // stringToUnicode encoding sendComment applies. content must not be null here.
        tvCommentContent.text =
                GlobalValues.unicode2String(
                        GlobalValues.htmlToString3(firstCommentBean.content!!)
                )

        ImageLoadHelper.init().with(this)
                .loadToImage("http://app.example/image.aspx?id=" + GlobalValues.UserInfo?.userIcon + "&width=200&height=200", ivMyHead)
    }

    private fun getSecondComment() {
        // parentId limits the result to replies under this comment, and lastId selects the page.
        GetPostCommentListParam(postId).also {
            it.lastId = lastId
            it.parentId = firstCommentBean.id
            HttpRequest.httpGet(this, it, object : ResponseCallBack {
                override fun onSuccess(response: String) {
                    // The refresh or load-more spinner is stopped on both success and failure. If
                    // the response parses to null, the list stays as it was.
                    finishSmartRefresh()
                    val commentList = TurnDataUtil.turnToList(response, FlowerbedPostCommentBean::class.java)
                    commentList?.let {
                        fillData(commentList)
                    }

                }

                override fun onFail(code: Int, errorMessage: String) {
                    finishSmartRefresh()
                    Toast.makeText(this@SecondApplyAct, errorMessage, Toast.LENGTH_SHORT).show()
                }

            })
        }
    }

    private fun fillData(data: List<FlowerbedPostCommentBean>) {
        // Example: after a refresh lastId is "0", so the list is cleared. A page of 10 replies
        // whose last id is "57" is inserted at 0, and lastId becomes "57". The next load-more
        // sends "57" and appends its rows from position 10.
        if (TextUtils.equals(lastId, "0")) {
            commentList.clear()
            secondApplyAdapter.notifyDataSetChanged()
        }
        if (data.isNotEmpty()) {
            lastId = data[data.size - 1].id!!
            val position = commentList.size
            commentList.addAll(data)
            secondApplyAdapter.notifyItemRangeInserted(position, data.size)
        }
        // An empty page turns load-more off. Only a later non-empty page turns it back on.
        smartRefresh.setEnableLoadMore(data.isNotEmpty())
    }

    val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.btnBack -> {
                onBackPressed()
            }
            R.id.btnWriteComment -> {
                showWriteCommentDialog()
            }
            R.id.ivCommentUserHead -> {
                UserDetailAct.start(this, firstCommentBean.user_id!!)
            }
        }
    }

    private fun initSmartRefresh() {
        // Refresh resets the cursor so fillData replaces the list. Load-more keeps the cursor so
        // the next page is appended.
        smartRefresh.setOnRefreshListener {
            lastId = "0"
            getSecondComment()
        }
        smartRefresh.setOnLoadMoreListener {
            getSecondComment()
        }
    }

    private fun finishSmartRefresh() {
        smartRefresh.finishLoadMore()
        smartRefresh.finishRefresh()
    }

    private fun initRc() {
        commentList = ArrayList()
        secondApplyAdapter = SecondApplyAdapter(this, commentList)
        val layoutManager = LinearLayoutManager(this)
        // Clicks are dispatched by child view id. position indexes commentList, the same list
        // instance the adapter was given.
        secondApplyAdapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {

                when (view.id) {
                    R.id.btnDelete -> {
                        deleteComment(position)
                    }
                    R.id.btnSendSecondComment -> {
                        // Replying to a reply passes that bean, so the dialog hint shows its
                        // author's name and that author's user_id is sent as replyUserId.
                        showWriteCommentDialog(commentList[position])
                    }
                    R.id.iv_Avatar -> {
                        UserDetailAct.start(this@SecondApplyAct, commentList[position].user_id!!)
                    }

                }
            }
        })
        rcSecondComment.layoutManager = layoutManager
        rcSecondComment.adapter = secondApplyAdapter
    }

    // A successful delete does not remove the row locally. The whole list is reloaded through
    // refreshDataAndSendEventToLastAct.
    private fun deleteComment(position: Int) {
        val comment = commentList[position]
        val param = DelPostCommentParam(postId, comment.id!!)
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                refreshDataAndSendEventToLastAct()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@SecondApplyAct, errorMessage, Toast.LENGTH_SHORT).show()

            }
        })
    }

    private fun showWriteCommentDialog(replyUser: FlowerbedPostCommentBean? = null) {
        // With no replyUser, the reply is aimed at the top comment and the hint shows that
        // comment's author.
        WritePostCommentDialog.getDialog()
            .setHint(if (replyUser == null) firstCommentBean.name else replyUser.name)
            .setOnCallBack(object : WritePostCommentDialog.OnCallBack {
                override fun onCallBack(content: String) {
                    sendComment(content, replyUser?.user_id)
                }
            })
            .setOnShowAndDismissCallBack(object : WritePostCommentDialog.OnShowAndDismissCallBack {
                override fun onStatus(edtText: EditText, isDismiss: Boolean) {
                    showKeyBoard(edtText, isDismiss)
                }
            })
            .show(this.supportFragmentManager)
    }
    private fun sendComment(content: String, replyUserId: String? = null) {
        DashboardListItemSendParam().also {
            it.id = postId
            it.commentInfo = GlobalValues.stringToUnicode(content)
            // parentId is always the top comment's id, so replies to replies still sit under this
            // comment. The reply's target is carried only by replyUserId, which is set only when
            // one is given.
            it.parentId = firstCommentBean.id
            replyUserId?.let { userId ->
                it.replyUserId = userId
            }
            HttpRequest.httpGet(this, it, object : ResponseCallBack {
                override fun onSuccess(response: String) {
                    // The refresh runs only when the response parses to a non-null
                    // CommentResultBean.
                    val bean = Gson().fromJson(response, CommentResultBean::class.java)
                    bean?.let {
                        refreshDataAndSendEventToLastAct()
                    }
                }

                override fun onFail(code: Int, errorMessage: String) {
                    Toast.makeText(this@SecondApplyAct, errorMessage, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    private fun showKeyBoard(edt: EditText, isDismiss: Boolean) {
        // The input manager and Handler are created lazily on the first show or dismiss of the
        // dialog, then reused.
        if (!this::manager.isInitialized) {
            manager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
        if (!this::mHandler.isInitialized) {
            // what 1 shows the soft keyboard for the EditText, and any other value hides it.
            // Returning false lets the Handler's own handleMessage run as well.
            mHandler = Handler(Handler.Callback { msg ->
                val target = msg.obj as EditText
                when (msg.what) {
                    1 -> manager.showSoftInput(target, 0)
                    else -> manager.hideSoftInputFromWindow(target.windowToken, 0)
                }
                false
            })
        }
        val message = Message()
        message.obj = edt
        // On dismiss the message keeps its default what of 0 and hides the keyboard at once. On
        // show, what is set to 1 and the message is delivered 300 ms later.
        if (isDismiss) {
            mHandler.sendMessage(message)
        } else {
            message.what = 1
            mHandler.sendMessageDelayed(message, 300)
        }
    }

    private fun refreshDataAndSendEventToLastAct() {
        // First notifies listeners of the event. autoRefresh then starts the refresh listener,
        // which sets lastId to "0" and reloads the replies.
        post(OperateSecondCommentEvent())
        smartRefresh.autoRefresh()
    }
}
