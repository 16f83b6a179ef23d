/*
 * Hosts the photo editor. onCreate reuses the EditFragment restored under its tag, or creates one
 * from the "data" extra, then wires every tool bar button to open a panel, the album picker or the
 * camera. Panels report back through EditorCallback: most callbacks forward to editFragment and
 * then close the panels. onActivityResult routes camera photos and colour picks to the fragment
 * that asked for them. Several callbacks have empty bodies.
 */
package com.lordavia.watermark.component;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.watermark.R;
import com.lordavia.watermark.component.editor.AnywherePasteFragment;
import com.lordavia.watermark.component.editor.EditFragment;
import com.lordavia.watermark.component.editor.GestureDrawingFragment;
import com.lordavia.watermark.component.editor.LayersFragment;
import com.lordavia.watermark.component.editor.MarkTextFragment;
import com.lordavia.watermark.component.editor.MosaicFragment;
import com.lordavia.watermark.component.editor.SignaturePadFragment;
import com.lordavia.watermark.component.editor.StickerPickerFragment;
import com.lordavia.watermark.component.editor.TextMarkEditFragment;
import com.lordavia.watermark.component.editor.TileEditFragment;
import com.lordavia.watermark.component.fragments.DateMarkFragment;
import com.lordavia.watermark.component.fragments.ImagePreviewFragment;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.provider.TileMark;
import com.lordavia.watermark.provider.Watermark;

import java.util.List;

/**
 * The photo editor: EditFragment (started with the photo URI in extra "data") in R.id.container,
 * one editor panel at a time in R.id.container_sub, opened from the tool bar or by the editor.
 */
