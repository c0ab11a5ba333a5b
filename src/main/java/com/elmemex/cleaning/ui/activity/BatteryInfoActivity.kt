/*
 * Shows the battery level, status, health, temperature, voltage and technology. It reads them from
 * the sticky battery broadcast when the screen opens, and the receiver redraws them on each later
 * broadcast until the activity is destroyed.
 */
package com.elmemex.cleaning.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import kotlinx.android.synthetic.main.act_battery_info_clean.*

class BatteryInfoActivity : BaseActivity2() {

    // Redraws all fields on each battery change while it is registered.
    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showBattery(intent)
        }
    }

    override fun getLayoutId() = R.layout.act_battery_info_clean

    override fun initView() {
        setContentText(R.string.batteryTitle)
        // Returns the last battery broadcast the system keeps, and each later one reaches the
        // receiver.
        registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let {
            showBattery(it)
        }
    }

    override fun initListener() {
    }

    private fun showBattery(intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // Level as a percent of scale, with integer division; e.g. level 45 on a scale of 50 gives
        // 90%. A scale of 0 or less shows the raw level.
        batteryLevel.text = "电量：${if (scale > 0) level * 100 / scale else level}%"
        // A status code other than the four listed, or a missing one, shows as unknown.
        batteryStatus.text = "状态：" + when (intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "充电中"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "放电中"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "未充电"
            BatteryManager.BATTERY_STATUS_FULL -> "已充满"
            else -> "未知"
        }
        // Health codes not listed here, or a missing code, show as unknown.
        batteryHealth.text = "健康：" + when (intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)) {
            BatteryManager.BATTERY_HEALTH_GOOD -> "良好"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "过热"
            BatteryManager.BATTERY_HEALTH_DEAD -> "损坏"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "电压过高"
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "故障"
            BatteryManager.BATTERY_HEALTH_COLD -> "过冷"
            else -> "未知"
        }
        // Tenths of a degree, e.g. 312 gives 31.2℃.
        batteryTemperature.text =
            "温度：${intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f}℃"
        // Shown as given, in millivolts.
        batteryVoltage.text = "电压：${intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)}mV"
        batteryTechnology.text =
            "技术：${intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: "未知"}"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView, so the receiver does not outlive the activity.
        unregisterReceiver(batteryReceiver)
    }
}
