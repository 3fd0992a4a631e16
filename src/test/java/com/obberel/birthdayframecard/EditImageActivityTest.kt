package com.obberel.birthdayframecard

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.obberel.birthdayframecard.ui.editImageScreen.activity.EditImageActivity
import com.obberel.birthdayframecard.ui.emojiScreen.activity.EmojiActivity
import com.obberel.birthdayframecard.ui.frameScreen.activity.FrameActivity
import com.obberel.birthdayframecard.ui.shareImageScreen.activity.ShareImageActivity
import com.obberel.birthdayframecard.utils.Constants
import com.obberel.birthdayframecard.utils.SharedPref
import com.obberel.birthdayframecard.utils.ToolType
import com.obberel.birthdayframecard.utils.cropper.CropImageActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
class EditImageActivityTest {
    private lateinit var editor: EditImageActivity

    @Before
    fun openEditor() {
        ReflectionHelpers.setStaticField(FileProvider::class.java, "sCache", HashMap<String, Any>())
        Constants.uri = null
        Constants.selectedEmojiView = null
        SharedPref.setString(SharedPref.PATH, pngFile("photo.png", 120, 160, Color.BLUE).path)
        SharedPref.setString(SharedPref.FRAME, "")
        editor = Robolectric.buildActivity(EditImageActivity::class.java).setup().get()
    }

    private fun <T : View> view(id: Int) = editor.findViewById<T>(id)

