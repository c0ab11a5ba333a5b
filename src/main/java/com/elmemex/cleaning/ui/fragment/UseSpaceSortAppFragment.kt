/*
 * Binds AbstractAppFragment's app list with rows ordered by fileSize, largest first, each showing
 * an icon, a label, a formatted byte total and a choose toggle. The toggle mirrors its selected
 * state into appBean.isCheck and adds to or removes from the shared chooseApp collection, then
 * refreshes the summary with updateCleanText. A tap on the row opens that app's settings screen
 * for its package name.
 */
package com.elmemex.cleaning.ui.fragment

import android.text.format.Formatter
import com.elmemex.base.baseclass.BaseViewHolder
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.AppAdapter
import com.elmemex.cleaning.bean.AppBean

class UseSpaceSortAppFragment : AbstractAppFragment() {

    override fun getAdapter(): AppAdapter {
        return AppAdapter(
            R.layout.item_software2_clean, listOf(),
            // larger apps first
            Comparator { t1, t2 ->
                if (t1.fileSize > t2.fileSize) {
                    // For 5 MB against 2 MB this returns -1, so the larger app comes first. Equal
                    // fileSize values give 0 with no further tiebreak.
                    return@Comparator -1
                }
                if (t1.fileSize == t2.fileSize) {
                    return@Comparator 0
                }
                return@Comparator 1
            }
        )
    }

    override fun onBindView(vh: BaseViewHolder, appBean: AppBean) {
        val appIcon = appBean.icon?.get()
        // When no icon is available, the platform's default app icon is shown instead.
        if (appIcon == null) {
            vh.setImage(R.id.appIcon, android.R.mipmap.sym_def_app_icon)
        } else {
            vh.setImage(R.id.appIcon, appIcon)
        }
        vh.setText(R.id.appLabel, appBean.label)
        // The label shows app, data, cache and fileSize bytes together. Ordering looks only at
        // fileSize.
        vh.setText(
            R.id.appDes,
            Formatter.formatFileSize(
                context,
                appBean.appBytes + appBean.dataBytes +
                        appBean.cacheBytes + appBean.fileSize
            )
        )
        val chooseBT = vh.getView(R.id.appChoose)
        chooseBT.isSelected = appBean.isCheck
        chooseBT.setOnClickListener {
            it.isSelected = !it.isSelected
            appBean.isCheck = it.isSelected
            // Only a change reported by add or remove triggers updateCleanText.
            if (when {
                it.isSelected -> chooseApp.add(appBean)
                else -> chooseApp.remove(appBean)
            }) {
                updateCleanText()
            }
        }
        vh.itemView.setOnClickListener {
            appBean.packageName?.let { pk ->
                toAppSetting(pk)
            }
        }
    }
}
