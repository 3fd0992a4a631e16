/*
 * Shows a saved image file, whose path arrives as the PATH intent extra, in a zoomable view and
 * lets the user send it to other apps. onCreate turns the path into a file Uri kept in
 * mSaveImageUri. The share button calls shareImage, which rewraps that Uri as a content Uri
 * through FileProvider under the authority EditImageActivity declares, then opens a chooser for an
 * ACTION_SEND intent. Back opens HomeActivity.
 */
package com.obberel.birthdayframecard.ui.shareImageScreen.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.obberel.birthdayframecard.R
import com.obberel.birthdayframecard.ui.editImageScreen.activity.EditImageActivity
import com.obberel.birthdayframecard.ui.homeScreen.activity.HomeActivity
import com.obberel.birthdayframecard.utils.Constants
import com.obberel.birthdayframecard.utils.zoomaleImageView.ZoomableImageView
import java.io.File

class ShareImageActivity : AppCompatActivity() {
    var imagePath: String = ""
    var mSaveImageUri: Uri? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_image)
        // The !! throws when the PATH extra is missing, so every caller must supply it.
        imagePath = intent.getStringExtra(Constants.PATH)!!
        mSaveImageUri = Uri.fromFile(File(imagePath))
        findViewById<ZoomableImageView>(R.id.iv_imageForShare).setImageURI(mSaveImageUri)


        findViewById<FloatingActionButton>(R.id.btn_share).setOnClickListener {

            shareImage()
        }

    }


    private fun shareImage() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, buildFileProviderUri(mSaveImageUri!!))
        startActivity(Intent.createChooser(intent, getString(R.string.msg_share_image)))
    }

    /**
     * getUriForFile throws if the file lies outside the paths configured for this authority.
     */
    private fun buildFileProviderUri(uri: Uri): Uri =
        FileProvider.getUriForFile(this, EditImageActivity.FILE_PROVIDER_AUTHORITY, File(uri.path!!))

    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this@ShareImageActivity, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }
}
