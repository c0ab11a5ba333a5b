package com.elmemex.cleaning.ui.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.text.format.Formatter
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import kotlinx.android.synthetic.main.act_accelerate_clean.*

/**
 * Asks the system to stop the background processes of every other running app and returns the
 * packages asked. Processes in the foreground are left running by the system itself.
 */
fun killBackgroundApps(context: Context): List<String> {
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Null when no process can be seen.
    val packages = (am.runningAppProcesses ?: emptyList())
        .flatMap { it.pkgList?.toList() ?: listOf(it.processName.substringBefore(':')) }
        .distinct()
        .filter { it != context.packageName }
    packages.forEach { am.killBackgroundProcesses(it) }
    return packages
}

class StrongAccelerateActivity : BaseActivity2() {

    companion object {
        fun getIntent(context: Context) = Intent(context, StrongAccelerateActivity::class.java)

        /**
         * Memory comes back only after the stopped processes are gone, so it is read again after
         * this delay.
         */
        const val READ_AGAIN_DELAY = 2000L
    }

    override fun getLayoutId() = R.layout.act_accelerate_clean

    override fun initView() {
        setContentText(R.string.accelerateTitle)
        showMemory()
    }

    override fun initListener() {
        accelerate.setOnClickListener {
            accelerate.isEnabled = false
            val availBefore = showMemory().availMem
            val stopped = killBackgroundApps(this)
            accelerateResult.text = "正在加速..."
            accelerate.postDelayed({
                val freed = (showMemory().availMem - availBefore).coerceAtLeast(0L)
                accelerateResult.text =
                    "已停止 ${stopped.size} 个后台应用，释放内存 ${Formatter.formatFileSize(this, freed)}"
                accelerate.isEnabled = true
            }, READ_AGAIN_DELAY)
        }
    }

    private fun showMemory(): ActivityManager.MemoryInfo {
        val info = ActivityManager.MemoryInfo()
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        val used = info.totalMem - info.availMem
        // e.g. 3 GB used of 4 GB gives 75%.
        val percent = if (info.totalMem > 0) used * 100 / info.totalMem else 0
        memoryUsed.text = "已用内存 ${Formatter.formatFileSize(this, used)} / " +
                "${Formatter.formatFileSize(this, info.totalMem)}（$percent%）"
        return info
    }
}
