/*
 * Fills the agreement screen's title and text from one extra, and its back view closes the screen.
 */
package com.elmemex.base

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the service agreement for "agreement_flag" = "fuwu" and the privacy policy for "yingsi".
 */
class AgreementContentActivity : AppCompatActivity(R.layout.act_agreement_content) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any flag other than "fuwu", including none, shows the privacy policy.
        val isService = intent.getStringExtra("agreement_flag") == "fuwu"
        findViewById<TextView>(R.id.agreementContentTitle)
            .setText(if (isService) R.string.serviceAgreementTitle else R.string.privacyPolicyTitle)
        findViewById<TextView>(R.id.agreementContentText)
            .setText(if (isService) R.string.serviceAgreement else R.string.privacyPolicy)
        findViewById<TextView>(R.id.agreementBack).setOnClickListener { finish() }
    }
}
