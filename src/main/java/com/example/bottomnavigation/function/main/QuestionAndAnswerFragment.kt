/*
 * Shows the question-and-answer tab. onCreateView inflates its layout, then onActivityCreated logs
 * and runs initData before initView. initData writes a fixed label into the layout's tv_Q_and_A
 * text view.
 */
package com.example.bottomnavigation.function.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.BaseFragment

class QuestionAndAnswerFragment : BaseFragment() {
    private val curTabType = 3
    companion object {
        val TAG: String = QuestionAndAnswerFragment::class.java.simpleName
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dashboard_question_answer, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.v("DashboardFragment", "-----------QuestionAndAnswerFragment()::onActivityCreated--------")
       initData()
        initView()
    }
    private fun initData() {//初始化数据
        // view!! is non-null here because onActivityCreated runs after onCreateView has returned
        // the inflated layout, and initData is called only from there.
        val mTvQA = this.view!!.findViewById<TextView>(R.id.tv_Q_and_A)
        mTvQA.text = "问答板块kt"

    }

    /**
     * Every click goes to BaseFragment first; the when block matches no view id.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when ((v.id)) {

        }
    }
    private fun initView() {
    }

}
