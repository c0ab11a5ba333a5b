/*
 * Shows a grid of management tiles whose clicks launch screen activities, and overrides
 * startActivity so every launch from this fragment first checks the storage write permission. When
 * that permission is missing, the target intent is parked in tIntent and a dialog offers to obtain
 * it, either through the system request or the app's settings page. onRequestPermissionsResult
 * then re-checks the permission and launches the parked intent, so tIntent carries the pending
 * target across that round trip.
 */
package com.elmemex.cleaning.ui.fragment

import android.Manifest.permission
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.elmemex.cleaning.R
import com.elmemex.cleaning.ui.activity.AntivirusActivity
import com.elmemex.cleaning.ui.activity.CoolingActivity
import com.elmemex.cleaning.ui.activity.NetworkActivity
import com.elmemex.cleaning.ui.activity.PhotoCleanActivity
import com.elmemex.cleaning.ui.activity.QQActivity
import com.elmemex.cleaning.ui.activity.SoftwareManagerActivity
import com.elmemex.cleaning.ui.activity.StrongAccelerateActivity
import com.elmemex.cleaning.ui.activity.VideoManagerActivity2
import com.elmemex.cleaning.ui.activity.WeChatActivity

class ManagerFragment : Fragment(R.layout.fragment_home_management) {
    /**
     * Target held while the dialog or permission request is pending; each ungranted launch
     * overwrites it, so only the latest tap is resumed.
     */
    private var tIntent: Intent? = null
    /**
     * Tags the request made in startActivity so onRequestPermissionsResult acts only on its own
     * result.
     */
    private val REQUEST_PERMISSION_CODE = 111
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Listeners are bound here because requireView throws until the fragment's view exists.
        requireView().findViewById<FrameLayout>(R.id.albumManager).setOnClickListener {
            startActivity(Intent(context, PhotoCleanActivity::class.java))
        }

        requireView().findViewById<FrameLayout>(R.id.weChatManager).setOnClickListener {
            startActivity(Intent(context, WeChatActivity::class.java))
        }

        requireView().findViewById<FrameLayout>(R.id.qqManager).setOnClickListener {
            startActivity(Intent(context, QQActivity::class.java))
        }

        requireView().findViewById<FrameLayout>(R.id.videoManager).setOnClickListener {
            startActivity(Intent(requireContext(), VideoManagerActivity2::class.java))
        }


        requireView().findViewById<FrameLayout>(R.id.softwareManager).setOnClickListener {
            startActivity(Intent(context, SoftwareManagerActivity::class.java))
        }

        requireView().findViewById<FrameLayout>(R.id.fileManager).setOnClickListener {
        }

        requireView().findViewById<FrameLayout>(R.id.allAntivirus).setOnClickListener {
            startActivity(Intent(context, AntivirusActivity::class.java))
        }

        requireView().findViewById<FrameLayout>(R.id.phoneAccelerate).setOnClickListener {
            startActivity(StrongAccelerateActivity.getIntent(requireContext()))
        }

        requireView().findViewById<FrameLayout>(R.id.phoneCoolingDown).setOnClickListener {
            startActivity(CoolingActivity.getIntent(requireContext()))
        }

        requireView().findViewById<FrameLayout>(R.id.network).setOnClickListener {
            startActivity(NetworkActivity.getIntent(requireContext()))
        }

    }

    /**
     * Every call, including the tile listeners above, passes through this check; launches that
     * must skip it call super.startActivity directly, which also keeps the dialog's own launches
     * from re-entering the check.
     */
    override fun startActivity(targetIntent: Intent) {
        if (ContextCompat.checkSelfPermission(requireContext(), permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
            super.startActivity(targetIntent)
        } else {
            tIntent = targetIntent
            // Not cancelable, so back or an outside touch cannot dismiss it and the user must pick
            // one of the two buttons.
            AlertDialog.Builder(requireContext())
                .setCancelable(false)
                .setMessage("由于缺少“读写手机存储”权限，将导致此应用无法正常运行！\n" + "现在去申请权限？")
                .setPositiveButton("去申请") { _, _ ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val showRequestPermission = shouldShowRequestPermissionRationale(
                            permission.WRITE_EXTERNAL_STORAGE
                        )
                        if (!showRequestPermission) {// 权限被拒绝且点击了拒绝不再提示
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.fromParts("package", requireContext().packageName, null)
                            // The settings page opens instead of the target; nothing resumes
                            // tIntent on return from it, so the user must tap the tile again.
                            super.startActivity(intent)
                        } else {
                            // The fragment's own requestPermissions is used so the result is
                            // delivered to this fragment's onRequestPermissionsResult under
                            // REQUEST_PERMISSION_CODE.
                            requestPermissions(
                                arrayOf(
                                    permission.WRITE_EXTERNAL_STORAGE
                                ),
                                REQUEST_PERMISSION_CODE
                            )
                        }
                    } else {
                        super.startActivity(targetIntent)
                    }
                }
                .setNegativeButton("取消") { di, _ ->
                    di.dismiss()
                }
                .show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission is read again from the system rather than from grantResults, so the
        // parked intent launches only when the grant actually holds.
        if (requestCode == REQUEST_PERMISSION_CODE &&
            ContextCompat.checkSelfPermission(requireContext(), permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            // Calls super so the launch does not go through the permission check again.
            super.startActivity(tIntent)
        }
    }
}
