/*
 * Reads a sticker catalogue from an XML stream into categories, each holding its asset-backed
 * resources. parse finds the root "list" element, parseStickers turns each "sticker" child into a
 * category, and parseStickerResources turns each "item" child into a resource. Every pass starts
 * on a START_TAG and stops on that element's END_TAG, so the loops share a single parser position.
 * Unknown elements are passed over whole by skipElement.
 */
package com.lordavia.watermark.cache;

import android.util.Xml;

import com.lordavia.watermark.provider.StickerCategory;
import com.lordavia.watermark.provider.StickerResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StickerXmlParser {

    private String buildAssetUri(String folder, String asset) {
        return String.format("file:///%1$s/%2$s/%3$s", "android_asset", folder, asset);
    }

    private List<StickerCategory> parseStickers(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<StickerCategory> categories = new ArrayList<>();

        // Throws XmlPullParserException if the parser is not at a start tag named "list".
        parser.require(XmlPullParser.START_TAG, null, "list");
        // Nested elements are consumed whole by the helpers, so the first END_TAG seen here
        // belongs to "list" itself.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals("sticker")) {
                String thumbnail = parser.getAttributeValue(null, "thumbnail");
                String folder = parser.getAttributeValue(null, "name");
                boolean premium = Boolean.parseBoolean(parser.getAttributeValue(null, "locked"));
                // Integer.parseInt throws NumberFormatException if "version" is missing or not a
                // number, which ends the whole parse.
                int order = Integer.parseInt(parser.getAttributeValue(null, "version"));
                int padding = 0;
                // Padding is optional and defaults to 0.
                String pad = parser.getAttributeValue(null, "padding");
                if (null != pad) {
                    padding = Integer.parseInt(pad);
                }

                List<StickerResource> resources = parseStickerResources(parser, folder);
                // Every resource in the category inherits the category's locked flag and padding.
                for (StickerResource resource : resources) {
                    resource.setLocked(premium);
                    resource.setPadding(padding);
                }
                StickerCategory category = new StickerCategory();
                category.setPremium(premium);
                category.setFolder(folder);
                // The category name holds the thumbnail's full asset URI rather than a plain
                // label.
                category.setName(buildAssetUri(folder, thumbnail));
                category.setResources(resources);
                category.setOrder(order);
                categories.add(category);

            } else {
                skipElement(parser);
            }
        }
        return categories;
    }

    private List<StickerResource> parseStickerResources(XmlPullParser parser, String folder) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, null, "sticker");
        List<StickerResource> resources = new ArrayList();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("item")) {
                // An empty item yields "", which still produces a resource whose URI ends in the
                // folder and a slash.
                String asset = readText(parser);
                StickerResource resource = new StickerResource(buildAssetUri(folder, asset));
                resources.add(resource);
            } else {
                skipElement(parser);
            }
        }

        return resources;
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // Returns "" when the element has no text. If text is found, nextTag moves past it to the
        // item's end tag, so the caller's loop resumes after the item.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }


    // Skips the current element together with all of its nested elements
    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must start on a start tag; the depth counter counts that tag as 1. For example, with
        // <a><b/></a> the depth goes 1, 2, 1, 0 and stops on </a>.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }


    public List<StickerCategory> parse(InputStream in) throws XmlPullParserException, IOException {
        List<StickerCategory> categories = new ArrayList<>();
        // The finally block closes the stream whether parsing succeeds or throws.
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Stops at the first top-level END_TAG or at the end of the document; returns an empty
            // list if no "list" element was found.
            while (parser.next() != XmlPullParser.END_TAG && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("list")) {
                    // If several "list" elements appear, only the last one's categories are
                    // returned.
                    categories = parseStickers(parser);
                } else {
                    skipElement(parser);
                }
            }
        } finally {
            in.close();
        }
        return categories;
    }
}
