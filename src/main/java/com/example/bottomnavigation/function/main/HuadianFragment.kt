/*
 * Shows a pull-to-refresh web page and turns calls from that page's JavaScript into activity
 * launches. The page first loads through onLazyLoad and loads again on every pull-down. A
 * pull-down sets mIsPullDownRefresh, so setWebView knows to end the refresh header after it queues
 * the load. The page path comes from uri, which only newInstance(uri) sets. A JsToJava object,
 * registered under the name "android", builds intents that carry detail URLs and ids.
 */
package com.example.bottomnavigation.function.main

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseLazyFragment
import com.example.bottomnavigation.function.huadian.HuadianItemDetail
import com.example.bottomnavigation.function.huadian.WebPages
import com.example.bottomnavigation.function.huatan.TopicALLActivity
import com.example.bottomnavigation.function.huatan.TopicDetail
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class HuadianFragment : BaseLazyFragment() {

    /**
     * Set to true only by the refresh listener; setWebView reads it, calls finishRefresh and
     * resets it to false.
     */
    private var mIsPullDownRefresh = false
    private val curTabType: Int = 1
    /**
     * Left unset by newInstance(), so every read must first check isInitialized, as setWebView
     * does.
     */
    private lateinit var uri: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_huadian, container, false)
    }

    /**
     * Both helpers call getView()!!, so they depend on onCreateView having already returned the
     * inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViewAndEvent()
        initData()
    }

    /**
     * The first page load happens here, not in onActivityCreated, which only wires the refresh
     * header and listener.
     */
    override fun onLazyLoad() {
        (setWebView())
    }


    private fun initViewAndEvent() {

        getView()!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuadian)
            .setRefreshHeader(ClassicsHeader(activity))


        getView()!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuadian).setOnRefreshListener(object : OnRefreshListener{

            // A refresh reruns all of setWebView, so it applies the settings again and registers
            // the JavaScript interface again before reloading.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mIsPullDownRefresh = true
                setWebView()
            }
        })
    }

    /**
     * Each step looks up wv_id again and asserts it non-null, so this must run while the
     * fragment's view exists.
     */
    private fun setWebView() {
        getView()?.findViewById<WebView>(R.id.wv_id)!!.isVerticalScrollBarEnabled = false
        getView()?.findViewById<WebView>(R.id.wv_id)!!.getSettings().setBuiltInZoomControls(true) //设置显示缩放按钮
        getView()?.findViewById<WebView>(R.id.wv_id)!!.getSettings().setSupportZoom(true) //支持缩放
        //启用或禁止WebView访问文件数据
        getView()?.findViewById<WebView>(R.id.wv_id)!!.getSettings().setAllowFileAccess(true)
        //允许javascript自动打开窗口
        getView()?.findViewById<WebView>(R.id.wv_id)!!.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
        getView()?.findViewById<WebView>(R.id.wv_id)!!.getSettings().setDomStorageEnabled(true)
        //启用数据库
        getView()?.findViewById<WebView>(R.id.wv_id)!!.getSettings().setDatabaseEnabled(true)
        getView()?.findViewById<WebView>(R.id.wv_id)!!.getSettings().setJavaScriptEnabled(true)
        getView()?.findViewById<WebView>(R.id.wv_id)!!.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)

        // Three cases decide the page: uri unset or empty loads flower_channel.aspx, and any other
        // value is added after the site root as a relative path.
        if (this::uri.isInitialized) {
            if (!TextUtils.isEmpty(uri)) {
                getView()?.findViewById<WebView>(R.id.wv_id)!!.loadUrl(WebPages.address("http://app.petalnet.example/" + uri))
            } else {
                getView()?.findViewById<WebView>(R.id.wv_id)!!.loadUrl(WebPages.address("http://app.petalnet.example/flower_channel.aspx"))
            }
        } else {
            getView()?.findViewById<WebView>(R.id.wv_id)!!.loadUrl(WebPages.address("http://app.petalnet.example/flower_channel.aspx"))
        }
        // Page scripts reach the JsToJava methods through the name "android".
        getView()?.findViewById<WebView>(R.id.wv_id)!!.addJavascriptInterface(JsToJava(), "android")

        // finishRefresh runs as soon as loadUrl returns, so the refresh header closes without
        // waiting for the page to finish loading.
        if(mIsPullDownRefresh){
            getView()!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHuadian).finishRefresh()
            mIsPullDownRefresh=false
        }
    }

    private fun initData() {

    }

    //解析Id
    private fun parseId() {

    }

    inner class JsToJava {
        @JavascriptInterface
        fun jsCallAndroid() {
        }

        // args 为相对路径，去掉前 23 个字符即为 id
        @JavascriptInterface
        fun OpenActivity(args: String) {
            // The id is the part of args after index 23. A 30-character path gives its last 7
            // characters, and anything shorter than 23 gives an empty id.
            var id = if(args.length >= 23) args.substring(23, args.length) else ""
            var uri = "http://app.petalnet.example/" + args
            var intent = Intent(activity, HuadianItemDetail::class.java)
            intent.putExtra("huadian_url", uri)
            intent.putExtra("huadian_id", id)
            startActivity(intent)
        }

        @JavascriptInterface
        fun CloseActivity() {
        }

        @JavascriptInterface
        fun jsCallAndroidArgs(args: String) {
            // Builds the same id and URL as OpenActivity. It also adds huadian_is_banner set to
            // "1", so the detail screen gets one more extra.
            var id = if(args.length >= 23) args.substring(23, args.length) else ""
            var uri = "http://app.petalnet.example/" + args
            var intent = Intent(activity, HuadianItemDetail::class.java)
            intent.putExtra("huadian_url", uri)
            intent.putExtra("huadian_id", id)
            intent.putExtra("huadian_is_banner","1")
            startActivity(intent)
        }

        @JavascriptInterface
        fun OpenTopicDetail(id: String) {
            // The id passes to TopicDetail unchanged, together with a "1" flag that marks the
            // topic as opened from this web view.
            var topicId = id
            var uri = "http://app.petalnet.example/" + topicId
            var intent = Intent(activity, TopicDetail::class.java)
            intent.putExtra("topic_from_webview", "1")
            intent.putExtra("topic_id", topicId)
            startActivity(intent)
        }

        @JavascriptInterface
        fun OpenTopicAll() {
            // Starts the activity with no extras.
            var intent = Intent(activity, TopicALLActivity::class.java)
            startActivity(intent)
        }


    }



    companion object {
        private val TAG = HuadianFragment::class.java.simpleName
        fun getTAG(): String = TAG
        fun newInstance(): HuadianFragment {
            return HuadianFragment()
        }
        /**
         * Sets uri before the fragment is attached, so setWebView finds the field initialized when
         * it first runs.
         */
        fun newInstance(uri: String): HuadianFragment {
            val fragment: HuadianFragment = HuadianFragment()
            fragment.uri = uri
            return fragment
        }
    }

}
