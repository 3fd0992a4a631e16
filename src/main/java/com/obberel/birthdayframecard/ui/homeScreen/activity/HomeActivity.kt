package com.obberel.birthdayframecard.ui.homeScreen.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.obberel.birthdayframecard.R
import com.obberel.birthdayframecard.ui.frameScreen.activity.FrameActivity
import com.obberel.birthdayframecard.utils.Constants
import com.obberel.birthdayframecard.utils.RealPathUtil
import com.obberel.birthdayframecard.utils.SharedPref

/**
 * Starts a card: a photo from the gallery goes to SharedPref PATH and URI, then the frame list
 * opens, which opens the editor once a frame is picked.
 */
class HomeActivity : AppCompatActivity() {

    companion object {
        private const val REQUEST = 1
        private const val PICK_REQUEST = 53
        private val PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        findViewById<Button>(R.id.btn_start).setOnClickListener {
            if (PERMISSIONS.all { ActivityCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
                selectImage()
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST)
            }
        }
    }

    private fun selectImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_REQUEST)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST) {
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                selectImage()
            } else {
                SharedPref.message("Permission Denied")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == PICK_REQUEST && resultCode == RESULT_OK && uri != null) {
            SharedPref.setString(SharedPref.PATH, RealPathUtil.getRealPath(this, uri).toString())
            SharedPref.setString(SharedPref.URI, uri.toString())
            startActivity(Intent(this, FrameActivity::class.java).putExtra(Constants.FRAME_FIRST, true))
        }
    }
}
