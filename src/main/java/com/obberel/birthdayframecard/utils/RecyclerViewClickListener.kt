/*
 * Callback for reporting a clicked list item by its position.
 */
package com.obberel.birthdayframecard.utils

interface RecyclerViewClickListener {
    fun onItemClick(position: Int)
}
