/*
 * Lets the user pick one of two post kinds and opens the same posting screen for either choice,
 * tagged with a post type and a display name. Both launches use request code reqCode. A RESULT_OK
 * coming back for that code also closes this chooser, so a finished post returns straight past it.
 */
package com.example.bottomnavigation.function.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.huatan.PostHuaxiuOrHuawen

class ChoseXiuOrWenActivity : BaseActivity() {
    /**
     * This is the request code for both launches. onActivityResult matches only on it, so on
     * return the two choices can't be told apart.
     */
    private val reqCode = 111
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_chose_xiu_or_wen)
        super.onCreate(savedInstanceState)
        findViewById<LinearLayout>(R.id.line_huaxiu).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_huawen).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
    }
    /**
     * The views registered in onCreate route here. iv_close finishes the screen without launching
     * anything.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_close -> {
                finish()
            }
            // The two branches differ only in the post_type constant and the post_name label
            // handed to PostHuaxiuOrHuawen.
            R.id.line_huawen -> {//花问
                val intent = Intent(activity, PostHuaxiuOrHuawen::class.java)
                intent.putExtra("post_type", GlobalValues.FORUM_TYPE_HUAWEN)
                intent.putExtra("post_name","花问")
                startActivityForResult(intent,reqCode)
            }
            R.id.line_huaxiu -> {//花秀
                val intent = Intent(activity, PostHuaxiuOrHuawen::class.java)
                intent.putExtra("post_type", GlobalValues.FORUM_TYPE_HUAXIU)
                intent.putExtra("post_name","花秀")
                startActivityForResult(intent,reqCode)
            }
        }
    }

    /**
     * Only RESULT_OK for reqCode closes this screen. A cancel or any other result leaves the
     * chooser open for another pick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            reqCode -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        finish()
                    }
                }
            }
        }
    }
}
