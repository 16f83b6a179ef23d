package com.lordavia.watermark.provider;

/**
 * Holds a title and a file extension, plus an enabled flag that is false until set.
 */
public class ItemInfo {
    private String title;
    private String extension;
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

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
