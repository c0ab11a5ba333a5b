/*
 * Wires the "my" page's rows once the activity is created: about, feedback, the two agreement
 * screens selected by the agreement_flag extra, and a cleanOpenFile action throttled to once per
 * three seconds with success or failure toasts.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.elmemex.base.AgreementContentActivity
import com.elmemex.cleaning.R
import com.elmemex.cleaning.ui.activity.AboutActivity
import com.elmemex.cleaning.utils.cleanOpenFile

class MyFragment2 : Fragment(R.layout.fragment_home_my) {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initListener()
    }

    private fun initListener() {
        requireView().findViewById<FrameLayout>(R.id.aboutUs).setOnClickListener {
           startActivity(Intent(context, AboutActivity::class.java))
        }

        requireView().findViewById<FrameLayout>(R.id.feedback).setOnClickListener {
            FeedbackAPI.openFeedbackActivity()
        }

        requireView().findViewById<TextView>(R.id.useA).setOnClickListener {
            // agreement_flag picks which agreement the activity shows: "fuwu" here, "yingsi" for
            // the row below.
            val intent = Intent(context, AgreementContentActivity::class.java)
            intent.putExtra("agreement_flag", "fuwu")
            startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.yinsi).setOnClickListener {
            val intent = Intent(context, AgreementContentActivity::class.java)
            intent.putExtra("agreement_flag", "yingsi")
            startActivity(intent)
        }

        requireView().findViewById<FrameLayout>(R.id.cleanOpen).setOnClickListener {
            try {
                // A tap within three seconds of the last success does nothing and shows no toast;
                // with preTime 5000, a tap at 7000 gives -1000 and is skipped.
                if (System.currentTimeMillis() - (preTime + 3000) > 0) {
                    cleanOpenFile(this)
                    Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT)
                        .show()
                    preTime = System.currentTimeMillis()
                }
            } catch (e: Exception) {
                // preTime is left unchanged here, so the next tap retries immediately.
                Toast.makeText(context, "清除失败", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Time of the last successful clean in epoch milliseconds; 0 means none yet, so the first tap
     * always passes the gate.
     */
    private var preTime = 0L
}
