package com.lordavia.watermark.provider;

public class ThumbResource extends ResourceBase {
    private long timestamp;
    private int index;

    public ThumbResource() {
        index = 1;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getThumbUri() {
        return "thumb://"+resourceId+"/"+index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
