/*
 * Shows a four-tab forum screen: a tab strip bound to a view pager of post lists, plus a search
 * entry and a floating add button that opens a popup for choosing a post type. onCreateView finds
 * the tab and pager views and fills the pager, and onActivityCreated then wires the click
 * listeners, so the views exist before any click can arrive. Tab callbacks restyle the tab labels
 * and record the current tab in GlobalValues. Posting paths check the login state in GlobalValues
 * and show a login prompt when the user is not signed in.
 */
package com.example.bottomnavigation.function.main

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.BaseFragment
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.adapter.ViewPagerAdapter
import com.example.bottomnavigation.function.dialog.ChoosePostPop
import com.example.bottomnavigation.function.huatan.FlowerBedSearchAct
import com.example.bottomnavigation.function.huatan.FlowerbedPostFrag
import com.example.bottomnavigation.function.huatan.PostCommAndShareActivity
import com.example.bottomnavigation.function.huatan.PostFlowerAndPlantActivity
import com.example.bottomnavigation.function.huatan.PostHuaxiuOrHuawen
import com.example.bottomnavigation.function.huatan.PostQuestionAndAnswerActivity
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity
import com.example.bottomnavigation.utils.DensityUtils
import com.example.bottomnavigation.view.MyTabLayout

/*
 * 我的花坛
 * */
class DashboardFragment : BaseFragment(), TabLayout.OnTabSelectedListener {

