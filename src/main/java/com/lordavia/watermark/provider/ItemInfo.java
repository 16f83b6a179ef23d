package com.lordavia.watermark.provider;

/**
 * Holds a title and path, plus an enabled flag that is false until set.
 */
public class ItemInfo {
    private String title;
    private String path;
    private boolean enabled;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
