/*
 * Displays one feedback entry that the caller passes in as a Parcelable extra, together with its
 * reply when there is one. start stores the bean under EXTRA_DATA. onCreate then calls initView
 * and initData, which reads the bean back in parseIntent and fills the labels in setData. The
 * answer section sits in a ViewStub and is inflated only when the entry has a reply time.
 */
package com.example.bottomnavigation.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.FeedbackHistoryBean
import com.example.bottomnavigation.extension.BaseActivity
import kotlinx.android.synthetic.main.act_feedback_history_detail.*

class FeedbackHistoryDetailAct : BaseActivity() {
    // Assigned only when the intent carries the extra; setData must not run before that.
    private lateinit var data: FeedbackHistoryBean

    companion object {
        val EXTRA_DATA = "EXTRA_DATA"
        fun start(context: Context, data: FeedbackHistoryBean) {
            val intent = Intent(context, FeedbackHistoryDetailAct::class.java)
            intent.putExtra(EXTRA_DATA, data)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_feedback_history_detail)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        tvTitle.setText(R.string.feedback_history)
        setOnclickListener(onClickListener, btnBack)
    }

    val onClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.btnBack -> {
                onBackPressed()
            }
        }
    }

    private fun initData() {
        parseIntent()
    }

    private fun parseIntent() {
        // If the extra is missing, data stays unset, setData is skipped, and the screen shows only
        // its static layout.
        val temp: FeedbackHistoryBean? = intent.getParcelableExtra(EXTRA_DATA)
        if (temp != null) {
            data = temp
            setData()
        }
    }

    private fun setData() {
        tvProblemContent.text = data.content
        tvCommitTime.text = data.createtime
        // TextUtils.isEmpty is true for both null and "", so either case hides the answer section.
        if (!TextUtils.isEmpty(data.replytime)) {
            // A ViewStub can be inflated only once; setData runs once per onCreate, so this call
            // happens at most once per screen.
            viewStubAnswer.inflate()
            tvAnswerContent.text = data.reply
            tvAnswerTime.text = data.replytime
        }
    }
}
