/*
 * Wraps the app's private "app_sp" preferences with typed reads and writes that take defaults.
 */
package com.elmemex.base.util

import android.content.Context
import android.content.SharedPreferences
import com.elmemex.base.BaseConstant

/**
 * The app's preferences, in one SharedPreferences file of the running application.
 */
class SPUtil private constructor(private val sp: SharedPreferences) {

    companion object {
        private const val NAME = "app_sp"

        /**
         * Each call makes a new wrapper over the same named file, so all instances see the same
         * values.
         */
        fun getInstance() = SPUtil(BaseConstant.application.getSharedPreferences(NAME, Context.MODE_PRIVATE))
    }

    fun getBoolean(key: String, default: Boolean = false) = sp.getBoolean(key, default)

    /**
     * apply() saves in the background, but reads made right after already return the new value.
     */
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getLong(key: String, default: Long = 0L) = sp.getLong(key, default)

    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()
}
