/*
 * Shows a points-history list under three tabs (all, get, give), where picking a tab only restyles
 * the tab headers. In onCreate, initView creates the list and adapter, the click listeners are
 * wired, and initData starts an HTTP GET with GetPointsDetailParam. On success the entries come
 * from the sample JSON in test_str2, which are copied into the list the adapter already holds
 * before the adapter is notified. Because fillData uses the lateinit fields set in initView,
 * initView has to run before any data arrives.
 */
package com.example.bottomnavigation.function.profile

import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.PointsDetailBean
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.adapter.PointsDetailAdapter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.GetPointsDetailParam
import com.example.bottomnavigation.utils.TurnDataUtil

class PointsDetailActivity : ToolBarActivity() {
    /**
     * Assigned in onCreate before initView runs, which is why initView can dereference it with !!.
     */
    private var rvPointsDetail: RecyclerView? = null
    private lateinit var adapterPointsDetail: PointsDetailAdapter
    /**
     * This is the same instance handed to the adapter, so it is updated in place and never
     * reassigned after initView.
     */
    private lateinit var listPointsDetail: ArrayList<PointsDetailBean>

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_points_detail)
        super.onCreate(savedInstanceState)
        rvPointsDetail = findViewById(R.id.rv_points_detail)
        // The calls run in this order so that the list and adapter exist before the request
        // callback can call fillData.
        initView()
        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {
        findViewById<ImageView>(R.id.iv_tool_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_all).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_get).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_give).setOnClickListener(this)
    }

    private fun initData() {
        getPointsDetailData()
    }

    override fun onClick(v: View) {
        // Here the base handler runs before the id switch.
        super.onClick(v)
        when (v.id) {
            R.id.iv_tool_back -> finish()
            R.id.tv_all -> pointsAll()
            R.id.tv_get -> pointsGet()
            R.id.tv_give -> pointsGive()
        }
    }

    /**
     * The selected tab gets a bold face, 17sp text and a VISIBLE underline. The other two get the
     * default face, 15sp and INVISIBLE, which keeps their space in the layout. The list contents
     * are not changed.
     */
    private fun pointsAll() {
        findViewById<TextView>(R.id.tv_all).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.tv_all).setTextSize(TypedValue.COMPLEX_UNIT_SP,17F)
        findViewById<LinearLayout>(R.id.line_all).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_get).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_get).setTextSize(TypedValue.COMPLEX_UNIT_SP,15F)
        findViewById<LinearLayout>(R.id.line_get).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.tv_give).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_give).setTextSize(TypedValue.COMPLEX_UNIT_SP,15F)
        findViewById<LinearLayout>(R.id.line_give).visibility = View.INVISIBLE
    }

    /**
     * Same pattern as pointsAll, with the get tab as the selected one.
     */
    private fun pointsGet() {
        findViewById<TextView>(R.id.tv_all).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_all).setTextSize(TypedValue.COMPLEX_UNIT_SP,15F)
        findViewById<LinearLayout>(R.id.line_all).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.tv_get).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.tv_get).setTextSize(TypedValue.COMPLEX_UNIT_SP,17F)
        findViewById<LinearLayout>(R.id.line_get).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_give).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_give).setTextSize(TypedValue.COMPLEX_UNIT_SP,15F)
        findViewById<LinearLayout>(R.id.line_give).visibility = View.INVISIBLE


    }

    /**
     * Same pattern as pointsAll, with the give tab as the selected one.
     */
    private fun pointsGive() {
        findViewById<TextView>(R.id.tv_all).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_all).setTextSize(TypedValue.COMPLEX_UNIT_SP,15F)
        findViewById<LinearLayout>(R.id.line_all).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.tv_get).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_get).setTextSize(TypedValue.COMPLEX_UNIT_SP,15F)
        findViewById<LinearLayout>(R.id.line_get).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.tv_give).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.tv_give).setTextSize(TypedValue.COMPLEX_UNIT_SP,17F)
        findViewById<LinearLayout>(R.id.line_give).visibility = View.VISIBLE
    }

    //示例积分记录，请求成功后代替服务器返回的数据显示
    val test_str2 = "[{\"id\":\"12701\",\"name\":\"2020-06-08 18:00\", \"marks\":\"+10\"},{\"id\":\"12701\",\"name\":\"2020-06-08 18:00\", \"marks\":\"+20\"},\n" +
            "{\"id\":\"12701\",\"name\":\"2020-06-08 18:00\", \"marks\":\"+50\"},{\"id\":\"12701\",\"name\":\"2020-06-08 18:00\", \"marks\":\"+10\"},\n" +
            "{\"id\":\"12701\",\"name\":\"2020-06-08 18:00\", \"marks\":\"+100\"},{\"id\":\"12701\",\"name\":\"2020-06-08 18:00\", \"marks\":\"+20\"},\n" +
            "{\"id\":\"12701\",\"name\":\"2020-06-08 18:00\", \"marks\":\"+30\"}]"

    private fun getPointsDetailData(){
        // The anonymous ResponseCallBack receives either the response text or an error code and
        // message.
        HttpRequest.httpGet(this,GetPointsDetailParam(),object : ResponseCallBack{
            override fun onSuccess(response: String) {
                // The list is parsed from test_str2, not from response. For the seven sample
                // entries it yields seven beans, and a null result leaves the current list
                // unchanged.
                val list = TurnDataUtil.turnToList(test_str2,PointsDetailBean::class.java)
                if(null != list) fillData(list)
            }

            override fun onFail(code: Int, errorMessage: String) {
                // Only the message is shown; the error code is not used.
                Toast.makeText(this@PointsDetailActivity,errorMessage, Toast.LENGTH_SHORT).show()
            }

        })
    }

    private fun fillData(data : List<PointsDetailBean>) {
        // Clearing and refilling keeps the list identity the adapter holds. With seven incoming
        // items the list ends with exactly those seven, whatever it held before.
        listPointsDetail.clear();
        listPointsDetail.addAll(data);
        //避免activity 为空或正在关闭时刷新列表
        val activity = getActivity()
        if (null != activity && ! activity.isFinishing()) {
            adapterPointsDetail.notifyDataSetChanged();
        }
    }

    private fun initView() {
        listPointsDetail = ArrayList<PointsDetailBean>()
        // Items are laid out vertically in normal order (reverseLayout false).
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvPointsDetail!!.layoutManager = layoutManager
        // The !! throws if getContext() returns null, so this relies on a context being available
        // during onCreate.
        adapterPointsDetail = PointsDetailAdapter(getContext()!!, listPointsDetail)
        adapterPointsDetail.setOnclickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                // Shows the tapped index, for example "position=3" for the fourth row.
                Toast.makeText(this@PointsDetailActivity, "position=" + position, Toast.LENGTH_SHORT)
                        .show()
            }
        })
        rvPointsDetail!!.adapter = adapterPointsDetail
    }
}
