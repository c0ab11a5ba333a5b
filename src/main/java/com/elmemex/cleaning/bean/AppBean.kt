package com.elmemex.cleaning.bean

import android.app.usage.StorageStatsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Process
import com.elmemex.base.BaseConstant
import java.io.File
import java.lang.ref.SoftReference

/**
 * An app: either an APK file on storage (isInstall says whether its package is installed) or an
 * installed app, whose file is its installed APK. An APK that cannot be parsed has no package name
 * and is labelled with its file name.
 */
class AppBean private constructor(file: File, info: ApplicationInfo?) : FileBean(file) {

    companion object {
        private val packageManager: PackageManager
            get() = BaseConstant.application.packageManager

        private fun archiveInfo(apk: File): ApplicationInfo? =
            packageManager.getPackageArchiveInfo(apk.absolutePath, 0)?.applicationInfo?.apply {
                // Label and icon of a package that is not installed are read from the file itself.
                sourceDir = apk.absolutePath
                publicSourceDir = apk.absolutePath
            }
    }

    /**
     * 安装包文件
     */
    constructor(apk: File) : this(apk, archiveInfo(apk))

    /**
     * 已安装的应用
     */
    constructor(info: ApplicationInfo) : this(File(info.sourceDir), info) {
        isInstall = true
        readUsage(info)
    }

    val packageName: String? = info?.packageName

    val label: String = info?.loadLabel(packageManager)?.toString() ?: file.name

    /**
     * Soft, so many icons in a list can be dropped under memory pressure; callers fall back to
     * the default icon.
     */
    val icon: SoftReference<Drawable>? = info?.loadIcon(packageManager)?.let { SoftReference(it) }

    var isInstall = false

    /**
     * Milliseconds since the app was last used (since the epoch start when never seen used).
     */
    var lastUseTimeInterval = 0L

    var appBytes = 0L
    var dataBytes = 0L
    var cacheBytes = 0L

    /**
     * Storage and usage figures need the usage-access grant; without it they stay as they are.
     */
    private fun readUsage(info: ApplicationInfo) {
        val context = BaseConstant.application
        val now = System.currentTimeMillis()
        val usage = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager
        val lastUsed = usage?.queryAndAggregateUsageStats(0, now)?.get(info.packageName)?.lastTimeUsed ?: 0L
        lastUseTimeInterval = now - lastUsed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val storage = context.getSystemService(StorageStatsManager::class.java) ?: return
            try {
                val stats = storage.queryStatsForPackage(info.storageUuid, info.packageName, Process.myUserHandle())
                appBytes = stats.appBytes
                dataBytes = stats.dataBytes
                cacheBytes = stats.cacheBytes
            } catch (e: Exception) {
                // PackageManager.NameNotFoundException or SecurityException: no figures
            }
        }
    }
}
