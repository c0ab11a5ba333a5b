package com.elmemex.base.baseclass

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.base.R

/**
 * Sets getLayoutId() as content, then calls initView and initListener. With isActionBar() the
 * content sits under a title bar with a back button, whose title setContentText sets.
 */
abstract class BaseActivity2 : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initListener()

    open fun isActionBar() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isActionBar()) {
            setContentView(R.layout.base_activity_action_bar)
            LayoutInflater.from(this)
                .inflate(getLayoutId(), findViewById<FrameLayout>(R.id.baseContentLayout), true)
            findViewById<android.view.View>(R.id.baseActionBarBack)?.setOnClickListener {
                finish()
            }
        } else {
            setContentView(getLayoutId())
        }
        initView()
        initListener()
    }

    fun setContentText(@StringRes resId: Int) {
        setContentText(getString(resId))
    }

    fun setContentText(text: String) {
        // Without the title bar there is no title to set.
        findViewById<TextView>(R.id.baseActionBarTitle)?.text = text
    }
}
