/*
 * Shows the splash layout for three seconds, then opens the guide pages on first launch and the
 * main screen on later launches. onCreate reads the isFirst flag and clears it before posting
 * mRunnable on a Handler. onDestroy removes that callback.
 */
package com.example.bottomnavigation.function.loginregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import com.example.bottomnavigation.R
import com.example.bottomnavigation.function.main.MainActivity

//启动页面，3s后进入引导页或主页
class SplashActivity : AppCompatActivity() {
    private var mDelayHandler: Handler? = null
    private val SPLASH_DELAY: Long = 3000 //3 seconds
    private var mIsFirst = false

    private val mRunnable: Runnable = Runnable {
        // If the user left during the delay, the activity is finishing and no next screen opens.
        if (!this@SplashActivity.isFinishing) {
            if(mIsFirst) {
                val intent = Intent(this@SplashActivity, GuidePageActivity::class.java)
                this@SplashActivity.startActivity(intent)
            }else{
                val intent = Intent(this@SplashActivity, MainActivity::class.java)
                this@SplashActivity.startActivity(intent)
            }
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        setContentView(R.layout.activity_splash)
        super.onCreate(savedInstanceState)
        val sp = getSharedPreferences("loginToken", Context.MODE_PRIVATE)
        // The default of true sends a launch with no stored flag to the guide pages.
        mIsFirst = sp.getBoolean("isFirst",true)
        val editor = sp.edit()
        editor.putBoolean("isFirst", false)
        // commit writes synchronously, so every later launch reads false.
        editor.commit()

        mDelayHandler = Handler()
        mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)

    }
    public override fun onDestroy() {

        if (mDelayHandler != null) {
            mDelayHandler!!.removeCallbacks(mRunnable)
        }

        super.onDestroy()
    }

}
