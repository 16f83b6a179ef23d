/*
 * Loads the emoji list from the emojis.xml asset through StringArrayXmlParser and keeps it in the
 * static emojis field, so later calls share that list. Each Emoji holds a name and its keywords.
 */
package com.lordavia.watermark.provider;

import android.content.Context;

import com.lordavia.watermark.cache.StringArrayXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class Emoji {
    private String name;
    private List<String> keywords;

    /**
     * A parse or read failure only prints the stack trace. The cache then stays null, so null is
     * returned and the next call tries again.
     */
    public static List<Emoji> loadEmojis(Context context) {
        if (emojis != null) return emojis;
        try {
            InputStream stream = context.getResources().getAssets().open("emojis.xml");
            emojis = new StringArrayXmlParser().parse(stream);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return emojis;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    static List<Emoji> emojis;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
