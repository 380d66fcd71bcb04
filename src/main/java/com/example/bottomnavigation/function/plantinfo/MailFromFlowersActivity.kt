/*
 * Shows a scrollable message screen whose buttons open a product page in an external app, open the
 * feedback screen, or close the activity. onCreate sets the layout, runs the base setup, then
 * registers the activity as the click listener for three views, and onClick routes each click by
 * view id. The product link is opened only after a package check succeeds. Otherwise a toast and a
 * log entry are shown instead.
 */
package com.example.bottomnavigation.function.plantinfo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.profile.ProfileFeedbackActivity
import com.example.bottomnavigation.utils.ToastShow

class MailFromFlowersActivity: ToolBarActivity() {

    private val TAG = "MailFromFlowersActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_mail_from_flowers)
        super.onCreate(savedInstanceState)
        initEvents()
        initData()
    }

    private fun initEvents() {
        findViewById<ImageView>(R.id.iv_tool_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_go_to_have_a_look).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_want_to_say).setOnClickListener(this)
        // Lets the message text scroll inside its own bounds rather than being cut off when it is
        // longer than the view.
        findViewById<TextView>(R.id.tv_mail_content).movementMethod = ScrollingMovementMethod.getInstance()
    }

    private fun initData() {
    }

    private fun isPkgInstalled(context: Context, pkgName: String): Boolean {
        var packageInfo : PackageInfo? = null
        try {
            packageInfo = context.packageManager.getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // getPackageInfo throws NameNotFoundException for a package that is not installed. A null
        // here therefore means the package is absent, and any returned info means it is installed.
        return if (packageInfo == null) false else true
    }

    private fun gotoShop(activity: Activity, url: String) {
        try {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            val contentUrl = Uri.parse(url)
            intent.data = contentUrl
            // Any failure to start the VIEW intent, such as no app being able to handle the URL,
            // is caught and printed, so a click does not crash the screen.
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun goToHaveALook() {
        if (isPkgInstalled(this, "com.taobao.taobao")) {
            //打开淘宝商店
            gotoShop(this, "https://item.taobao.com/item.htm?spm=a2oq0.12575281.0.0.50111debJJvWAw&ft=t&id=607260783858")
        } else {
            ToastShow.showToastDlg("您未安装淘宝客户端！", this)
            Log.e(TAG, "您还没有安装淘宝客户端！")
        }
    }

    override fun onClick(v: View) {
        // The base class handles the click first, and then the ids below are matched.
        super.onClick(v)
        when (v.id) {
            R.id.tv_go_to_have_a_look -> {
                goToHaveALook()
            }
            R.id.tv_want_to_say -> {
                val intent = Intent(this, ProfileFeedbackActivity::class.java)
                // The feedback screen receives the type as the string "1", not as an int.
                intent.putExtra("feedback_type", "1")
                startActivity(intent)
            }
            R.id.iv_tool_back -> {
                finish()
            }
        }
    }
}
