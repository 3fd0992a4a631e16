package com.obberel.birthdayframecard.utils

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

/**
 * Asks the media scanner to scan one saved file, so it shows in the gallery.
 */
class SingleMediaScanner(context: Context, file: File) {
    init {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }
}
