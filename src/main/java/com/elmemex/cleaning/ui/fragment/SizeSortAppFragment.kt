/*
 * Supplies AbstractAppFragment with an adapter that orders AppBean rows by fileSize, and binds
 * each row's icon, label, byte total and choose toggle. A toggle keeps the button's selected
 * state, appBean.isCheck and the shared chooseApp collection in step, then refreshes the summary
 * through updateCleanText. Tapping anywhere else on the row opens that app's settings by package
 * name.
 */
package com.elmemex.cleaning.ui.fragment

import android.text.format.Formatter
import com.elmemex.base.baseclass.BaseViewHolder
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.AppAdapter
import com.elmemex.cleaning.bean.AppBean

class SizeSortAppFragment : AbstractAppFragment() {

    override fun getAdapter(): AppAdapter {
        return AppAdapter(
            R.layout.item_software2_clean, listOf(),
            // larger apps first
            Comparator { t1, t2 ->
                if (t1.fileSize > t2.fileSize) {
                    // The order is descending: 5 MB against 2 MB returns -1, so the 5 MB app sorts
                    // ahead. Equal sizes return 0 with no tiebreak.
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
        if (appIcon == null) {
            // With no icon available, the row falls back to the platform's default app icon.
            vh.setImage(R.id.appIcon, android.R.mipmap.sym_def_app_icon)
        } else {
            vh.setImage(R.id.appIcon, appIcon)
        }
        vh.setText(R.id.appLabel, appBean.label)
        // The shown size sums all four byte counts, but sorting uses fileSize alone.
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
            // updateCleanText runs only when add or remove reports that chooseApp actually
            // changed.
            if (when {
                it.isSelected -> chooseApp.add(appBean)
                else -> chooseApp.remove(appBean)
            }) {
                updateCleanText()
            }
        }
        vh.itemView.setOnClickListener {
            appBean.packageName?.let {pk ->
                toAppSetting(pk)
            }
        }
    }
}
