// Stand-in for Anko (not served): the few helpers the app calls, on the platform's own classes.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * Only two buttons and show are here; Anko's builder also has a title, message, items, custom
 * views and yes and no buttons.
 */
interface AlertBuilder<out D : DialogInterface> {
    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun show(): D
}

private class AndroidAlertBuilder(context: Context) : AlertBuilder<AlertDialog> {
    val builder = AlertDialog.Builder(context)
    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun show(): AlertDialog = builder.show()
}

fun Context.alert(message: CharSequence, title: CharSequence? = null,
                  init: (AlertBuilder<DialogInterface>.() -> Unit)? = null): AlertBuilder<DialogInterface> {
    val alert = AndroidAlertBuilder(this)
    alert.builder.setMessage(message)
    if (title != null) alert.builder.setTitle(title)
    init?.invoke(alert)
    return alert
}

fun Context.indeterminateProgressDialog(message: CharSequence? = null, title: CharSequence? = null,
                                        init: (ProgressDialog.() -> Unit)? = null): ProgressDialog {
    val dialog = ProgressDialog(this)
    dialog.isIndeterminate = true
    if (message != null) dialog.setMessage(message)
    if (title != null) dialog.setTitle(title)
    init?.invoke(dialog)
    dialog.show()
    return dialog
}

inline fun <reified T : View> Activity.find(id: Int): T = findViewById(id)

var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("write-only")
    set(value) = setImageResource(value)

/**
 * Reading gives the current text colour here; Anko gives this property no getter, and reading it
 * throws.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
