package com.obberel.birthdayframecard

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, where Retrofit and Glide deliver, until [done] holds. */
fun idleUntil(done: () -> Boolean) {
    // 300 rounds with a 10 ms sleep give background work about three seconds before failing.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // idle() only runs what is already posted; the sleep lets network and decoding threads
        // post their results.
        Thread.sleep(10)
    }
    fail("timed out")
}

/** One product as the server sends it. */
fun product(pid: Int, link: String = "file:///product$pid.png") =
    """{"pid":"$pid","typeId":"1","categoryid":"1","title":"P$pid","imagelink":"$link"}"""

/**
 * page() with no pids gives {"data":[]}, the empty page.
 */
fun page(vararg pids: Int) = """{"data":[${pids.joinToString(",") { product(it) }}]}"""

/** Writes a [width]x[height] PNG of one [color] under the app's cache folder. */
fun pngFile(name: String, width: Int, height: Int, color: Int): java.io.File {
    val file = java.io.File(org.robolectric.RuntimeEnvironment.getApplication().cacheDir, name)
    val bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(color)
    file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** Dispatches a touch of one or more fingers, given as x, y pairs in [view]'s coordinates. */
fun touch(view: android.view.View, action: Int, vararg xy: Float) {
    // Integer division: an odd trailing value is ignored.
    val n = xy.size / 2
    // Pointer ids equal their index, 0 for the first finger and 1 for the second.
    val properties = Array(n) { i -> android.view.MotionEvent.PointerProperties().apply { id = i; toolType = android.view.MotionEvent.TOOL_TYPE_FINGER } }
    val coords = Array(n) { i -> android.view.MotionEvent.PointerCoords().apply { x = xy[2 * i]; y = xy[2 * i + 1]; pressure = 1f; size = 1f } }
    val now = android.os.SystemClock.uptimeMillis()
    // The pointer count must match the action: SECOND_DOWN needs two x, y pairs.
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1f, 1f, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0))
}

/** A second finger going down or up, for [touch]. */
const val SECOND_DOWN = android.view.MotionEvent.ACTION_POINTER_DOWN or (1 shl android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT)
/**
 * Pointer index 1 goes in the bits above ACTION_POINTER_INDEX_SHIFT, as in SECOND_DOWN.
 */
const val SECOND_UP = android.view.MotionEvent.ACTION_POINTER_UP or (1 shl android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT)
