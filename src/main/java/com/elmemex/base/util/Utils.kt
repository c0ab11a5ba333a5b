package com.elmemex.base.util

import android.content.Context
import android.text.format.Formatter
import android.widget.Toast

fun toast(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/**
 * The formatted size split into number and unit, e.g. 1536 gives ["1.54", "kB"]; null when the
 * formatted text has no leading number.
 */
fun Long.toFileSizeText(context: Context): Array<String>? {
    val match = Regex("""^\s*([\d.,]+)\s*(.*?)\s*$""")
        .find(Formatter.formatFileSize(context, this)) ?: return null
    return arrayOf(match.groupValues[1], match.groupValues[2])
}
