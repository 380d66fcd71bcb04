/*
 * Shows one gateway's name and status, which come from the launching intent, and offers rows to
 * rename it, reconfigure it or check its version. Every row and dialog button uses this activity
 * as its click listener, so onClick picks the action by view id. All three dialogs share the
 * single bottomDialog field: each show replaces it, and the hide and OK handlers act on whichever
 * dialog was shown last. Server calls post a form-encoded body with Fuel and read a JSON "retVal",
 * where "1" means success.
 */
package com.example.bottomnavigation.function.profile

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ConvertUtils
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.gatewaysensor.GwAddReadyBeginActivity
import com.example.bottomnavigation.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_profile_device_gateway.*
import org.jetbrains.anko.alert

class ProfileDeviceGatewayActivity : ToolBarActivity() {

    private var mGatewayName: String = ""
    private var bLatestVersion: Boolean = true
    /**
     * lateinit, so it throws UninitializedPropertyAccessException if it is dismissed or read
     * before any show method has run.
     */
    private lateinit var bottomDialog: Dialog
    var curGatewayId =""

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the layout is already in place for whatever
        // the base onCreate does.
        setContentView(R.layout.activity_profile_device_gateway)
        super.onCreate(savedInstanceState)
        initData()
        setTitle(mGatewayName)
        initViewAndEvent()
        // initData has already copied mGatewayName into this view, so this sets the same title
        // again, taken from the view.
        setTitle(text_gw_dev_name.text)
    }

    private fun initData() {
        // The !! operator makes "gatewayId" and "gatewayName" required extras; a launch without
        // either throws a NullPointerException here. "gatewayStatus" is optional, and the status
        // text keeps its layout default when it is absent.
        curGatewayId = intent.getStringExtra("gatewayId")!!
        mGatewayName = intent.getStringExtra("gatewayName")!!
        val gatewayStatus = intent.getStringExtra("gatewayStatus")
        if(mGatewayName != null){
            text_gw_dev_name.text = mGatewayName
        }
        if( gatewayStatus != null){
            text_gw_dev_status.text = gatewayStatus
        }

    }

    private fun initViewAndEvent() {
        // The activity is the listener for all three rows; onClick routes each one by its id.
        line_modify_name.setOnClickListener(this )
        line_reconfig.setOnClickListener(this )
        line_version_upgrade.setOnClickListener(this )
    }

    private fun showSelectDialog() {
        // A new Dialog replaces the shared field, so later calls to hideSelectDialog and
        // modifyGatewayNameBtnOK reach this dialog.
        bottomDialog = Dialog(context, R.style.BottomDialog)

        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_gw_modify_name, null)
        bottomDialog!!.setContentView(contentView)
        val cancelBtn = contentView.findViewById(R.id.btn_modify_cancel) as Button
        val okBtn = contentView.findViewById(R.id.btn_modify_ok) as Button

        cancelBtn.setOnClickListener(this)
        okBtn.setOnClickListener(this)
        val editText = contentView.findViewById(R.id.ev_gw_modify_name) as EditText
        // Fills the edit box with the current name so the user edits it rather than retyping it.
        val tmpName = Editable.Factory.getInstance().newEditable(mGatewayName)
        editText?.setText(tmpName)


        // The view has layout params only after setContentView attaches it to the dialog, so this
        // cast must come after that call.
        val params = contentView.layoutParams as ViewGroup.MarginLayoutParams
        // The dialog spans the screen width minus 40dp. For example, a 1080px screen at density 3
        // gives 1080 - 120 = 960px, leaving 20dp on each side once it is centered.
        params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        params.bottomMargin = ConvertUtils.dp2px(1f)
        contentView?.layoutParams = params
        bottomDialog!!.setCanceledOnTouchOutside(true)
        bottomDialog!!.window.setGravity(Gravity.CENTER)
        bottomDialog!!.show()
    }

    private fun hideSelectDialog() {
        bottomDialog!!.dismiss()
    }

    private fun showSelectDialog2() {
        bottomDialog = Dialog(context, R.style.BottomDialog)

        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_gw_del_gw, null)
        bottomDialog!!.setContentView(contentView)
        val cancelBtn = contentView.findViewById(R.id.btn_cancel2) as Button
        val deleteOkBtn = contentView.findViewById(R.id.btn_delete_ok) as Button
        cancelBtn.setOnClickListener(this)
        deleteOkBtn.setOnClickListener(this)

        val params = contentView.layoutParams as ViewGroup.MarginLayoutParams
        params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        params.bottomMargin = ConvertUtils.dp2px(1f)
        contentView?.layoutParams = params
        bottomDialog!!.setCanceledOnTouchOutside(true)
        bottomDialog!!.window.setGravity(Gravity.CENTER)
        bottomDialog!!.show()
    }

    /**
     * versionNum is only put into the message. bLatestVersion chooses between setting the heading
     * plus a "latest already" line, or a single "latest version" line.
     */
    private fun showSelectDialog3(versionNum : String ) {
        bottomDialog = Dialog(context, R.style.BottomDialog)

        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_gw_upgrade_ver, null)
        bottomDialog!!.setContentView(contentView)
        val cancelBtn = contentView.findViewById(R.id.btn_cancel2) as Button
        val okBtn = contentView.findViewById(R.id.btn_upgrade_ok) as Button
        cancelBtn.setOnClickListener(this)
        okBtn.setOnClickListener(this)
        if( bLatestVersion ){
            // This lookup works only because the content view is already set on bottomDialog.
            val tipMsg = bottomDialog.findViewById<TextView>(R.id.tv_tip_msg)
            tipMsg.text = "版本信息"
            val latestVersionTip = bottomDialog.findViewById<TextView>(R.id.tv_latest_version)
            latestVersionTip.text = "当前已是最新版本(" + versionNum + ")"
        }else{
            val latestVersionTip = bottomDialog.findViewById<TextView>(R.id.tv_latest_version)
            latestVersionTip.text = "最新版本(" + versionNum + ")"
        }

        val params = contentView.layoutParams as ViewGroup.MarginLayoutParams
        params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        params.bottomMargin = ConvertUtils.dp2px(1f)
        contentView?.layoutParams = params
        bottomDialog!!.setCanceledOnTouchOutside(true)
        bottomDialog!!.window.setGravity(Gravity.CENTER)
        bottomDialog!!.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun modifyName() {
        showSelectDialog()
    }

    private fun reConfig() {
        // Opens the setup flow on top of this screen, with no extras and without finishing this
        // activity.
        startActivity(Intent(this, GwAddReadyBeginActivity::class.java));
    }

    private fun delGatewayToServer(){
        var operationCode = "DeviceInfoDelGateway"

        // Each value is URL-encoded so that characters such as & or = in the id or token cannot
        // split the form fields.
        try {
            var requestVal = "operationCode=" + operationCode +
                    "&userId=" + URLEncoder.encode(GlobalValues.userLoginId , "UTF-8") +
                    "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken , "UTF-8" ) +
                    "&gwId=" + URLEncoder.encode( curGatewayId, "UTF-8" )

            val url = "https://app.example/mobile.ashx"
            Fuel.post(url).body( requestVal )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this)
                    } else {
                        var retVal = ""
                        var errMsg = ""
                        retVal = Json(String(response.data)).obj().getString("retVal")
                        if ( retVal == "1") {
                            // 返回数据并显示
                            val deviceInfo = GlobalValues.deviceInfo
                            // The loop runs over a copy of the keys. If deviceInfo is null,
                            // return@response leaves the callback, so no success alert is shown.
                            for( item in deviceInfo?.keys?.toMutableSet() ?: return@response ){
                                if( item == curGatewayId ){
                                    // minus returns a new map without the gateway, and that map is
                                    // stored back into the global.
                                    GlobalValues.deviceInfo = GlobalValues.deviceInfo?.minus( curGatewayId )
                                    break
                                }
                            }

                            alert( "花盒删除成功", "") {
                                positiveButton( "确定" ) {
                                    // Confirming the alert opens the device list screen.
                                    val intent = Intent( this@ProfileDeviceGatewayActivity , ProfileDeviceActivity::class.java)
                                    startActivity(intent)
                                } }.show()
                        } else {
                            errMsg = Json(String(response.data)).obj().getString("errMsg")
                            // The error text is prefixed with a method name taken from the current
                            // thread's stack trace before GlobalValues handles it.
                            GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                        }
                    }
                }
        } catch ( e: Exception) {
            var errMsg = e.message

        }

    }

    private fun delGateway() {
        showSelectDialog2()
    }

    private fun upgradeGateway() {
        // The version passed to the dialog is the fixed text "1.0.0".
        showSelectDialog3( "1.0.0")
    }

    private fun modifyGatewayNameBtnOK() {
        // Reads the field from bottomDialog, so this works only while the rename dialog is the one
        // most recently shown.
        val editText = bottomDialog.findViewById<EditText>(R.id.ev_gw_modify_name)
        val newGwName = editText.text.toString()
        // A 15-character name shows a toast and keeps the dialog open. A name of 14 characters or
        // fewer, including an empty one, passes.
        if(newGwName.length > 14){
            ToastShow.showToastDlg( "名字长度不大于14个字符" , this )
            return
        }
        hideSelectDialog()

        modifyNameToServer( newGwName )
    }

    private fun modifyNameToServer( name : String ) {
        var operationCode = "ModifyGwName"

        try {
            var requestVal = "operationCode=" + operationCode +
                "&userId=" + URLEncoder.encode(GlobalValues.userLoginId , "UTF-8") +
                "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken , "UTF-8" ) +
                "&gwHardwareId=" + URLEncoder.encode(GlobalValues.gwIdFromHardware , "UTF-8" ) +
                "&gwName=" + URLEncoder.encode(name , "UTF-8" )

            val url = "https://app.example/mobile.ashx"
            Fuel.post(url).body( requestVal )
                    .response { request, response, result ->
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, this)
                        } else {
                            var retVal = ""
                            var errMsg = ""
                            retVal = Json(String(response.data)).obj().getString("retVal")
                            if ( retVal == "1") {
                                // 返回数据并显示
                                val toast = Toast.makeText( this , "名字修改成功", Toast.LENGTH_SHORT )
                                toast.show()

                                // The new name is put on this activity's own launching intent and
                                // returned as the result, so the caller can read "gw_name" in its
                                // onActivityResult.
                                intent.putExtra("gw_name", name)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            } else {
                                errMsg = Json(String(response.data)).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                            }
                        }
                    }
        } catch ( e: Exception) {
            var errMsg = e.message

        }
    }

    private fun deleteBtnOK() {
        //这里需要实现删除功能，删除之间让用户确认删除行为。
        var toast = Toast.makeText( this , "delete btn", Toast.LENGTH_SHORT )
        toast.show()
        hideSelectDialog()
    }

    private fun upgradeBtnOK() {
        //这里需要实现升级功能，升级之前需要去服务器上询问是否有新版本。如果有，则升级，如果没有则提示是最新版本。
        hideSelectDialog()
    }

    override fun onClick(v: View) {
        // super.onClick runs first for every click, and then the id decides the action.
        super.onClick(v)

        when (v.id) {
            R.id.line_modify_name -> {
                modifyName()
            }
            R.id.line_reconfig -> {
                reConfig()
            }
            R.id.line_version_upgrade -> {
                upgradeGateway()
            }
            R.id.btn_modify_cancel -> {
                hideSelectDialog()
            }
            R.id.btn_modify_ok -> {
                modifyGatewayNameBtnOK()
            }
            R.id.btn_delete_ok -> {
                deleteBtnOK()
            }
            // btn_cancel2 is the cancel id in both the delete and upgrade layouts, so either
            // cancel button just dismisses the current dialog.
            R.id.btn_cancel2 -> {
                hideSelectDialog()
            }
            R.id.btn_upgrade_ok -> {
                upgradeBtnOK()
            }
            else -> return
        }
    }
}
