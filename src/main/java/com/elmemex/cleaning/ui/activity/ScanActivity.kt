package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.GarbageBean
import kotlinx.android.synthetic.main.act_scan_clean.*
import kotlin.concurrent.thread

/**
 * Deletes the garbage CleanActivity selected, then shows the freed size on CompleteActivity.
 */
class ScanActivity : AppCompatActivity() {

    companion object {
        /**
         * The selection handed over by CleanActivity right before it starts this screen.
         */
        var garbage: List<GarbageBean> = emptyList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_scan_clean)
        scanLoading.startAnim()

        val selected = garbage
        garbage = emptyList()
        thread {
            // Only files that are really gone count as freed.
            var size = 0L
            selected.flatMap { it.items }.flatMap { it.files }.forEach {
                val length = it.length()
                if (it.delete()) size += length
            }
            runOnUiThread {
                startActivity(Intent(this, CompleteActivity::class.java).putExtra("size_key", size))
                finish()
            }
        }
    }
}
