package com.elmemex.cleaning.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

/**
 * A small spinning arc shown while something is being scanned. The rotation is a view animation,
 * so it only advances while the view is drawn.
 */
class SmallLoading @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        color = Color.parseColor("#0B66EF")
    }
    private val rect = RectF()

    fun startAnim() {
        startAnimation(RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 800
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        })
    }

    fun stopAnim() {
        clearAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        val half = paint.strokeWidth / 2
        rect.set(half, half, width - half, height - half)
        // A three-quarter arc, so the rotation can be seen.
        canvas.drawArc(rect, 0f, 270f, false, paint)
    }
}
