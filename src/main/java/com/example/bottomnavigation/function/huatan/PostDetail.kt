/*
 * Shows one forum post in full, filling its header, text, image grid and counters from the
 * launching intent, and lets the user follow the author, praise the post, write or delete
 * comments, and page through comments or praises. Each server action is a form-encoded Fuel POST
 * whose callback checks the HTTP status, then retVal, and changes state only when retVal is "1".
 * Both lists live in one static string list of ITEM_SEP-joined fields: the fetch methods fill it,
 * initView binds it to KotlinRecycleAdapter, and load-more appends a second list to it. Other
 * screens learn of changes through their static Handlers, and tapping an image opens
 * Second2Activity.
 */
package com.example.bottomnavigation.function.huatan

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity
import com.example.bottomnavigation.function.main.HuawenFragment
import com.example.bottomnavigation.function.main.HuaxiuFragment
import com.example.bottomnavigation.function.main.RecommendFragment
import com.example.bottomnavigation.function.main.TopicFragment
import com.example.bottomnavigation.function.profile.ProfileDynamic
import com.example.bottomnavigation.function.profile.ProfileFansDetailActivity
import com.example.bottomnavigation.function.profile.ProfileQuestion
import com.example.bottomnavigation.utils.KeyboardChangeListener
import com.example.bottomnavigation.utils.RoundImageView
import com.example.bottomnavigation.utils.ToastShow
import com.example.bottomnavigation.utils.Util
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.tld.company.util.SystemTools

import io.github.rockerhieu.emojicon.EmojiconEditText

import java.io.Serializable
import java.net.URLEncoder

import org.json.JSONObject
import com.example.bottomnavigation.extension.GlobalValues.Companion.ITEM_SEP

/**
 * Every clickable view here and in the forward dialog is registered with setOnClickListener(this),
 * so all clicks arrive in onClick below and are dispatched by view id.
 */
class PostDetail : ToolBarActivity() {
    private val TAG = "PostDetail"
    /**
     * Read from post_cur_forum_type. handleCloseActivity compares it with the
     * GlobalValues.FORUM_TYPE_* constants to choose which list handler gets the close message; a
     * value matching none of the four sends nothing.
     */
    private var curForumType = 0
    private val curTabType = 3

    /**
     * Not used for display. It is copied back unchanged as post_position in the message sent on
     * close.
     */
    private var postPosition: Int = 0
    private var postTitle: String = ""
    private var postUserId: String = ""
    private var postUserName: String = ""
    private var postUserIcon: String = ""
    /**
     * Follow and praise state both default to true when the intent lacks user_is_focus or
     * user_is_praise. When the extra exists, only the exact string "1" gives true. Successful
     * server calls invert these flags, and checkIsFocused and checkIsPraised redraw from them.
     */
    private var bFocused = true
    private var bPraised = true
    /**
     * Kept as received and only returned as forward_count on close.
     */
    private var forwardCount = "0"
    /**
     * Created only inside showSelectDialog. hideSelectDialog dismisses it, so reaching a forward
     * handler before the dialog was ever built throws UninitializedPropertyAccessException.
     */
    private lateinit var bottomDialog: Dialog
    /**
     * Kept as a string and replaced by the praiseCount field from a successful praise response; it
     * is returned on close.
     */
    private var praiseCount = "0"
    /**
     * Full-size image addresses in post order, rebuilt by makePostImageUrlList. Its size drives
     * the slot-to-index remapping in doPictureShow and the branches of makeXYValue, and the whole
     * list is handed to Second2Activity.
     */
    private var imageUrlList: ArrayList<String>? = ArrayList()

    /**
     * Keys are image indexes into imageUrlList and values are an [x, y] pair in pixels.
     * makeXYValue clears and refills it before every launch of Second2Activity, so entries never
     * carry over between taps.
     */
    private var xyMap: HashMap<Int, FloatArray> = HashMap()  //记录了每个view在屏幕中的位置信息

    /**
     * Window size in pixels from Util.GetWindowSize, refreshed in every onResume. Both stay 0
     * until the first onResume, and makeXYValue multiplies its fractions by them.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    /**
     * Static state shared by every PostDetail instance. KotlinRecycleAdapter is a nested class and
     * not an inner one, so it reads mCurType from here. delAItemOfCommentList edits the same list
     * object that the adapter was built over.
     */
    companion object {
        /**
         * Assigned in initViewAndEvent. A message with what == 1 and arg1 holding the new comment
         * count updates the counter label; other what values are ignored. Because it is lateinit,
         * sending before initViewAndEvent has run throws.
         */
        lateinit var mPostDetailMsgHandler: Handler
        private var mRecyclerView: RecyclerView? = null
        /**
         * Id of the shown post. It is sent as postId or id in every request and returned on close.
         */
        private var postID = ""
        /**
         * Kept as a decimal string. delAItemOfCommentList parses and decrements it, so it must
         * hold an integer; for example "5" becomes "4".
         */
        private var commentCount = "0"
        private var mCurType = 1    // 1: 评论   2: 点赞
        /**
         * Rows shown by the adapter, one string per row with fields joined by ITEM_SEP. Comment
         * rows carry six fields (icon, name, content, id, createtime, user_id). Praise rows carry
         * four (icon, name, signature, id).
         */
        private var list: ArrayList<String>? = ArrayList()
        /**
         * Staging list for one load-more page. The load-more listener clears it before the
         * request, the response fills it, and initView appends it to list.
         */
        private var listLoadmore: ArrayList<String>? = ArrayList()
    }

