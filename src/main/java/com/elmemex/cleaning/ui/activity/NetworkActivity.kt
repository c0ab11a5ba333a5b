/*
 * Shows whether the device has a network, of which type, and whether it is connected. It reads
 * ConnectivityManager in onResume rather than in initView, so the text follows any change of
 * connection made while the screen was in the background.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import kotlinx.android.synthetic.main.act_network_clean.*

class NetworkActivity : BaseActivity2() {

    companion object {
        /**
         * Callers start this screen through this intent, which carries no extras.
         */
        fun getIntent(context: Context) = Intent(context, NetworkActivity::class.java)
    }

    override fun getLayoutId() = R.layout.act_network_clean

    override fun initView() {
        setContentText(R.string.networkTitle)
    }

    override fun initListener() {
    }

    override fun onResume() {
        super.onResume()
        // Read on every return to the screen, so a change of connection shows.
        val info = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo
        // A null info means no active network. WiFi and mobile get their own labels, and any other
        // type shows the system's own type name.
        networkType.text = "网络类型：" + when {
            info == null -> "无网络"
            info.type == ConnectivityManager.TYPE_WIFI -> "WiFi"
            info.type == ConnectivityManager.TYPE_MOBILE -> "移动网络"
            else -> info.typeName
        }
        networkState.text = "连接状态：" + if (info?.isConnected == true) "已连接" else "未连接"
    }
}
