/*
 * Shows the user-agreement dialog until the user accepts it, and remembers acceptance in SPUtil
 * under the key "agreement". showDialog runs the caller's action at once when acceptance is
 * stored. Otherwise it builds the dialog, wires both buttons and shows it. onCreate puts the app's
 * label in the title and builds a message whose two bracketed titles are links to
 * AgreementContentActivity. Declining finishes the host activity.
 */
package com.elmemex.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.elmemex.base.util.SPUtil

class AgreementDialog(context: Context) : Dialog(context) {

    companion object {
        private const val key = "agreement"

        fun showDialog(activity: Activity, positiveAction: () -> Unit) {
            if (!SPUtil.getInstance().getBoolean(key)) {
                AgreementDialog(activity)
                    .setOnNegativeClick {
                        it.dismiss()
                        activity.finish()
                    }
                    .setOnPositiveClick {
                        it.dismiss()
                        positiveAction()
                    }
                    .show()
            } else {
                positiveAction()
            }
        }
    }

    init {
        // The layout is set here, not in onCreate, because setOnPositiveClick and
        // setOnNegativeClick call findViewById before show() triggers onCreate.
        setContentView(R.layout.dialog_agreement)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app's display label, used both as the title and inside the message.
        val label = context.run { applicationInfo.loadLabel(packageManager) }
        findViewById<TextView>(R.id.agreementTitle).text = label
        val service = SpannableString("《用户服务协议》")
        val privacy = SpannableString("《隐私政策》")
        // Each span covers its whole bracketed title, from 0 to its length. The two spans differ
        // only in the agreement_flag extra they pass to AgreementContentActivity.
        service.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, AgreementContentActivity::class.java)
                intent.putExtra("agreement_flag","fuwu")
                context.startActivity(intent)
            }
        }, 0, service.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacy.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, AgreementContentActivity::class.java)
                intent.putExtra("agreement_flag","yingsi")
                context.startActivity(intent)
            }
        }, 0, privacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val builder = SpannableStringBuilder()
            .append("尊敬的用户欢迎使用“$label“\n在您使用前请仔细阅读")
            .append(service).append("和").append(privacy)
            .append(",包括将严格遵守您同意的各项条款使用您的信息," +
                    "以便为您提供更好的服务。\n点击“同意”意味着您以阅读并同意。")
        findViewById<TextView>(R.id.agreementContent).apply {
            text = builder
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Returns the dialog itself so the calls can be chained. The caller's handler runs first, so
     * the acceptance flag is written only after it returns.
     */
    fun setOnPositiveClick(unit: (dialog: Dialog) -> Unit) = apply {
        findViewById<TextView>(R.id.yes).setOnClickListener {
            unit(this)
            SPUtil.getInstance().putBoolean(key, true)
        }
    }

    fun setOnNegativeClick(unit: (dialog: Dialog) -> Unit) = apply {
        findViewById<TextView>(R.id.no).setOnClickListener {
            unit(this)
        }
    }
}
