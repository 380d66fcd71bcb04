/*
 * Turns the status at the end of a share into a short toast.
 */
package com.example.bottomnavigation.wxapi

import android.widget.Toast
import com.example.bottomnavigation.function.main.MainApplication

/**
 * Tells the user how a share ended: the sharing screen hands back its channel and status
 * (1 = shared, 2 = cancelled, other = failed).
 */
class ShareCallBack {
    fun onShareCallback(channel: Int, status: Int) {
        val msg = when (status) {
            1 -> "分享成功"
            2 -> "分享已取消"
            else -> "分享失败"
        }
        // The application instance serves as the context, so the toast can show without any
        // activity.
        Toast.makeText(MainApplication.getInstance(), msg, Toast.LENGTH_SHORT).show()
    }
}
