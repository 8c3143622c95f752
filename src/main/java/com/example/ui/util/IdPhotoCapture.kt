/*
 * Prepares a camera capture target and turns the captured ID photo into a bitmap sized for OCR.
 * newCaptureTarget gives a cache file and its FileProvider content Uri for the camera to write
 * into. decodeForOcr then reads that file's bounds, picks a power-of-two sample size, decodes, and
 * rotates by the EXIF orientation. Every capture reuses one file name, so each new target deletes
 * the previous photo.
 */
package com.example.ui.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import java.io.File

object IdPhotoCapture {
    private const val TAG = "IdPhotoCapture"
    /**
     * This is a lower bound on the decoded long edge, which ends up between 1600 and just under
     * 3200 unless the source is already smaller.
     */
    private const val TARGET_LONG_EDGE = 1600

    /**
     * Fresh temp file in the cache directory plus its FileProvider content [Uri].
     */
    fun newCaptureTarget(context: Context): Pair<File, Uri> {
        val dir = File(context.cacheDir, "id_captures").apply { mkdirs() }
        val file = File(dir, "id_capture.jpg")
        // Deleting the old file means a capture that writes nothing leaves no file, so
        // decodeForOcr returns null instead of reading an older photo.
        if (file.exists()) file.delete()
        // The authority must match a declared FileProvider, otherwise getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )
        return file to uri
    }

    /**
     * Decodes the captured photo down to an OCR-friendly size and applies EXIF rotation.
     */
    fun decodeForOcr(file: File): Bitmap? {
        // A missing or zero-length file returns null without any decoding.
        if (!file.exists() || file.length() == 0L) return null
        return try {
            // 1. Read bounds only.
            val probeOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, probeOptions)
            val sourceLongEdge = maxOf(probeOptions.outWidth, probeOptions.outHeight)

            // 2. Compute the largest power-of-two sampleSize that still keeps us >= target.
            val sampleSize = sampleSizeFor(sourceLongEdge, TARGET_LONG_EDGE)
            val decodeOptions = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            val raw = BitmapFactory.decodeFile(file.absolutePath, decodeOptions) ?: return null

            // 3. Honor EXIF orientation.
            applyExifRotation(file, raw)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to decode captured ID photo", e)
            null
        }
    }

    /**
     * The sample keeps doubling while the halved edge stays at or above the target. For example,
     * 4000 becomes 2000 with sample 2, and 1000 would fall below 1600, so 2 is returned.
     */
    private fun sampleSizeFor(sourceLongEdge: Int, targetLongEdge: Int): Int {
        var sample = 1
        var edge = sourceLongEdge
        while (edge / 2 >= targetLongEdge) {
            edge /= 2
            sample *= 2
        }
        return sample
    }

    private fun applyExifRotation(file: File, bitmap: Bitmap): Bitmap {
        val orientation = try {
            ExifInterface(file.absolutePath).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
        } catch (e: Exception) {
            // An unreadable EXIF block is treated as no rotation.
            ExifInterface.ORIENTATION_NORMAL
        }

        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        if (degrees == 0f) return bitmap

        val matrix = Matrix().apply { postRotate(degrees) }
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // createBitmap can return the same object, so the source is recycled only when a new
        // bitmap was made, and the caller then owns only the returned one.
        if (rotated !== bitmap) bitmap.recycle()
        return rotated
    }
}
