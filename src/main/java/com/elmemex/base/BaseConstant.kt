/*
 * Holds app-wide values, mostly lazy. authority is built eagerly on first access to the object,
 * which forces application to resolve at that moment.
 */
package com.elmemex.base

import android.app.Application
import android.os.Handler

object BaseConstant {

    val mainHandler: Handler by lazy { mainHandlerInit() }

    val application: Application by lazy { applicationInit() }

    val packageName: String by lazy { packageNameInit() }

    val authority: String = application.packageName + ".myProvider"

    val channel: String by lazy { channelInit() }

    var isForeground = false
}
