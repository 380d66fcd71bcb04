package com.example.bottomnavigation.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast
import com.autopicture.gui.CPDialog
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.FlowerStickBean
import com.example.bottomnavigation.bean.GwInfoBean
import com.example.bottomnavigation.event.ChangeFlowerBoxNameSucEvent
import com.example.bottomnavigation.event.UpdateDeviceAndSensorEvent
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.adapter.FlowerStickAdapter
import com.example.bottomnavigation.function.gatewaysensor.AddSensorTipMsgActivity
import com.example.bottomnavigation.function.plantinfo.BindingFromHualangListActivity
import com.example.bottomnavigation.httpUtils.BaseParameter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.GetSensorDataByGatewayParam
import com.example.bottomnavigation.utils.TurnDataUtil
import kotlinx.android.synthetic.main.act_flower_box_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One flower box: its state and its flower sticks with their latest readings. From here a stick
 * gets a plant, more sticks are added, the box's settings open (FlowerBoxOperationAct) and the box
 * is deleted. A box shared with the user shows its sticks only.
 */
class FlowerBoxDetailAct : BaseActivity() {
    private lateinit var box: GwInfoBean
    private val sticks = ArrayList<FlowerStickBean>()
    private lateinit var adapter: FlowerStickAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_flower_box_detail)
        super.onCreate(savedInstanceState)
        registerEventBus()
        box = intent.getParcelableExtra<Parcelable>(BOX_BEAN) as GwInfoBean
        val shared = box.share == "1"
        adapter = FlowerStickAdapter(sticks, shared)
        rvFlowerStick.layoutManager = LinearLayoutManager(this)
        rvFlowerStick.adapter = adapter
        adapter.setOnItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                val stick = sticks[position]
                if (!adapter.isUnbind(stick)) return
                // a stick with no plant: pick one of the gallery's plants for it
                val intent = Intent(this@FlowerBoxDetailAct, BindingFromHualangListActivity::class.java)
                intent.putExtra("sensor_id", stick.sensorID)
                startActivity(intent)
            }
        })
        // the owner's own settings; a shared box is only looked at
        for (own in arrayOf(btnSetting, btnAddStick, btnDelete)) own.visibility = if (shared) View.GONE else View.VISIBLE
        setOnclickListener(this, btnBack, btnSetting, btnAddStick, btnDelete)
        showBox()
        loadSticks()
    }

    private fun showBox() {
        tvTitle.text = if (box.gwName.isNullOrEmpty()) getString(R.string.my_flower_box) else box.gwName
        tvStatus.text = box.gwStatus
        tvHardwareId.text = box.gwHardwareId
        ivStatus.setImageResource(if (box.gwStatus == MyDeviceAct.STATUS_ONLINE) R.drawable.icon_me_devicehuahe_online_green
                                  else R.drawable.icon_me_devicehuahe_offline_red)
    }

    override fun onRestart() {
        super.onRestart()
        loadSticks()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btnBack -> finish()
            R.id.btnSetting -> FlowerBoxOperationAct.start(this, box)
            R.id.btnAddStick -> {
                // the stick screens add to the box the app holds as the current one
                GlobalValues.gwIdFromHardware = box.gwHardwareId!!
                startActivity(Intent(this, AddSensorTipMsgActivity::class.java))
            }
            R.id.btnDelete -> CPDialog(this).setMessage(getString(R.string.delete_flower_box_confirm))
                    .setPositiveButton("取消", null)
                    .setNegativeButton("删除", View.OnClickListener { deleteBox() })
                    .show()
        }
    }

    private fun loadSticks() {
        HttpRequest.httpGet(this, GetSensorDataByGatewayParam(box.gwHardwareId!!, box.share ?: "0", "1"), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                sticks.clear()
                TurnDataUtil.turnToList(response, FlowerStickBean::class.java)?.let { sticks.addAll(it) }
                adapter.notifyDataSetChanged()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@FlowerBoxDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun deleteBox() {
        HttpRequest.httpGet(this, DelGatewayParam(box.gwServerId!!), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                if (GlobalValues.gwIdFromHardware == box.gwHardwareId) {
                    GlobalValues.gwIdFromHardware = ""
                    GlobalValues.unbindPlantSensorSize = "0"
                    getSharedPreferences("loginToken", 0).edit().putString("gwIdFromHardware", "").apply()
                }
                Toast.makeText(this@FlowerBoxDetailAct, "花盒已删除", Toast.LENGTH_SHORT).show()
                post(UpdateDeviceAndSensorEvent())
                finish()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@FlowerBoxDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBoxRenamed(event: ChangeFlowerBoxNameSucEvent) {
        if (event.gwInfoBean.gwHardwareId != box.gwHardwareId) return
        box.gwName = event.gwInfoBean.gwName
        showBox()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDevicesChanged(event: UpdateDeviceAndSensorEvent) {
        loadSticks()
    }

    /** DeviceInfoDelGateway: gwId is the box's server id. */
    private class DelGatewayParam(val gwId: String) : BaseParameter() {
        override fun getApiName() = "DeviceInfoDelGateway"
    }

    companion object {
        /** The extra holding the box (GwInfoBean). */
        const val BOX_BEAN = "box_bean"

        fun start(context: Context, box: GwInfoBean) {
            val intent = Intent(context, FlowerBoxDetailAct::class.java)
            intent.putExtra(BOX_BEAN, box)
            context.startActivity(intent)
        }
    }
}
