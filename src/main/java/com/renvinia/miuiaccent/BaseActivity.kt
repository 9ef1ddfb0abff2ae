package com.renvinia.miuiaccent

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    private var alertDialog: AlertDialog? = null
    private var isShowLoadingDelayed = false
    protected fun showLoading(
        title: String? = null, message: String? = null,
        showImmediately: Boolean = false,
        onCanceled: (() -> Unit)? = null
    ): AlertDialog? {
        // The flag lets dismissLoading cancel the pending show, so a load that ends within the
        // delay never flashes the dialog.
        isShowLoadingDelayed = true
        alertDialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setNegativeButton("取消") { _, _ ->
                onCanceled?.invoke()
                // The callback runs before the dismiss, so it sees the dialog still set.
                dismissLoading()
            }
            .create()
        // The show waits 200 ms unless showImmediately is set; it runs only if the flag is still
        // true when the delay ends.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                if (isShowLoadingDelayed) {
                    alertDialog?.show()
                } else {
                    return
                }
            }
        }, if (showImmediately) 0 else 200)
        return alertDialog
    }

    protected fun dismissLoading() {
        // Clearing the flag first stops a show that is still waiting to run.
        isShowLoadingDelayed = false
        alertDialog?.dismiss()
        alertDialog = null
    }

    protected fun alert(text: CharSequence) {
        AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage(text)
            .setPositiveButton("好", null)
            .setCancelable(false)
            .create()
            .show()
    }
}
