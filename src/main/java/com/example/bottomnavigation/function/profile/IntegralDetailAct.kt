/*
 * Points detail screen: a header with avatar, level and point totals loaded from the server, above
 * three tabbed pages of point records. initView sets the title, the back button and the pager with
 * its fragments before initData requests the summary. A successful response is parsed with Gson
 * into a PointRecordBean, which fillData writes into the header; a failure shows the message as a
 * short toast. Each tab fragment is created with one GetPointRecordParam record type, apart from
 * the header request.
 */
package com.example.bottomnavigation.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.PointRecordBean
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.function.adapter.ViewPagerAdapter
import com.example.bottomnavigation.function.integral.IntegralDetailFrag
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.GetPointRecordParam
import com.example.bottomnavigation.utils.ImageLoadHelper
import com.google.gson.Gson
import kotlinx.android.synthetic.main.act_integral_detail.*

/**
 *
 * @desc 积分明细界面
 *
 */
class IntegralDetailAct : BaseActivity() {
    // Tab titles are kept parallel to fragments: index i of each describes the same page, so both
    // must be added in the same order.
    private val mTitles = arrayListOf<String>()
    private val fragments = arrayListOf<Fragment>()
    private lateinit var viewPagerAdapter: ViewPagerAdapter

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, IntegralDetailAct::class.java)
            context.startActivity(intent)
        }
    }

    val onClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v!!.id == R.id.btnBack) {
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_integral_detail)
        super.onCreate(savedInstanceState)

        initView()
        initData()
    }

    private fun initView() {
        tvTitle.text = getString(R.string.integral_detail)
        setOnclickListener(onClickListener, btnBack)
        initViewPager()
    }

    private fun initData() {
        getData()
    }

    private fun getData() {
        HttpRequest.httpGet(this, GetPointRecordParam(), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // Gson returns null for an empty response, which the check below skips; malformed
                // JSON throws instead.
                val bean = Gson().fromJson(response, PointRecordBean::class.java)
                if (bean != null) {
                    fillData(bean)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@IntegralDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
            }

        })
    }

    private fun fillData(data: PointRecordBean) {
        // The avatar request is built from headImageId with a fixed 300 by 300 size and loaded
        // into ivHead.
        val url = "http://app.example/image.aspx?id=" + data.headImageId + "&width=300&height=300"
        ImageLoadHelper.init().with(this).loadToImage(url, ivHead)
        tvLevel.text = data.level
        // pointHistory fills the accumulated-points string, and point fills the available-points
        // string.
        tvAccumulatedPoints.text =
            String.format(getString(R.string.accumulated_points), data.pointHistory)
        tvAvailablePoints.text = String.format(getString(R.string.available_points), data.point)

    }

    private fun initViewPager() {
        mTitles.add(getString(R.string.all))
        mTitles.add(getString(R.string.income))
        mTitles.add(getString(R.string.expenditure))

        fragments.add(IntegralDetailFrag.getFragment(GetPointRecordParam.ALL))
        fragments.add(IntegralDetailFrag.getFragment(GetPointRecordParam.INCOME))
        fragments.add(IntegralDetailFrag.getFragment(GetPointRecordParam.EXPENDITURE))
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragments, mTitles)

        viewpager.adapter = viewPagerAdapter
        tabLayout.setViewPager(viewpager)

        // With three pages the limit is 3, above the 2 needed to reach the farthest page, so each
        // tab's fragment stays alive once created instead of being rebuilt on swipe.
        viewpager.offscreenPageLimit = fragments.size
    }
}
