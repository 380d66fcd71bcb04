/*
 * Shows a paged list of forum posts for one fixed tab, loaded either for one user or for everyone,
 * with pull-to-refresh and load-more. A lazy first load, a refresh or a load-more all call
 * getPostData, which builds a request and passes it to requestHttp; fillData then puts the parsed
 * posts into the list that the adapter also reads. mLastPostID is the shared page cursor: "0"
 * means start over and clear the list, and any other value asks for the posts after that id.
 * Post-sent and post-deleted events trigger an automatic refresh, and the four question labels
 * only change their own styling.
 */
package com.example.bottomnavigation.function.main

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseLazyFragment
import com.example.bottomnavigation.bean.FlowerbedPostBean
import com.example.bottomnavigation.event.DeletePostEvent
import com.example.bottomnavigation.event.SendPostSucEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.adapter.FlowerbedPostHuawenAdapter
import com.example.bottomnavigation.function.huatan.FlowerbedPostDetailAct
import com.example.bottomnavigation.function.profile.UserDetailAct
import com.example.bottomnavigation.httpUtils.BaseParameter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.GetDashboardListItemParam
import com.example.bottomnavigation.param.GetUserDashboardListItemParam
import com.example.bottomnavigation.utils.TurnDataUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.fragment_huawen.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HuawenFragment : BaseLazyFragment() {

    /**
     * Set only through getFragment. While it is uninitialized, getPostData requests the general
     * list instead of one user's posts.
     */
    lateinit var userId: String

    /**
     * Sent as tabId, converted to a string, in every request, so this fragment always asks for the
     * same tab.
     */
    private val curTabType = GlobalValues.FORUM_TYPE_HUAWEN

    private lateinit var list: java.util.ArrayList<FlowerbedPostBean>
    private lateinit var flowerbedPostAdapter: FlowerbedPostHuawenAdapter
    /**
     * Paging cursor: the postId of the last post received. "0" makes fillData replace the list
     * instead of appending to it.
     */
    private var mLastPostID = "0"

    companion object {
        val TAG = HuawenFragment::class.java.simpleName

        val TAB_FLOWER_SELECTION = -1

        fun newInstance(): HuawenFragment {
            return HuawenFragment()
        }

        var mHuawenMsgHandler: Handler? = null

        /**
         * A null userId leaves the lateinit field unset, so the fragment loads the general list
         * rather than a user's list.
         */
        fun getFragment(type: Int = TAB_FLOWER_SELECTION, userId: String? = null): HuawenFragment {
            val fragment = HuawenFragment()
            userId?.let {
                fragment.userId = it
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        return inflater.inflate(R.layout.fragment_huawen,container,false)
    }

    //有onCreateView之后调用
    override fun onActivityCreated(savedInstanceState: Bundle?) {

        // Creates the list and adapter before any request can finish, because fillData writes to
        // both.
        initViewAndEvent()
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * The first load runs with mLastPostID still "0", so it fetches the first page.
     */
    override fun onLazyLoad() {
        initData()
    }

    /**
     * Runs on the main thread. autoRefresh fires the refresh listener, which resets the cursor and
     * reloads from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: SendPostSucEvent) {
        Log.i(TAG, "onReceivedEvent =========================")
        refreshLayoutHuawen.autoRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: DeletePostEvent) {
        refreshLayoutHuawen.autoRefresh()
    }

    private fun initViewAndEvent() {
        tv_question_all.setOnClickListener{
            showQuestionALL()
        }
        tv_question_latest.setOnClickListener {
            showQuestionLatest()
        }
        tv_question_popular.setOnClickListener {
            showQuestionPopular()
        }
        tv_question_not_resolved.setOnClickListener {
            showQuestionNotResolved()
        }

        registerEventBus()

        initSmartRefresh()
        initRecycler()
    }

    private fun initSmartRefresh() {
        // A refresh resets the cursor to "0" so the next fillData clears the old posts. Load-more
        // keeps the cursor and appends.
        refreshLayoutHuawen.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mLastPostID = "0"
                getPostData()
            }
        })
        refreshLayoutHuawen.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getPostData()
            }
        })
    }

    /**
     * Both indicators are stopped because one response callback serves both refresh and load-more.
     */
    private fun finishRefresh() {
        refreshLayoutHuawen.finishRefresh()
        refreshLayoutHuawen.finishLoadMore()
    }

    private fun initRecycler() {
        list = java.util.ArrayList()
        val layoutManager = LinearLayoutManager(context)
        flowerbedPostAdapter = FlowerbedPostHuawenAdapter(context!!, list)
        with(rv_huawen) {
            this.layoutManager = layoutManager
            this.adapter = flowerbedPostAdapter
        }

        flowerbedPostAdapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                // position indexes the same list the adapter displays. Taps on the image, the
                // function row, the text or the comment row open the post detail, and taps on the
                // avatar or the name open the author's profile. Other view ids do nothing.
                when (view.id) {
                    R.id.line_huawen_image -> FlowerbedPostDetailAct.start(activity!!, list[position].postId.toString())
                    R.id.line_three_function -> FlowerbedPostDetailAct.start(activity!!, list[position].postId.toString())
                    R.id.tv_huawen_text -> FlowerbedPostDetailAct.start(activity!!, list[position].postId.toString())
                    R.id.line_write_comment -> FlowerbedPostDetailAct.start(activity!!, list[position].postId.toString())
                    R.id.img_user_head_image, R.id.tv_huawen_user_name -> UserDetailAct.start(activity!!, list[position].postUserId.toString())
                }
            }
        })
    }

    private fun initData() {
        getPostData()
    }

    private fun getPostData() {
        // Chooses the user-specific request only when getFragment supplied a userId. Both branches
        // send the same tabId and lastId.
        if (this::userId.isInitialized) {
            val parameter = GetUserDashboardListItemParam(userId)
            parameter.tabId = curTabType.toString()
            parameter.lastId = mLastPostID
            requestHttp(parameter)
        } else {
            val parameter = GetDashboardListItemParam()
            parameter.tabId = curTabType.toString()
            parameter.lastId = mLastPostID
            requestHttp(parameter)
        }
    }

    private fun requestHttp(parameter: BaseParameter) {
        HttpRequest.httpGet(activity!!, parameter, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                finishRefresh()
                // A null parse result skips fillData, but the indicators have already been stopped
                // above.
                val ret: List<FlowerbedPostBean>? = TurnDataUtil.turnToList(response, FlowerbedPostBean::class.java)

                ret?.let {
                    fillData(it)
                }
            }

            // The list and cursor stay unchanged, so a later load-more asks for the same page
            // again.
            override fun onFail(code: Int, errorMessage: String) {
                finishRefresh()
                val toast =
                    Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

    /**
     * Example: with the cursor at "0", a response of 10 posts clears the list, inserts them at
     * positions 0 to 9 and stores the tenth post's id as the cursor. The next load-more inserts
     * its posts starting at position 10.
     */
    private fun fillData(data: List<FlowerbedPostBean>) {
        // The clear is announced on its own so the adapter drops the old rows before the new range
        // is inserted.
        if (TextUtils.equals(this.mLastPostID, "0")) {
            this.list.clear()
            this.flowerbedPostAdapter.notifyDataSetChanged()
        }

        if (!data.isEmpty()) {
            // Requires the last post to have a non-null postId, because it becomes the lastId of
            // the next request.
            this.mLastPostID = data[data.size-1].postId!!
            val position = list.size
            list.addAll(data)
            flowerbedPostAdapter.notifyItemRangeInserted(position,data.size)
        }

        // An empty page disables load-more until a response returns posts again. A refresh
        // re-enables it through this same line.
        refreshLayoutHuawen.setEnableLoadMore(!data.isEmpty())
    }


    /**
     * Each of the four showQuestion methods only restyles the labels: the chosen one is bold at
     * 13sp and the rest are normal at 11sp. The loaded list and the request are left as they are.
     */
    private fun showQuestionALL() {
        tv_question_all.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        tv_question_latest.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        tv_question_popular.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        tv_question_not_resolved.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        tv_question_all.setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
        tv_question_latest.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        tv_question_popular.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        tv_question_not_resolved.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
    }

    /**
     * Same pattern as showQuestionALL, with the latest label marked as selected.
     */
    private fun showQuestionLatest() {
        tv_question_all.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        tv_question_latest.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        tv_question_popular.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        tv_question_not_resolved.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        tv_question_all.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        tv_question_latest.setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
        tv_question_popular.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        tv_question_not_resolved.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)

    }

    /**
     * Same pattern as showQuestionALL, with the popular label marked as selected.
     */
    private fun showQuestionPopular() {
        tv_question_all.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        tv_question_latest.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        tv_question_popular.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        tv_question_not_resolved.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        tv_question_all.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        tv_question_latest.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        tv_question_popular.setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
        tv_question_not_resolved.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)

    }

    /**
     * Same pattern as showQuestionALL, with the not-resolved label marked as selected.
     */
    private fun showQuestionNotResolved() {
        tv_question_all.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        tv_question_latest.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        tv_question_popular.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        tv_question_not_resolved.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        tv_question_all.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        tv_question_latest.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        tv_question_popular.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
        tv_question_not_resolved.setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
    }
}
