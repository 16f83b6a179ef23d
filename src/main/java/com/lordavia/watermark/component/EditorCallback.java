package com.lordavia.watermark.component;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.provider.Watermark;

import java.util.List;

public interface EditorCallback {
    void applyBitmap(Bitmap bitmap);
    void applyFontUri(Uri uri);
    void addWatermark(Watermark watermark);
    void addWatermarkAt(Watermark watermark, int position);
    /**
     * Takes top before left.
     */
    void setTextPosition(String itemId, float top, float left);
    void setTextBounds(String itemId, Rect rect);
    void setWatermarkVisible(String itemId, boolean visible);
    void removeWatermark(Watermark watermark);
    void setFontFamily(String familyName);
    void selectWatermark(Watermark watermark);
    void setWatermarkText(String text);
    void setFontName(String fontName);
    void setAlpha(int progress);
    void setColor(String colorHex);
    void setRotation(int progress);
    List<Watermark> getWatermarks();
    void clearWatermarks();
    Bitmap getCanvasBitmap();
    void saveChanges();
    void setWatermarkPhoto(String uri);
    void applyMark(TextMark mark);
    void addMark(Watermark mark);
    void updateMark(Watermark mark);
    void editMark(TextMark mark, int markType);
    void onEditMark(Watermark mark, int markType);
    void createMark(int type);
    void onMarkCreated(TextMark mark);
    void onMarkEdited(TextMark mark);
    void cancelPaste(String stickerTag);
    void pasteSticker(String stickerTag, float x, float y);
    void onImageSaved(String path);
    void onShowLayers();
    void onStampRequested(String stickerTag, Rect stickerRect);
    void onStickerCountChanged(int count);
    void onTileRequested(Watermark mark);
    void pickFontFile();
    void reloadMarks();
    void finishEditing();
}
