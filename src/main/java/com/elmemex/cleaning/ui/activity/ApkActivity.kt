/*
 * A title bar screen whose body is an ApkFragment2 placed in apkContainer.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.ui.fragment.ApkFragment2

/**
 * 安装包管理: hosts ApkFragment2 under the title bar.
 */
class ApkActivity : BaseActivity2() {

    override fun getLayoutId(): Int {
        return R.layout.act_apk_clean
    }

    override fun initView() {
        setContentText(R.string.apkManager)
        // Replace rather than add, so a recreated activity ends up with one fragment in the
        // container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.apkContainer, ApkFragment2())
            .commit()
    }

    override fun initListener() {
    }
}
