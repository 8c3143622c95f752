package com.example.ui.util

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File

/** Parcel photos taken by the courier, sent to the server as base-64 JPEG. */
object ParcelPhoto {
    private const val QUALITY = 80

    /** The shot in [f], scaled down and turned upright, as a base-64 JPEG; "" when it can't be read. */
    fun jpegBase64(f: File): String {
        val bitmap = IdPhotoCapture.decodeForOcr(f) ?: return ""
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)
        bitmap.recycle()
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
