package com.obberel.birthdayframecard.utils.sticker;

public class FlipHorizontallyEvent implements StickerIconEvent {
}
