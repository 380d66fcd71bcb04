/*
 * Shows one flowerbed post opened by id: it fetches the post detail, fills the author header,
 * text, images, follow and like controls, then builds a two-page ViewPager whose comment and like
 * fragments both receive the same post bean. defaultPostBean is the shared state: follow, like and
 * comment actions change it only after the server succeeds, redraw the matching view, and pass an
 * event object to post(). The detail arrives asynchronously, so click handlers that read the bean
 * first check that it is initialized, and the pager is only built inside the detail response. The
 * current user's info is taken from GlobalValues or fetched and cached there.
 */
package com.example.bottomnavigation.function.huatan

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.CommentResultBean
import com.example.bottomnavigation.bean.FlowerbedPostBean
import com.example.bottomnavigation.bean.FlowerbedPostCommentBean
import com.example.bottomnavigation.bean.FlowerbedPraiseResultBean
import com.example.bottomnavigation.bean.UserInfoBean
import com.example.bottomnavigation.event.DeletePostEvent
import com.example.bottomnavigation.event.OperateFirstCommentEvent
import com.example.bottomnavigation.event.OperateFocusEvent
import com.example.bottomnavigation.event.OperateLikePostEvent
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.adapter.FlowerbedPostImageAdapter
import com.example.bottomnavigation.function.adapter.ViewPagerAdapter
import com.example.bottomnavigation.function.dialog.CommonConfirmDialog
import com.example.bottomnavigation.function.dialog.OperateFlowerbedPostDialog
import com.example.bottomnavigation.function.dialog.WritePostCommentDialog
import com.example.bottomnavigation.function.profile.UserDetailAct
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.CancelFocusUserParam
import com.example.bottomnavigation.param.DashboardListItemPraiseParam
import com.example.bottomnavigation.param.DashboardListItemSendParam
import com.example.bottomnavigation.param.DelTopicPostParam
import com.example.bottomnavigation.param.GetDashboardDetailParam
import com.example.bottomnavigation.param.GetUserInfoParam
import com.example.bottomnavigation.param.SetFocusUserParam
import com.example.bottomnavigation.utils.DensityUtils
import com.example.bottomnavigation.utils.ImageLoadHelper
import com.example.bottomnavigation.utils.TurnDataUtil
import com.google.gson.Gson
import kotlinx.android.synthetic.main.act_flowerbed_post_detail.*
import java.io.Serializable

class FlowerbedPostDetailAct : BaseActivity() {

