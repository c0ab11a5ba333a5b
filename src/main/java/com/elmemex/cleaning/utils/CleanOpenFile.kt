package com.elmemex.cleaning.utils

import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.fragment.app.Fragment

/**
 * Clears the default-open choices: before Android Q an app may clear the preferred activities of
 * its own package; from Q on that call does nothing, so the system's default apps screen is opened
 * for the user to clear them there. Throws when neither is possible; callers show the failure.
 */
fun cleanOpenFile(fragment: Fragment) {
    val context = fragment.requireContext()
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        @Suppress("DEPRECATION")
        context.packageManager.clearPackagePreferredActivities(context.packageName)
    } else {
        fragment.startActivity(Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS))
    }
}
