/*
 * Reads an XML resources file of string-array elements into Emoji objects. Each array's name
 * attribute becomes the Emoji name and its items become the keywords. parse finds the root
 * "resources" element, parseResources walks its string-arrays, and parseStringArray collects each
 * item's text. Each pass starts on a start tag and ends on that element's END_TAG, and unknown
 * elements are skipped whole.
 */
package com.lordavia.watermark.cache;

import android.util.Xml;

import com.lordavia.watermark.provider.Emoji;
import com.lordavia.watermark.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StringArrayXmlParser {

    private List<Emoji> parseResources(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Emoji> resources = new ArrayList<>();

        // Throws XmlPullParserException unless the parser is at a start tag named "resources".
        parser.require(XmlPullParser.START_TAG, null, "resources");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals("string-array")) {
                // The name attribute is null when absent and is stored as is.
                String arrayName = parser.getAttributeValue(null, "name");
                List<String> items = parseStringArray(parser);
                Emoji category = new Emoji();
                category.setName(arrayName);
                category.setKeywords(items);
                resources.add(category);
            } else {
                skipElement(parser);
            }
        }
        return resources;
    }

    private List<String> parseStringArray(XmlPullParser parser) throws XmlPullParserException, IOException {

        List<String> items = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, null, "string-array");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("item")) {

                // Item text is trimmed before further processing, so whitespace around a keyword
                // is dropped.
                String name = readItemText(parser).trim().replaceAll("\\\\u","\\u");
                String newName = StringUtils.unescapeJava(name);
                // Keywords keep document order, and duplicates are kept.
                items.add(newName);
            } else {
                skipElement(parser);
            }
        }

        return items;
    }

    private String readItemText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // Returns "" for an empty item. After text, nextTag leaves the parser on the item's end
        // tag, ready for the caller's next() call.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }


    // Skips the current element together with all of its nested elements
    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Needs a start tag; depth counts nested start and end tags until the matching end tag
        // brings it back to 0.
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


    public List<Emoji> parse(InputStream in) throws XmlPullParserException, IOException {
        List<Emoji> resources = new ArrayList<>();
        // The stream is closed in finally on both success and failure.
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Ends at the first top-level END_TAG or at end of document; with no "resources"
            // element, the result is an empty list.
            while (parser.next() != XmlPullParser.END_TAG && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("resources")) {
                    // A later "resources" element replaces the result of an earlier one.
                    resources = parseResources(parser);
                } else {
                    skipElement(parser);
                }
            }
        } finally {
            in.close();
        }
        return resources;
    }
}
