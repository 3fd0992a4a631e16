package com.obberel.birthdayframecard.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object RealPathUtil {

    /**
     * The file path behind a file: URI, or a content: URI's MediaStore data column; null when
     * there is none.
     */
    fun getRealPath(context: Context, uri: Uri): String? {
        if ("file" == uri.scheme) return uri.path
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
            ?.use { cursor ->
                if (cursor.moveToFirst()) return cursor.getString(0)
            }
        return null
    }
}
