/*
 * Shows one forum topic: its title in the header and, below it, a FlowerbedPostFrag built from the
 * topic bean passed in by start. The back button closes the screen, and the participate button
 * opens PostHuaxiuOrHuawen with the topic's id and title so that the new post is tied to this
 * topic. topicBean is set only when the Intent carries the bean, and both the fragment and
 * writeTopic read it.
 */
package com.example.bottomnavigation.function.huatan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.FlowerbedTopicBean
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.extension.GlobalValues

class FlowerbedTopicDetailAct : BaseActivity() {
    private lateinit var topicBean: FlowerbedTopicBean

    companion object {
        val TOPIC_BEAN = "TOPIC_BEAN"
        fun start(context: Context, topicBean: FlowerbedTopicBean) {
            val intent = Intent(context, FlowerbedTopicDetailAct::class.java)
            intent.putExtra(TOPIC_BEAN, topicBean)
            context.startActivity(intent)
        }
    }

    /**
     * One listener serves both buttons and chooses by view id; any other id does nothing.
     */
    val onClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btnBack ->
                    onBackPressed()
                R.id.btnParticipateTopicDiscussion ->
                    writeTopic()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_flowerbed_topic_detail)
        super.onCreate(savedInstanceState)
        initView()
        initData()

    }

    private fun initView() {
        setOnclickListener(onClickListener,
                findViewById<ImageView>(R.id.btnBack),
                findViewById<TextView>(R.id.btnParticipateTopicDiscussion))
    }

    private fun initData() {
        parseIntent()
    }

    private fun parseIntent() {
        // Inside apply, this is the bean, and return leaves parseIntent, so a missing bean leaves
        // the title, the fragment and topicBean all unset.
        intent.getParcelableExtra<FlowerbedTopicBean>(TOPIC_BEAN).apply {
            if (this != null)
                topicBean = this
            else return
            findViewById<TextView>(R.id.tvTitle).setText(topicBean.title)
            setFragment()
        }
    }

    private fun setFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container,FlowerbedPostFrag.getFragment(topicBean)).commit()
    }

    /**
     * Reads the lateinit topicBean, so it needs parseIntent to have found a bean in the Intent.
     */
    private fun writeTopic() {
        val postIntent = Intent(this, PostHuaxiuOrHuawen::class.java)
        // FORUM_TYPE_TOPIC sets the post type to topic, and the id and title passed with it come
        // from the bean shown on this screen.
        postIntent.putExtra("post_type", GlobalValues.FORUM_TYPE_TOPIC)
        postIntent.putExtra("post_name", "发帖子")
        postIntent.putExtra("post_id", topicBean.id)
        postIntent.putExtra("post_title", topicBean.title)
        startActivity(postIntent)
    }

}
