/*
 * Checks that each clickable link in the agreement dialog opens the agreement screen with the
 * matching title. Each span is clicked in turn, and the intent it started is fed to a new
 * AgreementContentActivity. The span's own text is then paired with the title that screen shows.
 */
package com.elmemex.base

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.elmemex.app.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AgreementContentActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theDialogLinksOpenTheServiceAgreementAndThePrivacyPolicy() {
        // Empty preferences make this a first run, so the splash shows the agreement dialog.
        BaseConstant.application.getSharedPreferences("app_sp", 0).edit().clear().commit()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val content = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.agreementContent)
        val text = content.text as Spanned
        val shown = text.getSpans(0, text.length, ClickableSpan::class.java).map { span ->
            span.onClick(content)
            val intent = shadowOf(app).nextStartedActivity
            val screen = Robolectric.buildActivity(AgreementContentActivity::class.java, intent).setup().get()
            // Pairs the linked text, book-title brackets included, with the title on the opened
            // screen.
            text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString() to
                screen.findViewById<TextView>(R.id.agreementContentTitle).text.toString()
        }
        assertEquals(listOf("《用户服务协议》" to "用户服务协议", "《隐私政策》" to "隐私政策"), shown)
    }
}
