/*
 * Shows the posts that match a search keyword passed in the Intent by start. onCreate reads the
 * keyword, puts it into the search box and places a FlowerbedPostFrag built from it in the
 * container. Tapping the header or the box opens FlowerBedSearchAct to search again.
 */
package com.example.bottomnavigation.function.huatan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.BaseActivity

class FlowerbedSearchResultAct : BaseActivity() {
    private lateinit var keyword:String
    companion object{
        val KEY_WORD = "KEY_WORD"
        fun start(context: Context, keyword:String){
            val intent = Intent(context, FlowerbedSearchResultAct::class.java)
            intent.putExtra(KEY_WORD,keyword)
            context.startActivity(intent)
        }
    }
    /**
     * One listener serves both the header and the search box; it ignores which view was tapped.
     */
    val onClickListener = object :View.OnClickListener{
        override fun onClick(v: View) {
            FlowerBedSearchAct.start(this@FlowerbedSearchResultAct)
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_flowerbed_search_result)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        setOnclickListener(onClickListener,
                findViewById<LinearLayout>(R.id.llSearchHeader),
                findViewById<EditText>(R.id.edtSearch))
    }

    private fun initData() {
        parseIntent()
    }

    private fun parseIntent() {
        // Without the extra, the return leaves parseIntent, so keyword stays unset and no fragment
        // is added.
        getIntent().getStringExtra(KEY_WORD).let {
            if (it != null) {
                keyword = it
            }else
                return
            findViewById<EditText>(R.id.edtSearch).apply {
                this.setText(keyword)
                // With focus turned off the keyboard does not open, so a tap reaches
                // onClickListener and starts a new search instead of editing the text.
                this.setFocusable(false)
                this.setFocusableInTouchMode(false)
            }
             setFragment()
        }
    }

    private fun setFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // replace removes any fragment already in R.id.container before adding the result list.
        fragmentTransaction.replace(R.id.container,FlowerbedPostFrag.getFragment(keyword)).commit()
    }


}
