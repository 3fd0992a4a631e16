package com.obberel.birthdayframecard.utils.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.min

/**
 * Shows a bitmap fitted to the view with a crop window over it; a drag inside the window moves
 * it, a drag on an edge or corner resizes it.
 */
class CropImageView(context: Context) : View(context) {

    enum class Guidelines { OFF, ON_TOUCH, ON }

    var guidelines = Guidelines.ON_TOUCH

    /** The crop window, in the bitmap's pixels. */
    val cropRect = RectF()

    var bitmap: Bitmap? = null
        set(value) {
            field = value
            value?.let { cropRect.set(it.width * 0.1f, it.height * 0.1f, it.width * 0.9f, it.height * 0.9f) }
            invalidate()
        }

    private val linePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }
    private val shadePaint = Paint().apply { color = Color.argb(150, 0, 0, 0) }
    private var touching = false
    private var dragEdges = 0
    private var lastX = 0f
    private var lastY = 0f

    private fun scale(b: Bitmap) = min(width.toFloat() / b.width, height.toFloat() / b.height)

    // Where the fitted bitmap's top-left corner lies in the view, at scale s.
    private fun imageLeft(b: Bitmap, s: Float) = (width - b.width * s) / 2
    private fun imageTop(b: Bitmap, s: Float) = (height - b.height * s) / 2

    override fun onDraw(canvas: Canvas) {
        val b = bitmap ?: return
        val s = scale(b)
        canvas.save()
        canvas.translate(imageLeft(b, s), imageTop(b, s))
        canvas.scale(s, s)
        canvas.drawBitmap(b, 0f, 0f, null)
        val w = b.width.toFloat()
        val h = b.height.toFloat()
        canvas.drawRect(0f, 0f, w, cropRect.top, shadePaint)
        canvas.drawRect(0f, cropRect.bottom, w, h, shadePaint)
        canvas.drawRect(0f, cropRect.top, cropRect.left, cropRect.bottom, shadePaint)
        canvas.drawRect(cropRect.right, cropRect.top, w, cropRect.bottom, shadePaint)
        linePaint.strokeWidth = 3 / s
        canvas.drawRect(cropRect, linePaint)
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            linePaint.strokeWidth = 1 / s
            for (i in 1..2) {
                val x = cropRect.left + cropRect.width() * i / 3
                val y = cropRect.top + cropRect.height() * i / 3
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, linePaint)
                canvas.drawLine(cropRect.left, y, cropRect.right, y, linePaint)
            }
        }
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val b = bitmap ?: return false
        val s = scale(b)
        val x = (event.x - imageLeft(b, s)) / s
        val y = (event.y - imageTop(b, s)) / s
        // How near an edge a touch grabs it, and the smallest window side, in bitmap pixels.
        val handle = HANDLE_SIZE / s
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val reach = RectF(cropRect).apply { inset(-handle, -handle) }
                dragEdges = 0
                if (reach.contains(x, y)) {
                    if (abs(x - cropRect.left) < handle) dragEdges = dragEdges or LEFT
                    if (abs(x - cropRect.right) < handle) dragEdges = dragEdges or RIGHT
                    if (abs(y - cropRect.top) < handle) dragEdges = dragEdges or TOP
                    if (abs(y - cropRect.bottom) < handle) dragEdges = dragEdges or BOTTOM
                    if (dragEdges == 0) dragEdges = MOVE
                }
                touching = true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = x - lastX
                val dy = y - lastY
                if (dragEdges == MOVE) {
                    cropRect.offset(
                        dx.coerceIn(-cropRect.left, b.width - cropRect.right),
                        dy.coerceIn(-cropRect.top, b.height - cropRect.bottom)
                    )
                } else {
                    if (dragEdges and LEFT != 0) cropRect.left = (cropRect.left + dx).coerceIn(0f, cropRect.right - handle)
                    if (dragEdges and RIGHT != 0) cropRect.right = (cropRect.right + dx).coerceIn(cropRect.left + handle, b.width.toFloat())
                    if (dragEdges and TOP != 0) cropRect.top = (cropRect.top + dy).coerceIn(0f, cropRect.bottom - handle)
                    if (dragEdges and BOTTOM != 0) cropRect.bottom = (cropRect.bottom + dy).coerceIn(cropRect.top + handle, b.height.toFloat())
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false
                dragEdges = 0
            }
        }
        lastX = x
        lastY = y
        invalidate()
        return true
    }

    /** The part of the bitmap under the crop window. */
    fun getCroppedImage(): Bitmap = Bitmap.createBitmap(
        bitmap!!, cropRect.left.toInt(), cropRect.top.toInt(),
        cropRect.width().toInt(), cropRect.height().toInt()
    )

    companion object {
        private const val HANDLE_SIZE = 48f
        private const val LEFT = 1
        private const val TOP = 2
        private const val RIGHT = 4
        private const val BOTTOM = 8
        private const val MOVE = 16
    }
}
