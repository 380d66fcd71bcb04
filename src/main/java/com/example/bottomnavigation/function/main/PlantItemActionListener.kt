/*
 * Acts on the choice made in a plant item's action menu: bind a sensor, unbind it, or delete the
 * plant. The tapped index selects a label from the options array held in a Ref. Binding starts an
 * activity through the adapter's context. Unbinding and deleting first open a CPDialog, whose
 * confirm button gets a view listener built around this object. Those listeners read its position,
 * dataList and plantId.
 */
package com.example.bottomnavigation.function.main

import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast

import com.autopicture.gui.CPDialog
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.gatewaysensor.AddSensorTipMsgActivity
import com.example.bottomnavigation.function.profile.DeviceInAGatewayActivity

import java.util.ArrayList

import kotlin.jvm.internal.Ref

/**
 * position, dataList and plantId are public so that UnbindPlantClickListener and
 * DeletePlantClickListener can read them.
 */
class PlantItemActionListener(
    private val adapter: HomeFragment.KotlinRecycleAdapter,
    private val items: Ref.ObjectRef<*>,
    val position: Int,
    val dataList: ArrayList<*>,
    val plantId: String
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // which is the tapped row's index, so items must hold the labels in displayed order; any
        // other label falls through and nothing happens.
        when ((items.element as Array<String>)[which]) {
            "绑定花棒" -> {
                // Binding needs a stored gateway id; with none, a toast asks the user to add a
                // gateway first.
                if (GlobalValues.gwIdFromHardware.isEmpty()) {
                    Toast.makeText(adapter.context, "请先添加花盒", Toast.LENGTH_LONG).show()
                } else {
                    // The count is held as text and parsed here. At least one unbound sensor opens
                    // the gateway's device list with plant_id and add_sensor_type 2; zero shows
                    // the add-sensor tip screen.
                    if (GlobalValues.unbindPlantSensorSize.toInt() >= 1) {
                        val intent = Intent(adapter.context, DeviceInAGatewayActivity::class.java)
                        intent.putExtra("plant_id", plantId)
                        intent.putExtra("add_sensor_type", 2)
                        adapter.context?.startActivity(intent)
                    } else {
                        val intent = Intent(adapter.context, AddSensorTipMsgActivity::class.java)
                        adapter.context?.startActivity(intent)
                    }
                }
            }
            "解除花棒" -> {
                val warnDialog = CPDialog(adapter.context)
                warnDialog.setMessage("确定解除该植物与花棒的绑定？")
                warnDialog.setCancelable(false)
                // Cancel goes on the positive button with no listener, and confirm on the negative
                // one, so only confirm carries an action.
                warnDialog.setPositiveButton("取消", null)
                warnDialog.setNegativeButton("确认", UnbindPlantClickListener(this)).show()
            }
            "删除植物" -> {
                val warnDialog = CPDialog(adapter.context)
                warnDialog.setMessage("确定删除该植物?")
                warnDialog.setCancelable(false)
                warnDialog.setPositiveButton("取消", null)
                warnDialog.setNegativeButton("确认", DeletePlantClickListener(this)).show()
            }
        }
    }
}
