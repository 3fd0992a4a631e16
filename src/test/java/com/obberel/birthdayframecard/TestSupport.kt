package com.obberel.birthdayframecard

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, where Retrofit and Glide deliver, until [done] holds. */
fun idleUntil(done: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

/** One product as the server sends it. */
fun product(pid: Int, link: String = "file:///product$pid.png") =
    """{"pid":"$pid","typeId":"1","categoryid":"1","title":"P$pid","imagelink":"$link"}"""

fun page(vararg pids: Int) = """{"data":[${pids.joinToString(",") { product(it) }}]}"""

/** Writes a [width]x[height] PNG of one [color] under the app's cache folder. */
fun pngFile(name: String, width: Int, height: Int, color: Int): java.io.File {
    val file = java.io.File(org.robolectric.RuntimeEnvironment.getApplication().cacheDir, name)
    val bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(color)
    file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
