/*
 * A base fragment that lists the apps without the system flag and uninstalls the chosen ones
 * through the system's uninstall screen. Subclasses supply the adapter, bind each row, fill
 * chooseApp and call updateCleanText. The list loads once in onCreate on a coroutine. A package
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, adds newly installed
 * apps and drops removed ones, both from the list and from chooseApp.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.format.Formatter
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.elmemex.base.baseclass.BaseViewHolder
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.AppAdapter
import com.elmemex.cleaning.bean.AppBean
import kotlinx.android.synthetic.main.fragment_apk2.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The installed apps (system apps left out) in the adapter of getAdapter(), each row bound by
 * onBindView. Uses the APK screen's list-and-button layout; the button uninstalls the chosen apps.
 */
abstract class AbstractAppFragment : Fragment(R.layout.fragment_apk2) {

    /**
     * 选中要卸载的应用
     */
    protected val chooseApp = HashSet<AppBean>()

    /**
     * Set in onCreate from getAdapter, so the receiver and onViewCreated rely on onCreate having
     * run first.
     */
    private lateinit var adapter: AppAdapter

    abstract fun getAdapter(): AppAdapter

    abstract fun onBindView(vh: BaseViewHolder, appBean: AppBean)

    /**
     * An installed app is added; an uninstalled one leaves the list and the choice.
     */
    private val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The package name is the part after package: in the intent's data. An intent without
            // data is ignored.
            val packageName = intent.data?.schemeSpecificPart ?: return
            if (intent.action == Intent.ACTION_PACKAGE_ADDED) {
                GlobalScope.launch {
                    // A package that can no longer be found makes getApplicationInfo throw; the
                    // broadcast is then dropped.
                    val info = runCatching {
                        context.packageManager.getApplicationInfo(packageName, 0)
                    }.getOrNull() ?: return@launch
                    val appBean = AppBean(info)
                    // The bean is built off the main thread and handed to onPackageAdd only on the
                    // UI thread.
                    activity?.runOnUiThread { onPackageAdd(appBean) }
                }
            } else {
                // Any action other than ACTION_PACKAGE_ADDED is taken as a removal, since only the
                // two actions are registered.
                adapter.listData.firstOrNull { it.packageName == packageName }?.let {
                    adapter.removeItem(it)
                    // The button text is rebuilt only when the removed app had been chosen.
                    if (chooseApp.remove(it)) updateCleanText()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = getAdapter()
        // Rows are bound through the abstract onBindView, so each subclass decides what a row
        // shows.
        adapter.bindView = { vh, appBean -> onBindView(vh, appBean) }
        requireContext().registerReceiver(packageReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addDataScheme("package")
        })
        val packageManager = requireContext().packageManager
        // Sizes and usage are read per app off the main thread; each app is shown once read.
        GlobalScope.launch {
            // Infix and binds tighter than ==, so the filter reads (flags and FLAG_SYSTEM) == 0
            // and keeps only apps without the system flag.
            packageManager.getInstalledApplications(0)
                .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 }
                .forEach {
                    val appBean = AppBean(it)
                    // Each app is posted as soon as its bean is built, so the list grows while it
                    // loads.
                    activity?.runOnUiThread { adapter.addItem(appBean) }
                }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        apkRecyclerView.layoutManager = LinearLayoutManager(context)
        apkRecyclerView.adapter = adapter
        // chooseApp is not changed here. An uninstall the user cancels leaves the app chosen,
        // since only a removal broadcast clears it.
        apkCleanBtn.setOnClickListener {
            // The system asks to confirm each one; the list follows the removal broadcasts.
            chooseApp.forEach {
                startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:" + it.packageName)))
            }
        }
        updateCleanText()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        requireContext().unregisterReceiver(packageReceiver)
    }

    /**
     * The ?. calls make the button updates do nothing while the view does not exist, for example
     * on a removal broadcast that arrives after the view is gone.
     */
    protected fun updateCleanText() {
        if (chooseApp.isEmpty()) {
            apkCleanBtn?.visibility = View.GONE
        } else {
            // The same four byte counts as each row shows.
            val size = chooseApp.map { it.appBytes + it.dataBytes + it.cacheBytes + it.fileSize }.sum()
            // For example, two apps whose four counts add up to 10 MB and 5 MB give 卸载 followed by
            // about 15 MB and 2个应用.
            apkCleanBtn?.visibility = View.VISIBLE
            apkCleanBtn?.text = "卸载" + Formatter.formatFileSize(context, size) + "，" + chooseApp.size + "个应用"
        }
    }

    /**
     * Opens the system's details screen for packageName, passed as a package URI.
     */
    protected fun toAppSetting(packageName: String) {
        startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", packageName, null))
        )
    }

    /**
     * Open so subclasses can change how a newly installed app is added; by default it is appended.
     */
    open fun onPackageAdd(appBean: AppBean) {
        adapter.addItem(appBean)
    }
}
