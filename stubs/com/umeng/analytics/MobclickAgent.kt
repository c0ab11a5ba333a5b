// Stand-in for Umeng's analytics SDK (not served by any registry): it records nothing and sends
// nothing. Only the members this app calls.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {

    fun onEvent(context: Context?, eventId: String) {
        Log.d("MobclickAgent", "event $eventId (stand-in, not sent)")
    }

    fun onResume(context: Context?) {
    }
}