public class EditActivity extends BaseWatermarkActivity implements EditorCallback, View.OnClickListener {
    private EditFragment editFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag lookup finds the instance the fragment manager restored after recreation, so a
        // second editor is not added. The tag must match the one used just below and the
        // "EditFragment" caller check in onActivityResult.
        editFragment = (EditFragment) findFragment("EditFragment");
        if (editFragment == null) {
            editFragment = (EditFragment) EditFragment.newInstance(getIntent().getStringExtra("data"));
            getSupportFragmentManager().beginTransaction().add(R.id.container, editFragment, "EditFragment").commit();
        }
        ViewGroup tools = (ViewGroup) findViewById(R.id.layout_tools);
        // Every direct child of layout_tools gets this listener. A click on a child whose id
        // onClick does not test does nothing.
        for (int i = 0; i < tools.getChildCount(); i++) {
            tools.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tool_text) {
            showPanel(MarkTextFragment.newInstance());
        } else if (id == R.id.tool_date) {
            showPanel(DateMarkFragment.newInstance());
        } else if (id == R.id.tool_sticker) {
            showPanel(StickerPickerFragment.newInstance());
        } else if (id == R.id.tool_photo) {
            openAlbums(2);
        } else if (id == R.id.tool_camera) {
            // Request code 3 is the one onActivityResult treats as a finished camera shot, which
            // adds photoPath as a mark.
            onCameraRequested(3);
        } else if (id == R.id.tool_signature) {
            showPanel(SignaturePadFragment.newInstance());
        } else if (id == R.id.tool_drawing) {
            // The drawing and mosaic panels receive whatever editFragment.getStickerRect() returns
            // at the moment of the tap.
            showPanel(GestureDrawingFragment.newInstance(editFragment.getStickerRect()));
        } else if (id == R.id.tool_mosaic) {
            MosaicFragment mosaic = (MosaicFragment) MosaicFragment.newInstance(editFragment.getStickerRect());
            showPanel(mosaic);
            // The mosaic panel reads the photo once its views exist.
            getSupportFragmentManager().executePendingTransactions();
            mosaic.onEditorReady();
        }
    }

    /**
     * Panels are tagged with their class name, which is also the "_caller" of their colour picks.
     */
    private void showPanel(Fragment fragment) {
        showFragment(fragment, fragment.getClass().getSimpleName());
    }

    private void closePanels() {
        // Every panel-closing callback goes through here. It clears the back stack rather than
        // popping a single entry.
        clearBackStack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped for every request code before any routing.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 3) {
            editFragment.addUriMark("file://" + photoPath);
        } else if (requestCode >= 6 && requestCode <= 9 && data != null) {
            // Codes 6 and 9 are both used twice, so the picker's echoed caller decides.
            int color = data.getIntExtra("_color", Color.BLACK);
            // A missing "_color" extra falls back to black. A null caller leaves fragment null and
            // matches no branch, so the pick is dropped. A caller tag that findFragment cannot
            // resolve is dropped the same way.
            String caller = data.getStringExtra("_caller");
            Fragment fragment = caller == null ? null : findFragment(caller);
            if ("EditFragment".equals(caller)) {
                // Only the editor and the text editor also receive requestCode. The signature and
                // drawing panels take the colour alone.
                editFragment.onColorPicked(color, requestCode);
            } else if (fragment instanceof TextMarkEditFragment) {
                ((TextMarkEditFragment) fragment).onColorPicked(color, requestCode);
            } else if (fragment instanceof SignaturePadFragment) {
                ((SignaturePadFragment) fragment).applyPenColor(color);
            } else if (fragment instanceof GestureDrawingFragment) {
                ((GestureDrawingFragment) fragment).setStrokeColor(color);
            }
        }
    }

    // ==================== EditorCallback ====================

    @Override
    public void onEditMark(Watermark mark, int markType) {
        // The sub-editor gets a copy, because it recycles its mark when it closes.
        Watermark copy = Watermark.copy(mark);
        // A copy that is neither a TextMark nor a TileMark opens no editor.
        if (copy instanceof TextMark) {
            editMark((TextMark) copy, markType);
        } else if (copy instanceof TileMark) {
            // The tile panel gets the copy together with that copy's own base mark.
            showPanel(TileEditFragment.newInstance((TileMark) copy, ((TileMark) copy).getBaseMark()));
        }
    }

    /**
     * The text editor goes over the text lists, so Back returns to them.
     */
    @Override
    public void editMark(TextMark mark, int markType) {
        // The tag "TextMarkEditFragment" is how applyFontUri finds this editor again after the
        // font list closes.
        addFragment(R.id.container_sub, TextMarkEditFragment.newInstance(mark, markType), "TextMarkEditFragment", true, false);
    }

    @Override
    public void createMark(int type) {
        // A new mark opens the same text editor as an edit, but with a null mark and the requested
        // type.
        editMark(null, type);
    }

    @Override
    public void reloadMarks() {
        // This and finishEditing call popFragment instead of closePanels.
        popFragment();
    }

    @Override
    public void finishEditing() {
        popFragment();
    }

    @Override
    public void pickFontFile() {
        // Shown over the text editor, which stays on the back stack for the picked font.
        addFragment(R.id.container_sub, FontFilesFragment.newInstance(), "FontFilesFragment", true, false);
    }

    @Override
    public void onShowLayers() {
        showPanel(LayersFragment.newInstance());
    }

    @Override
    public void onTileRequested(Watermark mark) {
        // A null mark opens nothing.
        if (mark != null) {
            showPanel(TileEditFragment.newInstance(mark));
        }
    }

    @Override
    public void onStampRequested(String stickerTag, Rect stickerRect) {
        showPanel(AnywherePasteFragment.newInstance(stickerTag, stickerRect));
    }

    @Override
    public void pasteSticker(String stickerTag, float x, float y) {
        // No panel is closed here, so repeated calls keep adding stickers. cancelPaste later
        // removes them and closes the panels.
        editFragment.addMarkAt(stickerTag, x, y);
    }

    @Override
    public void cancelPaste(String stickerTag) {
        editFragment.removeAddedStickers();
        closePanels();
    }

    @Override
    public void onImageSaved(String path) {
        // The preview goes into the main container over the editor, not into container_sub with
        // the panels.
        addFragment(R.id.container, ImagePreviewFragment.newInstance(path), "ImagePreviewFragment", true, true);
    }

    @Override
    public void onStickerCountChanged(int count) {
    }

    @Override
    public void addMark(Watermark mark) {
        editFragment.addMark(mark);
        // applyMark and onMarkCreated both route here, so each new mark is added first and the
        // panels are closed afterwards.
        closePanels();
    }

    @Override
    public void applyMark(TextMark mark) {
        addMark(mark);
    }

    @Override
    public void onMarkCreated(TextMark mark) {
        addMark(mark);
    }

    @Override
    public void updateMark(Watermark mark) {
        // Edited marks go back through addMarkToWorkplace rather than addMark. onMarkEdited routes
        // here.
        editFragment.addMarkToWorkplace(mark);
        closePanels();
    }

    @Override
    public void onMarkEdited(TextMark mark) {
        updateMark(mark);
    }

    @Override
    public void setWatermarkPhoto(String uri) {
        editFragment.addUriMark(uri);
        closePanels();
    }

    @Override
    public void applyBitmap(Bitmap bitmap) {
        editFragment.setImage(bitmap);
        closePanels();
    }

    @Override
    public void applyFontUri(Uri uri) {
        // The font list sits over the text editor, so it is popped first. Only then is the editor,
        // found by its tag, given the font URI. If the editor is no longer found, the font is
        // dropped.
        popBackStackEntry(false);
        Fragment fragment = findFragment("TextMarkEditFragment");
        if (fragment instanceof TextMarkEditFragment) {
            ((TextMarkEditFragment) fragment).onFontImported(uri);
        }
    }

    @Override
    public void addWatermark(Watermark watermark) {
    }

    @Override
    public void addWatermarkAt(Watermark watermark, int position) {
    }

    @Override
    public void setTextPosition(String itemId, float top, float left) {
    }

    @Override
    public void setTextBounds(String itemId, Rect rect) {
    }

    @Override
    public void setWatermarkVisible(String itemId, boolean visible) {
        editFragment.setStickerVisible(itemId, visible);
    }

    @Override
    public void removeWatermark(Watermark watermark) {
        // Removal is keyed by the mark's uuid, not by the mark object.
        editFragment.removeSticker(watermark.getUuid());
    }

    @Override
    public void setFontFamily(String familyName) {
    }

    @Override
    public void selectWatermark(Watermark watermark) {
    }

    @Override
    public void setWatermarkText(String text) {
    }

    @Override
    public void setFontName(String fontName) {
    }

    @Override
    public void setAlpha(int progress) {
    }

    @Override
    public void setColor(String colorHex) {
    }

    @Override
    public void setRotation(int progress) {
    }

    @Override
    public List<Watermark> getWatermarks() {
        return editFragment.getStickers();
    }

    @Override
    public void clearWatermarks() {
    }

    @Override
    public Bitmap getCanvasBitmap() {
        return editFragment.getPhotoBitmap();
    }

    @Override
    public void saveChanges() {
    }
}
