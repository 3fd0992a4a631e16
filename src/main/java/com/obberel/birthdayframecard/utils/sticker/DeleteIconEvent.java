package com.obberel.birthdayframecard.utils.sticker;

public class DeleteIconEvent implements StickerIconEvent {
}
