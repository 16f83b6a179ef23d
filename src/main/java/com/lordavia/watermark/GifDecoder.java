package com.lordavia.watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads the first frame of a GIF: read checks the header and finds the first frame's graphic
 * control extension, decodeFrame decodes that frame.
 */
public class GifDecoder {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;

    private byte[] data;
    private boolean transparency = false;
    private Bitmap frame;

    /**
     * Returns STATUS_OK for data with a GIF header, STATUS_FORMAT_ERROR otherwise.
     */
    public int read(byte[] data) {
        if (data == null || data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            return STATUS_FORMAT_ERROR;
        }
        this.data = data;
        int pos = 13;
        // Skips the global colour table when the logical screen descriptor announces one.
        if ((data[10] & 0x80) != 0) {
            pos += 3 * (1 << ((data[10] & 0x07) + 1));
        }
        while (pos + 1 < data.length && (data[pos] & 0xff) == 0x21) {
            int label = data[pos + 1] & 0xff;
            pos += 2;
            if (label == 0xF9 && pos + 1 < data.length) {
                transparency = (data[pos + 1] & 0x01) != 0;
            }
            // Skips the extension's sub-blocks up to the zero-length terminator.
            while (pos < data.length && data[pos] != 0) {
                pos += (data[pos] & 0xff) + 1;
            }
            pos++;
        }
        return STATUS_OK;
    }

    public void decodeFrame() {
        if (data != null) {
            frame = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    }

    public Bitmap getFrame() {
        return frame;
    }

    public boolean hasTransparency() {
        return transparency;
    }
}
