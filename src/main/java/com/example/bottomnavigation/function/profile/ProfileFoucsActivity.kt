/*
 * Shows the users the current user follows, loaded page by page with a cursor and shown in a
 * pull-to-refresh list. getData fetches one page. fillData appends it to operateList, which the
 * adapter shows, and stores clones of the same rows in serverList. Tapping a row's follow button
 * records its index in operatePosition. Unfollowing asks for confirmation first, while following
 * does not. Each successful change updates that one row and sets hadOperateList, which makes
 * onStop post an OperateFocusEvent.
 */
package com.example.bottomnavigation.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.FocusUserBean
import com.example.bottomnavigation.event.OperateFocusEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.adapter.ProfileFocusAdapter
import com.example.bottomnavigation.function.dialog.CommonConfirmDialog
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.CancelFocusUserParam
import com.example.bottomnavigation.param.GetFocusUserListParam
import com.example.bottomnavigation.param.SetFocusUserParam
import com.example.bottomnavigation.utils.TurnDataUtil
import kotlinx.android.synthetic.main.activity_profile_foucs.*

class ProfileFoucsActivity : ToolBarActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ProfileFoucsActivity::class.java))
        }
    }

    // Paging cursor: "0" requests the first page, and after each non-empty page it holds the id of
    // that page's last item.
    private var lastId = "0"
    private var hadOperateList = false
    // Index of the row whose follow button was tapped last. The network callbacks read it when the
    // response arrives, so they act on whichever row was tapped most recently.
    private var operatePosition = -1
    // Backs the adapter and is edited in place when a follow status changes.
    lateinit var operateList: ArrayList<FocusUserBean>
    // Holds clones of each loaded row at the same indices as operateList.
    lateinit var serverList: ArrayList<FocusUserBean>
    lateinit var adapter: ProfileFocusAdapter
    var emptyView: View? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_foucs)
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.my_focus))
        // initView must run first, because initRecyclerView creates operateList and the adapter
        // that fillData uses.
        initView()
        initData()
    }

    private fun initView() {
        initSmartRefresh()
        initRecyclerView()
    }

    private fun initData() {
        serverList = ArrayList()
        getData()
    }

    /**
     * 获取数据
     */
    private fun getData() {
        // The request uses the current cursor, and both outcomes end any running refresh or
        // load-more animation.
        HttpRequest.httpGet(this, GetFocusUserListParam(lastId), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                finishSmartRefresh()
                // If parsing returns null, the list and cursor stay unchanged.
                TurnDataUtil.turnToList(response, FocusUserBean::class.java)?.let {
                    fillData(it)
                }
            }
            override fun onFail(code: Int, errorMessage: String) {
                finishSmartRefresh()
                Toast.makeText(this@ProfileFoucsActivity, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }
    /**
     * 填充数据
     */
    private fun fillData(data: List<FocusUserBean>) {
        // A "0" cursor means a first load or a pull-to-refresh, so both lists are cleared before
        // the new page is appended.
        if (TextUtils.equals("0", lastId)) {
            serverList.clear()
            operateList.clear()
            adapter.notifyDataSetChanged()
        }
        if (data.isNotEmpty()) {
            setEmpty(false)
            // Advances the cursor so the next load-more asks for rows after this item; a null id
            // here throws.
            lastId = data[data.size - 1].id!!
            val size = operateList.size
            operateList.addAll(data)
            data.forEach {
                // Stores clones rather than the same objects that operateList holds.
                serverList.add(it.clone() as FocusUserBean)
            }

            // size is the old length, so only the appended range is notified, e.g. 10 old rows
            // plus 10 new inserts positions 10..19.
            adapter.notifyItemRangeInserted(size, data.size)
        } else {
            // The empty view appears only when nothing at all is loaded; an empty later page keeps
            // the existing rows.
            if (operateList.isEmpty()) {
                setEmpty(true)
            }
        }
        // An empty page turns load-more off, and the next non-empty page turns it back on.
        refreshLayoutFocus.setEnableLoadMore(data.isNotEmpty())
    }

    /**
     * 是否显示空视图
     * @param isShow Boolean
     */
    private fun setEmpty(isShow: Boolean) {
        if (isShow) {
            // A ViewStub can be inflated only once, so the inflated view is cached and only shown
            // or hidden afterwards.
            if (emptyView == null) {
                this.emptyView = viewStubEmpty.inflate()
                emptyView?.findViewById<TextView>(R.id.tvEmptyDescription)
                        ?.text = getString(R.string.you_havent_focus_anyone_yet)
            }
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.run {
                visibility = View.GONE
            }
        }
    }

    /**
     * 初始化下拉刷新控件
     */
    private fun initSmartRefresh() {
        refreshLayoutFocus.setOnRefreshListener {
            // Resetting the cursor makes fillData replace the whole list instead of appending to
            // it.
            lastId = "0"
            getData()
        }
        refreshLayoutFocus.setOnLoadMoreListener {
            getData()
        }
    }

    /**
     * 关注和取消的状态以及跳到用户详情页
     */
    private fun initRecyclerView() {
        operateList = ArrayList()

        val linearLayoutManager = LinearLayoutManager(this)
        rcFocus.layoutManager = linearLayoutManager
        adapter = ProfileFocusAdapter(this, operateList)
        rcFocus.adapter = adapter
        adapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                when (view.id) {
                    R.id.btnFocused -> {
                        // Saved because the follow or unfollow result arrives asynchronously and
                        // must know which row to update.
                        operatePosition = position
                        judgeStatus()
                    }
                    R.id.llItem -> {
                        //进入用户详情页
                        UserDetailAct.start(this@ProfileFoucsActivity, operateList[position].focusedUserId!!)
                    }
                }
            }
        })
    }

    /**
     * 判断状态
     */
    private fun judgeStatus() {
        val focusBean = operateList[operatePosition]
        // Unsubscribe means the user is not followed, so following happens at once; any other
        // value leads to the unfollow confirmation.
        if (focusBean.bIAmFocused == GlobalValues.Unsubscribe) {
            //未关注，需要关注
            setFocusUser(focusBean.focusedUserId!!)
        } else {
            //已关注，需要取消
            showCancelDialog(focusBean.focusedUserId!!)
        }
    }

    /**
     * 显示取消弹窗
     */
    private fun showCancelDialog(userId: String) {
        CommonConfirmDialog.getDialog(getString(R.string.sure_not_to_follow), getString(R.string.btn_cancel),
                getString(R.string.btn_confirm))
                .setOnCallBack(object : CommonConfirmDialog.OnCallBack {
                    override fun onCallBack(view: View?) {
                        // Only the positive button triggers the unfollow request; any other button
                        // just closes the dialog.
                        if (view!!.id == R.id.btnPositive) {
                            cancelFocusUser(userId)
                        }
                    }
                }).setOutCancel(false).show(supportFragmentManager)
    }

    /**
     * 取消关注
     */
    private fun cancelFocusUser(userId: String) {
        HttpRequest.httpGet(this, CancelFocusUserParam(userId), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // Marks that follow data changed, so onStop will notify other screens.
                hadOperateList = true
                operateList[operatePosition].bIAmFocused = GlobalValues.Unsubscribe
                adapter.notifyItemChanged(operatePosition)
            }
            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@ProfileFoucsActivity, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }
    /**
     * 设置关注
     */
    private fun setFocusUser(userId: String) {
        HttpRequest.httpGet(this, SetFocusUserParam(userId), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                hadOperateList = true
                // Sets the row's status back to the value stored in serverList at the same index
                // when the page was loaded.
                operateList[operatePosition].bIAmFocused = serverList[operatePosition].bIAmFocused
                adapter.notifyItemChanged(operatePosition)
            }
            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@ProfileFoucsActivity, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onStop() {
        super.onStop()
        // The flag is never cleared, so after one change every later onStop posts the event again.
        if (hadOperateList) {
            post(OperateFocusEvent())
        }
    }

    /**
     * 刷新控件结束
     */
    private fun finishSmartRefresh() {
        // Both are finished because the response handler cannot tell whether a refresh or a
        // load-more started the request.
        refreshLayoutFocus.finishRefresh()
        refreshLayoutFocus.finishLoadMore()
    }
}
