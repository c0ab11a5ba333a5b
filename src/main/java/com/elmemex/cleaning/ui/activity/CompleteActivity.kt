/*
 * A result screen after a clean, with its text chosen from the extras of the starting intent.
 */
package com.elmemex.cleaning.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.cleaning.R
import com.elmemex.cleaning.utils.getSizeString
import kotlinx.android.synthetic.main.act_complete_clean.*

/**
 * Shows what a clean freed: "image_count_k" photos deleted, else "size_key" bytes (none: 0).
 */
class CompleteActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_complete_clean)
        // The mere presence of the image count decides, even when it is 0; e.g. a count of 12
        // gives the image text with 12.
        completeText.text = if (intent.hasExtra("image_count_k")) {
            getString(R.string.completeImage, intent.getIntExtra("image_count_k", 0))
        } else {
            // The byte count is formatted by getSizeString.
            getString(R.string.completeSize, intent.getLongExtra("size_key", 0L).getSizeString())
        }
        goBack.setOnClickListener {
            finish()
        }
    }
}