    private fun tool(name: String) {
        val tools = view<RecyclerView>(R.id.rvTools)
        (0 until tools.adapter!!.itemCount).map { tools.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.txtTool).text == name }.performClick()
    }

    private fun bitmapOf(imageView: ImageView) = (imageView.drawable as BitmapDrawable).bitmap

    private fun linkResult(request: Int, key: String, color: Int): Intent {
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(request, started.requestCode)
        val link = Uri.fromFile(pngFile("$key.png", 20, 20, color)).toString()
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(key, link))
        return started.intent
    }

    @Test
    fun toolStripAndFilterIcon() {
        val tools = view<RecyclerView>(R.id.rvTools)
        assertEquals(listOf("Gallery", "Frame", "Emoji", "Color", "Save", "Share"),
            (0 until tools.adapter!!.itemCount).map {
                tools.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.txtTool).text
            })
        view<View>(R.id.iv_filter).performClick()
        assertEquals(View.VISIBLE, view<View>(R.id.rvFilterView).visibility)
        view<View>(R.id.iv_filter).performClick()
        assertEquals(View.GONE, view<View>(R.id.rvFilterView).visibility)
    }

    @Test
    fun frameToolLaysTheReturnedFrameOverThePhoto() {
        tool("Frame")
        val intent = linkResult(Constants.ACTIVITY_FRAME, Constants.FRAME, Color.GREEN)
        assertEquals(FrameActivity::class.java.name, intent.component!!.className)
        assertEquals(false, intent.getBooleanExtra(Constants.FRAME_FIRST, true))
        val top = view<ImageView>(R.id.iv_topLayer)
        idleUntil { top.drawable is BitmapDrawable }
        assertEquals(Color.GREEN, bitmapOf(top).getPixel(1, 1))
    }

    @Test
    fun emojiStickerIsSelectedTappedDraggedPinchedAndClosed() {
        tool("Emoji")
        assertEquals(EmojiActivity::class.java.name, linkResult(Constants.ACTIVITY_EMOJI, Constants.EMOJI, Color.YELLOW).component!!.className)
        val stickers = view<RelativeLayout>(R.id.rlEmoji)
        assertEquals(1, stickers.childCount)
        val sticker = stickers.getChildAt(0)
        val border = sticker.findViewById<View>(R.id.frmBorder)
        val close = sticker.findViewById<View>(R.id.imgPhotoEditorClose)
        assertNotNull(border.background)
        assertEquals(View.VISIBLE, close.visibility)
        idleUntil { sticker.findViewById<ImageView>(R.id.imgPhotoEditorImage).drawable != null }

        // taps: the first keeps it selected, the next deselects, the next selects again
        repeat(2) { touch(sticker, MotionEvent.ACTION_DOWN, 60f, 60f); touch(sticker, MotionEvent.ACTION_UP, 60f, 60f) }
        assertNull(border.background)
        assertEquals(View.GONE, close.visibility)
        touch(sticker, MotionEvent.ACTION_DOWN, 60f, 60f); touch(sticker, MotionEvent.ACTION_UP, 60f, 60f)
        assertNotNull(border.background)

        touch(sticker, MotionEvent.ACTION_DOWN, 60f, 60f)
        touch(sticker, MotionEvent.ACTION_MOVE, 90f, 80f)
        touch(sticker, MotionEvent.ACTION_UP, 90f, 80f)
        assertEquals(30f, sticker.translationX, 0.01f)
        assertEquals(20f, sticker.translationY, 0.01f)

        touch(sticker, MotionEvent.ACTION_DOWN, 50f, 50f)
        touch(sticker, SECOND_DOWN, 50f, 50f, 100f, 50f)
        touch(sticker, MotionEvent.ACTION_MOVE, 50f, 50f, 50f, 150f)
        assertEquals(2f, sticker.scaleX, 0.01f)
        assertEquals(90f, sticker.rotation, 0.01f)
        touch(sticker, SECOND_UP, 50f, 50f, 50f, 150f)
        touch(sticker, MotionEvent.ACTION_UP, 50f, 50f)

        close.performClick()
        assertEquals(0, stickers.childCount)
    }

    @Test
    fun photoLayoutMovesWithOneFingerAndZoomsWithTwo() {
        val layout = view<View>(R.id.layout_zoom)
        touch(layout, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(layout, MotionEvent.ACTION_MOVE, 80f, 140f)
        touch(layout, MotionEvent.ACTION_UP, 80f, 140f)
        assertEquals(-20f, layout.translationX, 0.01f)
        assertEquals(40f, layout.translationY, 0.01f)
        touch(layout, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(layout, SECOND_DOWN, 100f, 100f, 200f, 100f)
        touch(layout, MotionEvent.ACTION_MOVE, 100f, 100f, 250f, 100f)
        assertEquals(1.5f, layout.scaleY, 0.01f)
    }

    @Test
    fun colorBarsTintTheFrameOrTheSelectedSticker() {
        tool("Color")
        assertEquals(View.VISIBLE, view<View>(R.id.llColor).visibility)
        view<SeekBar>(R.id.sbRed).progress = 200
        view<SeekBar>(R.id.sbGreen).progress = 100
        view<SeekBar>(R.id.sbBlue).progress = 50
        val tint = PorterDuffColorFilter(Color.argb(255, 200, 100, 50), PorterDuff.Mode.MULTIPLY)
        assertEquals(tint, view<ImageView>(R.id.iv_topLayer).colorFilter)
        view<View>(R.id.ivClose).performClick()
        assertEquals(View.GONE, view<View>(R.id.llColor).visibility)

        tool("Emoji")
        linkResult(Constants.ACTIVITY_EMOJI, Constants.EMOJI, Color.YELLOW)
        tool("Color")
        view<SeekBar>(R.id.sbRed).progress = 10
        val sticker = view<RelativeLayout>(R.id.rlEmoji).getChildAt(0).findViewById<ImageView>(R.id.imgPhotoEditorImage)
        assertEquals(PorterDuffColorFilter(Color.argb(255, 10, 100, 50), PorterDuff.Mode.MULTIPLY), sticker.colorFilter)
        assertEquals(tint, view<ImageView>(R.id.iv_topLayer).colorFilter)
        tool("Color")
        assertEquals(View.GONE, view<View>(R.id.llColor).visibility)
    }

    @Test
    fun saveWritesThePngAndShareSendsItThroughTheFileProvider() {
        tool("Share")
        assertEquals("Please save image to share", ShadowToast.getTextOfLatestToast())

        tool("Save")
        assertEquals("Image Saved Successfully", ShadowToast.getTextOfLatestToast())
        val saved = File(Constants.uri!!.path!!)
        assertEquals(File(Environment.getExternalStorageDirectory().toString() + Constants.IMAGE_DIRECTORY), saved.parentFile)
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.absolutePath))
        val png = BitmapFactory.decodeFile(saved.path)
        assertEquals(view<View>(R.id.rl_mainView).width, png.width)
        assertEquals(Color.BLUE, png.getPixel(png.width / 2, png.height / 2))

        tool("Share")
        val chooser = shadowOf(editor).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", stream.scheme)
        assertEquals(EditImageActivity.FILE_PROVIDER_AUTHORITY, stream.authority)
    }

    @Test
    fun topBarSaveOpensTheShareScreenWithTheSavedFile() {
        view<View>(R.id.iv_save).performClick()
        val share = shadowOf(editor).nextStartedActivity
        assertEquals(ShareImageActivity::class.java.name, share.component!!.className)
        val path = share.getStringExtra(Constants.PATH)!!
        assertEquals(Constants.uri!!.path, path)
        assertTrue(File(path).length() > 0)
    }

    @Test
    fun saveThatCannotWriteSaysSoAndOpensNoShareScreen() {
        File(Environment.getExternalStorageDirectory().toString() + Constants.IMAGE_DIRECTORY).apply { deleteRecursively(); writeText("not a folder") }
        val earlier = Uri.fromFile(pngFile("earlier.png", 10, 10, Color.RED))
        Constants.uri = earlier
        view<View>(R.id.iv_save).performClick()
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(editor).nextStartedActivity)
        assertEquals(earlier, Constants.uri)
    }

    @Test
    fun audioToolAsksForStorageThenOpensTheAudioPicker() {
        editor.onToolSelected(ToolType.AUDIO)
        val request = shadowOf(editor).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Constants.REQUEST_AUDIO, pick.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("audio/*", pick.intent.type)
    }

    @Test
    fun galleryPhotoIsShownThenCroppedAndTheCropShown() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        tool("Gallery")
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        val picked = pngFile("picked.png", 100, 50, Color.GREEN)
        val before = bitmapOf(view(R.id.image))
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val shownPick = bitmapOf(view(R.id.image))
        assertTrue(shownPick !== before)
        assertEquals(picked.path, SharedPref.getString(SharedPref.PATH, ""))

        // (Robolectric's MediaStore.getBitmap, which the editor shows, gives a stand-in bitmap)
        val crop = shadowOf(editor).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, crop.intent.component!!.className)
        assertEquals(203, crop.requestCode)
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        assertEquals("Image Editor", cropper.title)
        shadowOf(cropper).clickMenuItem(android.view.Menu.FIRST)
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        assertTrue(bitmapOf(view(R.id.image)) !== shownPick)
        val cropped = BitmapFactory.decodeFile(Uri.parse(SharedPref.getString(SharedPref.URI, "")).path)
        assertEquals(80, cropped.width)
        assertEquals(40, cropped.height)
        assertEquals(Color.GREEN, cropped.getPixel(1, 1))
    }
}
