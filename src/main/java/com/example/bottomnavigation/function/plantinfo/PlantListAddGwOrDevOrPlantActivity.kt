/*
 * Offers three rows for adding hardware or plants and sends each tap to the screen that handles
 * it. The activity is the click listener for all three rows, and onClick dispatches by view id.
 * The gateway row depends on login state and on whether a hardware gateway id is already known.
 * The device row and the plant row both open AddPlantOrSensor.
 */
package com.example.bottomnavigation.function.plantinfo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.gatewaysensor.AddPlantOrSensor
import com.example.bottomnavigation.function.gatewaysensor.GwAddReadyBeginActivity
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity
import com.example.bottomnavigation.function.main.DeleteActivityApplication
import com.example.bottomnavigation.function.profile.DeviceInAGatewayActivity

class PlantListAddGwOrDevOrPlantActivity : ToolBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before the base class's onCreate, so the three rows exist when
        // initViewAndEvent looks them up.
        setContentView(R.layout.activity_plant_list_add_gw_or_dev_or_plant)
        super.onCreate(savedInstanceState)
        title = "添加设备"
        initViewAndEvent()
        DeleteActivityApplication.addActivity(this)

    }
    private fun initViewAndEvent() {
        findViewById<LinearLayout>(R.id.line_add_gw).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_add_dev).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_add_plant).setOnClickListener(this)

    }
    private fun imgAddGateway() {
        // A user who is not logged in goes to mobile login. A logged-in user with an empty gateway
        // id starts gateway setup, and one with a known gateway id sees DeviceInAGatewayActivity.
        if (GlobalValues.bHasLogined) {
            if (GlobalValues.gwIdFromHardware == "") {
                startActivity(Intent(this, GwAddReadyBeginActivity::class.java))
            } else {
                startActivity(Intent(this, DeviceInAGatewayActivity::class.java))
            }
        } else {
            startActivity(Intent(this, LoginByMobileActivity::class.java))
        }
    }
    private fun imgAddDevice() {
        startActivity(Intent(this, DeviceInAGatewayActivity::class.java))
    }
    private fun imgAddPlant() {
        val intent = Intent(this, PlantListItemDetailReplacePlantActivity::class.java)
        intent.putExtra("type", 1)
        startActivity(intent)
    }

    private fun imgAddPlantOrSensor() {
        startActivity(Intent(this, AddPlantOrSensor::class.java))
    }
    override fun onClick(v: View) {
        super.onClick(v)
        // super.onClick runs first for every click. Ids other than the three rows reach the empty
        // branch and get no further handling here.
        when (v.id) {
            R.id.line_add_gw -> {
                imgAddGateway()
            }
            R.id.line_add_dev -> {
                imgAddPlantOrSensor()
            }
            R.id.line_add_plant -> {
                imgAddPlantOrSensor()
            }
            else -> {
            }
        }
    }
}
