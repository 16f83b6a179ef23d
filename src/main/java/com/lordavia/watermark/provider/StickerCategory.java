/*
 * Describes a sticker category with a name, folder, premium flag, display order and its list of
 * StickerResource items. loadStickers parses the stickers.xml asset with StickerXmlParser and
 * keeps the result in the static categories field. Once that field is set, every later call
 * returns the same list without reading the asset again.
 */
package com.lordavia.watermark.provider;

import android.content.Context;

import com.lordavia.watermark.cache.StickerXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class StickerCategory {
    private String name;
    private String folder;
    private boolean premium;
    private List<StickerResource> resources;
    private int order;

    /**
     * A new category starts as not premium, with an order of 1.
     */
    public StickerCategory() {
        this.premium = false;
        this.order = 1;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResources(List<StickerResource> resources) {
        this.resources = resources;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public String getName() {
        return name;
    }

    /**
     * The tab icon is loaded from the name, so the thumbnail URI is kept there.
     */
    public void setThumbnail(String thumbnail) {
        // Whichever of setName and setThumbnail runs last decides what getName returns.
        this.name = thumbnail;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public List<StickerResource> getResources() {
        return resources;
    }

    public String getFolder() {
        return folder;
    }

    /**
     * Shared by all callers of loadStickers; null until a parse has produced a result.
     */
    static List<StickerCategory> categories;

    /**
     * On a parse or read error the stack trace is printed. If nothing was cached, null is returned
     * and the load is retried on the next call.
     */
    public static List<StickerCategory> loadStickers(Context context) {
        if (categories != null) return categories;
        try {
            InputStream stream = context.getResources().getAssets().open("stickers.xml");
            categories = new StickerXmlParser().parse(stream);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return categories;
    }
}
