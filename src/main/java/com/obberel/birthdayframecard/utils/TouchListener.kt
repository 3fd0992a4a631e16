/*
 * Callback fired on a touch event, carrying no event data.
 */
package com.obberel.birthdayframecard.utils

interface TouchListener {
    fun onTouch()

}
