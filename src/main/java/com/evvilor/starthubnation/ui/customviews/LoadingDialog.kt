/*
 * Wraps a non-cancelable dialog that shows the progress_dialog layout. Callers switch it through
 * setLoading, which only shows or dismisses when the current state differs.
 */
package com.evvilor.starthubnation.ui.customviews

import android.app.Dialog
import android.content.Context
import android.view.View
import com.evvilor.starthubnation.R

/**
 * The no-argument constructor leaves dialog uninitialised, so setLoading on such an instance
 * throws. Create it through the Context constructor.
 */
class LoadingDialog() {
    private lateinit var dialog: Dialog

    constructor(context: Context) : this() {
        val layout = View.inflate(context, R.layout.progress_dialog, null)

        dialog = Dialog(context, R.style.CustomDialog)

        dialog.setContentView(layout)

        // Back presses cannot close the dialog, so only setLoading(false) hides it.
        dialog.setCancelable(false)
    }

    private fun show() {
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    private fun dismiss() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            show()
        } else {
            dismiss()
        }
    }
}
