/*
 * Wraps one ProgressDialog that blocks the screen while work runs. Each showDialog call builds a
 * new dialog with either a default or a given message and stores it in progressDialog. hideDialog
 * dismisses whichever dialog was stored last. The dialog is not cancelable, so outside touches do
 * nothing, yet its key listener still lets Back close it.
 */
package com.obberel.birthdayframecard.utils

import android.app.ProgressDialog
import android.content.Context
import android.view.KeyEvent

class LoaderDialog {
    private var progressDialog: ProgressDialog? = null


    fun showDialog(context: Context) {
        progressDialog = ProgressDialog(context)
        progressDialog!!.setCancelable(false)
        progressDialog!!.setMessage("Please Wait...")
        progressDialog!!.show()
        progressDialog!!.setOnKeyListener { dialog, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // A Back event that was canceled falls through to false, which leaves the
                    // dialog open.
                    if (!event.isCanceled) {
                        if (progressDialog!!.isShowing) {
                            progressDialog!!.dismiss()
                        }
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }
    }

    fun showDialog(context: Context, message: String) {
        progressDialog = ProgressDialog(context)
        progressDialog!!.setCancelable(false)
        progressDialog!!.setMessage(message)
        progressDialog!!.show()
        progressDialog!!.setOnKeyListener { dialog, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (!event.isCanceled) {
                        if (progressDialog!!.isShowing) {
                            progressDialog!!.dismiss()
                        }
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }
    }

    /**
     * Does nothing if showDialog was never called.
     */
    fun hideDialog() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
    }
}
