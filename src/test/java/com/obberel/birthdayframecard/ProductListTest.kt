/*
 * Tests the frame and emoji lists against a MockWebServer whose URL is passed through the
 * birthday.baseUrl system property. The tests cover the form body each list posts, paging by last
 * pid until a page comes back shorter than its limit, and refresh starting over. They also cover
 * what a click on an item returns or opens, and the empty, offline and error states. Each test
 * queues its replies with reply before the screen or action that requests them, because the server
 * answers in queue order, then waits with idleUntil because replies are delivered on the main
 * looper.
 */
package com.obberel.birthdayframecard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obberel.birthdayframecard.ui.editImageScreen.activity.EditImageActivity
import com.obberel.birthdayframecard.ui.emojiScreen.activity.EmojiActivity
import com.obberel.birthdayframecard.ui.frameScreen.activity.FrameActivity
import com.obberel.birthdayframecard.utils.Constants
import com.obberel.birthdayframecard.utils.SharedPref
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ProductListTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and its own
     * request count.
     */
    private val server = MockWebServer()

    @Before
    fun startServer() {
        server.start()
        // Set before any activity is built, since the lists request their first page on creation.
        System.setProperty("birthday.baseUrl", server.url("/").toString())
    }

    @After
    fun stopServer() {
        server.shutdown()
        // Cleared so that no later test in the process sends requests to a shut-down server.
        System.clearProperty("birthday.baseUrl")
    }

    private fun reply(body: String, code: Int = 200) =
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    /**
     * Setting the class on the given intent lets a test pass extras, such as FRAME_FIRST, while
     * still starting the right activity.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent()) =
        Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get()

    private fun grid(activity: Activity, id: Int) = activity.findViewById<RecyclerView>(id)

    /** Reaches the bottom [times] times before the main looper, which delivers replies, runs again. */
    private fun scrollToBottom(activity: Activity, id: Int, times: Int = 1) {
        val scroll = activity.findViewById<NestedScrollView>(id)
        // Until the fetched rows make the content taller than the viewport, there is no scroll
        // range and so no bottom to reach.
        idleUntil { scroll.getChildAt(0).measuredHeight > scroll.measuredHeight }
        // This is the largest scroll offset; for example, content 1500 px high in an 800 px
        // viewport gives 700.
        val bottom = scroll.getChildAt(0).measuredHeight - scroll.measuredHeight
        // scrollTo to the offset already held changes nothing, so each round first steps one pixel
        // up; with times = 2 the bottom is therefore reached twice.
        repeat(times) { scroll.scrollTo(0, bottom - 1); scroll.scrollTo(0, bottom) }
        // The looper is idled only after all rounds, so every bottom is reached before the reply
        // to the first request is delivered.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Calls the SwipeRefreshLayout's private listener directly through reflection, as a finished
     * pull would, so no gesture is needed.
     */
    private fun pullToRefresh(activity: Activity, id: Int) =
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(activity.findViewById(id), "mListener").onRefresh()

    @Test
    fun frameListPagesAfterLastPidUntilAShortPageAndRefreshStartsOver() {
        // A full page of 20 items, equal to pagelimit, which lets paging go on.
        reply(page(*(1..20).toList().toIntArray()))
        val activity = open(FrameActivity::class.java)
        val rv = grid(activity, R.id.rvFrame)
        idleUntil { rv.adapter!!.itemCount == 20 }
        assertEquals(3, (rv.layoutManager as GridLayoutManager).spanCount)
        val first = server.takeRequest()
        assertEquals("/api/getproducts", first.path)
        // The key travels in the Authorization header, and the first page is requested with an
        // empty lastpid.
        assertEquals("YOUR_API_KEY", first.getHeader("Authorization"))
        assertEquals("typeId=1&categoryid=1&pagelimit=20&lastpid=", first.body.readUtf8())

        // reaching the bottom again while that page is on its way asks for it once
        reply(page(21, 22))
        scrollToBottom(activity, R.id.nested_ScrollViewFrame, times = 2)
        idleUntil { rv.adapter!!.itemCount == 22 }
        // lastpid is the last pid of the page before, here 20.
        assertEquals("typeId=1&categoryid=1&pagelimit=20&lastpid=20", server.takeRequest().body.readUtf8())
        // takeRequest with a timeout gives null when no request arrived in that time.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))

        // the short page ended paging: another scroll to the bottom asks for nothing
        scrollToBottom(activity, R.id.nested_ScrollViewFrame)
        // There have been two requests so far, answered with 20 and 2 items; 2 is under the limit
        // of 20.
        assertEquals(2, server.requestCount)

        // a refresh (pulled from the top) starts again from the first page, and pages again after it
        reply(page(*(1..20).toList().toIntArray()))
        activity.findViewById<NestedScrollView>(R.id.nested_ScrollViewFrame).scrollTo(0, 0)
        pullToRefresh(activity, R.id.swipeRefresh_frame)
        // The count falls from 22 to 20, so the refreshed page replaces the shown list instead of
        // adding to it.
        idleUntil { server.requestCount == 3 && rv.adapter!!.itemCount == 20 }
        // lastpid is empty again, so the refresh cleared the last pid.
        assertEquals("typeId=1&categoryid=1&pagelimit=20&lastpid=", server.takeRequest().body.readUtf8())
        // An empty reply, queued for the request that the next scroll makes.
        reply(page())
        scrollToBottom(activity, R.id.nested_ScrollViewFrame)
        idleUntil { server.requestCount == 4 }
        // A request with lastpid=20 from the refreshed page shows that the refresh also let paging
        // resume after the short page had stopped it.
        assertEquals("typeId=1&categoryid=1&pagelimit=20&lastpid=20", server.takeRequest().body.readUtf8())
    }

    @Test
    fun pickingAFrameOpensTheEditorOrReturnsTheLink() {
        // Opened without FRAME_FIRST, the frame list saves the picked link, opens the editor and
        // finishes.
        reply(page(7))
        val first = open(FrameActivity::class.java)
        idleUntil { grid(first, R.id.rvFrame).findViewHolderForAdapterPosition(0) != null }
        grid(first, R.id.rvFrame).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("file:///product7.png", SharedPref.getString(SharedPref.FRAME, ""))
        assertEquals(EditImageActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertTrue(first.isFinishing)

        reply(page(8))
        // With FRAME_FIRST false, the click returns the link as the FRAME extra with RESULT_OK and
        // starts nothing.
        val forResult = open(FrameActivity::class.java, Intent().putExtra(Constants.FRAME_FIRST, false))
        idleUntil { grid(forResult, R.id.rvFrame).findViewHolderForAdapterPosition(0) != null }
        grid(forResult, R.id.rvFrame).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(forResult).resultCode)
        assertEquals("file:///product8.png", shadowOf(forResult).resultIntent.getStringExtra(Constants.FRAME))
        assertEquals(null, shadowOf(forResult).nextStartedActivity)
    }

    @Test
    fun emojiListAsksForCategoryTwoAndReturnsThePickedEmoji() {
        reply(page(101, 102))
        val activity = open(EmojiActivity::class.java)
        val rv = grid(activity, R.id.rvEmoji)
        idleUntil { rv.findViewHolderForAdapterPosition(1) != null }
        // The emoji list posts categoryid=2 where the frame list posts 1, with the other fields
        // the same.
        assertEquals("typeId=1&categoryid=2&pagelimit=20&lastpid=", server.takeRequest().body.readUtf8())
        // Position 1 holds pid 102, the second item of the page.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("file:///product102.png", SharedPref.getString(SharedPref.EMOJI, ""))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("file:///product102.png", shadowOf(activity).resultIntent.getStringExtra(Constants.EMOJI))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedRefreshEmptiesTheShownList() {
        reply(page(101, 102))
        val activity = open(EmojiActivity::class.java)
        val rv = grid(activity, R.id.rvEmoji)
        idleUntil { rv.adapter!!.itemCount == 2 }
        reply("""{"message":"hidden"}""", 500)
        pullToRefresh(activity, R.id.swipeRefresh_emoji)
        val empty = activity.findViewById<View>(R.id.layout_no_emoji)
        // The failed refresh leaves the list at 0 items instead of the 2 it held, and shows the
        // empty layout.
        idleUntil { server.requestCount == 2 && empty.visibility == View.VISIBLE }
        assertEquals(0, rv.adapter!!.itemCount)
    }

    @Test
    fun emptyPageShowsTheEmptyState() {
        reply(page())
        val activity = open(EmojiActivity::class.java)
        val empty = activity.findViewById<View>(R.id.layout_no_emoji)
        // An empty data array, after the one request, brings up the empty layout.
        idleUntil { server.requestCount == 1 && empty.visibility == View.VISIBLE }
    }

    @Test
    fun noConnectionSendsNothingAndSaysSo() {
        val connectivity = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the screen see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = open(FrameActivity::class.java)
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_no_frame).visibility)
        // Nothing reached the server, because the connection check comes before any request.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun serverErrorsReachTheUser() {
        // For a 400, the body's message field is shown as the toast.
        reply("""{"message":"categoryid is required"}""", 400)
        open(FrameActivity::class.java)
        idleUntil { ShadowToast.getTextOfLatestToast() == "categoryid is required" }

        // For a 500, the body's message is not shown; the fixed text is shown instead, as the wait
        // below checks.
        reply("""{"message":"hidden"}""", 500)
        open(EmojiActivity::class.java)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Something went to wrong please try again." }

        // an empty 400 body and an HTML 404 page give the fixed message too, and the loader goes
        for (reply in listOf(MockResponse().setResponseCode(400), MockResponse().setResponseCode(404).setBody("<html>Not Found</html>"))) {
            // Both replies give the same toast text, so the last toast is cleared first; otherwise
            // the wait would pass at once on the previous toast.
            ShadowToast.reset()
            server.enqueue(reply)
            open(FrameActivity::class.java)
            idleUntil { ShadowToast.getTextOfLatestToast() == "Something went to wrong please try again." }
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
    }
}
