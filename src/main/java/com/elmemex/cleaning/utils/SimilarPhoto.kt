package com.elmemex.cleaning.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.PhotoGroup
import java.io.FileInputStream
import java.io.IOException
import kotlin.math.abs

/**
 * Finds photos that look alike. Each photo is shrunk to an 8x8 colour thumbnail; two photos look
 * alike when their thumbnails differ by at most MAX_DISTANCE per colour channel on average (0-255).
 */
object SimilarPhoto {

    private const val THUMB_SIZE = 8

    /**
     * The picture is decoded at no less than this size before it is scaled to the thumbnail.
     */
    private const val DECODE_SIZE = 32

    private const val MAX_DISTANCE = 20

    /**
     * Groups of two or more alike photos, each around its first photo; a photo joins the first
     * group it fits. Photos that cannot be decoded are left out.
     */
    fun find(context: Context, photos: List<ImageBean>): List<PhotoGroup> {
        val thumbs = photos.mapNotNull { photo -> thumbnail(photo.absolutePath)?.let { photo to it } }
        val grouped = BooleanArray(thumbs.size)
        val result = arrayListOf<PhotoGroup>()
        thumbs.forEachIndexed { i, (photo, thumb) ->
            if (grouped[i]) return@forEachIndexed
            val group = arrayListOf(photo)
            for (j in i + 1 until thumbs.size) {
                if (!grouped[j] && distance(thumb, thumbs[j].second) <= MAX_DISTANCE) {
                    grouped[j] = true
                    group.add(thumbs[j].first)
                }
            }
            if (group.size > 1) {
                result.add(PhotoGroup().apply { this.photos = group })
            }
        }
        return result
    }

    /**
     * The mean difference of two thumbnails per colour channel.
     */
    private fun distance(a: IntArray, b: IntArray): Int = a.indices.sumOf { abs(a[it] - b[it]) } / a.size

    /**
     * The red, green and blue values of the picture at path shrunk to 8x8, or null when it cannot
     * be decoded. inSampleSize keeps the decoded bitmap small.
     */
    private fun thumbnail(path: String): IntArray? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        decode(path, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) return null
        // The largest power of two that keeps both sides at DECODE_SIZE or more.
        var sample = 1
        while (options.outWidth / (sample * 2) >= DECODE_SIZE && options.outHeight / (sample * 2) >= DECODE_SIZE) {
            sample *= 2
        }
        val decoded = decode(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
        val small = Bitmap.createScaledBitmap(decoded, THUMB_SIZE, THUMB_SIZE, true)
        val pixels = IntArray(THUMB_SIZE * THUMB_SIZE)
        small.getPixels(pixels, 0, THUMB_SIZE, 0, 0, THUMB_SIZE, THUMB_SIZE)
        if (small != decoded) small.recycle()
        decoded.recycle()
        return IntArray(pixels.size * 3) {
            val c = pixels[it / 3]
            when (it % 3) {
                0 -> Color.red(c)
                1 -> Color.green(c)
                else -> Color.blue(c)
            }
        }
    }

    /**
     * BitmapFactory.decodeFile, reading the file through a stream of its own (decodeFile's own
     * stream handling needs file-descriptor access the JVM under Robolectric does not open).
     */
    private fun decode(path: String, options: BitmapFactory.Options): Bitmap? = try {
        FileInputStream(path).use { BitmapFactory.decodeStream(it, null, options) }
    } catch (e: IOException) {
        null
    }
}
