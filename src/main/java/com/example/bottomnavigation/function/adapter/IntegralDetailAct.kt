/*
 * Shows the points detail screen. A header with the user's head image, level, accumulated points
 * and available points is filled from one HTTP request. Below it, a tab strip switches between
 * three IntegralDetailFrag pages: all, income and expenditure. onCreate sets the layout, then
 * initView wires the back button and builds the pager, then initData sends the request. On success
 * the JSON is parsed with Gson into PointRecordBean and the header is filled; on failure the error
 * message is shown as a toast. The titles and fragments lists are built in matching order, so tab
 * i shows fragment i.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.PointRecordBean
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.function.integral.IntegralDetailFrag
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.GetPointRecordParam
import com.example.bottomnavigation.utils.ImageLoadHelper
import com.google.gson.Gson

import kotlinx.android.synthetic.main.act_integral_detail.*

class IntegralDetailAct : BaseActivity() {
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    // Parallel to fragments: each title labels the fragment at the same index.
    private val mTitles = arrayListOf<String>()
    private val fragments = arrayListOf<Fragment>()

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, IntegralDetailAct::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so BaseActivity's onCreate already runs with
        // this content view in place.
        setContentView(R.layout.act_integral_detail)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.text = getString(R.string.integral_detail)
        // onClickListener is a property initialised during construction, so it is ready even
        // though it is declared below.
        setOnclickListener(onClickListener, btnBack)

        initViewPager()
    }

    private fun initData() {
        getData()
    }

    private fun getData() {
        HttpRequest.httpGet(this, GetPointRecordParam(), object : ResponseCallBack() {
            override fun onSuccess(result: String) {
                val dataBean = Gson().fromJson(result, PointRecordBean::class.java)
                // fromJson can give null for an empty body, so the header is only filled for a
                // parsed bean.
                dataBean?.let {
                    fillData(dataBean)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@IntegralDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun fillData(data: PointRecordBean) {
        val urlHead = "http://app.plants.example/image.aspx?id=${data.headImageId}&width=300&height=300"
        ImageLoadHelper.init().with(this).loadToImage(urlHead,ivHead)
        tvLevel.text = data.level

        // The string resource is a format pattern whose placeholder gets pointHistory; the
        // available-points line below does the same with point.
        val sAccumulatedPoints = String.format(getString(R.string.accumulated_points), data.pointHistory)
        tvAccumulatedPoints.text = sAccumulatedPoints

        val sAvailablePoints = String.format(getString(R.string.available_points), data.point)
        tvAvailablePoints.text = sAvailablePoints
    }

    private fun initViewPager() {
        mTitles.add(getString(R.string.all))
        mTitles.add(getString(R.string.income))
        mTitles.add(getString(R.string.expenditure))

        // Each page gets its record filter from a GetPointRecordParam constant, in the same order
        // as the titles above.
        fragments.add(IntegralDetailFrag.getFragment(GetPointRecordParam.ALL))
        fragments.add(IntegralDetailFrag.getFragment(GetPointRecordParam.INCOME))
        fragments.add(IntegralDetailFrag.getFragment(GetPointRecordParam.EXPENDITURE))


        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragments, mTitles)
        viewpager.adapter = viewPagerAdapter


        tabLayout.setViewPager(viewpager)
        // The limit equals the page count (3), so once created, every page stays alive and is not
        // rebuilt when the user switches tabs.
        viewpager.offscreenPageLimit = fragments.size
    }

    // Only the back button is handled; clicks on any other view do nothing.
    val onClickListener = View.OnClickListener { v ->
        when (v!!.id) {
            R.id.btnBack -> onBackPressed()
        }
    }
}
