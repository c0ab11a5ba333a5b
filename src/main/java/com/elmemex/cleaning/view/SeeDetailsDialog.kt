/*
 * A dialog with no title, built from one layout whose time, path and two button views are filled
 * by chained setters. The content view is set in init, so every setter finds its views as soon as
 * the dialog is constructed.
 */
package com.elmemex.cleaning.view

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.elmemex.cleaning.R

/**
 * Shows an installation package's time and path with two buttons; every setter returns the
 * dialog so calls chain up to show().
 */
class SeeDetailsDialog(context: Context) : Dialog(context) {

    init {
        // The window feature has to be requested before setContentView; Android rejects a request
        // made after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_see_details)
    }

    fun setTime(time: String): SeeDetailsDialog {
        findViewById<TextView>(R.id.detailsTime).text = "时间：$time"
        return this
    }

    fun setPath(path: String): SeeDetailsDialog {
        findViewById<TextView>(R.id.detailsPath).text = "路径：$path"
        return this
    }

    fun setOnNegativeClick(action: (SeeDetailsDialog) -> Unit, text: String): SeeDetailsDialog {
        return setButton(R.id.detailsNegative, action, text)
    }

    fun setOnPositiveClick(action: (SeeDetailsDialog) -> Unit, text: String): SeeDetailsDialog {
        return setButton(R.id.detailsPositive, action, text)
    }

    private fun setButton(id: Int, action: (SeeDetailsDialog) -> Unit, text: String): SeeDetailsDialog {
        findViewById<TextView>(id).apply {
            this.text = text
            // The action receives the dialog itself, so it can dismiss it or act on it.
            setOnClickListener { action(this@SeeDetailsDialog) }
        }
        return this
    }
}
