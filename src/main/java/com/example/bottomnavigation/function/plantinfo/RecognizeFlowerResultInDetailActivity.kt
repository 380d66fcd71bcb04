/*
 * Shows a plant's detail page in a WebView, loading the URL passed in the "plant_url" extra, and
 * lets the page's script call into the app through a JsToJava object registered as "android".
 * onCreate stores the URL, then configures and loads the WebView. initData and initViewAndEvent
 * are empty. When the page calls jsCallAndroidArgs, the activity opens HuadianItemDetail with a
 * URL built from the argument and an id cut from it.
 */
package com.example.bottomnavigation.function.plantinfo

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.huadian.HuadianItemDetail
import kotlinx.android.synthetic.main.activity_recognize_flower_result_in_detail.*

class RecognizeFlowerResultInDetailActivity : ToolBarActivity() {
    private var mIsPullDownRefresh: Boolean = false
    private val TAG = "ResultInDetail"
    private var mUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_recognize_flower_result_in_detail)
        super.onCreate(savedInstanceState)
        title = "植物详情"
        // If the extra is missing, mUrl keeps its empty initial value, and that is what setWebView
        // passes to loadUrl.
        val url = intent.getStringExtra("plant_url")
        if (url != null) {
            mUrl = url
        }
        initViewAndEvent()
        initData()
        setWebView()
    }

    private fun initData() {

    }

    private fun initViewAndEvent() {

    }

    private fun setWebView() {
        wv_plant_description.isVerticalScrollBarEnabled = false
        wv_plant_description.settings.builtInZoomControls = true
        wv_plant_description.settings.setSupportZoom(true)
        wv_plant_description.settings.allowFileAccess = true
        wv_plant_description.settings.javaScriptCanOpenWindowsAutomatically = true
        wv_plant_description.settings.domStorageEnabled = true
        wv_plant_description.settings.databaseEnabled = true
        wv_plant_description.settings.javaScriptEnabled = true
        // Page script reaches this object as window.android and can call only its
        // @JavascriptInterface methods.
        wv_plant_description.addJavascriptInterface(JsToJava(), "android")
        Log.i(TAG, "setWebView: url = " + mUrl)
        wv_plant_description.loadUrl(mUrl)
    }

    // Inner, so its methods can use the activity's TAG and start activities. WebView calls these
    // methods on its own background thread, not the UI thread.
    inner class JsToJava {
        @JavascriptInterface
        fun jsCallAndroid() {
            Log.i(TAG, "enter into fun jsCallAndroid()")
        }

        @JavascriptInterface
        fun jsCallAndroidArgs(args: String) {
            Log.i(TAG, "jsCallAndroidArgs(), args=" + args)
            // For example, a 25-character args gives an id of its last 2 characters. Exactly 23
            // characters gives an empty id, and a shorter string leaves id empty.
            var id = ""
            // the text after the first 23 characters is used as the item id
            if (args.length >= 23) {
                id = args.substring(23, args.length)
            }
            val base_url = "http://app.flowershop.example/"
            // The jump URL appends the whole args, not just the id part.
            val jumpUrl = base_url + args
            val mIntent = Intent(activity, HuadianItemDetail::class.java)
            mIntent.putExtra("huadian_url", jumpUrl)
            mIntent.putExtra("huadian_id", id)
            startActivity(mIntent)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
    }
}
