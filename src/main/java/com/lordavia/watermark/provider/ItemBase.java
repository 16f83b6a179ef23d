/*
 * Holds a label and a selected flag; selected stays false until setSelected is called.
 */
package com.lordavia.watermark.provider;

public class ItemBase {
    private boolean selected;
    private String label;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getSelected() {
        return selected;
    }
}
