package com.obberel.birthdayframecard.utils

/**
 * The editor's photo layout moves and zooms by the same touches as a sticker.
 */
typealias MultiTouchListener = ViewTouchListener
