/*
 * Loads its image from the stored URI string in setup and passes the decoded bitmap to fitBounds,
 * whose result becomes the mark's bitmap. Web schemes go through Picasso's blocking get, asset
 * URIs through the AssetManager, and anything else is opened as a file. Apart from the base
 * fields, only the URI is parcelled and copied, so a copied or unparcelled mark needs setup to run
 * before it has a bitmap.
 */
package com.lordavia.watermark.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.picasso.Picasso;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image watermark (type 1) loaded from its URI: file://, file:///android_asset/...,
 * android_asset:///... or http(s)://. setup runs on a background thread and fits the image into
 * maxWidth and maxHeight.
 */
public class UriMark extends Watermark implements Parcelable {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private String uri;

    public UriMark() {
        type = 1;
    }

    public UriMark(UriMark other) {
        super(other);
        type = other.type;
        uuid = other.uuid;
        padding = other.padding;
        uri = other.uri;
    }

    protected UriMark(Parcel in) {
        readBase(in);
        uri = in.readString();
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getData() {
        return uri;
    }

    @Override
    public void setup(Context context) {
        // With no URI, the bitmap is left as it was.
        if (uri == null) return;
        Bitmap loaded = null;
        try {
            Uri parsed = Uri.parse(uri);
            String scheme = parsed.getScheme() == null ? "" : parsed.getScheme();
            // This matches both http and https. Picasso's get blocks and refuses to run on the
            // main thread.
            if (scheme.startsWith("http")) {
                loaded = Picasso.with(context).load(uri).get();
            } else {
                InputStream is;
                if (uri.startsWith(ASSET_PREFIX)) {
                    is = context.getAssets().open(uri.substring(ASSET_PREFIX.length()));
                } else if ("android_asset".equals(scheme)) {
                    is = context.getAssets().open(parsed.getPath().substring(1));
                } else {
                    is = new FileInputStream(scheme.isEmpty() ? uri : parsed.getPath());
                }
                try {
                    loaded = BitmapFactory.decodeStream(is);
                } finally {
                    // Closes the stream even when decoding throws.
                    is.close();
                }
            }
        } catch (IOException e) {
            // An unreadable file or asset, or a failed download, leaves loaded null, and that null
            // still goes to fitBounds.
            e.printStackTrace();
        }
        bitmap = fitBounds(loaded);
    }

    @Override
    public int hashCode() {
        // Marks with the same URI hash alike, whatever their size or padding.
        return uri == null ? 0 : uri.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBase(dest);
        dest.writeString(uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UriMark> CREATOR = new Creator<UriMark>() {
        @Override
        public UriMark createFromParcel(Parcel in) {
            return new UriMark(in);
        }

        @Override
        public UriMark[] newArray(int size) {
            return new UriMark[size];
        }
    };
}
