/*
 * Checks the screen that shows a saved card. It loads the PNG at the path passed as
 * Constants.PATH, and a two-finger pinch zooms it up to a cap. It shares the card through a
 * content URI whose stream decodes to the same image, and on back it finishes and opens the home
 * screen. The card is written under external storage before the activity is built. The zoom is
 * read from the image matrix's x scale, relative to the fitted scale.
 */
package com.obberel.birthdayframecard

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.MotionEvent
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.obberel.birthdayframecard.ui.homeScreen.activity.HomeActivity
import com.obberel.birthdayframecard.ui.shareImageScreen.activity.ShareImageActivity
import com.obberel.birthdayframecard.utils.Constants
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareImageActivityTest {

    @Test
    fun showsZoomsAndSharesTheSavedCardThenBackGoesHome() {
        // Empties FileProvider's static cache of path strategies, so the content URI for the share
        // is resolved against this test's directories and not against a strategy kept from an
        // earlier test in the same process.
        ReflectionHelpers.setStaticField(FileProvider::class.java, "sCache", HashMap<String, Any>())
        val card = File(Environment.getExternalStorageDirectory().toString() + Constants.IMAGE_DIRECTORY, "card.png")
        card.parentFile!!.mkdirs()
        // A 90x60 cyan PNG is copied into the card folder, so its width and color identify it
        // later.
        pngFile("card.png", 90, 60, Color.CYAN).copyTo(card, true)
        val activity = Robolectric.buildActivity(
            ShareImageActivity::class.java,
            Intent().putExtra(Constants.PATH, card.path)
        ).setup().get()

        val image = activity.findViewById<ImageView>(R.id.iv_imageForShare)
        assertEquals(90, image.drawable.intrinsicWidth)
        // Matrix value 0 is the x scale, here the fitted scale before any touch.
        val fitted = FloatArray(9).also { image.imageMatrix.getValues(it) }[0]
        touch(image, MotionEvent.ACTION_DOWN, 100f, 200f)
        // The second finger goes down at (200, 200), 100 px from the first.
        touch(image, SECOND_DOWN, 100f, 200f, 200f, 200f)
        // the pinch begins once the fingers have moved (span 200), then doubles its span
        fun pinch(span: Float) = touch(image, MotionEvent.ACTION_MOVE, 150 - span / 2, 200f, 150 + span / 2, 200f)
        // The spans are 200 and then 400, centred at x 150; the gesture starts at 200, and
        // doubling to 400 doubles the scale.
        listOf(200f, 400f).forEach { pinch(it) }
        val zoomed = FloatArray(9).also { image.imageMatrix.getValues(it) }[0]
        assertEquals(2f, zoomed / fitted, 0.01f)
        // Span 4000 would be ten times more again, yet the scale stops at five times the fitted
        // one.
        pinch(4000f)
        assertEquals(5f, FloatArray(9).also { image.imageMatrix.getValues(it) }[0] / fitted, 0.01f)

        activity.findViewById<android.view.View>(R.id.btn_share).performClick()
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared image is a content URI rather than a file path, and reading it back through
        // the content resolver gives the cyan card.
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", stream.scheme)
        val shared = activity.contentResolver.openInputStream(stream)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(Color.CYAN, shared.getPixel(0, 0))

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
