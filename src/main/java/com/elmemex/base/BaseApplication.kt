package com.elmemex.base

import android.app.Application
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper

/**
 * Holds the running Application, which BaseConstant reads through applicationInit.
 */
open class BaseApplication : Application() {

    companion object {
        lateinit var instance: Application
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}

internal fun applicationInit(): Application = BaseApplication.instance

internal fun mainHandlerInit() = Handler(Looper.getMainLooper())

internal fun packageNameInit(): String = BaseConstant.application.packageName

/**
 * The channel is the manifest's UMENG_CHANNEL meta-data, or "" when it has none.
 */
internal fun channelInit(): String = BaseConstant.application.run {
    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        .metaData?.getString("UMENG_CHANNEL") ?: ""
}
