/*
 * Shows short toast messages and quietly skips callers whose context is null.
 */
package com.example.bottomnavigation.utils

import android.content.Context
import android.widget.Toast

object ToastShow {
    /** Shows msg as a short toast; nothing is shown without a context. */
    fun showToastDlg(msg: String, context: Context?) {
        if (context == null) return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
