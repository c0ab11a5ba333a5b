package com.elmemex.base.widget.loaddialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.Window
import android.widget.TextView
import com.elmemex.base.R

/**
 * A small dialog with a spinning progress bar and a title text. It wraps a Dialog so that its
 * setters can return it for chaining.
 */
class LoadingDialog(context: Context) {

    private val view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)

    private val dialog = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(view)
    }

    fun setCancelable(cancelable: Boolean): LoadingDialog {
        dialog.setCancelable(cancelable)
        return this
    }

    fun setTitleText(text: String): LoadingDialog {
        view.findViewById<TextView>(R.id.loadingTitle)?.text = text
        return this
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
