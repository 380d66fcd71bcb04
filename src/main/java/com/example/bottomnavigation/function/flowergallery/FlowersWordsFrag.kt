/*
 * Shows a sideways-scrolling carousel of FlowerWordBean items fetched from the server and opens
 * PlantDetail2 for the item the user taps. onCreateView finds the carousel and initView builds one
 * list that the adapter shares, then starts the carousel. When the lazy base calls onLazyLoad,
 * getData requests the items and fillData swaps them into that same list. initView must therefore
 * run before getData or fillData, since list and adapter are lateinit. The carousel is started and
 * stopped from the visibility hint, onResume and onPause.
 */
package com.example.bottomnavigation.function.flowergallery

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.support.v7.widget.StaggeredGridLayoutManager
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseLazyFragment
import com.example.bottomnavigation.bean.FlowerWordBean
import com.example.bottomnavigation.function.adapter.FlowersWordsAdapter
import com.example.bottomnavigation.function.plantinfo.PlantDetail2
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.GetRandomFlowerTalkParam
import com.example.bottomnavigation.utils.TurnDataUtil
import com.example.bottomnavigation.view.CarouselRecyclerView

class FlowersWordsFrag : BaseLazyFragment() {
    /**
     * Nullable because the view exists only after onCreateView; the safe calls in the lifecycle
     * methods do nothing before then.
     */
    private var rcFlowersWords: CarouselRecyclerView? = null
    private lateinit var adapter: FlowersWordsAdapter
    /**
     * The adapter holds this exact instance, so fillData changes its contents in place instead of
     * replacing the reference.
     */
    private lateinit var list: ArrayList<FlowerWordBean>

    /**
     * The carousel runs only while the fragment is marked visible to the user and halts when it is
     * hidden.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser){
            rcFlowersWords?.start()
        }else{
            rcFlowersWords?.stop()
        }
    }

    override fun onResume() {
        super.onResume()
        rcFlowersWords?.let {
            it.start()
        }
    }

    override fun onPause() {
        super.onPause()
        rcFlowersWords?.stop()
    }


    /**
     * The carousel must be found before initView, which dereferences it with !!.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_flowers_words, container, false)
        rcFlowersWords = view.findViewById(R.id.rc_flowers_words)
        initView()
        return view
    }

    override fun onLazyLoad() {
        getData()
    }

    /**
     * The position comes from the adapter, which shows the same list, so it indexes the tapped
     * item; a position outside the list throws.
     */
    fun jumpChart(position: Int) {
        val bean = list[position]
        val intent = Intent(context, PlantDetail2::class.java)
        // Fixed strings go along with the item's own id, owner and plant fields.
        intent.putExtra("plant_input_type", "3")
        intent.putExtra("plant_id", bean.id)
        intent.putExtra("user_id", bean.user_id)
        intent.putExtra("user_name", bean.user_name)
        intent.putExtra("plant_name", bean.plant_name)
        intent.putExtra("plant_icon", bean.plant_image_id)
        //1表示这个植物有传感器
        intent.putExtra("plant_has_sensor", "1")
        startActivity(intent)

    }

    private fun getData() {
        // The activity!! dereference throws if the fragment is detached when the request starts.
        HttpRequest.httpGet(activity!!, GetRandomFlowerTalkParam(), object : ResponseCallBack {
            override fun onSuccess(response: String) {


                // If turnToList returns null, the current list stays unchanged.
                val turnToList = TurnDataUtil.turnToList(response, FlowerWordBean::class.java)
                turnToList ?: return
                fillData(turnToList)
            }

            override fun onFail(code: Int, errorMessage: String) {
                // A failure that arrives after the fragment has detached shows no toast.
                val act = activity ?: return
                val toast = Toast.makeText(act, errorMessage, Toast.LENGTH_SHORT)
                toast.show()
            }

        })
    }

    /**
     * The data is always stored, but the adapter is only notified while the activity is alive and
     * not finishing.
     */
    fun fillData(data: List<FlowerWordBean>) {
        list.clear()
        list.addAll(data)
        if (activity != null && !activity!!.isFinishing) {
            adapter.notifyDataSetChanged()
        }

    }

    fun initView() {
        list = ArrayList()
        // In horizontal orientation the span count of 6 gives six rows that scroll sideways.
        val manager = StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.HORIZONTAL)
        rcFlowersWords!!.setLayoutManager(manager)
        adapter = FlowersWordsAdapter(context!!, list)
        adapter.setOnclickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                jumpChart(position)
            }
        })
        rcFlowersWords!!.setAdapter(adapter)

        // Starts at once, even while the list is still empty before getData fills it.
        rcFlowersWords!!.start()
    }


}
