/*
 * Drives the card's start flow in Robolectric. A start click on the home screen opens an image
 * picker. The picked photo is stored in SharedPref and the frame list opens. A frame picked from a
 * list served by MockWebServer then opens the editor, which shows the photo and the frame. The
 * steps must run in this order because each screen is built from the intent the screen before it
 * started, and a second test denies the permissions and checks that a toast appears and no picker
 * opens.
 */
package com.obberel.birthdayframecard

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obberel.birthdayframecard.ui.editImageScreen.activity.EditImageActivity
import com.obberel.birthdayframecard.ui.frameScreen.activity.FrameActivity
import com.obberel.birthdayframecard.ui.homeScreen.activity.HomeActivity
import com.obberel.birthdayframecard.utils.SharedPref
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Native graphics mode makes the bitmaps written by pngFile, and those decoded by the screens,
 * hold real pixels, which the getPixel checks on the editor's images rely on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeActivityTest {
    /**
     * These are the three permissions the home screen requests, in the same order;
     * deniedPermissionPicksNothing compares the lists in order, and the first test grants all
     * three up front.
     */
    private val permissions = arrayOf(
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    @Test
    fun startACardFromPhotoThroughFrameListToEditor() {
        // With all three granted before the click, the start button goes straight to the picker,
        // so nextStartedActivityForResult is the chooser rather than the permission request that
        // the second test sees.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        // The photo is 60x40 and blue and the frame is 30x20 and red, so each image seen in the
        // editor can be told apart by its width and color.
        val photo = pngFile("photo.png", 60, 40, Color.BLUE)
        val frame = pngFile("frame.png", 30, 20, Color.RED)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

        home.findViewById<android.view.View>(R.id.btn_start).performClick()
        val pick = shadowOf(home).nextStartedActivityForResult
        // The started intent is a chooser, and the actual picker request travels as its
        // EXTRA_INTENT.
        val chosen = pick.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, chosen.action)
        assertEquals("image/*", chosen.type)

        // Hands the picker's result back with a file URI for the photo; the home screen then
        // stores both the file path and the URI string in SharedPref and starts the frame list.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertEquals(photo.path, SharedPref.getString(SharedPref.PATH, ""))
        assertEquals(Uri.fromFile(photo).toString(), SharedPref.getString(SharedPref.URI, ""))
        val toFrames = shadowOf(home).nextStartedActivity
        assertEquals(FrameActivity::class.java.name, toFrames.component!!.className)

        val server = MockWebServer()
        // The list's one product links to the red frame file, so the top layer that the editor
        // loads later is known pixel by pixel.
        server.enqueue(MockResponse().setBody("""{"data":[${product(1, Uri.fromFile(frame).toString())}]}"""))
        // Set before FrameActivity is built, so the request it makes on creation reaches this
        // server.
        System.setProperty("birthday.baseUrl", server.url("/").toString())
        try {
            val frames = Robolectric.buildActivity(FrameActivity::class.java, toFrames).setup().get()
            val rv = frames.findViewById<RecyclerView>(R.id.rvFrame)
            // The reply is delivered on the main looper some time after setup, so the first row
            // exists only once idleUntil has run the looper enough.
            idleUntil { rv.findViewHolderForAdapterPosition(0) != null }
            rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

            val toEditor = shadowOf(frames).nextStartedActivity
            assertEquals(EditImageActivity::class.java.name, toEditor.component!!.className)
            // The editor is built from the very intent the frame list started, so it carries
            // whatever extras that screen set.
            val editor = Robolectric.buildActivity(EditImageActivity::class.java, toEditor).setup().get()
            // A width of 60 and a blue pixel identify the picked photo rather than the 30-pixel
            // red frame.
            val shown = (editor.findViewById<ImageView>(R.id.image).drawable as BitmapDrawable).bitmap
            assertEquals(60, shown.width)
            assertEquals(Color.BLUE, shown.getPixel(5, 5))
            val top = editor.findViewById<ImageView>(R.id.iv_topLayer)
            // The top layer is loaded asynchronously from the frame link, so the test polls until
            // a bitmap is set.
            idleUntil { top.drawable is BitmapDrawable }
            assertEquals(Color.RED, (top.drawable as BitmapDrawable).bitmap.getPixel(1, 1))
        } finally {
            // The server is shut down and the property cleared even when an assertion fails, so
            // later tests neither hit a dead server nor read this URL.
            server.shutdown()
            System.clearProperty("birthday.baseUrl")
        }
    }

    @Test
    fun deniedPermissionPicksNothing() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<android.view.View>(R.id.btn_start).performClick()
        val asked = shadowOf(home).lastRequestedPermission
        assertEquals(permissions.toList(), asked.requestedPermissions.toList())
        shadowOf(home).nextStartedActivityForResult // the system's permission request
        // -1 is PackageManager.PERMISSION_DENIED, and there is one entry for each of the three
        // requested permissions.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(3) { -1 })
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast())
        // Null here shows that the denial started nothing further.
        assertNull(shadowOf(home).nextStartedActivityForResult)
    }
}
