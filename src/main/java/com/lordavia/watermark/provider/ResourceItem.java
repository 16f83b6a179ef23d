/*
 * Adds a size, path, name, description and a ThumbResource thumbnail to ItemBase's label and
 * selection; this name is kept apart from the label.
 */
package com.lordavia.watermark.provider;

public class ResourceItem extends ItemBase {
    /**
     * An int, so a size above Integer.MAX_VALUE cannot be held.
     */
    private int size;
    private String path;
    private String name;
    /**
     * Stays null until setThumbnail is called; the ThumbResource provides a thumb URI through
     * getThumbUri.
     */
    private ThumbResource thumbnail;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setThumbnail(ThumbResource thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public ThumbResource getThumbnail() {
        return thumbnail;
    }
}