    //删除评论列表中的一项，同步更新详情页中的评论数目
    private fun updateCommentCountAfterDelCommemt(msg: Message) {
        // Reached only through mPostDetailMsgHandler after a deletion. A negative arg1 is ignored
        // and the label keeps its last value; zero is shown as "0".
        if (msg.arg1 < 0)
            return
        findViewById<TextView>(R.id.tv_comment_count).text = msg.arg1.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before the base onCreate runs, and everything below reads views from
        // it. The rest of the method copies intent extras into fields and views. Then
        // initViewAndEvent wires listeners and the handler before initData starts the first
        // comment fetch, whose callback relies on them.
        setContentView(R.layout.activity_post_detail)
        super.onCreate(savedInstanceState)

        // post_id, post_forward_count and post_title are assigned to non-null String properties
        // without a null check, so the launching screen must supply all three or this line throws.
        postID = intent.getStringExtra("post_id")
        postPosition = intent.getIntExtra("post_position", 0)
        forwardCount = intent.getStringExtra("post_forward_count")
        curForumType = intent.getIntExtra("post_cur_forum_type", 0)

        postTitle = intent.getStringExtra("post_title")
        this.setTitle(postTitle)

        // The text is shown only after GlobalValues.unicode2String converts it. A missing extra
        // leaves the layout's own text in place.
        var tmp = intent.getStringExtra("post_text")
        if (tmp != null) {
            val tview = findViewById<TextView>(R.id.tv_post_text)
            tview.text = GlobalValues.unicode2String(tmp)
        }

        // The same id string feeds both the thumbnail grid and the full-size list. This keeps grid
        // cells and list indexes in step, apart from the four-image shift that doPictureShow
        // undoes.
        tmp = intent.getStringExtra("post_image")
        if (tmp != null) {
            prasePostImageId(tmp)
            makePostImageUrlList(tmp)
        }

        // post_comment_count and post_praise_count are required in the same way as post_id. Their
        // strings are shown exactly as given.
        tmp = intent.getStringExtra("post_comment_count")
        commentCount = tmp
        findViewById<TextView>(R.id.tv_comment_count).text = commentCount

        tmp = intent.getStringExtra("post_praise_count")
        praiseCount = tmp
        findViewById<TextView>(R.id.tv_praise_count).text = praiseCount

        tmp = intent.getStringExtra("user_id")
        if (tmp != null)
            postUserId = tmp

        tmp = intent.getStringExtra("user_icon")
        if (tmp != null) {
            // Using the current time as the Glide signature gives each load a new cache key, so
            // the avatar is fetched again rather than served from cache. The placeholder shows
            // until the image arrives.
            val options = RequestOptions().placeholder(R.drawable.phone_person)
                .signature(ObjectKey(System.currentTimeMillis()))

            Glide.with(this)
                    .load("http://api.demo-service.example/image.aspx?id=$tmp&width=100&height=100")
                    .apply(options)
                    .into(findViewById<RoundImageView>(R.id.iv_user_head_image))
            // The raw icon id is kept, not the built address. It is sent as bitmap in the follow
            // request and passed to the profile screen.
            postUserIcon = tmp
        }

        tmp = intent.getStringExtra("user_name")
        if (tmp != null) {
            val tvTitle = findViewById<TextView>(R.id.tv_user_name)
            tvTitle.text = tmp
            postUserName = tmp
        }

        tmp = intent.getStringExtra("post_time")
        if (tmp != null) {
            findViewById<TextView>(R.id.tv_show_time).text = tmp
        }

        // checkIsPraised is called even when the extra is absent, so the heart icon always matches
        // bPraised, which then defaults to true.
        tmp = intent.getStringExtra("user_is_praise")
        if (tmp != null)
            bPraised = (tmp == "1")
        checkIsPraised()

        tmp = intent.getStringExtra("user_is_focus")
        if (tmp != null)
            bFocused = (tmp == "1")

        // On one's own post the follow button is made INVISIBLE rather than GONE, so it still
        // takes its space in the header. Otherwise it is styled from bFocused.
        if (postUserId == GlobalValues.userLoginId) {
            findViewById<Button>(R.id.btn_focused).visibility = View.INVISIBLE
        } else {
            checkIsFocused()
        }

        initViewAndEvent()
        initData()
    }

    private fun makePostImageUrlList(tmp: String) {
        // Expects the ids wrapped in one character at each end, for example "[12,34]": the wrapper
        // is stripped and the rest split on commas, giving "12" and "34". A string of length 2 or
        // less, such as "[]", returns early and leaves the existing list untouched. Ids are not
        // trimmed, so a space after a comma stays part of the next id.
        if (tmp.length <= 2)
            return

        var prePostImageIdString = tmp.substring(1, tmp.length - 1)
        var idlist = prePostImageIdString.split(",")

        // Clearing first keeps a repeated call from appending duplicate entries.
        imageUrlList?.clear()
        for (i in 0 until idlist.size) {
            imageUrlList?.add("http://api.demo-service.example/image.aspx?id=" + idlist[i])
        }
    }

