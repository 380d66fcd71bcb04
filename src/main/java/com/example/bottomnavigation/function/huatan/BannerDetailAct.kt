/*
 * Hosts a HuadianFragment built from a URI string, with a back button that acts like the system
 * back key. Callers open it through start(), which stores the URI under DATA_EXTRA. In onCreate,
 * parseIntent reads the URI back and places the fragment in the container view.
 */
package com.example.bottomnavigation.function.huatan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.function.main.HuadianFragment
import kotlinx.android.synthetic.main.act_problem_detail.*

class BannerDetailAct : BaseActivity() {

    companion object {

        fun start(context: Context, uri: String) {
            val intent = Intent(context, BannerDetailAct::class.java)
            intent.putExtra(DATA_EXTRA, uri)
            context.startActivity(intent)
        }

        val DATA_EXTRA = "DATA_EXTRA"
    }

    val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.btnBack -> {
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_problem_detail)
        super.onCreate(savedInstanceState)



        setOnclickListener(onClickListener, btnBack)

        parseIntent()
    }

    private fun parseIntent() {
        val uri = intent.getStringExtra(DATA_EXTRA)

        // Using replace rather than add means that a second onCreate, as after a configuration
        // change, swaps the fragment in the container instead of stacking another one on top.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, HuadianFragment.newInstance(uri))
            .commit()
    }
}
