package com.obberel.birthdayframecard.ui.frameScreen.adapter

import com.obberel.birthdayframecard.ui.emojiScreen.adapter.EmojiAdapter

/**
 * The frame grid shows products exactly as the emoji grid does.
 */
typealias FrameAdapter = EmojiAdapter
