/*
 * Shows a web page in a WebView, loading the address that WebPages.address builds from the
 * "huadian_url" intent extra, with JavaScript and DOM storage switched on. Script on the page can
 * reach the JsToJava object under the name "android" and close the screen through it.
 */
package com.example.bottomnavigation.function.huadian

import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.LinearLayout

import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity
import kotlinx.android.synthetic.main.activity_huadian_item_detail2.*

class HuadianItemDetail2 : ToolBarActivity(){
    private var mPostUrl: String = ""
    private var btnApply: LinearLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the views already exist when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_huadian_item_detail2)
        super.onCreate(savedInstanceState)
        title = "花典分享"

        setRightContent(R.layout.right_content_forward)
        btnApply = rightContainer?.findViewById(R.id.btnApply) as LinearLayout
        btnApply?.setOnClickListener(this)



        initViewAndEvent()

        initData()

    }

    private fun initData() {
        val intent = this.intent
        val url = intent.getStringExtra("huadian_url")
        // Without the extra, nothing is loaded and the WebView stays empty.
        if (url != null) {
            mPostUrl = url;
            wv_id.settings.allowFileAccess=true
            Log.i("HuadianFragment", "Huadian detail activity:initData():url = " + mPostUrl)
            wv_id.settings.domStorageEnabled=true
            wv_id.settings.javaScriptEnabled = true;       //可用JS
            wv_id.loadUrl(WebPages.address(mPostUrl))                        //加载网址
            wv_id.addJavascriptInterface(JsToJava(), "android");//用android去调用JsToJava类
        }

    }

    private fun initViewAndEvent() {
        wv_id.isVerticalScrollBarEnabled = false            //去掉滚动条

    }

    inner class JsToJava{

        /**
         * Only methods with this annotation can be called from page script; CloseActivity finishes
         * this activity.
         */
        @JavascriptInterface
        fun CloseActivity() {

            finish()
        }
        @JavascriptInterface
        fun OpenActivity(args : String) {


        }

    }


}
