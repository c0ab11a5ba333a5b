package com.elmemex.cleaning.ui.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import kotlinx.android.synthetic.main.act_cooling_clean.*

class CoolingActivity : BaseActivity2() {

    companion object {
        fun getIntent(context: Context) = Intent(context, CoolingActivity::class.java)
    }

    override fun getLayoutId() = R.layout.act_cooling_clean

    override fun initView() {
        setContentText(R.string.coolingTitle)
        temperature.text = "电池温度 ${temperatureText()}"
    }

    override fun initListener() {
        cooling.setOnClickListener {
            cooling.isEnabled = false
            val before = temperatureText()
            val stopped = killBackgroundApps(this)
            coolingResult.text = "正在降温..."
            // The battery cools only some time after the processes are gone.
            cooling.postDelayed({
                val after = temperatureText()
                temperature.text = "电池温度 $after"
                coolingResult.text = "已停止 ${stopped.size} 个后台应用，电池温度 $before → $after"
                cooling.isEnabled = true
            }, StrongAccelerateActivity.READ_AGAIN_DELAY)
        }
    }

    /**
     * The temperature of the last battery broadcast, which the system keeps (sticky); the extra is
     * in tenths of a degree, e.g. 365 gives "36.5℃".
     */
    private fun temperatureText(): String {
        val intent = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?: return "未知"
        return "${intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f}℃"
    }
}
