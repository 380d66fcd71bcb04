/*
 * Shows the user agreement screen under its own title and makes the agreement text view
 * scrollable.
 */
package com.example.bottomnavigation.function.loginregister

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity

//注册界面--用户协议
class UserProtocol : ToolBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        setContentView(R.layout.activity_user_protocol)
        super.onCreate(savedInstanceState)
        title = "青禾用户协议"
        val tv = findViewById<TextView>(R.id.tv_2)
        // ScrollingMovementMethod lets this TextView scroll its own long text without a
        // ScrollView.
        tv.setMovementMethod(ScrollingMovementMethod.getInstance())
    }

}
