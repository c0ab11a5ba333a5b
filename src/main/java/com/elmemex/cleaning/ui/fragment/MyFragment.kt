/*
 * Builds the "my" page: while its view exists it is registered with FileManager as a file
 * callback, and its rows open feedback, about and the two agreement screens or run cleanOpenFile.
 * Feedback, about and clean taps each log an analytics event first. The clean action is throttled
 * by preTime to once per three seconds and reports success or failure by toast.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.widget.RelativeLayout
import android.widget.Toast
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.elmemex.base.AgreementContentActivity
import com.elmemex.base.baseclass.BaseFragment2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.file.FileType
import com.elmemex.cleaning.file.NextFileCallback
import com.elmemex.cleaning.ui.activity.AboutActivity
import com.elmemex.cleaning.utils.cleanOpenFile
import com.umeng.analytics.MobclickAgent

class MyFragment : BaseFragment2(), NextFileCallback {

    override fun getLayoutId() = R.layout.frag_my_clean

    override fun initView() {
        // Paired with removeCallBack in onDestroyView so the registration lasts only as long as
        // this view.
        FileManager.addCallBack(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_mine_feedback)
            .setOnClickListener {
                MobclickAgent.onEvent(context, "30001-yijianfankui-click")
                FeedbackAPI.openFeedbackActivity()
            }
        requireView().findViewById<RelativeLayout>(R.id.rl_about_us)
            .setOnClickListener {
                MobclickAgent.onEvent(context, "30003-guanyuwomen-click")
                context?.startActivity(
                    Intent(
                        context,
                        AboutActivity::class.java
                    )
                )
            }
        requireView().findViewById<RelativeLayout>(R.id.rl_clean)
            .setOnClickListener {
                try {
                    MobclickAgent.onEvent(context, "30002-qingchumoren-click")
                    // Runs only when more than 3000 ms have passed since the last success: with
                    // preTime 10000, a tap at 12500 gives -500 and is ignored, while one at 13001
                    // runs; the initial 0 lets the first tap through.
                    if (System.currentTimeMillis() - (preTime + 3000) > 0) {
                        cleanOpenFile(this)
                        Toast.makeText(
                            context,
                            R.string.cleanSuccess,
                            Toast.LENGTH_SHORT
                        ).show()
                        // Stamped only after cleanOpenFile returns without throwing, so a failed
                        // attempt can be retried at once.
                        preTime = System.currentTimeMillis()
                    }
                } catch (e: Exception) {
                    // Any exception from the event log or from cleanOpenFile ends here as a
                    // failure toast.
                    Toast.makeText(
                        context,
                        R.string.cleanFail,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        requireView().findViewById<RelativeLayout>(R.id.agreement)
            .setOnClickListener {
                val intent = Intent(context, AgreementContentActivity::class.java)
                intent.putExtra("agreement_flag", "fuwu")
                startActivity(intent)
            }
        requireView().findViewById<RelativeLayout>(R.id.privacy)
            .setOnClickListener {
                val intent = Intent(context, AgreementContentActivity::class.java)
                intent.putExtra("agreement_flag", "yingsi")
                startActivity(intent)
            }
    }

    /**
     * Required by NextFileCallback; this page does nothing with the file or completion events it
     * receives.
     */
    override fun onNextFile(type: FileType, fileBean: FileBean) {
    }

    override fun onComplete() {
    }

    private var preTime = 0L

    override fun onDestroyView() {
        super.onDestroyView()
        FileManager.removeCallBack(this)
    }

    override fun initListener() {
    }
}
