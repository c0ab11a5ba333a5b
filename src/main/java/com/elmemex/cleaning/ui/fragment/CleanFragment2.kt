/*
 * Home-screen fragment whose tiles each open a cleaning or speed-up screen, and which shows how
 * many calendar days have passed since a stored start date. Every tile goes through the overridden
 * startActivity, which only launches the target while storage write permission is granted.
 * Otherwise it keeps the intent in tIntent and shows a dialog that either requests the permission
 * or opens the app's settings page. onRequestPermissionsResult then launches the kept intent once
 * permission is granted.
 */
package com.elmemex.cleaning.ui.fragment

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.elmemex.base.util.SPUtil
import com.elmemex.cleaning.R
import com.elmemex.cleaning.ui.activity.AntivirusActivity
import com.elmemex.cleaning.ui.activity.BigFileActivity
import com.elmemex.cleaning.ui.activity.CleanActivity
import com.elmemex.cleaning.ui.activity.CoolingActivity
import com.elmemex.cleaning.ui.activity.PhoneLoseActivity
import com.elmemex.cleaning.ui.activity.PhotoCleanActivity
import com.elmemex.cleaning.ui.activity.QQCleanActivity
import com.elmemex.cleaning.ui.activity.ShortVideoDesActivity
import com.elmemex.cleaning.ui.activity.StrongAccelerateActivity
import com.elmemex.cleaning.ui.activity.WechatCleanActivity
import java.util.Calendar
import java.util.concurrent.TimeUnit

class CleanFragment2 : Fragment(R.layout.fragment_home_clean) {

    private val REQUEST_PERMISSION_CODE: Int = 111

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The day count is read from the companion object, so the first visit also stores the
        // start date.
        requireView().findViewById<TextView>(R.id.useDay).text = "" + useDay
        initListener()
    }

    private fun initListener() {
        // Each listener calls this fragment's own startActivity, so every tile is checked for
        // permission before it opens.
        requireView().findViewById<TextView>(R.id.startClean).setOnClickListener {
            startActivity(Intent(context, CleanActivity::class.java))
        }
        requireView().findViewById<FrameLayout>(R.id.weChatClean).setOnClickListener {
            startActivity(Intent(context, WechatCleanActivity::class.java))
        }
        requireView().findViewById<FrameLayout>(R.id.qqClean).setOnClickListener {
            startActivity(Intent(context, QQCleanActivity::class.java))
        }
        requireView().findViewById<FrameLayout>(R.id.pictureClean).setOnClickListener {
            startActivity(Intent(context, PhotoCleanActivity::class.java))
        }
        requireView().findViewById<FrameLayout>(R.id.phoneCooling).setOnClickListener {
            startActivity(CoolingActivity.getIntent(requireContext()))
        }
        requireView().findViewById<FrameLayout>(R.id.virus).setOnClickListener {
            startActivity(Intent(context, AntivirusActivity::class.java))
        }
        requireView().findViewById<FrameLayout>(R.id.accelerate).setOnClickListener {
            startActivity(StrongAccelerateActivity.getIntent(requireContext()))
        }
        requireView().findViewById<FrameLayout>(R.id.deepAcceleration).setOnClickListener {
            startActivity(Intent(context, PhoneLoseActivity::class.java))
        }
        requireView().findViewById<FrameLayout>(R.id.shortVideo).setOnClickListener {
            startActivity(Intent(context, ShortVideoDesActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.Large).setOnClickListener {
            startActivity(Intent(context, BigFileActivity::class.java))
        }
    }

    /**
     * Holds the last blocked intent, so it can be launched after onRequestPermissionsResult
     * reports a grant; a later blocked tap replaces it.
     */
    private var tIntent: Intent? = null

    /**
     * Launches directly when storage permission is granted; otherwise it asks the user first, and
     * a tap on cancel drops the launch.
     */
    override fun startActivity(intent: Intent) {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            super.startActivity(intent)
        } else {
            tIntent = intent
            AlertDialog.Builder(requireContext())
                .setCancelable(false)
                .setMessage("由于缺少“读写手机存储”权限，将导致此应用无法正常运行！\n现在去申请权限？")
                .setPositiveButton("去申请") { _, _ ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Android returns false here both before the first request and after the
                        // user has chosen not to be asked again, so both cases take the settings
                        // branch.
                        val showRequestPermission =
                            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        if (showRequestPermission) {
                            requestPermissions(
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                REQUEST_PERMISSION_CODE
                            )
                        } else {
                            // Opens this app's system details page so the user can grant the
                            // permission by hand; the kept intent is not launched from this path.
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            val uri = Uri.fromParts("package", requireContext().packageName, null)
                            intent.data = uri
                            // Calls super so the permission check in the override is skipped for
                            // the settings screen.
                            super.startActivity(intent)
                        }

                    } else {
                        // Below API 23 permissions are granted at install, so the original tapped
                        // intent is launched.
                        super.startActivity(intent)
                    }
                }
                .setNegativeButton("取消") { di, _ -> di.dismiss() }
                .show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Checks the current permission state rather than grantResults, and only for this
        // fragment's own request code.
        if (requestCode == REQUEST_PERMISSION_CODE && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            super.startActivity(tIntent)
        }
    }

    companion object {
        private const val TIME_KEY = "time_key"
        /**
         * Computed once per process. A stored value that is not positive is treated as missing,
         * and today's midnight plus 1 ms is saved and used.
         */
        private val startTime: Long by lazy {
            val time = SPUtil.getInstance().getLong(TIME_KEY, 0L)
            if (time > 0) {
                time
            } else {
                val calendar = Calendar.getInstance()
                calendar[Calendar.HOUR_OF_DAY] = 0
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 1
                SPUtil.getInstance().putLong(TIME_KEY, calendar.timeInMillis)
                calendar.timeInMillis
            }
        }
        /**
         * Day number counted from 1: whole days elapsed since startTime, plus one. Example: with a
         * start at 00:00:00.001 on day one, a reading 36 hours later gives (36h − 1ms) / 24h = 1,
         * plus 1 = 2. Any moment on the first day gives 1.
         */
        val useDay: Int
            get() {
                return ((System.currentTimeMillis() - startTime) /
                        TimeUnit.DAYS.toMillis(1L) + 1L).toInt()
            }
    }
}
