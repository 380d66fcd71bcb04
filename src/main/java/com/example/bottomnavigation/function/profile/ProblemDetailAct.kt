/*
 * Shows one common-problem page by putting a HuadianFragment for a relative questions page into
 * the container, with the page id taken from the DATA_EXTRA string extra. start builds that
 * intent, and the back button goes through onBackPressed.
 */
package com.example.bottomnavigation.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.function.main.HuadianFragment

class ProblemDetailAct : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_problem_detail)
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.common_problem)
        setOnclickListener(onClickListener, findViewById<ImageView>(R.id.btnBack))
        parseIntent()
    }

    private fun parseIntent(){
        // The string passed to start as uri ends up here as the id query value; a missing extra
        // gives null, which is written into the page path as "null".
        val id = intent.getStringExtra(DATA_EXTRA)
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, HuadianFragment.newInstance("pages/questions.aspx?id=$id"))
            .commit()
    }

    companion object {
        val DATA_EXTRA = "DATA_EXTRA"

        fun start(context: Context, uri:String) {
            val intent = Intent(context, ProblemDetailAct::class.java)
            intent.putExtra(DATA_EXTRA, uri)
            context.startActivity(intent)
        }
    }

    /**
     * Property initializers run during construction, so this listener already exists when onCreate
     * passes it to setOnclickListener.
     */
    val onClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.btnBack -> onBackPressed()
            }
        }
    }

}