    companion object {
        /**
         * Intent extra key: start writes the post id under it and parseIntent reads it back;
         * without it no detail request is made.
         */
        val FLOWERBEDPOSTID = "FLOWERBEDPOSTID"

        fun start(context: Context, postId: String) {
            val intent = Intent(context, FlowerbedPostDetailAct::class.java)
            intent.putExtra(FLOWERBEDPOSTID, postId)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned only when the extra is present, so it can stay uninitialized for the activity's
     * whole life.
     */
    private lateinit var postId: String
    /**
     * Assigned only after a successful detail parse; readers reached from clicks check
     * isInitialized first.
     */
    private lateinit var defaultPostBean: FlowerbedPostBean
    /**
     * Typed Any and holding whichever fragment sits on the visible page; the scroll listener uses
     * its runtime type to pick the fragment to notify.
     */
    private lateinit var currentFrag: Any
    private lateinit var mFragments: ArrayList<Fragment>
    private lateinit var commentFrag: FlowerbedPostDetailCommentFrag
    private lateinit var likeFrag: FlowerbedPostDetailLikeFrag
    private lateinit var userInfo: UserInfoBean
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    /**
     * Underline drawn as a bottom compound drawable under the selected tab label (tvCommentNum or
     * tvLikeNum).
     */
    private lateinit var tvBottomDrawable: Drawable
    /**
     * Created lazily on the first showKeyBoard call, as is mHandler below.
     */
    private lateinit var manager: InputMethodManager
    private lateinit var mHandler: Handler

    /**
     * setContentView comes before initView because the synthetic view properties look up views in
     * the content view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val layoutId = R.layout.act_flowerbed_post_detail
        setContentView(layoutId)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        setTitle()
        initNestedScroll()
        // All listed views share the one onclickListener, which dispatches on the view id.
        setOnclickListener(onclickListener, btnBack, btnEdit, btnFocused, ivHead, tvLikeNum, tvCommentNum, btnWriteComment, btnLike)
        // Must run before selectComment, which reads tvBottomDrawable; that happens later in
        // initViewPager after the detail response, or when tvCommentNum or tvLikeNum is tapped.
        initBottomDrawable()
    }

    private fun setTitle() {
        tvTitle.text = getString(R.string.original_text)
        btnEdit.text = getString(R.string.triple_points)
        btnEdit.typeface = Typeface.DEFAULT_BOLD
    }

    private fun initBottomDrawable() {
        tvBottomDrawable = ContextCompat.getDrawable(this, R.drawable.shape_flowerbed_comment_underline)!!
        // setCompoundDrawables draws a drawable with its current bounds, so without these bounds
        // the underline would have zero size.
        tvBottomDrawable.setBounds(0, 0, tvBottomDrawable.minimumWidth, tvBottomDrawable.minimumHeight)
    }

    private fun initNestedScroll() {
        // Forwards the outer NestedScrollView's scrolling to the fragment on the visible page
        // only; the four position arguments are not used.
        nestedScrollView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(p0: NestedScrollView?, p1: Int, p2: Int, p3: Int, p4: Int) {
                // The user can scroll before the detail response builds the pager, so nothing is
                // called until both currentFrag and the target fragment exist.
                if (::currentFrag.isInitialized) {
                    if (::commentFrag.isInitialized && currentFrag is FlowerbedPostDetailCommentFrag) {
                        commentFrag.onParentScroll()
                    }
                    if (::likeFrag.isInitialized && currentFrag is FlowerbedPostDetailLikeFrag) {
                        likeFrag.onParentScroll()
                    }
                }
            }
        })
    }

    private fun initViewPager() {
        selectComment()
        // Both fragments get the post id and the bean parsed in getPostDetail, so they start from
        // the same data as the header.
        commentFrag = FlowerbedPostDetailCommentFrag.getFragment(postId, defaultPostBean)
        likeFrag = FlowerbedPostDetailLikeFrag.getFragment(postId, defaultPostBean)
        mFragments = ArrayList()
        mFragments.add(commentFrag)
        mFragments.add(likeFrag)
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, mFragments as List<Fragment>)
        viewPager.adapter = viewPagerAdapter
        // With two pages a limit of 2 keeps both fragments attached, so switching tabs does not
        // recreate either one.
        viewPager.offscreenPageLimit = mFragments.size
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {}

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}

            // Fires for swipes and for selectComment/selectLike, which set currentItem; p0 indexes
            // mFragments (0 comments, 1 likes).
            override fun onPageSelected(p0: Int) {
                currentFrag = mFragments[p0]
            }
        })
        // Set explicitly because the first page's selection happened in selectComment before the
        // listener was added.
        currentFrag = commentFrag
    }

    private fun selectComment() {
        // Moves the underline to the comments tab and clears it from the likes tab; selectLike
        // does the mirror image with page 1.
        tvCommentNum.setCompoundDrawables(null, null, null, tvBottomDrawable)
        tvLikeNum.setCompoundDrawables(null, null, null, null)
        viewPager.currentItem = 0
    }

    private fun selectLike() {
        tvLikeNum.setCompoundDrawables(null, null, null, tvBottomDrawable)
        tvCommentNum.setCompoundDrawables(null, null, null, null)
        viewPager.currentItem = 1
    }

    private fun initData() {
        parseIntent()
        // A cached user from GlobalValues is reused; otherwise getUserInfo fetches it and fills
        // the cache.
        if (GlobalValues.UserInfo == null) {
            getUserInfo()
        } else {
            this.userInfo = GlobalValues.UserInfo!!
        }
    }

    private fun parseIntent() {
        // getStringExtra returns null when the extra is missing, leaving postId uninitialized so
        // the check below skips the request.
        intent.getStringExtra(FLOWERBEDPOSTID)?.let { postId = it }
        if (::postId.isInitialized) {
            getPostDetail()
        }
    }

    private fun getPostDetail() {
        // The order in onSuccess matters: rebuildData fills realPostImage before setImage reads
        // it, and defaultPostBean is assigned before fillDefaultData and initViewPager read it. A
        // null parse result leaves the screen unfilled.
        HttpRequest.httpGet(this, GetDashboardDetailParam(postId), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val bean = Gson().fromJson(response, FlowerbedPostBean::class.java)
                bean?.let {
                    rebuildData(it)
                    defaultPostBean = it
                    fillDefaultData()
                    initViewPager()
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@FlowerbedPostDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
                // A failed detail load shows the server message and leaves the screen.
                onBackPressed()
            }
        })
    }

    /**
     * Converts the postImage string into a List<String> of image ids in realPostImage; an empty
     * string or a null conversion result leaves realPostImage unchanged.
     */
    private fun rebuildData(data: FlowerbedPostBean) {

        //image
        if (!TextUtils.isEmpty(data.postImage)) {
            val list = TurnDataUtil.turnToList(data.postImage, String::class.java)
            list?.let {
                data.realPostImage = it
            }
        }
    }

    private fun fillDefaultData() {
        // The avatar is requested from the image endpoint by userIcon id at 50x50; fillMyUserInfo
        // uses the same endpoint at 200x200.
        val headUrl = "http://app.images.example/image.aspx?id=" + defaultPostBean.userIcon + "&width=50&height=50"
        ImageLoadHelper.init().with(getContext()).loadToImage(headUrl, ivHead)
        tvName.text = defaultPostBean.userName
        tvLevel.text = getString(R.string.level2) + defaultPostBean.level
        tvAddress.text = defaultPostBean.address
        tvTime.text = defaultPostBean.createPostTime
        // Text is shown only when non-empty; it passes through htmlToString3 and then
        // unicode2String, the reverse direction of the stringToUnicode used in sendComment.
        if (!TextUtils.isEmpty(defaultPostBean.postTextContent)) {
            tvPostContent.visibility = View.VISIBLE
            val content = defaultPostBean.postTextContent!!
            tvPostContent.text = GlobalValues.unicode2String(GlobalValues.htmlToString3(content))
        } else {
            tvPostContent.visibility = View.GONE
        }
        tvCommentNum.text = getString(R.string.comment) + defaultPostBean.commentCount
        setImage()
        setFocus()
        setLike()
    }

    /**
     * Picks a layout by image count. Example: 3 or 6 images use fivPicture; 2 or 4 use a 2-column
     * grid; any other count (1, 5, 7) uses 3 columns. A null list changes neither view's
     * visibility.
     */
    private fun setImage() {
        val images = defaultPostBean.realPostImage
        images?.let {
            val count = it.size
            if (count == 3 || count == 6) {
                fivPicture.visibility = View.VISIBLE
                rcPicture.visibility = View.GONE
                fivPicture.setItemClickCallBack(object : ItemClickCallBack {
                    override fun onClick(view: View, position: Int) {
                        jumpPicDetail(position)
                    }
                })
                fivPicture.setImageData(it)
            } else {
                fivPicture.visibility = View.GONE
                rcPicture.visibility = View.VISIBLE
                val spanCount = if (count == 2 || count == 4) 2 else 3
                val adapter = FlowerbedPostImageAdapter(this, it, FlowerbedPostImageAdapter.POTST_DETAIL)
                val layoutManager = GridLayoutManager(getContext(), spanCount)
                adapter.setItemClickCallBack(object : ItemClickCallBack {
                    override fun onClick(view: View, position: Int) {
                        jumpPicDetail(position)
                    }
                })
                // Example: 4 images at 2 columns in a 232 dp wide list form a 2x2 block instead of
                // spanning the full width.
                if (count == 4) {
                    // four images: narrower two-column grid
                    val lp = rcPicture.layoutParams
                    lp.width = DensityUtils.dpToPx(this, 232)
                    rcPicture.layoutParams = lp
                }
                rcPicture.layoutManager = layoutManager
                rcPicture.adapter = adapter
            }
        }
    }

    /**
     * Hidden on the user's own posts. bIsFocused "1" means already followed (subscribed text, not
     * selected); any other value, null included, shows add_subscribe with selected true.
     */
    private fun setFocus() {
        val postUserId = defaultPostBean.postUserId
        if (TextUtils.equals(postUserId, GlobalValues.userLoginId)) {
            btnFocused.visibility = View.GONE
        } else {
            btnFocused.visibility = View.VISIBLE
            when (defaultPostBean.bIsFocused) {
                "1" -> {
                    btnFocused.isSelected = false
                    btnFocused.text = getString(R.string.subscribed)
                }
                else -> {
                    btnFocused.isSelected = true
                    btnFocused.text = getString(R.string.add_subscribe)
                }
            }
        }
    }

    /**
     * Unfollowing needs a confirmation dialog; following is sent straight away.
     */
    private fun judgeFocusStatus() {
        when (defaultPostBean.bIsFocused) {
            "1" -> showCancelDialog()
            else -> setFocusUser()
        }
    }

    private fun setFocusUser() {
        // postUserId is force-unwrapped, so a null id throws here. Local state changes only on
        // success; a failure just shows the message.
        HttpRequest.httpGet(this, SetFocusUserParam(defaultPostBean.postUserId!!), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                changeFocusStatus("1")
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@FlowerbedPostDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun showCancelDialog() {
        val message = getString(R.string.sure_not_to_follow)
        val btnLeft = getString(R.string.btn_cancel)
        val btnRight = getString(R.string.btn_confirm)
        val dialog = CommonConfirmDialog.getDialog(message, btnLeft, btnRight)
        dialog.setOnCallBack(object : CommonConfirmDialog.OnCallBack {
            override fun onCallBack(view: View?) {
                // Only the positive button starts the unfollow request; any other button does
                // nothing.
                if (view!!.id == R.id.btnPositive) {
                    cancelFocusUser()
                }
            }
        }).setOutCancel(false).show(supportFragmentManager)
    }

    private fun cancelFocusUser() {
        HttpRequest.httpGet(this, CancelFocusUserParam(defaultPostBean.postUserId!!), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                changeFocusStatus("0")
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@FlowerbedPostDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Shared by follow and unfollow: stores the new flag, redraws the button through setFocus, and
     * posts OperateFocusEvent with the author's id.
     */
    private fun changeFocusStatus(bIsFocused: String) {
        defaultPostBean.bIsFocused = bIsFocused
        setFocus()
        val userId = defaultPostBean.postUserId
        post(OperateFocusEvent(userId))
    }

    private fun setLike() {
        tvLikeNum.text = getString(R.string.like) + defaultPostBean.praiseCount
        // Red heart when bIsPraised is "1"; any other value, null included, shows grey.
        val ivLikeId = when (defaultPostBean.bIsPraised) {
            "1" -> R.drawable.btn_forum_heartpraise_red_flowershow
            else -> R.drawable.btn_forum_heartpraise_grey_flowershow
        }
        val likeDrawable = ContextCompat.getDrawable(this, ivLikeId)!!
        likeDrawable.setBounds(0, 0, likeDrawable.minimumWidth, likeDrawable.minimumHeight)
        btnLike.setCompoundDrawables(likeDrawable, null, null, null)
    }

    private fun likePost() {
        // The same request is sent whether the post is liked or not, so it acts as a toggle; the
        // click is not gated on defaultPostBean and uses postId directly.
        HttpRequest.httpGet(this, DashboardListItemPraiseParam(postId), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val praiseResult = Gson().fromJson(response, FlowerbedPraiseResultBean::class.java)
                praiseResult?.let {
                    changeLike(it)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@FlowerbedPostDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The count comes from the response, while the flag is flipped locally. Example: flag "0" with
     * count 5 and a response count of 6 gives flag "1", count 6 and a red heart.
     */
    private fun changeLike(result: FlowerbedPraiseResultBean) {
        defaultPostBean.praiseCount = result.praiseCount
        defaultPostBean.bIsPraised = if (TextUtils.equals(defaultPostBean.bIsPraised, "1")) "0" else "1"
        setLike()
        post(OperateLikePostEvent(postId, result))
    }

    /**
     * Public; posts OperateFirstCommentEvent and then shows the count it is given, which
     * sendComment takes from the server response.
     */
    fun refreshCommentNum(commentCount: String) {
        post(OperateFirstCommentEvent())
        defaultPostBean.commentCount = commentCount
        tvCommentNum.text = getString(R.string.comment) + defaultPostBean.commentCount
    }

    /**
     * With no item the dialog writes a top-level comment under a generic hint; with an item the
     * hint is that item's name and sendComment sends the item's id as parentId.
     */
    fun showWriteCommentDialog(item: FlowerbedPostCommentBean? = null) {
        val dialog = WritePostCommentDialog.getDialog()
        val hint = if (item != null) item.name else getString(R.string.post_comment)
        dialog.setHint(hint).setOnCallBack(object : WritePostCommentDialog.OnCallBack {
            override fun onCallBack(content: String) {
                sendComment(content, item)
            }
        }).setOnShowAndDismissCallBack(object : WritePostCommentDialog.OnShowAndDismissCallBack {
            override fun onStatus(edtText: EditText, isDismiss: Boolean) {
                showKeyBoard(edtText, isDismiss)
            }
        }).show(supportFragmentManager)
    }

    /**
     * Showing the keyboard is posted with what = 1 and a 300 ms delay; hiding is posted at once
     * with the default what of 0. The manager and handler are created once and reused.
     */
    private fun showKeyBoard(edt: EditText, isDismiss: Boolean) {
        if (!::manager.isInitialized) manager = getContext()!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (!::mHandler.isInitialized) mHandler = Handler(Handler.Callback {
            if (it.what != 1)
                manager.hideSoftInputFromWindow((it.obj as EditText).windowToken, 0)
            else
                manager.showSoftInput(it.obj as EditText, 0)
            // Returning false leaves the message unhandled, so Handler.handleMessage also runs;
            // the base implementation does nothing.
            false
        })
        val message = Message()
        message.obj = edt
        if (isDismiss)
            mHandler.sendMessage(message)
        else {
            message.what = 1
            mHandler.sendMessageDelayed(message, 300)
        }
    }

    /**
     * The text is encoded with stringToUnicode before sending, and parentId is set only for
     * replies. On success the response's commentCount is force-unwrapped, so a null count throws.
     */
    private fun sendComment(content: String, item: FlowerbedPostCommentBean? = null) {
        val param = DashboardListItemSendParam()
        param.id = defaultPostBean.postId
        param.commentInfo = GlobalValues.stringToUnicode(content)
        item?.let {
            param.parentId = it.id
        }
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val resultBean = Gson().fromJson(response, CommentResultBean::class.java)
                resultBean?.let {
                    refreshCommentNum(it.commentCount!!)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@FlowerbedPostDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Caches the result in GlobalValues so later screens can skip this request. fillMyUserInfo
     * runs only from this success path.
     */
    private fun getUserInfo() {
        HttpRequest.httpGet(this, GetUserInfoParam(), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val bean = Gson().fromJson(response, UserInfoBean::class.java)
                bean?.let {
                    userInfo = it
                    GlobalValues.UserInfo = it
                    fillMyUserInfo()
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@FlowerbedPostDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun fillMyUserInfo() {
        val headUrl = "http://app.images.example/image.aspx?id=" + userInfo.userIcon + "&width=200&height=200"
        ImageLoadHelper.init().with(this).loadToImage(headUrl, ivMyHead)
    }

    private fun showOperatePostDialog() {
        // The dialog's delete option is shown only when the poster is the logged-in user. Only
        // btnDeletePost is acted on here.
        val canUpdate = TextUtils.equals(defaultPostBean.postUserId, GlobalValues.userLoginId)
        // canUpdate controls whether the dialog offers delete, and only a click on btnDeletePost
        // is handled.
        OperateFlowerbedPostDialog.getDialog(canUpdate).setOnCallBack(object : OperateFlowerbedPostDialog.OnCallBack {
            override fun onCallBack(view: View) {
                if (view.id == R.id.btnDeletePost) {
                    showConfirmDeleteDialog()
                }
            }
        }).show(supportFragmentManager)
    }

    private fun showConfirmDeleteDialog() {
        val message = getString(R.string.confirm_delete)
        val btnLeft = getString(R.string.btn_cancel)
        val btnRight = getString(R.string.btn_confirm)
        val dialog = CommonConfirmDialog.getDialog(message, btnLeft, btnRight)
        dialog.setOnCallBack(object : CommonConfirmDialog.OnCallBack {
            override fun onCallBack(view: View?) {
                if (view!!.id == R.id.btnPositive) {
                    deletePost()
                }
            }
        }).setOutCancel(false).show(supportFragmentManager)
    }

    /**
     * On success DeletePostEvent is posted before the screen closes; on failure the screen stays
     * with a message.
     */
    private fun deletePost() {
        HttpRequest.httpGet(this, DelTopicPostParam(postId), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                post(DeletePostEvent())
                onBackPressed()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@FlowerbedPostDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * A property initializer, so it already exists when initView registers it in onCreate. Edit,
     * follow and avatar clicks wait for the detail bean; back, like, tab and write-comment clicks
     * do not.
     */
    private val onclickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.btnEdit -> if (::defaultPostBean.isInitialized) showOperatePostDialog()
            R.id.btnFocused -> if (::defaultPostBean.isInitialized) {
                judgeFocusStatus()
            }
            R.id.btnBack -> onBackPressed()
            R.id.btnLike -> likePost()
            R.id.ivHead -> if (::defaultPostBean.isInitialized) {
                UserDetailAct.start(this, defaultPostBean.postUserId!!)
            }
            R.id.tvCommentNum -> selectComment()
            R.id.tvLikeNum -> selectLike()
            R.id.btnWriteComment -> showWriteCommentDialog()
        }
    }

    /**
     * Builds full image URLs in the same order as realPostImage, so position indexes both.
     * Example: 3 images, second tapped gives position 1 and xyMap {0:[0,0], 1:[0,0], 2:[0,0]}.
     */
    private fun jumpPicDetail(position: Int) {
        val imageList = ArrayList<String>()
        for (item in defaultPostBean.realPostImage!!) {
            imageList.add("http://app.images.example/image.aspx?id=$item")
        }
        val xyMap: MutableMap<Int, FloatArray> = HashMap()
        for (i in 0 until defaultPostBean.realPostImage!!.size) {
            xyMap[i] = floatArrayOf(0f, 0f)
        }
        val intent: Intent
        intent = Intent(this, Second2Activity::class.java)
        intent.putStringArrayListExtra("image_urls", imageList)
        intent.putExtra("image_position", position)
        // HashMap is Serializable, so the cast succeeds and the map goes into the intent together
        // with the URL list and position.
        intent.putExtra("xyMap", xyMap as Serializable?)
        startActivity(intent)
    }
}
