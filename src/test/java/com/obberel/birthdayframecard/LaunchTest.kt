/*
 * Checks the splash screen's timing in Robolectric. The screen shows the app title, then opens the
 * home screen and finishes only once three seconds of main-looper time have passed. It opens
 * nothing if the user backs out and the activity is torn down first.
 */
package com.obberel.birthdayframecard

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.obberel.birthdayframecard.ui.homeScreen.activity.HomeActivity
import com.obberel.birthdayframecard.ui.spalshScreen.activity.SpalshActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun splashShowsThenOpensHomeAfterThreeSeconds() {
        val splash = Robolectric.buildActivity(SpalshActivity::class.java).setup().get()
        // The content view's first child is the splash layout, and that layout's first child is
        // the title text.
        val layout = splash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals("Birthday Frame Card", (layout.getChildAt(0) as TextView).text)

        // 2900 ms is just short of the delay, so nothing has started yet and the splash is not
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)

        // Another 200 ms brings the clock to 3100 ms, past three seconds, so the home screen
        // starts and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun backOnTheSplashOpensNothingLater() {
        val controller = Robolectric.buildActivity(SpalshActivity::class.java).setup()
        controller.get().onBackPressed()
        controller.pause().stop().destroy()
        // 3100 ms is past the delay. Whichever of the back press or the teardown stops the pending
        // open, nothing may start afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }
}
