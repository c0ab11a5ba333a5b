// Stand-in for Aliyun's feedback SDK (not served by any registry): there is no feedback service
// behind it, so opening feedback only shows a short notice. Only the members this app calls.
package com.alibaba.sdk.android.feedback.impl

import android.app.Application
import android.widget.Toast

object FeedbackAPI {
    private var application: Application? = null

    fun init(application: Application, appKey: String, appSecret: String) {
        this.application = application
    }

    fun openFeedbackActivity() {
        application?.let { Toast.makeText(it, "反馈服务暂不可用", Toast.LENGTH_SHORT).show() }
    }
}
