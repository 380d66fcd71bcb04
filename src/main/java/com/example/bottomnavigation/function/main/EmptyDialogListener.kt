/*
 * Shared stateless dialog listener whose click handler deliberately has an empty body.
 */
package com.example.bottomnavigation.function.main

import android.content.DialogInterface

object EmptyDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // No-op: 不处理点击事件
    }
}
