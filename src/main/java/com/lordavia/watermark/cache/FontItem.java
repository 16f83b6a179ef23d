package com.lordavia.watermark.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Fonts offered by the text editor. Built-in entries use the system family name as their uri.
 */
public class FontItem {

    public static List<FontEntry> getBuiltinFonts() {
        List<FontEntry> fonts = new ArrayList<>();
        for (String family : new String[]{"sans-serif", "serif", "monospace"}) {
            fonts.add(new FontEntry(family, family));
        }
        return fonts;
    }

    /**
     * uri is a system family name or, for an imported font (custom), a file:// uri.
     */
    public static class FontEntry {
        public String name;
        public String uri;
        public boolean custom;

        public FontEntry(String name, String uri) {
            this.name = name;
            this.uri = uri;
        }
    }
}
