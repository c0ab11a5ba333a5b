/*
 * Keeps the user out of the home screen until the user agreement is accepted and the storage-write
 * permission is settled. onCreate shows AgreementDialog. Its positive action either goes home
 * after half a second or requests the permission. A refused request leads to a non-cancellable
 * dialog that asks again, opens the app's settings page, or goes home without the grant. Each path
 * ends in gotoHome, which also finishes the splash.
 */
package com.elmemex.app

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.elmemex.base.AgreementDialog
import com.elmemex.cleaning.ui.activity.HomeActivity2

class SplashActivity : AppCompatActivity(R.layout.activity_splash) {

    companion object {
        /**
         * Shared by the permission request and the settings-page launch, so both results are
         * recognised by one check.
         */
        private const val REQUEST_PERMISSION_CODE = 111
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AgreementDialog.showDialog(this) {
            // Runtime permissions exist only from API 23 (M); below that the install-time grant is
            // enough and the flow goes straight to the delayed home jump.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermissions(permissions)) {
                Handler(Looper.getMainLooper()).postDelayed({
                    gotoHome()
                }, 500)
            } else {
                // The answer arrives in onRequestPermissionsResult under this request code.
                requestPermissions(permissions, REQUEST_PERMISSION_CODE)
            }
        }
    }

    // true only when every permission is already granted
    private fun checkSelfPermissions(permissions: Array<String>) = permissions.all {
        ContextCompat.checkSelfPermission(this@SplashActivity, it) == PackageManager.PERMISSION_GRANTED
    }

    private fun gotoHome() {
        startActivity(Intent(this, HomeActivity2::class.java))
        finish()
    }

    /**
     * Back from the settings page the permission is requested again: the system answers at once,
     * which goes home once it is granted or brings the dialog back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PERMISSION_CODE) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_PERMISSION_CODE)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // all is true on an empty array, so a request that returns no results, as when it is
        // interrupted, counts as granted and goes home.
        val grant = grantResults.all {
            it == PackageManager.PERMISSION_GRANTED
        }
        if (grant) {
            gotoHome()
        } else {
            val mustPermission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // Checks the live permission state once more, so a grant the results array does not
            // show still leads home.
            if (this.checkSelfPermissions(mustPermission)) {
                gotoHome()
            } else {
                // Not cancellable, so the user must leave it through one of the two buttons.
                AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("由于缺少“读写手机存储”权限，将导致此应用无法正常运行！\n现在去申请权限？")
                    .setPositiveButton("去申请", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                val shouldShowRequestPermissionRationale =
                                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                // True after an earlier denial without "don't ask again", when the
                                // system dialog can still appear; false after a permanent denial,
                                // when only the settings page can grant it.
                                if (shouldShowRequestPermissionRationale) {
                                    this@SplashActivity.requestPermissions(
                                        mustPermission,
                                        REQUEST_PERMISSION_CODE
                                    )
                                } else {
                                    val localIntent = Intent()
                                    localIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    // The package URI points the settings screen at this app's own
                                    // details page.
                                    localIntent.data = Uri.fromParts(
                                        "package",
                                        this@SplashActivity.applicationContext.packageName,
                                        null
                                    )
                                    startActivityForResult(localIntent, REQUEST_PERMISSION_CODE)
                                }
                            } else {
                                // Reached only below API 23, where there is no runtime grant to
                                // ask for.
                                gotoHome()
                            }
                        }
                    })
                    .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            gotoHome()
                        }
                    })
                    .show()
            }
        }
    }
}
