package com.obberel.birthdayframecard.utils.sticker;

/**
 * What a sticker's corner icon does when it is used.
 */
public interface StickerIconEvent {
}
