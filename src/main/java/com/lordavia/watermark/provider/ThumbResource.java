/*
 * Adds a timestamp and an orientation (1 by default) to ResourceBase, and builds a thumb URI from
 * the id and the orientation.
 */
package com.lordavia.watermark.provider;

public class ThumbResource extends ResourceBase {
    private long timestamp;
    private int orientation;

    public ThumbResource() {
        orientation = 1;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getThumbUri() {
        return "thumb://"+resourceId+"/"+orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
