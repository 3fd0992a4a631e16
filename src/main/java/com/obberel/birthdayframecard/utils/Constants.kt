package com.obberel.birthdayframecard.utils

import android.net.Uri
import android.view.View

class Constants {


    companion object {

        /**
         * These vars are shared mutable state across the whole app, not constants.
         */
        var FILE_NAME = ""
        val IMAGE_DIRECTORY = "/BirthdayFrameCard"
        val FRAME_FIRST = "FRAME_FIRST"
        val ACTIVITY_FRAME = 1
        val ACTIVITY_EMOJI = 2

        val REQUEST_AUDIO = 3
        val PATH = "PATH"
        val NAME = "NAME"
        val EMOJI = "EMOJI"
        val FRAME = "FRAME"
        val URI = "URI"

        public var uri: Uri? = null
        public var selectedEmojiView: View? = null
        /**
         * listLimit and the lastPid values are strings used as page size and paging cursors; an
         * empty LastPid means no page has been loaded yet.
         */
        var listLimit: String = "20"
        var frameListLastPid: String = ""
        var emojiListLastPid: String = ""

    }
}
