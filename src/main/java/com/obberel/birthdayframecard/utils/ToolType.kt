package com.obberel.birthdayframecard.utils

enum class ToolType {
    GALLERY, FRAME, EMOJI, COLOR, SAVE, SHARE, ROTATE_LEFT, ROTATE_RIGHT, AUDIO
}
