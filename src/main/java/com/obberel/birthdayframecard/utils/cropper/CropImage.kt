package com.obberel.birthdayframecard.utils.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.annotation.DrawableRes

/**
 * Opens the crop screen for an image and reads back what it returns.
 */
object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204
    const val CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE"
    const val CROP_IMAGE_EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES"
    const val CROP_IMAGE_EXTRA_TITLE = "CROP_IMAGE_EXTRA_TITLE"
    const val CROP_IMAGE_EXTRA_BUTTON_TITLE = "CROP_IMAGE_EXTRA_BUTTON_TITLE"
    const val CROP_IMAGE_EXTRA_BUTTON_ICON = "CROP_IMAGE_EXTRA_BUTTON_ICON"
    const val CROP_IMAGE_EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI"
    const val CROP_IMAGE_EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR"

    fun activity(uri: Uri?) = ActivityBuilder(uri)

    /** The crop screen's result in [data], or null when there is none. */
    fun getActivityResult(data: Intent?): ActivityResult? = data?.let {
        ActivityResult(
            it.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT_URI),
            it.getSerializableExtra(CROP_IMAGE_EXTRA_RESULT_ERROR) as Exception?
        )
    }

    class ActivityResult(val uri: Uri?, val error: Exception?)

    class ActivityBuilder(uri: Uri?) {
        private val intent = Intent().putExtra(CROP_IMAGE_EXTRA_SOURCE, uri)

        fun setGuidelines(guidelines: CropImageView.Guidelines) =
            apply { intent.putExtra(CROP_IMAGE_EXTRA_GUIDELINES, guidelines) }

        fun setActivityTitle(title: CharSequence) = apply { intent.putExtra(CROP_IMAGE_EXTRA_TITLE, title) }

        fun setCropMenuCropButtonTitle(title: CharSequence) =
            apply { intent.putExtra(CROP_IMAGE_EXTRA_BUTTON_TITLE, title) }

        fun setCropMenuCropButtonIcon(@DrawableRes icon: Int) =
            apply { intent.putExtra(CROP_IMAGE_EXTRA_BUTTON_ICON, icon) }

        fun start(activity: Activity) {
            intent.setClass(activity, CropImageActivity::class.java)
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }
}
