package com.example.bottomnavigation.function.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.httpUtils.BaseParameter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.GetUnReadCommentMessageCountParam
import com.example.bottomnavigation.param.GetUnReadSystemMessageCountParam
import kotlinx.android.synthetic.main.activity_profile_message.*

/**
 * The message centre of the me tab: comment replies and system messages, each on its own page,
 * with the unread count of each in its tab title. Listing messages marks them read, so the counts
 * are asked again whenever a page has loaded or another page is chosen.
 */
class ProfileMessageAct : ToolBarActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ProfileMessageAct::class.java))
        }

        /** Asks the unread counts of comment replies and system messages; then done(comments, system). */
        fun loadUnreadCounts(activity: Activity, done: (Int, Int) -> Unit) {
            unreadCount(activity, GetUnReadCommentMessageCountParam()) { comments ->
                unreadCount(activity, GetUnReadSystemMessageCountParam()) { system -> done(comments, system) }
            }
        }

        private fun unreadCount(activity: Activity, param: BaseParameter, done: (Int) -> Unit) {
            HttpRequest.httpGet(activity, param, object : ResponseCallBack {
                override fun onSuccess(response: String) = done(response.trim().toIntOrNull() ?: 0)

                override fun onFail(code: Int, errorMessage: String) =
                        GlobalValues.handleErrMsg(code.toString(), "unreadCount:$errorMessage", activity)
            })
        }
    }

    private val pages = listOf<Fragment>(ProfileReplyMessageFrag.getFragment(), ProfileSystemMessageFrag.getFragment())

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_message)
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.profile_messages))
        tabMessage.dataList = arrayListOf(getString(R.string.profile_reply_messages), getString(R.string.profile_system_messages))
        vpMessage.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = pages[position]
            override fun getCount() = pages.size
            override fun getPageTitle(position: Int) = tabMessage.dataList[position]
        }
        tabMessage.setupWithViewPager(vpMessage)
        vpMessage.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = refreshUnreadMessage()
        })
        refreshUnreadMessage()
    }

    /** Shows the unread counts in the tab titles (and keeps the me tab's red dot in step). */
    fun refreshUnreadMessage() {
        loadUnreadCounts(this) { comments, system ->
            GlobalValues.bIsShowProfileMsgRedDot = comments + system > 0
            showCount(tabMessage.getTabAt(0), tabMessage.dataList[0], comments)
            showCount(tabMessage.getTabAt(1), tabMessage.dataList[1], system)
        }
    }

    private fun showCount(tab: TabLayout.Tab?, title: String, count: Int) {
        tab?.text = if (count > 0) "$title($count)" else title
    }
}
