/*
 * Shared stateless dialog listener that closes the dialog whichever button is clicked.
 */
package com.example.bottomnavigation.function.main

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
