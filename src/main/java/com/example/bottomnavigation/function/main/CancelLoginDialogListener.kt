/*
 * Click listener for the cancel button of the expired-login dialog; it does nothing.
 */
package com.example.bottomnavigation.function.main

import android.content.DialogInterface

object CancelLoginDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
