package com.lordavia.watermark.cache;

import com.lordavia.watermark.provider.Emoji;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads quotes.xml, which has the string-array form of emojis.xml; the items of every array are
 * returned in order. The stream is closed by StringArrayXmlParser.
 */
public class QuotesParser {

    public List<String> parse(InputStream in) throws IOException, XmlPullParserException {
        List<String> quotes = new ArrayList<>();
        for (Emoji category : new StringArrayXmlParser().parse(in)) {
            quotes.addAll(category.getKeywords());
        }
        return quotes;
    }
}
