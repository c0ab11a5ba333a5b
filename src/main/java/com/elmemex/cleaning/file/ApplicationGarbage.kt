/*
 * Lists fixed folders under external storage, each tied to a package name, a display name and a
 * short description of what it holds. They are grouped into app cache and log folders, ad folders
 * and short-video caches. Each list property builds a new list whenever it is read, so the paths
 * follow the storage root at the time of the read. A package appears once per folder, so one app
 * can have several entries in a list. Some short-video folders lie inside a cache folder of the
 * first list, so a walk of both lists can meet the same files.
 */
package com.elmemex.cleaning.file

import android.os.Environment

/**
 * A known folder of an app under external storage, and what it holds.
 */
data class ApplicationGarbage(val packageName: String, val appName: String, val path: String, val des: String)

/**
 * Looked up through Environment on every read, so every path built from it uses the current
 * external storage root.
 */
private val root: String
    get() = Environment.getExternalStorageDirectory().absolutePath

/**
 * Cache and log folders of well-known apps: cleaned as cache while the app is installed, as
 * uninstall residue once it is not.
 */
val applicationGarbagePath: List<ApplicationGarbage>
    get() = listOf(
        ApplicationGarbage("com.tencent.mm", "微信", "$root/tencent/MicroMsg/xlog", "日志文件"),
        ApplicationGarbage("com.tencent.mm", "微信", "$root/tencent/MicroMsg/crash", "崩溃日志"),
        ApplicationGarbage("com.tencent.mm", "微信", "$root/Android/data/com.tencent.mm/cache", "缓存文件"),
        ApplicationGarbage("com.tencent.mobileqq", "QQ", "$root/tencent/MobileQQ/log", "日志文件"),
        ApplicationGarbage("com.tencent.mobileqq", "QQ", "$root/tencent/msflogs", "日志文件"),
        ApplicationGarbage("com.tencent.mobileqq", "QQ", "$root/Android/data/com.tencent.mobileqq/cache", "缓存文件"),
        ApplicationGarbage("com.ss.android.ugc.aweme", "抖音", "$root/Android/data/com.ss.android.ugc.aweme/cache", "缓存文件"),
        ApplicationGarbage("com.smile.gifmaker", "快手", "$root/Android/data/com.smile.gifmaker/cache", "缓存文件"),
        ApplicationGarbage("com.sina.weibo", "微博", "$root/sina/weibo/.log", "日志文件"),
        ApplicationGarbage("com.taobao.taobao", "淘宝", "$root/Android/data/com.taobao.taobao/cache", "缓存文件"),
        ApplicationGarbage("tv.danmaku.bili", "哔哩哔哩", "$root/Android/data/tv.danmaku.bili/cache", "缓存文件")
    )

/**
 * Folders where apps keep splash and feed ads.
 */
val adGarbagePaths: List<ApplicationGarbage>
    get() = listOf(
        ApplicationGarbage("com.tencent.mm", "微信", "$root/tencent/MicroMsg/sns_ad_landingpages", "广告缓存"),
        ApplicationGarbage("com.tencent.mobileqq", "QQ", "$root/tencent/MobileQQ/qbosssplahAD", "开屏广告"),
        ApplicationGarbage("com.ss.android.ugc.aweme", "抖音", "$root/Android/data/com.ss.android.ugc.aweme/splashCache", "开屏广告"),
        ApplicationGarbage("com.qq.e", "广点通", "$root/GDTDOWNLOAD", "广告下载")
    )

/**
 * Video caches of short-video apps.
 */
val shortVideoPath: List<ApplicationGarbage>
    get() = listOf(
        ApplicationGarbage("com.ss.android.ugc.aweme", "抖音", "$root/Android/data/com.ss.android.ugc.aweme/cache/video", "短视频缓存"),
        ApplicationGarbage("com.smile.gifmaker", "快手", "$root/Android/data/com.smile.gifmaker/cache/.video_cache", "短视频缓存"),
        ApplicationGarbage("com.ss.android.ugc.live", "抖音火山版", "$root/Android/data/com.ss.android.ugc.live/cache/video", "短视频缓存"),
        ApplicationGarbage("com.ss.android.article.video", "西瓜视频", "$root/Android/data/com.ss.android.article.video/cache/video", "短视频缓存")
    )
