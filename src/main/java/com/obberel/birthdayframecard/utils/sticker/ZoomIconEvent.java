package com.obberel.birthdayframecard.utils.sticker;

public class ZoomIconEvent implements StickerIconEvent {
}
