package com.elmemex.base

import android.app.Activity

/**
 * Screens that the base module names but the app module supplies, registered at start-up.
 */
enum class ActivityList {
    HomeActivity;

    var activityClass: Class<out Activity>? = null
        private set

    fun setCls(cls: Class<out Activity>) {
        activityClass = cls
    }
}
