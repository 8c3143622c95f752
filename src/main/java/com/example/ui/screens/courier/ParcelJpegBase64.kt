package com.example.ui.screens.courier

import com.example.ui.util.ParcelPhoto
import java.io.File

/** The camera shot as a base-64 JPEG string. */
internal fun parcelJpegBase64(f: File): String = ParcelPhoto.jpegBase64(f)
