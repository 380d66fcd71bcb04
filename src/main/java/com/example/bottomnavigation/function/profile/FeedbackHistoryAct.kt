/*
 * Shows the user's feedback history as two swipeable tabs, pending and replied. Each tab is a
 * FeedbackHistoryFrag built with a different GetFeedbackListParam value. initView sets the title
 * and back button, then builds the pager from two lists, mTitles and fragments. The adapter pairs
 * these lists by index, so they must be filled in the same order.
 */
package com.example.bottomnavigation.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.function.adapter.ViewPagerAdapter
import com.example.bottomnavigation.param.GetFeedbackListParam
import kotlinx.android.synthetic.main.act_feedback_history.*

class FeedbackHistoryAct : BaseActivity() {
    private lateinit var viewPagerAdapter: ViewPagerAdapter

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackHistoryAct::class.java))
        }
    }

    // Index i here titles fragments[i], so both lists must be appended in matching order.
    private val mTitles: ArrayList<String> = ArrayList()
    private val fragments: ArrayList<Fragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(com.example.bottomnavigation.R.layout.act_feedback_history)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        tvTitle.setText(com.example.bottomnavigation.R.string.feedback_history)
        setOnclickListener(onClickListener, btnBack)
        initViewPager()
    }

    private fun initViewPager() {
        mTitles.add(getString(com.example.bottomnavigation.R.string.pending))
        mTitles.add(getString(com.example.bottomnavigation.R.string.replied))
        // Fragment order matches the title order above: TO_REPLY for pending, REPLIED for replied.
        fragments.add(FeedbackHistoryFrag.getFragment(GetFeedbackListParam.TO_REPLY))
        fragments.add(FeedbackHistoryFrag.getFragment(GetFeedbackListParam.REPLIED))
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragments, mTitles)
        viewpager.adapter = viewPagerAdapter
        // The tab strip is bound after the adapter is set on the pager.
        tabLayout.setViewPager(viewpager)
        // The limit equals the page count (2), so neither tab's fragment is torn down when the
        // user switches tabs.
        viewpager.offscreenPageLimit = fragments.size
    }

    val onClickListener = View.OnClickListener { v ->
        when (v.id) {
            com.example.bottomnavigation.R.id.btnBack -> {
                onBackPressed()
            }
        }
    }

    private fun initData() {}
}
