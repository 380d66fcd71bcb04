/*
 * Shows fetched flower posts in a RecyclerView laid out along an arc and mirrors the selected post
 * in plant and user labels. initRecycler builds the list, the path layout manager and the adapter.
 * The lazy-load hook then fetches data, and fillData pads it with placeholders, selects the first
 * real item and scrolls to it. The selection listener and the click handlers share
 * selectFlowerWordBean, which feeds setPlantInfo, the user-detail screen and the PlantDetail2
 * launch in jumpChart.
 */
package com.example.bottomnavigation.function.flowergallery

import android.content.Intent
import android.graphics.Path
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseLazyFragment
import com.example.bottomnavigation.bean.FlowerWordBean
import com.example.bottomnavigation.function.adapter.FlowerWord2Adapter
import com.example.bottomnavigation.function.plantinfo.PlantDetail2
import com.example.bottomnavigation.function.profile.UserDetailAct
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.GetRandomFlowerTalkParam
import com.example.bottomnavigation.utils.DensityUtils
import com.example.bottomnavigation.utils.ImageLoadHelper
import com.example.bottomnavigation.utils.TurnDataUtil
import com.wuyr.pathlayoutmanager.PathLayoutManager
import kotlinx.android.synthetic.main.frag_flowers_words.*

class FlowerWords2Frag : BaseLazyFragment() {

