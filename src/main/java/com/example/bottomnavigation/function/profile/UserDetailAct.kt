/*
 * Shows another user's profile. It reads the user id from the launching intent, fetches that
 * user's details over HTTP, and fills the header views and follow button from the parsed bean,
 * while a two-tab pager of fragments for the same id is built alongside. Tapping the follow button
 * either follows at once or, when already following, asks for confirmation before unfollowing.
 * Both requests refetch the profile on success, so the button shows the server's state rather than
 * a guess. Whether otherUserInfoBean has been set decides between a full fill and a button-only
 * refresh.
 */
package com.example.bottomnavigation.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.OtherUserInfoBean
import com.example.bottomnavigation.event.OperateFansEvent
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.adapter.ViewPagerAdapter
import com.example.bottomnavigation.function.dialog.CommonConfirmDialog
import com.example.bottomnavigation.function.huatan.FlowerbedPostFrag
import com.example.bottomnavigation.function.main.HuawenFragment
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.CancelFocusUserParam
import com.example.bottomnavigation.param.GetOtherUserInfoParam
import com.example.bottomnavigation.param.SetFocusUserParam
import com.example.bottomnavigation.utils.ImageLoadHelper
import com.google.gson.Gson
import kotlinx.android.synthetic.main.act_user_detail.*

class UserDetailAct : BaseActivity() {
    // Target user's id. It is set once in parseIntent and reused by every request and by both tab
    // fragments.
    private lateinit var id: String
    // Stays unset until the first successful fetch, so setData and the click handler check
    // isInitialized before reading it.
    private lateinit var otherUserInfoBean: OtherUserInfoBean
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    private val mTitles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_user_detail)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        setOnclickListener(onClickListener, btnBack, btnFocused, imgHead)
    }

    private fun initData() {
        parseIntent()
    }

    private fun parseIntent() {
        id = intent.getStringExtra(UserId)
        if (this::id.isInitialized) {
            getData()
            initViewPager()
        }
    }

    private fun getData() {
        // The body is parsed with Gson into OtherUserInfoBean. If the parse yields null, the let
        // block is skipped and the screen is left as it was.
        HttpRequest.httpGet(this, GetOtherUserInfoParam(id), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val data = Gson().fromJson(response, OtherUserInfoBean::class.java)
                data?.let {
                    // Details already shown: only the follow state needs refreshing
                    if (this@UserDetailAct::otherUserInfoBean.isInitialized) {
                        otherUserInfoBean = data
                        setFocus()
                    } else {
                        otherUserInfoBean = data
                        setData()
                    }
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@UserDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
            }

        })
    }

    private fun setData() {
        if (!this::otherUserInfoBean.isInitialized) return
        tvName.text = otherUserInfoBean.userName
        // Level is shown as the level2 string with the raw level value appended.
        tvLevel.text = getString(R.string.level2) + otherUserInfoBean.level
        // TextUtils.isEmpty is true for both null and "", so a missing or blank signature shows
        // the hint text instead.
        if (TextUtils.isEmpty(otherUserInfoBean.userSignature))
            tvDescription.text = getString(R.string.user_description_hint)
        else
            tvDescription.text = otherUserInfoBean.userSignature
        tvFocusNum.text = otherUserInfoBean.userFocusCount
        tvFansNum.text = otherUserInfoBean.userFansCount
        // The avatar is requested by icon id at 50x50 and loaded into imgHead.
        ImageLoadHelper.init().with(this)
                .loadToImage(
                        "http://img.sample-host.example/image.aspx?id=${otherUserInfoBean.userIcon}" + "&width=50&height=50", imgHead
                )
        // setFocus is called here so the first fill also renders the follow button.
        setFocus()
    }

    private fun setFocus() {
        // "1" means already following: the button is unselected and shows the subscribed label.
        // Any other value, including null, shows it selected with the add-subscribe label.
        when (otherUserInfoBean.isFocus) {
            "1" -> {
                btnFocused.isSelected = false
                btnFocused.text = getString(R.string.subscribed)
            }
            else -> {
                btnFocused.isSelected = true
                btnFocused.text = getString(R.string.add_subscribe)
            }
        }
        // An OperateFansEvent is posted after every render of the follow state, including the
        // first fill after load.
        post(OperateFansEvent())

    }

    private fun initViewPager() {
        mTitles.add(getString(R.string.flower_show))
        mTitles.add(getString(R.string.flower_asked))
        // Both fragments get the same target id. They differ only in forum type, which selects the
        // flower-show or flower-asked content.
        fragments.add(FlowerbedPostFrag.getFragment(GlobalValues.FORUM_TYPE_HUAXIU, id))
        fragments.add(HuawenFragment.getFragment(GlobalValues.FORUM_TYPE_HUAWEN, id))
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragments, mTitles)
        viewPager.adapter = viewPagerAdapter
        // The limit equals the fragment count (2), so neither tab is destroyed when switching
        // between them.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.canNotScroll = false
        tabLayout.setViewPager(viewPager)
    }

    val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.btnBack -> onBackPressed()
            // Taps before the first fetch has succeeded are ignored, because the follow state is
            // not known yet.
            R.id.btnFocused -> if (this::otherUserInfoBean.isInitialized) judgeStatus()
        }
    }

    private fun judgeStatus() {
        // Uses the same "1" rule as setFocus. Following leads to an unfollow confirmation, and any
        // other value sends a follow request straight away.
        when (this.otherUserInfoBean.isFocus) {
            "1" -> {
                showCancelDialog()
            }
            else -> {
                setFocusUser()
            }
        }
    }

    private fun showCancelDialog() {
        val title: String = getString(R.string.sure_not_to_follow)
        val left: String = getString(R.string.btn_cancel)
        val right: String = getString(R.string.btn_confirm)
        CommonConfirmDialog.getDialog(title, left, right)
                .setOnCallBack(object : CommonConfirmDialog.OnCallBack {
                    override fun onCallBack(view: View?) {
                        // Only the positive button triggers the unfollow. Any other button id does
                        // nothing here.
                        when (view!!.id) {
                            R.id.btnPositive -> {
                                cancelFocusUser()
                            }
                        }
                    }

                })
                .setOutCancel(false).show(supportFragmentManager)
    }

    private fun cancelFocusUser() {
        HttpRequest.httpGet(this, CancelFocusUserParam(id), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // The profile is refetched instead of flipping the state locally. Because the bean
                // is already set, getData takes the setFocus path and refreshes only the button.
                getData()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@UserDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
            }

        })
    }

    private fun setFocusUser() {
        HttpRequest.httpGet(this, SetFocusUserParam(id), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // Same as after unfollowing: a successful follow is confirmed by refetching, which
                // refreshes only the button.
                getData()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@UserDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
            }

        })
    }

    companion object {
        /**
         * Intent extra key that start writes and parseIntent reads.
         */
        val UserId = "UserId"
        fun start(context: Context, id: String) {
            // Opening your own profile does nothing: if id equals the logged-in user's id, no
            // activity is started.
            if (TextUtils.equals(id, GlobalValues.userLoginId)) return
            val intent = Intent(context, UserDetailAct::class.java)
            intent.putExtra(UserId, id)
            context.startActivity(intent)
        }
    }
}
