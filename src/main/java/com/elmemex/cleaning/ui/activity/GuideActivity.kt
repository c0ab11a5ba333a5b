/*
 * Full-screen guide page that loads the guide drawable through Glide under a transparent status
 * bar with dark icons, and closes on the first touch.
 */
package com.elmemex.cleaning.ui.activity

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.elmemex.cleaning.R
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.act_guide_clean.*

class GuideActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.act_guide_clean)
        ImmersionBar.with(this)
                .statusBarColor(android.R.color.transparent)
                .statusBarDarkFont(true)
                .init()
        // The sticky immersive flag is ORed into the existing flags, so the flags ImmersionBar
        // already set stay in place.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        Glide.with(this)
                .load(R.drawable.guide)
                .into(imageView)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Any touch event that reaches the activity finishes it.
        finish()
        return super.onTouchEvent(event)
    }

}
