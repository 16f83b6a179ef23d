/*
 * Picasso request handler that serves MediaStore mini thumbnails for URIs with the "thumb" scheme.
 * It rotates a thumbnail when the URI asks for it and reports the result as loaded from disk.
 */
package com.lordavia.watermark.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class ThumbnailRequestHandler extends RequestHandler {

    private Context context;

    public ThumbnailRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        // Only the scheme is checked, so other Picasso handlers take every other URI.
        return ("thumb".equals(scheme));
    }

    // Uri form: thumb://<image id>/<rotation degrees>
    @Override
    public Result load(Request data, int networkPolicy) throws IOException {

        String authority = data.uri.getHost();
        // The first path segment is the rotation in degrees. A missing segment throws
        // IndexOutOfBoundsException, and a non-number throws NumberFormatException.
        int rotate = Integer.parseInt(data.uri.getPathSegments().get(0));
        Bitmap thumbnail;
        thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                Long.parseLong(authority), MediaStore.Images.Thumbnails.MINI_KIND, null);

        // A null result is passed back to Picasso when MediaStore has no thumbnail for the id.
        if (thumbnail == null) return null;

        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // The last argument, true, turns on filtering, which smooths the rotated bitmap.
            thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
        }
        return new Result(thumbnail, Picasso.LoadedFrom.DISK);
    }

}
