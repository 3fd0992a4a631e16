/*
 * Lets the user edit a photo shown under a frame overlay. The user can rotate it, pick a new one
 * and crop it, tint the frame or a selected emoji sticker, add emoji stickers, and save the
 * composed view as a PNG. Taps in the horizontal tool list arrive in onToolSelected, which usually
 * hides the color panel and clears sticker selection first. It then starts a picker, the frame
 * screen or the emoji screen, saves, or shares. Each screen's answer comes back through
 * onActivityResult, sorted by request code. Picking an image stores its path and URI in SharedPref
 * and then starts cropping. Saving records the new file in Constants.uri, which sharing and the
 * ShareImageActivity hand-off read afterwards.
 */
package com.obberel.birthdayframecard.ui.editImageScreen.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obberel.birthdayframecard.R
import com.obberel.birthdayframecard.ui.editImageScreen.adapter.EditingToolsAdapter
import com.obberel.birthdayframecard.ui.emojiScreen.activity.EmojiActivity
import com.obberel.birthdayframecard.ui.frameScreen.activity.FrameActivity
import com.obberel.birthdayframecard.ui.shareImageScreen.activity.ShareImageActivity
import com.obberel.birthdayframecard.utils.Constants
import com.obberel.birthdayframecard.utils.LoaderDialog
import com.obberel.birthdayframecard.utils.MultiTouchListener
import com.obberel.birthdayframecard.utils.RealPathUtil
import com.obberel.birthdayframecard.utils.SharedPref
import com.obberel.birthdayframecard.utils.SingleMediaScanner
import com.obberel.birthdayframecard.utils.ToolType
import com.obberel.birthdayframecard.utils.TouchListener
import com.obberel.birthdayframecard.utils.ViewTouchListener
import com.obberel.birthdayframecard.utils.cropper.CropImage
import com.obberel.birthdayframecard.utils.cropper.CropImageView
import com.obberel.birthdayframecard.utils.sticker.BitmapStickerIcon
import com.obberel.birthdayframecard.utils.sticker.DeleteIconEvent
import com.obberel.birthdayframecard.utils.sticker.FlipHorizontallyEvent
import com.obberel.birthdayframecard.utils.sticker.ZoomIconEvent

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

