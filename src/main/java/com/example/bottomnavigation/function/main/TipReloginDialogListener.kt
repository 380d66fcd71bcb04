/*
 * Dialog button listener that performs no action for any pressed button.
 */
package com.example.bottomnavigation.function.main

import android.content.DialogInterface

internal object TipReloginDialogListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
    }
}
