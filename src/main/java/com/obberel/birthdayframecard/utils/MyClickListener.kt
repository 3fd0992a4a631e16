/*
 * Callback for item clicks, with the view, position and a tag string.
 */
package com.obberel.birthdayframecard.utils

import android.view.View

interface MyClickListener {
    fun onItemClicked(view: View?, position: Int, clickOn: String?)
}