class EditImageActivity : AppCompatActivity(),
    EditingToolsAdapter.OnItemSelected {

    /**
     * Built when the activity object is created and given this activity, which implements the
     * adapter's OnItemSelected callback, so tool taps land in onToolSelected.
     */
    private val mEditingToolsAdapter = EditingToolsAdapter(this@EditImageActivity)

    /*These variables and constants store values related to image processing and frame management.
    angle: Angle of rotation for the image.
    check: Visibility state of the filter view.
    red, green, blue: Color channels for frame color adjustment.
    uri: URI of the picked or cropped image.
    path: File path for the image.
    checkCrop: Cropping state of the image.
    photoFile: File object for the photo.
    PICK_REQUEST: Request code for picking an image.
    FILE_PROVIDER_AUTHORITY: Authority for file provider.*/

    var angle = 0f
    /**
     * Filter list state: 0 means rvFilterView is hidden and 1 means it is shown. The filter icon
     * flips it on each tap.
     */
    var check = 0

    var red = 0
    var green = 0
    var blue = 0
    var edited = false
    private val addedViews: MutableList<View> = ArrayList()
    /**
     * Assigned in onCreate before the filter click listener can run, which is why that listener
     * can use !! on it.
     */
    private var mRvFilters: RecyclerView? = null
    /**
     * Set in onCreate; setEmoji inflates each sticker with it, so it must be set before any emoji
     * result arrives.
     */
    private var mLayoutInflater: LayoutInflater? = null
    /**
     * Filled by getImagePath; reading it before that call throws, because it is lateinit.
     */
    lateinit var bitmap: Bitmap
    val imgSrcId = 1
    val glFilterId = 3

    /**
     * Shown at the start of saveImage and hidden on both the success and the IOException path.
     */
    val loaderDialog: LoaderDialog = LoaderDialog()


    /**
     * These values live on the class rather than on an instance, so they are shared by every
     * EditImageActivity and kept when the activity is recreated in the same process.
     */
    companion object {
        private const val REQUEST = 1
        var uri: Uri? = null
        var path = ""
        var checkCrop = 0
        var photoFile: File? = null
        private const val PICK_REQUEST = 53
        // FileProvider.getUriForFile only accepts an authority that matches a provider declared by
        // the app. buildFileProviderUri passes this one.
        val FILE_PROVIDER_AUTHORITY: String =
            "com.obberel.birthdayframecard.fileprovider"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mLayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Must run before the image view is given the bitmap on the next lines, because it is what
        // assigns the lateinit bitmap.
        getImagePath()
        val iv_image = findViewById<ImageView>(R.id.image)
        iv_image.setImageBitmap(bitmap)
        mRvFilters = findViewById(R.id.rvFilterView)

        // Puts the gesture listener on the whole zoom container; the callback passed to it does
        // nothing here.
        findViewById<FrameLayout>(R.id.layout_zoom).setOnTouchListener(
            MultiTouchListener(object : TouchListener {
                override fun onTouch() {}
            })
        )

        setToolsAdapter()

        val iv_filter = findViewById<AppCompatImageView>(R.id.iv_filter)
        // Toggles the filter list and keeps check in step with it, so the next tap does the
        // opposite.
        iv_filter.setOnClickListener {
            if (check == 0) {
                mRvFilters!!.visibility = View.VISIBLE
                check = 1
            } else {
                mRvFilters!!.visibility = View.GONE
                check = 0
            }
        }

        RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).addRule(RelativeLayout.CENTER_IN_PARENT, -1)

        val bottomLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        bottomLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_TOP, imgSrcId)
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, imgSrcId)


        findViewById<LinearLayoutCompat>(R.id.llColor).setOnClickListener {

        }

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            // Closing the color panel goes through showColors, so it also clears every sticker's
            // border and close button.
            showColors()
        }

        // Save followed by hand-off: ShareImageActivity is started only when saveImage returns
        // true, and by then Constants.uri holds the new file.
        findViewById<AppCompatImageView>(R.id.iv_save).setOnClickListener {
            if (saveImage(false, "", null)) {
                startActivity(Intent(this, ShareImageActivity::class.java).putExtra(Constants.PATH, Constants.uri!!.path))
            }
        }

        findViewById<SeekBar>(R.id.sbRed).setOnClickListener {

        }

        findViewById<SeekBar>(R.id.sbBlue).setOnClickListener {

        }

        findViewById<SeekBar>(R.id.sbGreen).setOnClickListener {

        }


        // Each progress change stores one channel and re-tints at once. fromUser is not checked,
        // so changes made in code also re-tint.
        findViewById<SeekBar>(R.id.sbRed).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                red = progress
                changeFrameColor()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        findViewById<SeekBar>(R.id.sbBlue).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                blue = progress
                changeFrameColor()

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        findViewById<SeekBar>(R.id.sbGreen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                green = progress
                changeFrameColor()

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }


    private fun setStickerView() {

        val deleteIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(this@EditImageActivity, R.drawable.sticker_ic_close_white_18dp),
            1
        ).setIconEvent(DeleteIconEvent())

        val zoomIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this@EditImageActivity,
                R.drawable.sticker_ic_scale_white_18dp
            ),
            3
        ).setIconEvent(ZoomIconEvent())

        val flipIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this@EditImageActivity,
                R.drawable.sticker_ic_flip_white_18dp
            ),
            0
        )

        flipIcon.iconEvent = FlipHorizontallyEvent()

    }



    /**
     * Picks what to tint. It defaults to the frame overlay, but a sticker whose frmBorder has a
     * background (a selected sticker) takes its place.
     */
    private fun changeFrameColor() {
        var frame: AppCompatImageView? = findViewById<AppCompatImageView>(R.id.iv_topLayer)

        // When more than one sticker shows a border, the last child in rlEmoji wins. Each child is
        // expected to hold a frmBorder view.
        for (sticker in 0 until findViewById<RelativeLayout>(R.id.rlEmoji).getChildCount()) {
            val mRootView: View = findViewById<RelativeLayout>(R.id.rlEmoji).getChildAt(sticker)

            val layBgSelect = mRootView.findViewById<FrameLayout>(R.id.frmBorder)

            if (layBgSelect.background != null) {

                frame = mRootView.findViewById(R.id.imgPhotoEditorImage)
            }
        }
        // MULTIPLY keeps each pixel's channels in proportion to the sliders. With red=255,
        // green=0, blue=0, a white frame pixel becomes pure red and a black one stays black.
        frame?.setColorFilter(Color.argb(255, red, green, blue), PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Horizontal, not reversed.
     */
    private fun setToolsAdapter() {
        val layoutManager = LinearLayoutManager(
            this@EditImageActivity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        findViewById<RecyclerView>(R.id.rvTools).layoutManager = layoutManager

        findViewById<RecyclerView>(R.id.rvTools).adapter = mEditingToolsAdapter
    }



    /*This function handles setting up the image that will be used in the activity. It retrieves the image path
    and frame from shared preferences, loads the frame into the top layer, decodes the image from file, and keeps a scaled copy of it at its own size.*/

    private fun getImagePath() {

        // The image path and the frame source both come from SharedPref. After a crop, PATH points
        // at the cropped file.
        val path = SharedPref.getString(SharedPref.PATH, "")
        val frame = SharedPref.getString(SharedPref.FRAME, "")

        // Glide loads the frame asynchronously, so the overlay may appear after onCreate returns.
        Glide.with(this)
            .load(frame)
            .into(findViewById<AppCompatImageView>(R.id.iv_topLayer))

        // The decoded bitmap is what onCreate shows. BitmapFactory.decodeFile yields null when the
        // file cannot be decoded.
        val file = File(path!!)
        val options = BitmapFactory.Options()
        bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
    }

    /** True when the image was written; Constants.uri then points at the new file. */
    private fun saveImage(isVideo: Boolean, audioPath: String, audioFile: File?): Boolean {
        loaderDialog.showDialog(this)
        val rlMainView = findViewById<RelativeLayout>(R.id.rl_mainView)
        // The saved image is whatever rl_mainView draws: the photo with its rotation, the frame
        // overlay with any tint, and the stickers.
        val viewToBitmap = getScreenShot(rlMainView)
        val bytes = ByteArrayOutputStream()
        // PNG is lossless, so Bitmap.compress ignores the quality argument of 90.
        viewToBitmap!!.compress(Bitmap.CompressFormat.PNG, 90, bytes)

        // Files go in a fixed folder under external storage, created the first time it is missing.
        val path =
            Environment.getExternalStorageDirectory().toString() + Constants.IMAGE_DIRECTORY;

        val newFile = File(path)

        // If directory does not exist create new
        if (!newFile.exists()) {
            newFile.mkdirs()
        }

        try {
            // create new file with milli second attached to file name
            val ca = Calendar.getInstance()
            // The current time in milliseconds keeps names unique between saves, for example
            // IMG_1700000000000.png.
            val fp = File(newFile, "IMG_" + ca.timeInMillis.toString() + ".png")
            fp.createNewFile()
            // Constants.FILE_NAME is set before the bytes are written, so it already names the
            // file if the write then fails.
            Constants.FILE_NAME = fp.name
            FileOutputStream(fp).use { fo -> fo.write(bytes.toByteArray()) }

            // Given the new file right after it is written, so it sees the finished PNG.
            SingleMediaScanner(this@EditImageActivity, fp);

            loaderDialog.hideDialog()
            SharedPref.message("Image Saved Successfully")
            // Set only after a successful write. The SHARE tool and the save button's hand-off
            // rely on it pointing at an existing file.
            Constants.uri = Uri.fromFile(fp)
            // The audio flow reaches createVideo only through here, after the image file exists.
            if (isVideo) {
                createVideo(audioPath, audioFile)
            }
            return true

        } catch (e1: IOException) {
            // Only IOException is caught here: the dialog is hidden, a message is shown, and false
            // tells callers not to open the share screen.
            e1.printStackTrace()
            loaderDialog.hideDialog()
            SharedPref.message("Image could not be saved")
            return false
        }


    }

    /**
     * Reached from saveImage with the file the user picked in the audio flow. The !! holds because
     * that path always passes a File.
     */
    private fun createVideo(audioFilePath: String, audioFile: File?) {
        stopRunningProcess()
        SharedPref.logMessage("AudioFilePath", "==>" + audioFile!!.path)
    }


    private fun showInProgressToast() {
        SharedPref.message("Operation already in progress! Try again in a while.")
    }

    /**
     * Callers must make sure Constants.uri is set; the SHARE branch checks this before calling.
     */
    private fun shareImage() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/*"
        val fileUri = Constants.uri
        shareIntent.putExtra(Intent.EXTRA_STREAM, buildFileProviderUri(fileUri!!))
        startActivity(Intent.createChooser(shareIntent, getString(R.string.msg_share_image)))

    }



    private fun buildFileProviderUri(uri: Uri): Uri {
        return FileProvider.getUriForFile(
            this@EditImageActivity, FILE_PROVIDER_AUTHORITY,
            File(uri.path!!)
        )
    }

    /**
     * The copy is made while the drawing cache is still enabled, because turning the cache off
     * releases it.
     */
    fun getScreenShot(view: View): Bitmap? {
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(view.drawingCache)
        view.isDrawingCacheEnabled = false
        return bitmap
    }

    /**
     * Every tool except COLOR and AUDIO calls showColors first, which hides the color panel and
     * removes sticker borders. This keeps those helpers out of any later screenshot.
     */
    override fun onToolSelected(toolType: ToolType?) {
        when (toolType) {
            ToolType.GALLERY -> {
                showColors()
                checkPermission()
            }
            ToolType.ROTATE_LEFT -> {
                showColors()
                // Counter-clockwise steps run 0 → 270 → 180 → 90 → 0. Starting from 360 (reachable
                // by rotating right), one step gives 270.
                if (angle == 0f) {
                    angle = 270f
                } else {
                    angle -= 90
                }
                val image_cropped = findViewById<ImageView>(R.id.image)

                image_cropped.rotation = angle
            }
            ToolType.ROTATE_RIGHT -> {
                showColors()
                // Clockwise steps run 0 → 90 → 180 → 270 → 360 → 90. 360 draws like 0 and is the
                // only value that wraps.
                if (angle == 360f) {
                    angle = 90f
                } else {
                    angle += 90
                }
                val image_cropped = findViewById<ImageView>(R.id.image)

                image_cropped.rotation = angle
            }
            ToolType.COLOR -> {
                // The only tool that shows the color panel. It does not clear sticker selection,
                // so the sliders can then tint a selected sticker.
                if (findViewById<LinearLayoutCompat>(R.id.llColor).visibility == View.VISIBLE) {
                    findViewById<LinearLayoutCompat>(R.id.llColor).visibility = View.GONE
                } else {
                    findViewById<LinearLayoutCompat>(R.id.llColor).visibility = View.VISIBLE
                }
            }

            ToolType.FRAME -> {
                showColors()

                val intent = Intent(this, FrameActivity::class.java)
                // Tells FrameActivity this is not the first frame choice. Its answer arrives as
                // Constants.ACTIVITY_FRAME.
                intent.putExtra(Constants.FRAME_FIRST, false)
                startActivityForResult(intent, Constants.ACTIVITY_FRAME)
            }
            ToolType.EMOJI -> {
                showColors()
                val intent = Intent(this, EmojiActivity::class.java)
                startActivityForResult(intent, Constants.ACTIVITY_EMOJI)
            }
            ToolType.SAVE -> {
                showColors()
                saveImage(false, "", null)
            }
            ToolType.SHARE -> {
                showColors()
                // Sharing needs a saved file first; Constants.uri is null until a save succeeds.
                if (Constants.uri == null) {
                    SharedPref.message("Please save image to share")
                } else
                    shareImage()
            }

            ToolType.AUDIO -> {
                // Does not call showColors, so the panel and sticker borders stay as they are, and
                // they will be in the image that the audio flow then saves.
                chooseAudio()
            }
            else -> {}
        }
    }

    /**
     * Opens the audio picker only when both storage permissions are held. Otherwise it asks for
     * them, and onRequestPermissionsResult calls this again once both are granted.
     */
    private fun chooseAudio() {
        if (ActivityCompat.checkSelfPermission(
                this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val intent = Intent()
            intent.type = "audio/*" //audio file mime type
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(intent, Constants.REQUEST_AUDIO)
        } else {
            // Uses REQUEST_AUDIO as the permission request code, so the permission answer and the
            // picker result can both be recognised by the same constant.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                Constants.REQUEST_AUDIO
            )
        }
    }

    /**
     * Hides the color panel if it is open and clears every sticker's selection helpers. It is
     * called before most tools and when the close icon is tapped.
     */
    private fun showColors() {

        if (findViewById<LinearLayoutCompat>(R.id.llColor).visibility == View.VISIBLE)
            findViewById<LinearLayoutCompat>(R.id.llColor).visibility = View.GONE


        clearHelperBox()
    }

    /**
     * Dispatches on request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Crop results pass this check even when they are not RESULT_OK, so a crop error still
        // reaches its branch and is reported.
        if (resultCode == RESULT_OK || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            if (data != null) {

                // The new frame replaces the overlay. An earlier color filter on iv_topLayer is
                // not cleared here.
                if (requestCode == Constants.ACTIVITY_FRAME) {

                    val frame = data.getStringExtra(Constants.FRAME)

                    Glide.with(this)
                        .load(frame)
                        .into(findViewById<AppCompatImageView>(R.id.iv_topLayer))

                } else if (requestCode == Constants.ACTIVITY_EMOJI) {

                    val emoji = data.getStringExtra(Constants.EMOJI)
                    // A new sticker is added already selected, so the sliders tint it until it is
                    // deselected.
                    setEmoji(emoji!!, true)

                } else if (requestCode == PICK_REQUEST) {
                    try {
                        // Gallery pick. The picked image is shown at once and then handed to the
                        // crop screen.
                        uri = data.data
                        var bitmap: Bitmap =
                            MediaStore.Images.Media.getBitmap(contentResolver, uri)

                        path = RealPathUtil.getRealPath(
                            this, uri!!
                        ).toString()


                        // Both values must be stored before cropImage, which reads the URI back
                        // from SharedPref.
                        SharedPref.setString(SharedPref.PATH, path)
                        SharedPref.setString(SharedPref.URI, uri.toString())


                        findViewById<ImageView>(R.id.image)
                            .setImageBitmap(bitmap)

                        // The crop screen's answer returns as CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                        cropImage()

                    } catch (e: IOException) {
                        e.printStackTrace()
                        SharedPref.message("Image could not be opened")
                    }
                } else if (requestCode == Constants.REQUEST_AUDIO) {
                    // Audio pick: the content Uri is resolved to a file path, then the current
                    // view is saved with isVideo set.
                    if (data.data != null) {
                        val audioUri = data.data
                        val filePath: String = RealPathUtil.getRealPath(
                            this@EditImageActivity, audioUri!!
                        )!!
                        var audioFile = File(filePath)
                        val audioPath = audioFile.absolutePath
                        saveImage(true, audioPath, audioFile)
                    }
                } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    // result of the crop activity
                    val result = CropImage.getActivityResult(data)
                    // Crop success: the cropped image replaces the displayed one, and both URI and
                    // PATH now point at it.
                    if (resultCode == RESULT_OK) {
                        checkCrop = 1
                        uri = result!!.uri
                        SharedPref.setString(SharedPref.URI, uri.toString())
                        val bitmap1 =
                            MediaStore.Images.Media.getBitmap(contentResolver, uri)


                        val iv_image = findViewById<ImageView>(R.id.image)

                        iv_image.setImageBitmap(bitmap1)
                        // getImagePath decodes PATH on the next onCreate, so it will then load the
                        // cropped file.
                        SharedPref.setString(SharedPref.PATH, uri!!.path!!)

                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        // Crop failure: checkCrop is reset, the error is shown and the stored URI
                        // is emptied.
                        checkCrop = 0
                        Toast.makeText(
                            this,
                            "Cropping failed: " + result!!.error,
                            Toast.LENGTH_LONG
                        ).show()
                        SharedPref.setString(SharedPref.URI, "")
                    }
                }
            }
            // Called only when the outer condition holds, so results that are neither RESULT_OK
            // nor crop results never reach the superclass.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }



    /**
     * Starts cropping from the URI saved in SharedPref, with guidelines on and a custom title,
     * button label and icon.
     */
    private fun cropImage() {
        val savedUri = Uri.parse(SharedPref.getString(SharedPref.URI, ""))
        if (savedUri != null) {

            CropImage.activity(savedUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("Image Editor")
                .setCropMenuCropButtonTitle("Done")
                .setCropMenuCropButtonIcon(R.drawable.crop)
                .start(this)

        } else {
            CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("Image Editor")
                .setCropMenuCropButtonTitle("Done")
                .setCropMenuCropButtonIcon(R.drawable.crop)
                .start(this)
        }

    }


    /**
     * Opens the gallery picker only when camera, read and write storage are all granted; otherwise
     * asks for all three with REQUEST.
     */
    private fun checkPermission() {
        if (ActivityCompat.checkSelfPermission(
                this,
                android.Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                this, android.Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            selectImage()
        } else {
            // The order camera, read, write here is the order onRequestPermissionsResult reads
            // grantResults in.
            ActivityCompat.requestPermissions(
                this@EditImageActivity,
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                REQUEST
            )
        }
    }

    /**
     * ACTION_GET_CONTENT restricted to images, wrapped in a chooser. The answer comes back as
     * PICK_REQUEST.
     */
    private fun selectImage() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_REQUEST)
    }

    /**
     * A granted result retries the action that was blocked: the image picker for REQUEST, the
     * audio picker for REQUEST_AUDIO.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST) {
            // Indexes 0, 1 and 2 match the three permissions that checkPermission asks for.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                selectImage()
            } else {
                SharedPref.message("Permission Denied")
            }
        } else if (requestCode == Constants.REQUEST_AUDIO) {
            // Every permission returned must be granted. An empty array, as after a cancelled
            // dialog, counts as denied.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                chooseAudio()
            } else {
                SharedPref.message("Permission Denied")
            }
        }
    }


    /**
     * Adds a sticker inside a bordered frame with a close button, loads imageDrawable into it, and
     * makes it draggable with its own listener.
     */
    private fun setEmoji(imageDrawable: String, isSetSelect: Boolean) {

        // Clears helpers on the existing stickers so only the new one can show as selected.
        clearHelperBox()

        val view = mLayoutInflater!!.inflate(R.layout.layout_select_emoji, null)

        findViewById<RelativeLayout>(R.id.rlEmoji).addView(view)

        val imgPhotoEditorImage =
            view.findViewById<AppCompatImageView>(R.id.imgPhotoEditorImage)
        val frmBorder =
            view.findViewById<FrameLayout>(R.id.frmBorder)
        val imgPhotoEditorClose =
            view.findViewById<ImageView>(R.id.imgPhotoEditorClose)

        // Removes this sticker and clears the shared selection reference, even if a different
        // sticker was the selected one.
        imgPhotoEditorClose.setOnClickListener {
            findViewById<RelativeLayout>(R.id.rlEmoji).removeView(view)
            Constants.selectedEmojiView = null

        }
        // Marks this sticker as the selected one and unmarks the previously selected one.
        if (isSetSelect) {
            selectEmoji(view, frmBorder, imgPhotoEditorClose)
        }


        Glide.with(this).load(imageDrawable).into(imgPhotoEditorImage)

        // The property getter builds a new listener on each read, so each sticker gets its own
        // instance.
        val multiTouchListener = multiTouchListener
        multiTouchListener.setOnGestureControl(object : ViewTouchListener.OnGestureControl {
            override fun onClick() {

                clearHelperBox()

                // A tap toggles selection using the frmBorder tag, with null counted as false. The
                // first tap shows the border and close button and stores true; the second removes
                // them and stores false.
                val display = if (frmBorder.tag != null) {

                    frmBorder.tag as Boolean
                } else {
                    false
                }
                frmBorder.setBackgroundResource(
                    if (display) 0 else R.drawable.rounded_border_tv
                )

                imgPhotoEditorClose.visibility = if (display) View.GONE else View.VISIBLE
                frmBorder.tag = !display
                // When deselecting, showColors also closes the color panel.
                if (frmBorder.background == null) {
                    showColors()
                }


            }

            override fun onLongClick() {}
        })
        // Attached to the sticker's root view, so dragging or tapping anywhere on it goes to this
        // listener.
        view.setOnTouchListener(multiTouchListener)

    }


    /**
     * Has no backing field: every read makes a new ViewTouchListener whose onTouch callback does
     * nothing.
     */
    private val multiTouchListener: ViewTouchListener
        get() = ViewTouchListener(
            object : TouchListener {
                override fun onTouch() {
                }
            })

    /**
     * Unmarks the sticker in Constants.selectedEmojiView, then records view as selected and shows
     * its border and close button.
     */
    private fun selectEmoji(view: View, frmBorder: FrameLayout, imgPhotoEditorClose: ImageView) {

        if (Constants.selectedEmojiView != null) {
            val layBgSelect = Constants.selectedEmojiView!!.findViewById<FrameLayout>(R.id.frmBorder)
            // This local hides the parameter of the same name; it is the previous sticker's close
            // button.
            val imgPhotoEditorClose =
                Constants.selectedEmojiView!!.findViewById<ImageView>(R.id.imgPhotoEditorClose)

            layBgSelect.setBackgroundResource(0)
            imgPhotoEditorClose.visibility = View.GONE
        }
        Constants.selectedEmojiView = view
        frmBorder.setBackgroundResource(R.drawable.rounded_border_tv)
        imgPhotoEditorClose.visibility = View.VISIBLE
    }

    /**
     * Removes the border and hides the close button on every sticker. frmBorder tags and
     * Constants.selectedEmojiView are left as they are.
     */
    private fun clearHelperBox() {
        for (i in 0 until findViewById<RelativeLayout>(R.id.rlEmoji).childCount) {
            val mRootView: View = findViewById<RelativeLayout>(R.id.rlEmoji).getChildAt(i)
            val layBgSelect = mRootView.findViewById<FrameLayout>(R.id.frmBorder)

            // Children without a frmBorder view are skipped.
            if (layBgSelect != null) {
                layBgSelect.setBackgroundResource(0)
                mRootView.findViewById<ImageView>(R.id.imgPhotoEditorClose).visibility = View.GONE
            }
        }
    }




    private fun stopRunningProcess() {

    }

}
