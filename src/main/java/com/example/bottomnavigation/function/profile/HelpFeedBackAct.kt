/*
 * Help and feedback screen that lists questions fetched from the server and leads to the feedback,
 * feedback history and question detail screens. onCreate wires the clicks and builds the recycler
 * before requesting data, so the shared list and adapter exist when the response arrives. A
 * successful response is parsed into QuestionBean items that replace the list contents, and
 * tapping a row opens ProblemDetailAct with that item's id. A failure only shows the error message
 * as a short toast.
 */
package com.example.bottomnavigation.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.QuestionBean
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.function.adapter.ProblemAdapter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.GetQuestionListParam
import com.example.bottomnavigation.utils.TurnDataUtil
import kotlinx.android.synthetic.main.act_help_and_feedback.*

/**
 *
 * @desc 帮助与反馈页
 *
 */
class HelpFeedBackAct : BaseActivity() {
    private lateinit var problemAdapter: ProblemAdapter// 问题
    // Same instance handed to ProblemAdapter; it is cleared and refilled, never reassigned after
    // initRecycler.
    private lateinit var list: ArrayList<QuestionBean>

    // One handler serves the back, feedback and history buttons, dispatching on view id; any other
    // id does nothing.
    val onClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.btnBack -> onBackPressed()
                R.id.btnFeedBack -> {
                    val intent = Intent(this@HelpFeedBackAct, ProfileFeedbackActivity::class.java)
                    startActivity(intent)
                }
                R.id.btnEdit -> FeedbackHistoryAct.start(this@HelpFeedBackAct)
            }
        }

    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, HelpFeedBackAct::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_help_and_feedback)
        super.onCreate(savedInstanceState)

        // initView must run first: fillData uses the lateinit list and problemAdapter, which only
        // initRecycler assigns.
        initView()
        initData()

        tvTitle.setText(R.string.help_and_feedback)

        btnEdit.setText(R.string.feedback_history)
    }

    private fun initView() {
        setOnclickListener(onClickListener, btnBack, btnEdit, btnFeedBack)
        initRecycler()
    }

    private fun initData() {
        getData()
    }

    private fun getData() {
        HttpRequest.httpGet(
            this, GetQuestionListParam(),
            object : ResponseCallBack {
                override fun onSuccess(response: String) {
                    val resultList =
                        TurnDataUtil.turnToList(response, QuestionBean::class.java)
                    // A null parse leaves the current list as it is, which is empty on first load.
                    if (resultList != null) {
                        fillData(resultList)
                    }

                }

                override fun onFail(code: Int, errorMessage: String) {
                    Toast.makeText(this@HelpFeedBackAct, errorMessage, Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun fillData(data: List<QuestionBean>) {
        list.clear()
        list.addAll(data)
        problemAdapter.notifyDataSetChanged()

    }

    private fun initRecycler() {
        list = arrayListOf()
        rcProblem.layoutManager = LinearLayoutManager(this)
        problemAdapter = ProblemAdapter(this, list)
        rcProblem.adapter = problemAdapter
        problemAdapter.setItemClickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                // position indexes the list that fillData filled, so the tapped row's question id
                // opens its detail page.
                ProblemDetailAct.start(this@HelpFeedBackAct, list[position].id!!)
            }
        })
    }

}
