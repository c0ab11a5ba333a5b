package com.elmemex.cleaning.ui.activity

import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import kotlinx.android.synthetic.main.act_about_clean.*

class AboutActivity : BaseActivity2() {

    override fun getLayoutId() = R.layout.act_about_clean

    override fun initView() {
        setContentText(R.string.aboutUs)
        // Name and version are read from this package, so they always match the installed app.
        appName.text = applicationInfo.loadLabel(packageManager)
        appVersion.text = getString(
            R.string.aboutVersion,
            packageManager.getPackageInfo(packageName, 0).versionName
        )
    }

    override fun initListener() {
    }
}
