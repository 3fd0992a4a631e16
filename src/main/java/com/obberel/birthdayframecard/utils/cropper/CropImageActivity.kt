package com.obberel.birthdayframecard.utils.cropper

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The crop screen: the image from CropImage.activity in a CropImageView, and a menu item that
 * writes the part under the crop window to a PNG file and returns its URI.
 */
class CropImageActivity : AppCompatActivity() {
    private lateinit var cropImageView: CropImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cropImageView = CropImageView(this)
        setContentView(cropImageView)
        intent.getCharSequenceExtra(CropImage.CROP_IMAGE_EXTRA_TITLE)?.let { title = it }
        (intent.getSerializableExtra(CropImage.CROP_IMAGE_EXTRA_GUIDELINES) as CropImageView.Guidelines?)
            ?.let { cropImageView.guidelines = it }
        try {
            val source = intent.getParcelableExtra<Uri>(CropImage.CROP_IMAGE_EXTRA_SOURCE)!!
            cropImageView.bitmap = contentResolver.openInputStream(source)!!.use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("Not an image: $source")
        } catch (e: Exception) {
            finishWithError(e)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val title = intent.getCharSequenceExtra(CropImage.CROP_IMAGE_EXTRA_BUTTON_TITLE)
        val item = menu.add(Menu.NONE, MENU_CROP, Menu.NONE, title ?: getString(android.R.string.ok))
        val icon = intent.getIntExtra(CropImage.CROP_IMAGE_EXTRA_BUTTON_ICON, 0)
        if (icon != 0) item.setIcon(icon)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != MENU_CROP) return super.onOptionsItemSelected(item)
        try {
            val file = File(cacheDir, "cropped_" + System.currentTimeMillis() + ".png")
            FileOutputStream(file).use { cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, it) }
            setResult(RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_URI, Uri.fromFile(file)))
            finish()
        } catch (e: Exception) {
            finishWithError(e)
        }
        return true
    }

    private fun finishWithError(e: Exception) {
        setResult(
            CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
            Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_ERROR, e)
        )
        finish()
    }

    companion object {
        private const val MENU_CROP = Menu.FIRST
    }
}
