// Stand-in for Umeng's common SDK set-up (not served by any registry): init does nothing.
// Only the members this app calls.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String?) {
    }
}
