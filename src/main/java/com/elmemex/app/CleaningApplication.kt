/*
 * Sets up the feedback and Umeng analytics SDKs after the base class's own startup, then binds
 * HomeActivity2 to the ActivityList.HomeActivity entry.
 */
package com.elmemex.app

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.elmemex.base.ActivityList
import com.elmemex.base.BaseApplication
import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.ui.activity.HomeActivity2
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class CleaningApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        // 阿里云反馈appKey
        FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET")
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", BaseConstant.channel, UMConfigure.DEVICE_TYPE_PHONE, null)
        MobclickAgent.onResume(this)
        ActivityList.HomeActivity.setCls(HomeActivity2::class.java)
    }
}
