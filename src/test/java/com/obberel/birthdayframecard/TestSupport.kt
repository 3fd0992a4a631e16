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
