/*
 * Screen for adding hardware: a flower box (gateway) once location permission is granted, a flower
 * stick (sensor) once a gateway is known, or an external shop link. On create, if the shared
 * gwIdFromHardware is empty, it fetches gateway info and stores the server id, hardware id and
 * unbound sensor count in GlobalValues; addSensor later reads the hardware id from there. The
 * flower box path runs judgePermission, then the runtime permission request, then
 * onRequestPermissionsResult, then addGateway. It goes straight to addGateway when the permissions
 * are already granted or the device is below API 23.
 */
package com.example.bottomnavigation.function.flowergallery

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.GwInfoBean
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.extension.GlobalValues.Companion.gwIdFromHardware
import com.example.bottomnavigation.extension.GlobalValues.Companion.gwIdFromServer
import com.example.bottomnavigation.extension.GlobalValues.Companion.unbindPlantSensorSize
import com.example.bottomnavigation.function.gatewaysensor.AddSensorTipMsgActivity
import com.example.bottomnavigation.function.gatewaysensor.GwAddReadyBeginActivity
import com.example.bottomnavigation.function.main.DeleteActivityApplication
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.GetGwInfoParam
import com.example.bottomnavigation.utils.ToastShow
import com.example.bottomnavigation.utils.TurnDataUtil
import kotlinx.android.synthetic.main.act_add_equipment.*

class AddEquipmentAct : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before setOnclickListener because the synthetic button references
        // resolve against the content view.
        setContentView(R.layout.act_add_equipment)
        super.onCreate(savedInstanceState)
        setOnclickListener(
            this, btnAddFlowerBox, btnAddFlowerStick,
            btnBack,btnBuyEquipment
        )

        // The fetch runs only when no gateway hardware id is cached, so returning after a
        // successful fetch makes no request.
        if (gwIdFromHardware.isEmpty()) {
            getGwInfo()
        }

        DeleteActivityApplication.addActivity(this)

    }

    // Request code that onRequestPermissionsResult matches to recognise this screen's own
    // permission request.
    private val REQUEST_PERMISSION = 9627
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btnAddFlowerBox -> {
                judgePermission()
            }
            R.id.btnAddFlowerStick -> {
                addSensor()
            }
            R.id.btnBack -> {
                onBackPressed()
            }
            R.id.btnBuyEquipment -> {
                buyEquipment()
            }
        }
    }

    private fun getGwInfo() {
        val param = GetGwInfoParam()
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val list = TurnDataUtil.turnToList(response, GwInfoBean::class.java)
                // Only the first gateway in the response is used. A null or empty list leaves the
                // globals unchanged, so addSensor keeps refusing.
                if (list != null && list!!.size > 0) {
                    val bean = list!!.get(0) as GwInfoBean
                    gwIdFromServer = bean.gwServerId!!
                    gwIdFromHardware = bean.gwHardwareId!!
                    unbindPlantSensorSize = bean.unbindPlantSensorSize!!
                }
            }



            // A failure only shows the server message and leaves the cached gateway values as they
            // were.
            override fun onFail(code: Int, errorMessage: String) {
                val toast = Toast.makeText(this@AddEquipmentAct, errorMessage, Toast.LENGTH_SHORT)
                toast!!.show()
            }
        })
    }

    private fun addSensor() {
        // An empty hardware id means no gateway is known yet. Because the fetch is asynchronous,
        // that can also mean the fetch has not returned.
        if (gwIdFromHardware.isEmpty()) {
            ToastShow.showToastDlg(getString(R.string.please_add_flower_box_first), this)
            return
        }

        startActivity(Intent(this, AddSensorTipMsgActivity::class.java))
    }

    private fun addGateway() {

        startActivity(Intent(this, GwAddReadyBeginActivity::class.java))
    }

    /**
     * 判断是否有位置权限
     */
    fun judgePermission() {
        // Runtime permissions exist only from API 23 (M); earlier versions grant them at install,
        // so addGateway runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            val needRequestPermissonList = ArrayList<String>()
            // Only permissions not yet granted are requested. For example, if fine location is
            // denied and coarse is granted, the array holds just fine location.
            for (perm in permissions) {
                if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissonList.add(perm)
                }
            }

            if (needRequestPermissonList.size > 0) {
                ActivityCompat.requestPermissions(
                    this,
                    needRequestPermissonList.toTypedArray(),
                    REQUEST_PERMISSION
                )
            } else {
                //已经获取了权限，
                addGateway()
            }
        } else {
            addGateway()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION) {
            // A single denial shows a toast and stops; addGateway runs only after the loop finds
            // no denied entry.
            for (i in permissions.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    var msg = getString(R.string.please_grant_permission)
                    val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
            }

            addGateway()
        }
    }

    private fun buyEquipment() {
        // The shop link opens only when the named app package is installed; otherwise a toast says
        // it is missing. The URL goes into an ACTION_VIEW intent, so the system picks the handler.
        if (isPkgInstalled(this, "com.taobao.taobao")) {
            gotoShop(this, "https://item.taobao.com/item.htm?spm=a2oq0.12575281.0.0.50111debJJvWAw&ft=t&id=607260783858")
        } else {
            ToastShow.showToastDlg("您未安装淘宝客户端！", this as Context)
        }
    }

    private fun isPkgInstalled(context: Context, pkgName: String?): Boolean {
        var packageInfo: PackageInfo?
        try {
            // getPackageInfo with flags 0 throws NameNotFoundException for a package that is not
            // installed. That exception leaves packageInfo null, so the method returns false.
            packageInfo = context!!.getPackageManager().getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            packageInfo = null
            e.printStackTrace()
        }

        return packageInfo != null
    }

    private fun gotoShop(activity: Activity, url: String) {
        // Any failure to start, such as no activity that can handle the link, is caught and only
        // logged, so the tap has no visible effect.
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {

        /**
         * Starts this screen from any context without extras; it relies on the shared GlobalValues
         * rather than intent data.
         */
        fun start(context: Context) {
            val intent = Intent(context, AddEquipmentAct::class.java)
            context.startActivity(intent)
        }
    }
}
