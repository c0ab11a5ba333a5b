/*
 * Builds the list of leftover-directory entries for apps that are no longer installed.
 */
package com.elmemex.cleaning.file

import android.os.Build
import com.elmemex.cleaning.utils.getInstallAppPackageName

object PathManager {

    /**
     * 获取卸载残留的所有目录
     */
    fun getUnloadingResiduePath(): List<ApplicationGarbage> {
        // Without the installed names nothing can be excluded, so an empty list is returned.
        val appName = getInstallAppPackageName() ?: return emptyList()
        val list = applicationGarbagePath.toMutableList()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // An entry is dropped when appName contains its package name.
            list.removeIf { appName.contains(it.packageName) }
        } else {
            list.removeAll(applicationGarbagePath.filter { appName.contains(it.packageName) })
        }
        return list
    }
}
