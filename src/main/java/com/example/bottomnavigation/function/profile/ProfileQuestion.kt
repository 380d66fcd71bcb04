/*
 * Shows a paged list of question posts in a pull-to-refresh RecyclerView, with a button that opens
 * the posting screen and an empty view when a refresh returns nothing. Pull-to-refresh, load-more
 * and the initial load all go through getPostData and requestHttp, and fillData merges each
 * response into the shared list. mLastPostID is the paging cursor: "0" asks for the first page,
 * and each non-empty page moves it to its last post's id. DeletePostEvent and PostQuestionEvent
 * both trigger a full refresh.
 */
package com.example.bottomnavigation.function.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.FlowerbedPostBean
import com.example.bottomnavigation.event.DeletePostEvent
import com.example.bottomnavigation.event.PostQuestionEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.adapter.DynamicAndQestionAdapter
import com.example.bottomnavigation.function.huatan.FlowerbedPostDetailAct
import com.example.bottomnavigation.function.huatan.PostHuaxiuOrHuawen
import com.example.bottomnavigation.httpUtils.BaseParameter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.GetDynamicOrQuestionParam
import com.example.bottomnavigation.utils.TurnDataUtil
import kotlinx.android.synthetic.main.activity_profile_question.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileQuestion: ToolBarActivity() {
    companion object{
        lateinit var mProfileQuestionMsgHandler: Handler
    }
    private val TAG: String = ProfileQuestion::class.java.simpleName
    private val curTabType: Int = GlobalValues.FORUM_TYPE_PROFILE_QUESTION
    /**
     * Paging cursor sent with every request; "0" marks a first-page load, which makes fillData
     * clear the list.
     */
    private var mLastPostID: String = "0"
    /**
     * Set only by load-more and cleared in fillData, so an empty result on a load-more does not
     * switch to the empty layout.
     */
    private var bIsLoadmore: Boolean = false

    private lateinit var questionAdapter: DynamicAndQestionAdapter
    private lateinit var list: ArrayList<FlowerbedPostBean>

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: DeletePostEvent) {
        Log.i(TAG, "onReceivedEvent: ProfileQuestion()")
        // autoRefresh runs the refresh listener, which resets the cursor to "0", so the deleted
        // post drops out of the reloaded first page.
        refreshLayoutQuestion.autoRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: PostQuestionEvent) {
        refreshLayoutQuestion.autoRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_question)
        super.onCreate(savedInstanceState)
        title = "最近提问"

        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {
        // Registers for the two @Subscribe handlers above; events posted before this call are not
        // delivered here.
        registerEventBus()

        initView()
        initSmartRefresh()
        initRecycler()
    }

    private fun initView() {
        tv_post_question.setOnClickListener {
            // Opens the posting screen as a question post; the screen itself does not refresh on
            // return and relies on a PostQuestionEvent arriving.
            val intent = Intent(this,PostHuaxiuOrHuawen::class.java)
            intent.putExtra("post_type",GlobalValues.FORUM_TYPE_HUAWEN)
            intent.putExtra("post_name", "发布提问")
            startActivity(intent)
        }
    }

    private fun initSmartRefresh() {
        refreshLayoutQuestion.setOnRefreshListener {
            // Resetting before the request makes fillData clear the old rows rather than append to
            // them.
            mLastPostID = "0"
            getPostData()
        }

        refreshLayoutQuestion.setOnLoadMoreListener {
            Log.i(TAG,"initSmartRefresh: load more, mLastPostId = $mLastPostID")
            bIsLoadmore = true
            getPostData()
        }
    }

    private fun finishRefresh() {
        // Both indicators are stopped because this runs for refresh and load-more responses alike.
        refreshLayoutQuestion.finishRefresh()
        refreshLayoutQuestion.finishLoadMore()
    }

    private fun initRecycler() {
        list = arrayListOf()
        val layoutManager = LinearLayoutManager(context)
        // The adapter holds this same list instance, so fillData only changes the list and then
        // notifies the adapter.
        questionAdapter = DynamicAndQestionAdapter(context!!, list)
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        divider.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.item_flowerbed_divider)!!)
        rv_profile_question.run {
            setLayoutManager(layoutManager)
            setAdapter(questionAdapter)
            addItemDecoration(divider)
        }

        questionAdapter.setItemClickCallBack(object : ItemClickCallBack{
            override fun onClick(view: View, position: Int) {
                when(view.id){
                    // Only taps on the image strip or the text open the detail page, keyed by that
                    // row's postId.
                    R.id.line_images, R.id.tv_post_content -> FlowerbedPostDetailAct.start(activity!!, list[position].postId.toString())
                }
            }
        })
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_answer -> {
                // Returns RESULT_OK with the intent this activity was started with, then closes.
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }
    }

    private fun initData() {
        getPostData()
    }

    private fun getPostData() {
        requestHttp(GetDynamicOrQuestionParam(GlobalValues.FORUM_TYPE_HUAWEN.toString(), mLastPostID))
    }

    private fun requestHttp(param: BaseParameter) {
        HttpRequest.httpGet(activity!!, param, object : ResponseCallBack{
            override fun onSuccess(response: String) {
                // Indicators stop before parsing, so they stop even when parsing yields null and
                // nothing is filled.
                finishRefresh()
                val responseData = TurnDataUtil.turnToList(response, FlowerbedPostBean::class.java)
                Log.i(TAG, "onSuccess: response = $response")
                if (responseData != null) {
                    fillData(responseData)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                finishRefresh()
                Toast.makeText(this@ProfileQuestion, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun fillData(data: List<FlowerbedPostBean>) {
        // Cleared before the empty check, so a refresh that returns no posts leaves no stale rows
        // behind the empty view.
        if(TextUtils.equals(mLastPostID, "0")){
            list.clear()
            questionAdapter.notifyDataSetChanged()
        }

        if(!bIsLoadmore && data.isNullOrEmpty()){   //如果是刷新，并且数据为空，显示空布局
            refreshLayoutQuestion.visibility = View.GONE
            line_question_empty.visibility = View.VISIBLE
        } else{
            bIsLoadmore = false
            if(!data.isEmpty()){
                refreshLayoutQuestion.visibility = View.VISIBLE
                line_question_empty.visibility = View.GONE

                // Next cursor is the last post on this page; postId must be non-null or this
                // throws.
                mLastPostID = data[data.size -1].postId!!
                // Example: 10 rows shown and a 5-post page arrives, so startPosition is 10,
                // addItemCount is 5, and rows 10 to 14 are announced as inserted.
                val startPosition = list.size
                val addItemCount = data.size
                list.addAll(data)
                questionAdapter.notifyItemRangeInserted(startPosition, addItemCount)
            }

            // An empty page disables load-more; a refresh that finds posts turns it on again.
            refreshLayoutQuestion.setEnableLoadMore(!data.isEmpty())
        }
    }
}
