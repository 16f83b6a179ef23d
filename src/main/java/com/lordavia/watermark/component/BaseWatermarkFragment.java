/*
 * Base for editor panels and screens. When attached, it takes the host as an EditorCallback; it
 * also adds icon buttons to an action container, registers saved images with the media store and
 * hands out DAOs for watermark data. getEditorCallback, getController and getEditorHost all return
 * the same host reference, which stays null when the activity does not implement EditorCallback.
 */
package com.lordavia.watermark.component;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lordavia.common.base.CoreFragment;
import com.lordavia.watermark.R;
import com.lordavia.watermark.database.WatermarkDao;
import com.lordavia.watermark.database.WatermarkDbHelper;

import java.io.File;

public abstract class BaseWatermarkFragment extends CoreFragment {

    /**
     * Found on first use by addActionButton, so the layout must contain R.id.action_container.
     */
    private ViewGroup actionContainer;
    private EditorCallback editorCallback;

    protected void addActionButton(@DrawableRes int icon,
                                   View.OnClickListener onClickListener) {
        if (actionContainer == null) {
            actionContainer = findView(R.id.action_container);
        }

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        // Inflated with no parent, so layout params set on the root of view_image_button are
        // dropped and the container's defaults apply. A root that is not an ImageButton is
        // discarded, and each call adds one more button.
        View view = layoutInflater.inflate(R.layout.view_image_button, null);
        if (view instanceof ImageButton) {
            ImageButton imageButton = (ImageButton) view;
            imageButton.setImageResource(icon);
            if (onClickListener != null) {
                imageButton.setOnClickListener(onClickListener);
            }
            actionContainer.addView(imageButton);
        }
    }

    protected void scanSavedImage(File file) {
        Uri uri = Uri.fromFile(file);
        // The extension is taken from the last dot in the file name and lowercased. "IMG_1.PNG"
        // gives ".png" and image/png, while ".jpg", ".webp" or anything else without "png" is
        // labelled image/jpeg. A name with no dot makes lastIndexOf return -1, and substring then
        // throws.
        String suffix = uri.getLastPathSegment();
        suffix = suffix.substring(suffix.lastIndexOf("."))
                .toLowerCase();
        boolean isPng = suffix.contains("png");
        // scan the saved image.
        ContentValues values = new ContentValues(2);
        values.put(MediaStore.Images.Media.MIME_TYPE, isPng ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, uri.getPath());
        // Before Android 10, inserting the absolute path into MediaStore registers the image, and
        // the broadcasts below use the content URI it returns.
        Uri contentUri = uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the media store refuses a _data path, so the scanner adds the file.
            MediaScannerConnection.scanFile(getContext(), new String[]{uri.getPath()}, null, null);
        } else {
            contentUri = getContext().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent contentIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            contentIntent.setData(contentUri);
            getContext().sendBroadcast(contentIntent);
        } else {
            getContext().sendBroadcast(
                    new Intent(
                            Intent.ACTION_MEDIA_MOUNTED,
                            contentUri));
        }
        // A final app-specific broadcast goes out after every scan, for receivers of that action.
        getContext().sendBroadcast(
                new Intent("com.lordavia.photo.watermark.action.photomarked"));
    }

    protected Activity getHostActivity() {
        return getActivity();
    }

    protected EditorCallback getEditorCallback() {
        return editorCallback;
    }

    /**
     * The host; reloadMarks() closes the text editor after a stored mark was saved.
     */
    protected EditorCallback getController() {
        return editorCallback;
    }

    /**
     * The host; finishEditing() closes the panel without asking its back hook again.
     */
    protected EditorCallback getEditorHost() {
        return editorCallback;
    }

    /**
     * Called by the host once the panel is shown over a loaded photo.
     */
    public void onEditorReady() {
    }

    protected WatermarkDao getDatabase() {
        // Each call builds a new WatermarkDao over the helper that WatermarkDbHelper.getInstance
        // returns; getMarkDatabase and getStickerHistory hand back the same kind of object.
        return new WatermarkDao(WatermarkDbHelper.getInstance(getContext()));
    }

    protected WatermarkDao getMarkDatabase() {
        return getDatabase();
    }

    protected WatermarkDao getStickerHistory() {
        return getDatabase();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement EditorCallback leaves the field null, so callers such as
        // FontFilesFragment check it before use.
        if (context instanceof EditorCallback) {
            editorCallback = (EditorCallback) context;
        }
    }
}
