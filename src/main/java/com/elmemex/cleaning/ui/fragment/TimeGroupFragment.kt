/*
 * Sorts files into three age buckets by last-modified time as onNextFile receives them, and lets a
 * radio group switch currentData between every file and one bucket. The two cutoffs are computed
 * once when the class loads, so they stay fixed for the life of the process. deleteFile prunes the
 * buckets and the shown list before the base class handles the deletion. inCheckedTab lets
 * subclasses test a file against the tab that is checked now.
 */
package com.elmemex.cleaning.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.MutableLiveData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.FileBean
import java.util.Calendar

abstract class TimeGroupFragment<T : FileBean>(paths: Array<String>) : FileFragment<T>(
    paths, R.layout.base_fragment_tab
) {
    companion object {
        private val oneDateTime: Long
        private val threeDateTime: Long

        // timestamps of the current moment moved back by one and by three months
        init {
            val calendar = Calendar.getInstance()
            val y: Int = calendar.get(Calendar.YEAR)
            val m: Int = calendar.get(Calendar.MONTH)

            // Months are counted from year zero so that subtracting crosses year boundaries. For
            // January 2024 this gives 2024*12+0-1, which splits back into year 2023 and month 11,
            // December. The day and time of day stay as they are now.
            val oneAll = y * 12 + m - 1
            val oneYear = oneAll / 12
            val oneMonth = oneAll % 12
            calendar.set(Calendar.YEAR, oneYear)
            calendar.set(Calendar.MONTH, oneMonth)
            oneDateTime = calendar.timeInMillis

            // The same arithmetic for three months lands on October 2023 from January 2024.
            // Setting both fields again overwrites the one-month values on the reused calendar.
            val threeAll = y * 12 + m - 3
            val threeYear = threeAll / 12
            val threeMonth = threeAll % 12
            calendar.set(Calendar.YEAR, threeYear)
            calendar.set(Calendar.MONTH, threeMonth)

            threeDateTime = calendar.timeInMillis
        }
    }


    protected val oneMonthData = ArrayList<T>()
    protected val threeMonthData = ArrayList<T>()
    protected val outThreeMonthData = ArrayList<T>()

    protected val currentData = MutableLiveData<List<T>>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first value is fileData itself, while tab switches post a toList snapshot. An id
        // that matches no button leaves currentData as it was.
        currentData.value = fileData
        requireView().findViewById<RadioGroup>(R.id.baseTabRadioGroup)
            .setOnCheckedChangeListener { _, i ->
                when (i) {
                    requireView().findViewById<RadioButton>(R.id.allButton).id -> {
                        currentData.value = fileData.toList()
                    }
                    requireView().findViewById<RadioButton>(R.id.oneMonthButton).id -> {
                        currentData.value = oneMonthData.toList()
                    }
                    requireView().findViewById<RadioButton>(R.id.threeMonthButton).id -> {
                        currentData.value = threeMonthData.toList()
                    }
                    requireView().findViewById<RadioButton>(R.id.outThreeMonthButton).id -> {
                        currentData.value = outThreeMonthData.toList()
                    }
                }
            }
    }


    override fun deleteFile() {
        // Deleted files are dropped from each bucket and from the shown list so that switching
        // tabs does not bring them back; before super, which clears the selection.
        oneMonthData.removeAll(selectFile)
        threeMonthData.removeAll(selectFile)
        outThreeMonthData.removeAll(selectFile)
        currentData.value = currentData.value?.minus(selectFile)
        super.deleteFile()
    }


    /**
     * Whether f, already sorted into its bucket by onNextFile, belongs to the checked tab; 全部, and
     * a fragment with no view yet, take every file.
     */
    protected fun inCheckedTab(f: T) =
        when (view?.findViewById<RadioGroup>(R.id.baseTabRadioGroup)?.checkedRadioButtonId) {
            R.id.oneMonthButton -> f in oneMonthData
            R.id.threeMonthButton -> f in threeMonthData
            R.id.outThreeMonthButton -> f in outThreeMonthData
            else -> true
        }

    override fun onNextFile(f: T) {
        when {
            // The buckets do not overlap and the comparisons are strict, so a file modified
            // exactly at a cutoff goes to the older bucket. With the cutoffs above, a file from
            // November 2023 lands in threeMonthData.
            f.fileLastModified > oneDateTime ->
                oneMonthData.add(f)
            f.fileLastModified > threeDateTime ->
                threeMonthData.add(f)
            else ->
                outThreeMonthData.add(f)
        }
    }
}