    /**
     * Only onTabSelected writes this; no code here reads it back.
     */
    private var curTabType = GlobalValues.FORUM_TYPE_HUAXIU
    /**
     * Built on the first tap of the add button and reused for later taps.
     */
    private lateinit var choosePostPop: ChoosePostPop

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.title = getString(R.string.title_dashboard)
        val view = inflater.inflate(R.layout.fragment_dashboard, container, false)
        initView(view)
        initViewPager()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<LinearLayout>(R.id.iv_search).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_floating_add).setOnClickListener(this)
        // A new handler replaces the shared companion field each time the activity is created. Its
        // body overrides nothing, so plain messages sent to it get no handling.
        mDashboardMsgHandler = object : Handler() {}

    }

    /**
     * Calls BaseFragment's handler first, then routes the two views registered in
     * onActivityCreated.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id) {
            R.id.iv_search -> titleBarSearch()
            R.id.iv_floating_add -> {
                showPostPopup()
            }
        }
    }

    private fun titleBarSearch() {
        FlowerBedSearchAct.start(activity!!)
    }

    lateinit var tabLayout: MyTabLayout
    lateinit var viewPager: ViewPager
    lateinit var mTitles: ArrayList<String>
    lateinit var mFragments: ArrayList<Fragment>
    private lateinit var mAdapter: ViewPagerAdapter

    private fun initView(view: View) {
        tabLayout = view.findViewById(R.id.tabLayout)
        viewPager = view.findViewById(R.id.viewPager)
    }

    private fun initData() {

    }

    private fun initViewPager() {
        // onCreateView runs again when the view is rebuilt, so existing lists are cleared instead
        // of replaced, keeping the same objects.
        if (this::mTitles.isInitialized) mTitles.clear() else mTitles = ArrayList()
        mTitles.add("精选")
        mTitles.add("话题")
        mTitles.add("花秀")
        mTitles.add("花问")

        if(this::mFragments.isInitialized)  mFragments.clear() else mFragments = ArrayList()
        // The page order must match mTitles: page 0 is the default list, then topic, huaxiu and
        // huawen.
        mFragments.add(FlowerbedPostFrag.getFragment())
        mFragments.add(FlowerbedPostFrag.getFragment(GlobalValues.FORUM_TYPE_TOPIC))
        mFragments.add(FlowerbedPostFrag.getFragment(GlobalValues.FORUM_TYPE_HUAXIU))
        mFragments.add(HuawenFragment())

        mAdapter = ViewPagerAdapter(childFragmentManager, mFragments, mTitles)
        tabLayout.dataList = mTitles
        // A limit equal to the page count (4) keeps every page alive while swiping, so no page
        // reloads.
        viewPager.offscreenPageLimit = mFragments.size
        viewPager.adapter = mAdapter
        // setupWithViewPager builds the tabs from the adapter titles, so the adapter must be set
        // first; the selection listener is added after that.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(this)


        viewPager.currentItem = 0
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * Inflates the custom label layout if the tab has none, then sets the label back to normal
     * weight at 15sp.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        if (tab?.customView == null && tab != null) tab.setCustomView(R.layout.custom_tab_layout_text)
        val mTabTxt: TextView? = tab?.customView?.findViewById(android.R.id.text1)
        mTabTxt?.typeface = Typeface.DEFAULT
        mTabTxt?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
    }

    /**
     * Each position is stored one higher, so position 0 gives gCurTabId 1 and the fourth tab
     * (position 3) gives 4. The selected label is made bold at 18sp, which onTabUnselected
     * reverses.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        val index = tab?.position
        GlobalValues.gCurTabId = index!! + 1
        curTabType = when (index) {
            3 -> GlobalValues.FORUM_TYPE_HUAXIU
            4 -> GlobalValues.FORUM_TYPE_HUAWEN
            else -> GlobalValues.FORUM_TYPE_HUAXIU
        }
        if (tab!!.customView == null) tab.setCustomView(R.layout.custom_tab_layout_text)
        val mTabTxt: TextView? = tab.customView?.findViewById(android.R.id.text1)
        mTabTxt?.typeface = Typeface.DEFAULT_BOLD
        mTabTxt?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Shared through the companion, so it outlives any one fragment instance and holds
         * whichever handler was assigned last.
         */
        var mDashboardMsgHandler :Handler ?= null
        fun newInstance(): DashboardFragment {
            return DashboardFragment()
        }

        val TAG: String = DashboardFragment::class.java.simpleName
    }


    /**
     * Shows nothing when the fragment has no context. The confirm button opens the mobile login
     * screen, and cancel only closes the dialog.
     */
    private fun tipUserIsNeedToReloginDialog() {
        context?.let { AlertDialog.Builder(it) }?.run {
            setMessage("用户请先登录")
            //点击对话框以外的区域是否让对话框消失
            setCancelable(false)
            //设置正面按钮
            setPositiveButton("确定") { dialog, which ->
                //gotoLoginAct
                val intent = Intent(activity, LoginByMobileActivity::class.java)
                startActivity(intent)
            }
            //设置反面按钮
            setNegativeButton("取消") { dialog, which ->
            }
            show()
        }
    }

    /**
     * Maps any type other than FORUM_TYPE_HUAXIU to the name "花问". When the user is logged in, it
     * sends the type and name as extras under request code 100.
     */
    private fun addButton(type: Int) {
        val postName = if (type == GlobalValues.FORUM_TYPE_HUAXIU) "花秀" else "花问"
        if (!GlobalValues.bHasLogined) {
            tipUserIsNeedToReloginDialog()
        } else {
            val intent = Intent(activity, ChoseXiuOrWenActivity::class.java)
            intent.putExtra("post_type", type)
            intent.putExtra("post_name", postName)
            startActivityForResult(intent, 100)
        }
    }

    private fun showPostPopup() {

        // The popup and its callback are made once. Each item closes the popup before opening the
        // post editor with the matching type and name.
        if (!this::choosePostPop.isInitialized) {
            choosePostPop = ChoosePostPop(context!!)
            choosePostPop.setOnCallBack(object :ChoosePostPop.OnCallBack{
                override fun onItemClick(view: View) {
                    choosePostPop.dismiss()
                    when (view.id) {
                        R.id.btnFlowerAsk -> {
                            val intent = Intent(activity, PostHuaxiuOrHuawen::class.java)
                            intent.putExtra("post_type", GlobalValues.FORUM_TYPE_HUAWEN)
                            intent.putExtra("post_name", "花问")
                            startActivity(intent)
                        }
                        R.id.btnFlowerShow -> {
                            val intent = Intent(activity, PostHuaxiuOrHuawen::class.java)
                            intent.putExtra("post_type", GlobalValues.FORUM_TYPE_HUAXIU)
                            intent.putExtra("post_name", "花秀")
                            startActivity(intent)
                        }

                    }
                }
            })

        }

        // Set again on every call. Dismissing the popup restores the window to full opacity,
        // undoing the dim at the end of this method.
        choosePostPop.setOnDismissListener {
            setBackground(1.0f)
        }
        // The x offset moves the popup left by half of 125dp. At a density of 2.0 that is 250px /
        // 2 = 125px, which places the popup across the add button.
        choosePostPop.showAsDropDown(view!!.findViewById<ImageView>(R.id.iv_floating_add), -(DensityUtils.dpToPx(context!!, 125) / 2), 0)
        setBackground(0.6f)
    }

    /**
     * Changes the whole activity window's alpha: 0.6 dims it while the popup shows, and 1.0 makes
     * it fully opaque again.
     */
    private fun setBackground(rang: Float) {
        val window = activity!!.window
        val lp = window.attributes
        lp.alpha = rang
        window.attributes = lp
    }

    /**
     * Closes a popup that is still showing so it does not outlive the view it is anchored to. The
     * dismiss also fires the listener, which restores the window alpha.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (this::choosePostPop.isInitialized) {
            if (choosePostPop.isShowing) choosePostPop.dismiss()
        }
    }

    private fun titleBarImagePost() {
        // Here login is judged by an empty token, while addButton uses bHasLogined.
        if(GlobalValues.userLoginToken.isEmpty()) {
            context?.let { AlertDialog.Builder(it) }?.run {
                setMessage("用户请先登录")
                //点击对话框以外的区域是否让对话框消失
                setCancelable(false)
                //设置正面按钮
                setPositiveButton("确定") { dialog, which ->
                    //gotoLoginAct
                    val intent = Intent(activity, LoginByMobileActivity::class.java)
                    startActivity(intent)
                }
                //设置反面按钮
                setNegativeButton("取消") { dialog, which ->
                }
                show()
            }
        }else{
            val items = arrayOf("花草天地", "交流分享", "花将问答")
            AlertDialog.Builder(activity).apply {
                setTitle("选择发帖板块：")
                setIcon(R.drawable.icon_h1_selected)
                // The list index picks the post screen and its request code: 0 opens flower and
                // plant posting with code 1, 1 opens sharing with code 2, and 2 opens Q&A with
                // code 3.
                setItems(items) { dialog, which ->
                    when(which){
                        0 -> {
                            val intent = Intent(activity, PostFlowerAndPlantActivity::class.java)
                            startActivityForResult(intent, 1)
                        }
                        1 -> {
                            val intent = Intent(activity, PostCommAndShareActivity::class.java)
                            startActivityForResult(intent, 2)
                        }
                        2 -> {
                            val intent = Intent(activity, PostQuestionAndAnswerActivity::class.java)
                            startActivityForResult(intent, 3)
                        }
                    }
                }
            }.create().show()
        }
    }

}
