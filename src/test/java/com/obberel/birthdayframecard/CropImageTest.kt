package com.obberel.birthdayframecard

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.Menu
import android.view.MotionEvent
import com.obberel.birthdayframecard.utils.cropper.CropImage
import com.obberel.birthdayframecard.utils.cropper.CropImageActivity
import com.obberel.birthdayframecard.utils.cropper.CropImageView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropImageTest {

    private fun cropper(source: Uri): CropImageActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CropImage.activity(source).setGuidelines(CropImageView.Guidelines.ON).setActivityTitle("Crop")
            .setCropMenuCropButtonTitle("Done").start(host)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, started.requestCode)
        return Robolectric.buildActivity(CropImageActivity::class.java, started.intent).setup().get()
    }

    @Test
    fun doneCropsTheImageToTheMovedAndResizedWindow() {
        val activity = cropper(Uri.fromFile(pngFile("wide.png", 200, 100, Color.MAGENTA)))
        assertEquals("Crop", activity.supportActionBar!!.title)
        val menu = org.robolectric.fakes.RoboMenu(activity)
        activity.onCreateOptionsMenu(menu)
        assertEquals("Done", menu.findItem(Menu.FIRST).title)
        val view = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as CropImageView
        val s = minOf(view.width / 200f, view.height / 100f)
        val left = (view.width - 200 * s) / 2
        val top = (view.height - 100 * s) / 2
        // the window starts at 20..180 x 10..90; its left edge is dragged 40 image pixels right
        touch(view, MotionEvent.ACTION_DOWN, left + 20 * s, top + 50 * s)
        touch(view, MotionEvent.ACTION_MOVE, left + 60 * s, top + 50 * s)
        touch(view, MotionEvent.ACTION_UP, left + 60 * s, top + 50 * s)
        assertEquals(60f, view.cropRect.left, 0.5f)
        // a drag inside moves it, stopping at the image's edge
        touch(view, MotionEvent.ACTION_DOWN, left + 120 * s, top + 50 * s)
        touch(view, MotionEvent.ACTION_MOVE, left + 200 * s, top + 80 * s)
        touch(view, MotionEvent.ACTION_UP, left + 200 * s, top + 80 * s)
        assertEquals(200f, view.cropRect.right, 0.5f)
        assertEquals(100f, view.cropRect.bottom, 0.5f)

        shadowOf(activity).clickMenuItem(Menu.FIRST)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = CropImage.getActivityResult(shadowOf(activity).resultIntent)!!
        assertNull(result.error)
        val cropped = BitmapFactory.decodeFile(result.uri!!.path)
        assertEquals(120, cropped.width)
        assertEquals(80, cropped.height)
        assertEquals(Color.MAGENTA, cropped.getPixel(0, 0))
    }

    @Test
    fun anImageThatCannotBeReadFailsWith204() {
        val notImage = File(RuntimeEnvironment.getApplication().cacheDir, "note.txt").apply { writeText("text") }
        val activity = cropper(Uri.fromFile(notImage))
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(activity).resultCode)
        val result = CropImage.getActivityResult(shadowOf(activity).resultIntent)!!
        assertNotNull(result.error)
        assertNull(result.uri)
    }
}