    //处理图像显示
    private fun prasePostImageId(tmp:String) {
        // Parses the id string the same way as makePostImageUrlList, then shows only the grid rows
        // and cells that the count needs and loads a 300x300 thumbnail into each visible cell. A
        // count of 0 or more than 9 falls into the empty else and changes nothing.
        if (tmp.length <= 2)
            return

        var prePostImageIdString = tmp.substring(1, tmp.length - 1)
        var idlist = prePostImageIdString.split(",")
        // Cells fill row by row, three per row: row 1 is iv_id11 to iv_id13, row 2 is iv_id21 to
        // iv_id23, row 3 is iv_id31 to iv_id33. Unused cells in a shown row are INVISIBLE, which
        // keeps their space, unlike GONE. Example: "[5,6]" yields two ids, so row 1 shows iv_id11
        // and iv_id12 and hides iv_id13.
        when(idlist.size) {
            1 -> {
                findViewById<LinearLayout>(R.id.line_three_pic_1).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id11).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id12).visibility = View.INVISIBLE
                findViewById<RoundImageView>(R.id.iv_id13).visibility = View.INVISIBLE
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[0]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
            }
            2 -> {
                findViewById<LinearLayout>(R.id.line_three_pic_1).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id11).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id12).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id13).visibility = View.INVISIBLE
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[0]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[1]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id12))
            }
            3 -> {
                findViewById<LinearLayout>(R.id.line_three_pic_1).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id11).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id12).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id13).visibility = View.VISIBLE
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[0]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[1]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id12))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[2]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id13))
            }
            // Four images form a two-by-two block and skip the third column. The third and fourth
            // ids therefore go to iv_id21 and iv_id22, not to iv_id13 and iv_id21. doPictureShow
            // reverses this shift when a thumbnail is tapped.
            4 -> {
                findViewById<LinearLayout>(R.id.line_three_pic_1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.line_three_pic_2).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id11).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id12).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id13).visibility = View.INVISIBLE
                findViewById<RoundImageView>(R.id.iv_id21).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id22).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id23).visibility = View.INVISIBLE

                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[0]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[1]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id12))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[2]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id21))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[3]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id22))
            }
            5 -> {
                findViewById<LinearLayout>(R.id.line_three_pic_1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.line_three_pic_2).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id11).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id12).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id13).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id21).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id22).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id23).visibility = View.INVISIBLE

                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[0]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[1]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id12))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[2]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id13))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[3]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id21))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[4]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id22))
            }
            6 -> {
                findViewById<LinearLayout>(R.id.line_three_pic_1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.line_three_pic_2).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id11).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id12).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id13).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id21).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id22).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id23).visibility = View.VISIBLE

                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[0]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[1]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id12))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[2]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id13))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[3]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id21))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[4]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id22))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[5]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id23))
            }
            // Seven images fill rows 1 and 2, and the third row shows only its first cell.
            7 -> {
                findViewById<LinearLayout>(R.id.line_three_pic_1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.line_three_pic_2).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.line_three_pic_3).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id11).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id12).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id13).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id21).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id22).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id23).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id31).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id32).visibility = View.INVISIBLE
                findViewById<RoundImageView>(R.id.iv_id33).visibility = View.INVISIBLE  // 第3行2，3图隐藏

                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[0]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[1]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id12))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[2]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id13))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[3]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id21))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[4]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id22))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[5]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id23))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[6]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id31))
            }
            8 -> {
                findViewById<LinearLayout>(R.id.line_three_pic_1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.line_three_pic_2).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.line_three_pic_3).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id11).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id12).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id13).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id21).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id22).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id23).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id31).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id32).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id33).visibility = View.INVISIBLE  // 第3行3图隐藏

                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[0]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[1]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id12))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[2]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id13))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[3]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id21))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[4]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id22))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[5]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id23))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[6]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id31))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[7]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id32))
            }
            9 -> {
                findViewById<LinearLayout>(R.id.line_three_pic_1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.line_three_pic_2).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.line_three_pic_3).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id11).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id12).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id13).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id21).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id22).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id23).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id31).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id32).visibility = View.VISIBLE
                findViewById<RoundImageView>(R.id.iv_id33).visibility = View.VISIBLE


                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[0]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id11))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[1]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id12))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[2]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id13))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[3]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id21))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[4]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id22))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[5]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id23))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[6]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id31))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[7]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id32))
                Glide.with(this).load("http://api.demo-service.example/image.aspx?id=" + idlist[8]+"&width=300&height=300")
                        .into(findViewById<RoundImageView>(R.id.iv_id33))
            }
            else -> {

            }
        }

    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {

            }
            MotionEvent.ACTION_UP -> {

            }
        }

        return super.onTouchEvent(event)
    }

    /**
     * All nine grid cells, the author's name, avatar and follow button, both tab labels and their
     * counters, and the bottom-bar controls report to this activity's onClick.
     */
    private fun initViewAndEvent() {
        findViewById<RoundImageView>(R.id.iv_id11).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_id12).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_id13).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_id21).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_id22).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_id23).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_id31).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_id32).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_id33).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_user_name).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_user_head_image).setOnClickListener(this)
        findViewById<Button>(R.id.btn_focused).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_comment).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_comment_count).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_praise).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_praise_count).setOnClickListener(this)

        findViewById<EmojiconEditText>(R.id.et_post_detail_comment).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_post_detail_praise).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_post_detail_forward).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_post_detail_send_comment).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_id11).setOnClickListener(this)

        // Colors the send label blue while the field holds text and light gray once it is empty.
        // Blue is set on every change and then overridden only in the empty case. Clearing the
        // field after a successful send also runs this and turns the label gray.
        findViewById<EmojiconEditText>(R.id.et_post_detail_comment).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.tv_post_detail_send_comment).setTextColor(Color.BLUE)
                if (s.isEmpty())
                    findViewById<TextView>(R.id.tv_post_detail_send_comment).setTextColor(Color.LTGRAY)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {



            }
        })

        // When the keyboard closes with an empty field, the bottom bar returns from send mode to
        // the praise and forward bar. Closing it with a draft keeps send mode and the draft.
        KeyboardChangeListener((this)).setKeyBoardListener(object : KeyboardChangeListener.KeyBoardListener {
            override fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int) {
                if (!isShow &&             //键盘弹下
                        findViewById<EmojiconEditText>(R.id.et_post_detail_comment).text.isNullOrEmpty()) {   // 文本框内无内容
                    hideBtnSend()
                }
            }
        })

        // Pull-down refresh is disabled on this layout. Only pull-up load-more is active, using a
        // classic footer.
        findViewById<SmartRefreshLayout>(R.id.refreshLayoutCommentOrPraise).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayoutCommentOrPraise).setRefreshFooter(ClassicsFooter(this))
        // Continues whichever list is showing, chosen by mCurType, starting after mLastPostID, the
        // last id the previous page returned. Setting mIsPullUpLoadMore first makes the response
        // write into listLoadmore, and makes initView append to list instead of building a new
        // adapter.
        findViewById<SmartRefreshLayout>(R.id.refreshLayoutCommentOrPraise).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                listLoadmore?.clear()
                mIsPullUpLoadMore = true
                if (mCurType == 1){
                    getCommentList(mLastPostID)
                }
                else{
                    getPraiseList(mLastPostID)
                }
            }
        })

        // The no-argument Handler constructor binds to the looper of the creating thread, here the
        // main thread during onCreate. The label update therefore runs on the UI thread whichever
        // thread sends the message.
        mPostDetailMsgHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    Log.i(TAG, TAG + " update UI")
                    updateCommentCountAfterDelCommemt(msg)
                }
            }
        }
    }

    /**
     * Set by the load-more listener. It is cleared by initView after a page arrives, or by a
     * non-200 response, which also ends the footer's loading state as failed.
     */
    private var mIsPullUpLoadMore = false   // 上拉加载更多标志
    /**
     * Paging cursor. It is overwritten with each row's id while a response is parsed, so after a
     * page it holds the id of the last row received. Tab switches request from "0" instead, and
     * the next response overwrites the cursor.
     */
    private var mLastPostID: String = "0" // 服务端最后一个数据ID

    /**
     * The screen opens on the comment tab: its label is highlighted, the praise panel hidden, and
     * postBtnComment clears list and fetches the first page.
     */
    private fun initData()
    {
        findViewById<TextView>(R.id.tv_comment).setTextColor(resources.getColor(R.color.huaJiang))
        findViewById<TextView>(R.id.tv_comment).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        findViewById<TextView>(R.id.tv_praise).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        findViewById<TextView>(R.id.tv_praise).setTextColor(resources.getColor(R.color.black))
        findViewById<LinearLayout>(R.id.line_comment).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.line_praise).visibility = View.INVISIBLE
        postBtnComment()
    }

    private fun userInfoActivity() {
        // Opens the author's profile with the stored name and raw icon id. The signature is always
        // sent empty.
        var intent = Intent(this, ProfileFansDetailActivity::class.java)
        intent.putExtra("user_name", postUserName)
        intent.putExtra("user_icon", postUserIcon)
        intent.putExtra("user_signature", "")
        startActivity(intent)
    }

    /**
     * Only redraws the heart icon from bPraised; callers must change bPraised first.
     */
    private fun checkIsPraised() {
        if (bPraised) {
            findViewById<ImageView>(R.id.iv_post_detail_praise).setImageResource(R.drawable.ic_praise_red3)
        } else {
            findViewById<ImageView>(R.id.iv_post_detail_praise).setImageResource(R.drawable.ic_praise_white3)
        }
    }

    /**
     * Restyles the follow button's label, text color and background from bFocused. Every change to
     * bFocused has to be followed by a call to this method.
     */
    private fun checkIsFocused() {
        if (bFocused) {
            findViewById<Button>(R.id.btn_focused).text = "已关注"
            (findViewById<Button>(R.id.btn_focused) as TextView).setTextColor(context!!.resources.getColor(R.color.black))
            findViewById<Button>(R.id.btn_focused).background = context!!.resources.getDrawable(R.drawable.btnview_shape_cancel_focus)
        } else {
            findViewById<Button>(R.id.btn_focused).text = "+关注"
            (findViewById<Button>(R.id.btn_focused) as TextView).setTextColor(context!!.resources.getColor(R.color.white))
            findViewById<Button>(R.id.btn_focused).background = context!!.resources.getDrawable(R.drawable.btnview_shape_focus)
        }
    }

    /**
     * The operation is chosen from the current state: not following sends SetFocusUser, following
     * sends CancelFocusUser. Only on retVal "1" is bFocused inverted (false becomes true, for
     * example), the button restyled and the other list tabs messaged. Any failure leaves the state
     * and the button as they were.
     */
    private fun goToFocusUser() {
        val operationCode: String
        if (!bFocused) {
            operationCode = "SetFocusUser"
        } else {
            operationCode = "CancelFocusUser"
        }

        try {
            // Each value is URL-encoded as UTF-8 before being joined into the form body. The login
            // id and token identify the caller, while id, name and bitmap describe the author
            // being followed or unfollowed.
            Fuel.post("http://api.demo-service.example/mobile.ashx")
                    .body("operationCode=" + operationCode + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&id=" + URLEncoder.encode(postUserId, "UTF-8") +
                            "&name=" + URLEncoder.encode(postUserName, "UTF-8") +
                            "&bitmap=" + URLEncoder.encode(postUserIcon, "UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode != 200){
                            // A non-200 status is reported through GlobalValues.showResponseMsg
                            // and nothing else changes.
                            GlobalValues.showResponseMsg(response, this@PostDetail)
                            return@response
                        }
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        // retVal "1" means success. Any other value sends the response's errMsg to
                        // GlobalValues.handleErrMsg, prefixed with a method name read from index 2
                        // of the current thread's stack trace and a colon.
                        when (retVal) {
                            "1" -> {
                                bFocused = !bFocused
                                checkIsFocused()
                                updateHuatanTab()
                            }
                            else ->{
                            val errMsg = Json(String(response.data)).obj().getString("errMsg")
                            GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this@PostDetail)
                            }
                        }
                    }
        } catch (e: java.lang.Exception) {
            // Exceptions raised while building or queuing the request are caught here. Only their
            // message is read, and the screen shows nothing.
            val errMsg = e.message
        }
    }

    //用户关注后，更新接口中其他tab结果
    private fun updateHuatanTab() {
        // A separate Message is built for each of the four fragment handlers because one Message
        // instance cannot be queued twice. All of them use what = 1, and the safe calls skip any
        // handler that is null.
        try {
            //update RecommendFragment
            var message = Message()
            message.what = 1
            RecommendFragment.mRecommendMsgHandler?.sendMessage(message)

            //update TopicFragment
            var topicMessage = Message()
            topicMessage.what = 1
            TopicFragment.mTopicMsgHandler?.sendMessage(topicMessage)

            //update huaxiuFragment
            var huaxiuMessage = Message()
            huaxiuMessage.what = 1
            HuaxiuFragment.mHuaxiuMsgHandler?.sendMessage(huaxiuMessage)

            //update HuawenFragment
            var huawenMessage = Message()
            huawenMessage.what = 1
            HuawenFragment.mHuawenMsgHandler?.sendMessage(huawenMessage)
        } catch (e: Exception) {
            val errMsg = e.message
            Log.e("ErrMsg", errMsg)
        }
    }

    /**
     * Following requires GlobalValues.bHasLogined. Without it the login prompt is shown and no
     * request is sent.
     */
    private fun userFocusedActivity() {
        if (!GlobalValues.bHasLogined) {
            tipUserIsNeedToReloginDialog()
            return
        }
        goToFocusUser()
    }

    //获取评论列表
    private fun getCommentList(itemLastId: String) {
        // Requests the page of comments that follows itemLastId, where "0" asks for the first
        // page. Each returned row becomes one ITEM_SEP-joined string, added to listLoadmore during
        // load-more and to list otherwise. initView then displays the result.
        try {
            Fuel.post("http://api.demo-service.example/mobile.ashx")
                    .body("operationCode=" + "GetPostCommentList" + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&postId=" + URLEncoder.encode(postID, "UTF-8") +
                            "&lastId=" + URLEncoder.encode(itemLastId, "UTF-8"))
                    .response { request, response, result ->
                        //监听当响应码非200
                        if (response.statusCode != 200){
                            // During load-more, a failed status ends the footer's loading state as
                            // failed and clears the flag, so the next pull starts from a clean
                            // state.
                            if(mIsPullUpLoadMore) {
                                mIsPullUpLoadMore = false
                                findViewById<SmartRefreshLayout>(R.id.refreshLayoutCommentOrPraise).finishLoadMore(false)
                            }
                            GlobalValues.showResponseMsg(response, this@PostDetail)
                            return@response
                        }
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        when (retVal) {
                            "1" -> {
                                val jo = JSONObject(String(response.data))

                                //通过fastjson解析JSON对象
                                val users = com.alibaba.fastjson.JSON.parseArray(jo.getString("resultMsg"))

                                if (users.size >= 0) {
                                    for (i in 0 until users.size) {
                                        val sub = users[i].toString()
                                        val newJo = JSONObject(sub)
                                        val name = newJo.getString("name")
                                        val icon = newJo.getString("icon")
                                        val content = newJo.getString("content")
                                        // The content is stored after GlobalValues.htmlToString.
                                        // The adapter later passes it through unicode2String as
                                        // well before showing it.
                                        val contentDec = GlobalValues.htmlToString(content)

                                        val id = newJo.getString("id")
                                        mLastPostID = id
                                        val createtime = newJo.getString("createtime")
                                        val userId = newJo.getString("user_id")
                                        // The adapter's split indexes depend on this field order:
                                        // 0 icon, 1 name, 2 content, 3 comment id (used for
                                        // deletion), 4 createtime, 5 author id (compared with the
                                        // login id to show delete). A field containing ITEM_SEP
                                        // would shift every later index.
                                        val stringT = icon + ITEM_SEP + name + ITEM_SEP + contentDec + ITEM_SEP + id + ITEM_SEP + createtime + ITEM_SEP + userId
                                        if (mIsPullUpLoadMore)
                                            listLoadmore!!.add(stringT)
                                        else
                                            list!!.add(stringT)
                                    }
                                    // initView runs even for an empty page. A load-more that
                                    // returns no rows still ends the footer, and a first load
                                    // still binds an empty adapter.
                                    initView()
                                }
                            }
                            else ->{
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this@PostDetail)
                            }
                        }
                    }
        } catch (e: java.lang.Exception) {
            val errMsg = e.message
        }
    }

    /**
     * Switches to the comment tab: it highlights the label, shows the comment panel and hides the
     * praise one, then empties list and requests from "0".
     */
    private fun postBtnComment() {
        findViewById<TextView>(R.id.tv_comment).setTextColor(resources.getColor(R.color.huaJiang))
        findViewById<TextView>(R.id.tv_comment).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        findViewById<TextView>(R.id.tv_praise).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        findViewById<TextView>(R.id.tv_praise).setTextColor(resources.getColor(R.color.black))
        findViewById<LinearLayout>(R.id.line_comment).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.line_praise).visibility = View.INVISIBLE
        // mCurType must be set before the fetch, because onCreateViewHolder and onBindViewHolder
        // read it to choose the row layout and the meaning of each field.
        mCurType = 1
        list?.clear()
        getCommentList("0")
    }

    //获取赞列表
    private fun getPraiseList(lastId: String) {
        // Uses the same paging, status handling and list staging as getCommentList. Rows are icon,
        // name, signature and id, and the signature is stored as received.
        try {
            Fuel.post("http://api.demo-service.example/mobile.ashx")
                    .body("operationCode=" + "GetPostPraiseList" + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&postId=" + URLEncoder.encode(postID, "UTF-8") +
                            "&lastId=" + URLEncoder.encode(lastId, "UTF-8"))
                    .response { request, response, result ->
                        //监听当响应码非200
                        if (response.statusCode != 200){
                            if(mIsPullUpLoadMore) {
                                mIsPullUpLoadMore = false
                                findViewById<SmartRefreshLayout>(R.id.refreshLayoutCommentOrPraise).finishLoadMore(false)
                            }
                            GlobalValues.showResponseMsg(response, this@PostDetail)
                            return@response
                        }
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        when (retVal) {
                            "1" -> {
                                val jo = JSONObject(String(response.data))

                                //通过fastjson解析JSON对象
                                val users = com.alibaba.fastjson.JSON.parseArray(jo.getString("resultMsg"))

                                if (users.size >= 0) {
                                    for (i in 0 until users.size) {
                                        val sub = users[i].toString()
                                        val newJo = JSONObject(sub)
                                        val name = newJo.getString("name")
                                        val icon = newJo.getString("icon")
                                        val signature = newJo.getString("signature")

                                        val id = newJo.getString("id")
                                        // As with comments, the cursor ends on the last praise
                                        // row's id, which the next load-more sends as lastId.
                                        mLastPostID = id
                                        val stringT = icon + ITEM_SEP + name + ITEM_SEP + signature + ITEM_SEP + id
                                        if (mIsPullUpLoadMore)
                                            listLoadmore!!.add(stringT)
                                        else
                                            list!!.add(stringT)
                                    }
                                    initView()
                                }
                            }
                            else ->{
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this@PostDetail)
                            }
                        }
                    }
        } catch (e: java.lang.Exception) {
            val errMsg = e.message
        }
    }

    /**
     * Mirror of postBtnComment for the praise tab: mCurType becomes 2 so new adapters inflate
     * praise rows, then list is emptied and the first page is requested.
     */
    private fun postBtnPraise() {
        findViewById<TextView>(R.id.tv_praise).setTextColor(resources.getColor(R.color.huaJiang))
        findViewById<TextView>(R.id.tv_praise).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        findViewById<TextView>(R.id.tv_comment).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        findViewById<TextView>(R.id.tv_comment).setTextColor(resources.getColor(R.color.black))
        findViewById<LinearLayout>(R.id.line_comment).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.line_praise).visibility = View.VISIBLE
        mCurType = 2
        list?.clear()
        getPraiseList("0")
    }

    /**
     * Replaces the praise and forward bar with the send bar (GONE removes the bar from layout),
     * shows the cursor, and opens the keyboard on the comment field.
     */
    private fun showBtnSend() {
        findViewById<LinearLayout>(R.id.line_post_detail_praise).visibility = View.GONE
        findViewById<LinearLayout>(R.id.line_post_detail_send_comment).visibility = View.VISIBLE
        findViewById<EmojiconEditText>(R.id.et_post_detail_comment).isCursorVisible = true
        KeyboardUtils.showSoftInput(findViewById<EmojiconEditText>(R.id.et_post_detail_comment))
    }

    /**
     * Inverse of showBtnSend. The field keeps any text it holds.
     */
    private fun hideBtnSend() {
        findViewById<LinearLayout>(R.id.line_post_detail_praise).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.line_post_detail_send_comment).visibility = View.GONE
        findViewById<EmojiconEditText>(R.id.et_post_detail_comment).isCursorVisible = false
        KeyboardUtils.hideSoftInput(findViewById<EmojiconEditText>(R.id.et_post_detail_comment))
    }

    /**
     * Tapping the comment field only switches the bottom bar into send mode; nothing is sent until
     * the send label is tapped.
     */
    private fun postDetailComment() {
        showBtnSend()
    }

    private fun postDetailPraise() {

        // Praising checks for a non-empty login token, while following and commenting check
        // GlobalValues.bHasLogined instead.
        if (GlobalValues.userLoginToken.length == 0) {
            tipUserIsNeedToReloginDialog()
            return
        }
        try {
            // The same request is sent whether the post is being praised or un-praised. On retVal
            // "1" the local bPraised is inverted and the count replaced by the value the server
            // returns.
            Fuel.post("http://api.demo-service.example/mobile.ashx")
                    .body("operationCode=" + "DashboardListItemPraise" + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&id=" + URLEncoder.encode(postID, "UTF-8"))
                    .response { request, response, result ->
                        //监听当响应码非200
                        if (response.statusCode != 200){
                            GlobalValues.showResponseMsg(response, this@PostDetail)
                            return@response
                        }
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        when (retVal) {
                            "1" -> {
                                // resultMsg is itself a JSON string, so it is parsed a second time
                                // to read praiseCount.
                                var strtoint = JSONObject(String(response.data)).getString("resultMsg")
                                strtoint = JSONObject(strtoint).getString("praiseCount")
                                praiseCount = strtoint

                                findViewById<TextView>(R.id.tv_praise_count).text = praiseCount
                                bPraised = !bPraised
                                checkIsPraised()
                                // The praise tab is then opened and reloaded from "0", so the list
                                // reflects the change. setResult returns this activity's own
                                // intent with RESULT_OK to the caller.
                                postBtnPraise()
                                setResult(Activity.RESULT_OK, intent)
                            }
                            else ->{
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this@PostDetail)
                            }
                        }
                    }
        } catch (e: java.lang.Exception) {
            val errMsg = e.message
        }
    }

    /**
     * Non-cancelable login prompt. Confirm opens LoginByMobileActivity for a result with request
     * code GlobalValues.USER_LOGIN; cancel just closes the dialog. The action that led here is not
     * retried after login.
     */
    private fun tipUserIsNeedToReloginDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("用户请先登录")
        builder.setCancelable(false)
        builder.setPositiveButton("确定") { dialog, which ->
            val intent = Intent(this, LoginByMobileActivity::class.java)
            // 为了能在当前界面收到上个activity回传回来的intent数据，这里调用startActivityForResult
            // startActivityForResult的第二个参数为requestCode，用于判断数据是来自哪个Activity
            startActivityForResult(intent, GlobalValues.USER_LOGIN)
        }
        builder.setNegativeButton("取消") { dialog, which -> }
        builder.show()
    }

    /**
     * A login result arrives under USER_LOGIN, but nothing is reloaded here. Login state is read
     * from GlobalValues again on the next action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            GlobalValues.USER_LOGIN -> {
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * commentInfo is the text already converted by postDetailSendComment. Sending requires
     * GlobalValues.bHasLogined, otherwise the login prompt is shown and no request is sent.
     */
    private fun sendCommentToServer(commentInfo: String){
        if (!GlobalValues.bHasLogined) {
            tipUserIsNeedToReloginDialog()
            return
        }
        try {
            Fuel.post("http://api.demo-service.example/mobile.ashx")
                    .body("operationCode=" + "DashboardListItemSend" + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&id=" + URLEncoder.encode(postID, "UTF-8") +
                            "&commentInfo=" + URLEncoder.encode(commentInfo, "UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode != 200){
                            GlobalValues.showResponseMsg(response, this@PostDetail)
                            return@response
                        }
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        when (retVal) {
                            "1" -> {
                                // The new total comes from resultMsg, parsed a second time to read
                                // commentCount, so the label matches the server rather than a
                                // local increment.
                                var strtoint = JSONObject(String(response.data)).getString("resultMsg")
                                strtoint = JSONObject(strtoint).getString("commentCount")
                                commentCount = strtoint
                                findViewById<TextView>(R.id.tv_comment_count).text = commentCount
                                // After success, the keyboard is hidden, the bar returns to praise
                                // mode, and the field is cleared. The comment tab is then reloaded
                                // from "0" so the new comment appears in the list.
                                SystemTools.hideSoftInputFromWindow(this)
                                hideBtnSend()
                                findViewById<EmojiconEditText>(R.id.et_post_detail_comment).setText(Editable.Factory.getInstance().newEditable(""))
                                postBtnComment()
                                setResult(Activity.RESULT_OK, intent)
                            }
                            else ->{
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this@PostDetail)
                            }
                        }
                    }
        } catch (e: java.lang.Exception) {
            val errMsg = e.message
        }
    }

    private fun postDetailSendComment() {
        // The raw field text is converted with GlobalValues.stringToUnicode first. The emptiness
        // check runs on the converted string, and an empty result shows a toast and sends nothing.
        val comment = GlobalValues.stringToUnicode(findViewById<EmojiconEditText>(R.id.et_post_detail_comment).text.toString())

        if (comment.isEmpty()) {
            ToastShow.showToastDlg("评论内容为空", this)
            return
        }

        sendCommentToServer(comment)
    }

    private fun postDetailForward() {
    }

    /**
     * Dispatches by view id, including the three forward icons that live in the bottom dialog. The
     * base onClick is then called for every click, whether or not it was handled here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // The close handler sends the post's latest state to its source list; the same click
            // is still passed to the base onClick afterwards.
            R.id.iv_toolbar_back -> {
                handleCloseActivity()
            }
            R.id.btn_focused -> {
                userFocusedActivity()
            }
            R.id.tv_comment, R.id.tv_comment_count -> {
                postBtnComment()
            }
            R.id.tv_praise, R.id.tv_praise_count -> {
                postBtnPraise()
            }
            R.id.iv_post_detail_forward -> {
                postDetailForward()
            }
            R.id.iv_forward_qq -> {
                forwardByQQ()
            }
            R.id.iv_forward_wechat_friends -> {
                forwardByWechatFriends()
            }
            R.id.iv_forward_wechat -> {
                forwardByWechat()
            }
            R.id.iv_post_detail_praise -> {
                postDetailPraise()
            }
            R.id.et_post_detail_comment -> {
                postDetailComment()
            }
            R.id.tv_post_detail_send_comment -> {
                postDetailSendComment()
            }
            // The nine grid cells map to slots 0 to 8, row by row. doPictureShow converts a slot
            // to an index in imageUrlList.
            R.id.iv_id11 -> {
                doPictureShow(0)
            }
            R.id.iv_id12 -> {
                doPictureShow(1)
            }
            R.id.iv_id13 -> {
                doPictureShow(2)
            }
            R.id.iv_id21 -> {
                doPictureShow(3)
            }
            R.id.iv_id22 -> {
                doPictureShow(4)
            }
            R.id.iv_id23 -> {
                doPictureShow(5)
            }
            R.id.iv_id31 -> {
                doPictureShow(6)
            }
            R.id.iv_id32 -> {
                doPictureShow(7)
            }
            R.id.iv_id33 -> {
                doPictureShow(8)
            }
        }
        super.onClick(v)
    }

    /**
     * Positions are computed first because xyMap travels in the intent. With exactly four images
     * the grid uses slots 0, 1, 3 and 4, so slots above 2 move down by one: iv_id21 (slot 3) opens
     * index 2 and iv_id22 (slot 4) opens index 3. For any other count, slot and index are equal.
     */
    private fun doPictureShow(position: Int) {
        makeXYValue(position)   //计算图像显示的xy坐标
        goToSecondActiviy(if (imageUrlList?.size == 4 && position > 2) position - 1 else position)
    }

    //计算出imageUrlList中各图形在屏幕中的位置信息
    private fun makeXYValue(position: Int) {

        // Each entry's x is the center of its column as a fraction of the width, (i % 3) / 3 +
        // 1/6, times screenWidth; y is always 1, that is, screenHeight. Example with a width of
        // 1080: i = 4 is column 1, so 1/3 + 1/6 = 0.5 and x = 540; i = 2 gives 5/6, so x = 900.
        xyMap.clear()

        // An empty list returns with xyMap left empty. Exactly four images take their own branch,
        // and every other size fills keys 0 to size - 1.
        val size = imageUrlList?.size
        when(size){
            0 -> {
                return
            }
            4 -> {
                // For slot 3 or 4, the first loop stores keys 0 and 1 using columns 0 and 1. The
                // second loop stores each i under key i - 1, with x taken from column i % 3.
                // Example: slot 4 runs i = 3 and 4, stored as keys 2 and 3 with the x of columns 0
                // and 1.
                if(position == 3 || position == 4){
                    for(i in 0..1) {
                        val x = i % 3 * 0.33333334f + 0.16666667f
                        val y = 1f
                        val floatArray = floatArrayOf(x * screenWidth,
                                y * screenHeight)
                        xyMap.put(i, floatArray)
                    }
                    for(i in position-1..size!!){
                        val x = i % 3 * 0.33333334f + 0.16666667f
                        val y = 1f
                        val floatArray = floatArrayOf(x * screenWidth,
                                y * screenHeight)
                        xyMap.put(i-1, floatArray)
                    }
                }
                else{
                    // Slots 0 to 2 land here. The two loops together cover keys 0 to 3 with the
                    // plain column formula.
                    var i = 0
                    while (i < position){
                        val x = i%3 * 0.33333334f + 0.16666667f
                        val y = 1f
                        val floatArray = floatArrayOf(x * screenWidth,
                                y * screenHeight)
                        xyMap.put(i, floatArray)
                        i++
                    }
                    while (i < size!!){
                        val x = i%3 * 0.33333334f + 0.16666667f
                        val y = 1f
                        val floatArray = floatArrayOf(x * screenWidth,
                                y * screenHeight)
                        xyMap.put(i, floatArray)
                        i++
                    }
                }
            }
            else -> {
                // The split at position does not change the result: both loops use the same
                // formula, so every key from 0 to size - 1 gets its column center. Nine images on
                // a 1080-pixel width yield x values of 180, 540 and 900, repeating for each row.
                var i = 0
                while (i < position){
                    val x = i%3 * 0.33333334f + 0.16666667f
                    val y = 1f
                    val floatArray = floatArrayOf(x * screenWidth,
                            y * screenHeight)
                    xyMap.put(i, floatArray)
                    i++
                }
                while (i < size!!){
                    val x = i%3 * 0.33333334f + 0.16666667f
                    val y = 1f
                    val floatArray = floatArrayOf(x * screenWidth,
                            y * screenHeight)
                    xyMap.put(i, floatArray)
                    i++
                }
            }
        }
    }

    /**
     * Passes the full-size list, the chosen index, and xyMap, which is a HashMap and therefore
     * Serializable, to Second2Activity.
     */
    private fun goToSecondActiviy(position: Int) {
        var startIntent: Intent = Intent(this, Second2Activity::class.java)
        startIntent.putStringArrayListExtra("image_urls", imageUrlList)
        startIntent.putExtra("image_position", position)
        startIntent.putExtra("xyMap", xyMap as Serializable)
        startActivity(startIntent)
    }

    /**
     * Measured on every resume, so makeXYValue always works from the current window size.
     */
    override fun onResume() {
        super.onResume()

        var point = Util.GetWindowSize(this)
        screenWidth = point.x
        screenHeight = point.y

    }

    /**
     * Hides the keyboard if it is open, then writes the post's current counters and states into
     * this activity's own intent. These are sent as a what = 2 Message to the handler of the list
     * the post came from, chosen by curForumType. Focus and praise go out as booleans, although
     * they arrived as strings.
     */
    private fun handleCloseActivity() {
        if (KeyboardUtils.isSoftInputVisible(this)) {
            KeyboardUtils.hideSoftInput(this) //隐藏键盘
        }

        intent.putExtra("post_id", postID)
        intent.putExtra("forward_count", forwardCount)
        intent.putExtra("comment_count", commentCount)
        intent.putExtra("praise_count", praiseCount)
        intent.putExtra("user_is_focus", bFocused)
        intent.putExtra("user_is_praise", bPraised)
        intent.putExtra("post_position", postPosition)

        //通知从何界面来，用于更新
        var message = Message()
        message.what = 2
        // intent.extras still holds the original launch extras, with the keys above added or
        // overwritten, so the receiving handler gets both.
        message.data = intent.extras
        if (curForumType == GlobalValues.FORUM_TYPE_HUAXIU) {
            HuaxiuFragment.mHuaxiuMsgHandler.sendMessage(message)
        } else if (curForumType == GlobalValues.FORUM_TYPE_HUAWEN) {
            HuawenFragment.mHuawenMsgHandler?.sendMessage(message)
        }else if (curForumType == GlobalValues.FORUM_TYPE_PROFILE_DYNAMIC){
            ProfileDynamic.mProfileDynamicMsgHandler.sendMessage(message)
        }else if (curForumType == GlobalValues.FORUM_TYPE_PROFILE_QUESTION){
            ProfileQuestion.mProfileQuestionMsgHandler.sendMessage(message)
        }
    }

    private fun forwardByQQ() {
        hideSelectDialog()
    }

    private fun forwardByWechatFriends() {
        hideSelectDialog()
    }

    private fun forwardByWechat() {
        hideSelectDialog()
    }

    /**
     * Builds a new bottom-anchored Dialog with the forward layout on each call, and its three
     * icons report to onClick. The content is as wide as the screen less 1 dp, with a 1 dp bottom
     * margin, and touching outside cancels it.
     */
    private fun showSelectDialog() {
        bottomDialog = Dialog(context, R.style.BottomDialog)
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_forward_qq_wechat, null)
        bottomDialog.setContentView(contentView)

        val ivForwardQQ = contentView.findViewById(R.id.iv_forward_qq) as ImageView
        val ivForwardWechatFriends = contentView.findViewById(R.id.iv_forward_wechat_friends) as ImageView
        val ivForwardWechat = contentView.findViewById(R.id.iv_forward_wechat) as ImageView
        ivForwardQQ.setOnClickListener(this)
        ivForwardWechatFriends.setOnClickListener(this)
        ivForwardWechat.setOnClickListener(this)

        val params = contentView.layoutParams as ViewGroup.MarginLayoutParams
        params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        params.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = params
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window!!.setGravity(Gravity.BOTTOM)
        bottomDialog.show()
    }

    private fun hideSelectDialog() {
        // Requires showSelectDialog to have run at least once, because bottomDialog is lateinit.
        bottomDialog.dismiss()
    }

    //评论或点赞列表适配器
    class KotlinRecycleAdapter (mContext: Context, mList: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>(){
        /**
         * The list reference is kept, not copied. Additions and removals made through the
         * companion list therefore appear once a notify call is made.
         */
        private var list : ArrayList<String>? = null
        /**
         * The delete flow casts this context to PostDetail, so the adapter must be created by that
         * activity.
         */
        private var context: Context? = mContext

        init {
            list = mList
        }

        private var itemClickListener: IKotlinItemClickListener? = null

        //自定义接口
        interface IKotlinItemClickListener{
            fun onItemClickListener(position: Int)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KotlinRecycleAdapter.MyHolder {
            val view: View
            // The layout is chosen from mCurType when the holder is created: item_btn_comment for
            // 1 and item_btn_praise otherwise. MyHolder looks up all five views with casts that
            // fail on a missing id, so both layouts must contain every one of them.
            if(mCurType == 1 ) {
                view = LayoutInflater.from(context).inflate(R.layout.item_btn_comment, parent, false)
            }
            else{
                view = LayoutInflater.from(context).inflate(R.layout.item_btn_praise, parent, false)
            }
            return MyHolder(view)
        }

        override fun getItemCount(): Int {
            // Requires a non-null list. An empty list shows no rows.
            return list!!.size
        }

        override fun onBindViewHolder(holder: KotlinRecycleAdapter.MyHolder, position: Int) {
            try {
                // Fields are read by position, as written by getCommentList or getPraiseList.
                // Comment mode reads up to index 5, while praise mode reads only indexes 0 to 2.
                val split = list!![position].split(ITEM_SEP)

                // A new time-based signature on every bind means each rebind fetches the avatar
                // again instead of using Glide's cache.
                val options = RequestOptions()
                        .signature(ObjectKey(System.currentTimeMillis()))
                Glide.with(context!!)
                        .load("http://api.demo-service.example/image.aspx?id=" + split[0] + "&width=100&height=100")
                        .apply(options)
                        .into(holder.userIcon)

                // Index 2 is the comment body in comment mode, shown after unicode2String, and the
                // signature in praise mode, shown as is. The first assignment is replaced right
                // after by the mode-specific one.
                holder.userName.text = split[1]
                holder.userCommentOrSignature.text = GlobalValues.unicode2String(split[2])
                if (mCurType == 1)
                    holder.userCommentOrSignature.text = GlobalValues.unicode2String(split[2])
                else
                    holder.userCommentOrSignature.text = split[2]

                if (mCurType == 1){
                    holder.commentTime.text = split[4]

                    // The delete label is visible only on comments whose author id equals the
                    // logged-in user's id.
                    if (split[5] == GlobalValues.userLoginId)
                        holder.deleteComment.visibility = android.view.View.VISIBLE
                    else
                        holder.deleteComment.visibility = android.view.View.INVISIBLE

                    // Delete asks for confirmation, then calls delAItemOfCommentList with the
                    // comment id (index 3) and the position captured at bind time. That captured
                    // position stays correct only because deletions rebind the rows that follow.
                    holder.itemView.findViewById<TextView>(R.id.tv_comment_delete).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            val builder = AlertDialog.Builder(context!!)
                            builder.setMessage(context!!.resources.getString(R.string.delete_comment))
                            builder.setCancelable(true)
                            builder.setPositiveButton(context!!.resources.getString(R.string.yes)) {
                                dialog, which ->
                                (context as PostDetail).delAItemOfCommentList(split[3], position)
                            }
                            builder.setNegativeButton(context!!.resources.getString(R.string.no)) { dialog, which -> }
                            builder.show()
                        }
                    })
                }
            }
            catch (e : Exception){
                // Any failure, such as a row with fewer fields than its mode needs, is logged, and
                // the row keeps whatever was bound before the failing line.
                Log.e("ErrMsg", e.message)
            }
        }
        /**
         * Holds the five views that both row layouts share. In praise rows, the time and delete
         * views are simply never filled.
         */
        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!){
            var userIcon : ImageView = itemView!!.findViewById(R.id.img_user_head_image) as ImageView
            var userName : TextView = itemView!!.findViewById(R.id.text_user_name) as TextView
            var userCommentOrSignature : TextView = itemView!!.findViewById(R.id.tv_comment_content) as TextView
            var commentTime : TextView = itemView!!.findViewById(R.id.tv_comment_show_time) as TextView
            var deleteComment : TextView = itemView!!.findViewById(R.id.tv_comment_delete) as TextView
        }
        //调用接口
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener){
            this.itemClickListener = itemClickListener
        }
    }

    //删除评论
    fun delAItemOfCommentList(commentId: String, position:Int){
        // Deletes one comment on the server. On retVal "1" it updates the count and removes the
        // row locally. Example: commentCount "5" becomes "4", and a what = 1 message with arg1 = 4
        // updates the label through the handler. Then row 2 of a list left with 6 rows is removed,
        // and rows 2 to 5 (6 - 2 = 4 items) are rebound.
        try {
            Fuel.post("http://api.demo-service.example/mobile.ashx")
                    .body("operationCode=" + "DelPostComment" + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&postId=" + URLEncoder.encode(postID, "UTF-8") +
                            "&commentId=" + URLEncoder.encode(commentId, "UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode != 200){
                            GlobalValues.showResponseMsg(response, this)
                            return@response
                        }
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        when(retVal){
                            "1" -> {
                                // parseInt throws if commentCount does not hold an integer, which
                                // would stop the local update before the row is removed.
                                commentCount = (Integer.parseInt(commentCount) - 1).toString()

                                Message().run {
                                    this.what = 1
                                    this.arg1 = commentCount.toInt()
                                    mPostDetailMsgHandler.sendMessage(this)
                                }

                                // The row is removed from the companion list that the adapter
                                // holds, so the notify calls that follow describe the adapter's
                                // real data.
                                list?.removeAt(position)
                                mRecyclerView?.adapter?.notifyItemRemoved(position)
                                // Rebinding the rows after the removed one refreshes the positions
                                // captured by their delete listeners, which would otherwise point
                                // one row too far.
                                mRecyclerView?.adapter?.notifyItemRangeChanged(position, list?.size?.minus(position)!!)
                            }
                            else ->{
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this@PostDetail)
                            }
                        }

                    }
        } catch (e: Exception) {
            val errMsg = e.message
        }
    }

    /**
     * Works in two modes. After a load-more page it ends the footer's loading state, clears the
     * flag, appends listLoadmore to list, and refreshes the existing adapter. Otherwise it
     * installs a new vertical LinearLayoutManager and a new adapter over list, so a tab switch
     * picks up the new mCurType.
     */
    private fun initView() {

        if (mIsPullUpLoadMore) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayoutCommentOrPraise).finishLoadMore()
            mIsPullUpLoadMore = false

            // The flag is cleared before appending. The response has already finished writing into
            // listLoadmore by the time initView is called.
            list?.addAll(listLoadmore!!)
            mRecyclerView?.adapter?.notifyDataSetChanged()

            return
        }

        mRecyclerView = findViewById<RecyclerView>(R.id.rv_comment_or_praise)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView?.layoutManager = linearLayoutManager
        // The new adapter wraps the same companion list, which delAItemOfCommentList later edits
        // and refreshes through mRecyclerView.
        val adapter = KotlinRecycleAdapter(this, list)
        mRecyclerView?.adapter = adapter
        adapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
            }
        })
    }
}
