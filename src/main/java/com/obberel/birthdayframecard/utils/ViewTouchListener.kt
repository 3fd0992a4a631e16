package com.obberel.birthdayframecard.utils

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Moves the touched view with one finger and scales and rotates it with two; a tap and a long
 * press go to the OnGestureControl. touchListener is told when each touch begins.
 */
class ViewTouchListener(private val touchListener: TouchListener) : View.OnTouchListener {

    interface OnGestureControl {
        fun onClick()
        fun onLongClick()
    }

    private var onGestureControl: OnGestureControl? = null
    private var gestureDetector: GestureDetector? = null
    private var lastX = Float.NaN
    private var lastY = Float.NaN
    private var startSpan = 0f
    private var startAngle = 0f
    private var startScale = 1f
    private var startRotation = 0f

    fun setOnGestureControl(onGestureControl: OnGestureControl) {
        this.onGestureControl = onGestureControl
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (gestureDetector == null) {
            gestureDetector = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    onGestureControl?.onClick()
                    return true
                }

                override fun onLongPress(e: MotionEvent) {
                    onGestureControl?.onLongClick()
                }
            })
        }
        gestureDetector!!.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
                touchListener.onTouch()
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                // Finger positions come in the view's own coordinates, which its scale and
                // rotation change; span and angle are taken back to the parent's.
                startSpan = span(event) * view.scaleX
                startAngle = angle(event) + view.rotation
                startScale = view.scaleX
                startRotation = view.rotation
            }
            MotionEvent.ACTION_MOVE -> if (event.pointerCount == 1) {
                if (!lastX.isNaN()) {
                    view.translationX += event.rawX - lastX
                    view.translationY += event.rawY - lastY
                }
                lastX = event.rawX
                lastY = event.rawY
            } else if (startSpan > 0) {
                val scale = startScale * span(event) * view.scaleX / startSpan
                view.rotation = startRotation + angle(event) + view.rotation - startAngle
                view.scaleX = scale
                view.scaleY = scale
            }
            MotionEvent.ACTION_POINTER_UP -> {
                startSpan = 0f
                lastX = Float.NaN
            }
        }
        return true
    }

    private fun span(event: MotionEvent) =
        hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0))

    private fun angle(event: MotionEvent) = Math.toDegrees(
        atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)).toDouble()
    ).toFloat()
}
