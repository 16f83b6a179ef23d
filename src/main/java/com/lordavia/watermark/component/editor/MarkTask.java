/*
 * Loads a watermark on a background thread and hands it to the subclass's onMarkLoaded on the main
 * thread. The public constructor stores the MarkOptions and, through the private one, marks the
 * task as remote when a UriMark's URI scheme contains http. doInBackground recycles every mark
 * except a BitmapMark, then calls setup with the weakly held context. onPostExecute passes the
 * same mark on whatever the outcome.
 */
package com.lordavia.watermark.component.editor;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.lordavia.watermark.provider.BitmapMark;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.provider.Watermark;

import java.lang.ref.WeakReference;

/**
 * 水印加载任务。加载完成后交给 onMarkLoaded 处理。
 */
public abstract class MarkTask extends AsyncTask {
    private MarkOptions options = null;
    private Watermark mark = null;
    private boolean remote = false;
    private WeakReference<Context> contextRef;

    private MarkTask(Context context, Watermark mark) {
        this.mark = mark;
        this.contextRef = new WeakReference<>(context);
        if (this.mark instanceof UriMark) {
            String uriStr = ((UriMark) mark).getUri();
            if (uriStr != null) {
                Uri uri = Uri.parse(uriStr);
                // The contains test makes both http and https count as remote; a URI without a
                // scheme stays local.
                if (uri.getScheme() != null && uri.getScheme().contains("http")) {
                    remote = true;
                }
            }
        }
    }

    public MarkOptions getOptions() {
        return options;
    }

    public MarkTask(Context context, Watermark watermark, MarkOptions options) {
        this(context, watermark);
        this.options = options;
    }

    protected Boolean setupInBackground(Object... params) {
        boolean succ = false;
        if (contextRef != null && contextRef.get() != null) {
            // A BitmapMark keeps its current state; any other mark is recycled before setup runs.
            if (!(mark instanceof BitmapMark)) {
                this.mark.recycle();
            }
            this.mark.setup(contextRef.get());
            succ = true;
        }

        // False only when the context has been collected, in which case the mark is neither
        // recycled nor set up.
        return succ;
    }

    public abstract void onMarkLoaded(Watermark watermark);

    /**
     * Runs on the main thread after loading. onMarkLoaded is called even when succ is false.
     */
    protected void onResult(Boolean succ) {
        super.onPostExecute(succ);
        onMarkLoaded(mark);
    }

    /**
     * Reads options.copy directly, so options must be non-null here.
     */
    public boolean isCopy() {
        return options.copy;
    }

    protected boolean isRemote() {
        return remote;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return setupInBackground(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onResult((Boolean) o);
    }

    public final static class MarkOptions {
        public MarkOptions(boolean copy) {
            this.copy = copy;
        }

        /**
         * Offsets start at -1, editable at true and scale at 1.0 until the setters change them;
         * copy is fixed by the constructor and has no setter.
         */
        boolean copy = false;
        String text;
        float offsetX = -1;
        float offsetY = -1;
        boolean editable = true;
        float scale = 1.0F;

        public float getOffsetX() {
            return offsetX;
        }

        public void setOffsetX(float offsetX) {
            this.offsetX = offsetX;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public float getOffsetY() {
            return offsetY;
        }

        public void setOffsetY(float offsetY) {
            this.offsetY = offsetY;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public boolean isEditable() {
            return editable;
        }

        public String getText() {
            return text;
        }

        public float getScale() {
            return scale;
        }
    }
}
