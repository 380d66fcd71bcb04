package com.example.bottomnavigation.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.GwInfoBean
import com.example.bottomnavigation.event.ChangeFlowerBoxNameSucEvent
import com.example.bottomnavigation.event.UpdateDeviceAndSensorEvent
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.adapter.FlowerBoxAdapter
import com.example.bottomnavigation.function.flowergallery.AddEquipmentAct
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.GetGwInfoParam
import com.example.bottomnavigation.utils.TurnDataUtil
import kotlinx.android.synthetic.main.act_my_device.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的设备: the user's flower boxes (their own and those shared with them), each opening its
 * detail; with none, a way to add one that returns here once the box is added.
 */
class MyDeviceAct : BaseActivity() {
    private val boxes = ArrayList<GwInfoBean>()
    private val adapter = FlowerBoxAdapter(boxes)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_my_device)
        super.onCreate(savedInstanceState)
        registerEventBus()
        rvFlowerBox.layoutManager = LinearLayoutManager(this)
        rvFlowerBox.adapter = adapter
        adapter.setOnItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                FlowerBoxDetailAct.start(this@MyDeviceAct, boxes[position])
            }
        })
        setOnclickListener(this, btnBack, btnAdd, btnAddDevice)
        loadBoxes()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        loadBoxes()
    }

    override fun onRestart() {
        super.onRestart()
        loadBoxes()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btnBack -> finish()
            R.id.btnAdd -> AddEquipmentAct.start(this)
            R.id.btnAddDevice -> {
                // the add flow comes back here when it ends (GwAddStep3Activity)
                GlobalValues.bIsFromMyDeviceEmptyUI = true
                AddEquipmentAct.start(this)
            }
        }
    }

    private fun loadBoxes() {
        HttpRequest.httpGet(this, GetGwInfoParam(), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                boxes.clear()
                TurnDataUtil.turnToList(response, GwInfoBean::class.java)?.let { boxes.addAll(it) }
                adapter.notifyDataSetChanged()
                layEmpty.visibility = if (boxes.isEmpty()) View.VISIBLE else View.GONE
                rvFlowerBox.visibility = if (boxes.isEmpty()) View.GONE else View.VISIBLE
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@MyDeviceAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBoxRenamed(event: ChangeFlowerBoxNameSucEvent) {
        loadBoxes()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDevicesChanged(event: UpdateDeviceAndSensorEvent) {
        loadBoxes()
    }

    companion object {
        /** GwInfoBean.gwStatus / FlowerStickBean.sensorStatus of a device that is connected. */
        const val STATUS_ONLINE = "online"

        fun start(context: Context) {
            val intent = Intent(context, MyDeviceAct::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }
    }
}