    // Set by fillData and by the selection listener, so it can hold a placeholder; the click
    // listener and setPlantInfo skip a bean whose id is null.
    lateinit var selectFlowerWordBean: FlowerWordBean
    // Handed to FlowerWord2Adapter in initRecycler; fillData clears and refills this instance,
    // then notifies the adapter.
    private lateinit var list: ArrayList<FlowerWordBean>
    private lateinit var flowersWordsAdapter: FlowerWord2Adapter
    private lateinit var mLayoutManager: PathLayoutManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_flowers_words, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // initView runs first so that the list, adapter and layout manager exist before a lazy
        // load reaches fillData.
        initView()
        super.onActivityCreated(savedInstanceState)
    }

    override fun onLazyLoad() {
        initData()
    }

    private fun initView() {
        initRecycler()
        setOnClickListener(
            onClickListener,
            llPlantInfo,
            llUserInfo
        )
    }

    private fun initData() {
        getData()
    }

    private fun getData() {
        // activity!! throws if the fragment is detached when the request starts; a null parse
        // result skips fillData.
        HttpRequest.httpGet(activity!!, GetRandomFlowerTalkParam(), object : ResponseCallBack {
            override fun onSuccess(responseInfo: String) {
                TurnDataUtil.turnToList(responseInfo, FlowerWordBean::class.java)?.let { fillData(it) }
            }

            override fun onFail(errorNo: Int, strMsg: String) {
                activity?.let { Toast.makeText(it, strMsg, Toast.LENGTH_SHORT).show() }
            }
        })
    }

    fun fillData(data: List<FlowerWordBean>) {
        // With three fetched items the list becomes 4 placeholders, the items at 4..6, then 4
        // placeholders: size 11, so index 4 is the first real item and list.size - 5 = 6 is the
        // last.
        list.clear()
        list.addAll(data)
        // Four empty placeholders at each end so real items can reach the arc's centre
        for (i in 0..3) {
            list.add(0, FlowerWordBean())
        }
        for (i in 0..3) {
            list.add(FlowerWordBean())
        }
        // When the host activity is gone or finishing, the list is still refilled but the UI is
        // not updated.
        if (activity != null && !activity!!.isFinishing) {
            flowersWordsAdapter.notifyDataSetChanged()
            // With empty data, index 4 is a placeholder, and setPlantInfo then leaves the labels
            // unchanged if its id is null.
            selectFlowerWordBean = list[4]
            setPlantInfo()
            // Handler() binds to the looper of the thread running onSuccess, and the scroll to
            // index 4 runs there 400 ms later.
            Handler().postDelayed({
                mLayoutManager.smoothScrollToPosition(4)
            },400L)

        }
    }

    private fun initRecycler() {
        list = ArrayList()
        val path = Path()
        val semicircleWidth = DensityUtils.dpToPx(context!!,-620)
        val semicircleHeight = DensityUtils.dpToPx(context!!, -100)
        val endX = DensityUtils.dpToPx(context!!, 80)
        val endY = DensityUtils.dpToPx(context!!, 600)
        // Takes the arc of the oval from -60° to +60°, centred on its right edge at x = 80 dp. The
        // negative dp values push the oval's left and top edges past the view's origin, so the
        // curve bulges to the right.
        path.addArc(RectF(semicircleWidth.toFloat(), semicircleHeight.toFloat(), endX.toFloat(), endY.toFloat()), -60f, 120f)
        mLayoutManager = PathLayoutManager(path, 300)
        mLayoutManager.setOrientation(1)
        mLayoutManager.setCacheCount(7)
        mLayoutManager.setItemScaleRatio(
            0.5f,
            0f,
            0.7f,
            0.25f,
            1f,
            0.5f,
            0.7f,
            0.75f,
            0.5f,
            1f
        )
        mLayoutManager.setAutoSelect(true)
        mLayoutManager.setAutoSelectFraction(0.5f)
        // Index 4 and list.size - 5 bound the real items; a selection outside them scrolls back to
        // the nearest bound instead of updating the labels.
        mLayoutManager.setOnItemSelectedListener { index ->
            selectFlowerWordBean = list[index]
            // Keep the selection off the placeholder items at both ends
            if (index < 4) {
                mLayoutManager.smoothScrollToPosition(4)
            } else if (index > list.size - 5) {
                mLayoutManager.smoothScrollToPosition(list.size - 5)
            } else {
                setPlantInfo()
            }
        }
        flowersWordsAdapter = FlowerWord2Adapter(context!!, list)
        flowersWordsAdapter.setOnItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(v: View, position: Int) {
                // The tapped position is ignored, so the detail screen opens for the current
                // selection.
                jumpChart()


            }
        })
        rcFlowersWords.layoutManager = mLayoutManager
        rcFlowersWords.adapter = flowersWordsAdapter

    }


    private val onClickListener: View.OnClickListener = View.OnClickListener { v ->
        if (::selectFlowerWordBean.isInitialized && selectFlowerWordBean!!.id!=null) {
            when (v.id) {
                R.id.llPlantInfo -> {
                    jumpChart()
                }
                // user_id!! throws if a real item has no user id.
                R.id.llUserInfo -> UserDetailAct.start(activity!!, selectFlowerWordBean!!.user_id!!)
            }
        }
    }

    /**
     * 设置标签下植物信息
     */
    private fun setPlantInfo() {
        if (::selectFlowerWordBean.isInitialized && selectFlowerWordBean!!.id != null) {
            tvPlantName.text=selectFlowerWordBean!!.plant_name
            tvPlantWord.text=selectFlowerWordBean!!.talk
            // The thumbnail is requested at 50×50 by the plant image id.
            val iconUrl = "http://app.images.example/image.aspx?" +
                    "id=" + selectFlowerWordBean!!.plant_image_id +
                    "&" + "width=50" +
                    "&" + "height=50"
            ImageLoadHelper.init().with(context).loadToImage(iconUrl,ivUserHead)
            tvUserName.text=selectFlowerWordBean!!.user_name
        }
    }

    fun jumpChart()
    {
        val intent = Intent(context, PlantDetail2::class.java)
        intent
            .putExtra("plant_input_type", "3")
        intent.putExtra("plant_id", selectFlowerWordBean.id)
        intent.putExtra("user_id", selectFlowerWordBean.user_id)
        intent.putExtra("user_name", selectFlowerWordBean.user_name)
        intent.putExtra("plant_name", selectFlowerWordBean.plant_name)
        intent.putExtra("plant_icon", selectFlowerWordBean.plant_image_id)
        intent.putExtra("plant_has_sensor", "1")
        startActivity(intent)
    }

}
