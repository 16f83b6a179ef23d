/*
 * Text helpers: locale-aware number formatting, undoing Java-style backslash escapes in a string,
 * and building watermark image file names. unescapeJava is a small state machine that reads each
 * character once and appends decoded characters to a growing array. The methods share no state.
 */
package com.lordavia.watermark.util;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {
    /**
     * Uses the default locale's grouping and separators with at most three fraction digits, so
     * 1234.5678 becomes 1,234.568 in a US locale.
     */
    public static final String formatNumber(double val) {
        Locale locale = Locale.getDefault();
        NumberFormat nf = NumberFormat.getNumberInstance(locale);
        return nf.format(val);
    }

    public static String unescapeJava(String str) {
        if (str == null) {
            return null;
        }
        char[] chars = new char[40];
        final int UNKNOWN = 0;
        final int ESCAPE = 1;
        final int UNICODE = 2;
        int state = UNKNOWN;
        int curIndex = 0;
        int total = 0;
        int unicode = 0;
        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            // Each loop step appends at most one character, so checking for a full buffer before
            // the step and doubling it (40, 80, 160) keeps every write in range.
            if (curIndex == chars.length) {
                //重新分配内存
                char[] newChars = new char[chars.length * 2];
                System.arraycopy(chars, 0, newChars, 0, chars.length);
                chars = newChars;
            }
            switch (state) {
                case UNICODE:
                    // Four hex digits are gathered before emitting, and the fourth falls through
                    // to the emit code: for the digits 0041 the value builds 0, 0, 4, then 0x41,
                    // and A is written. Since total is reset on entry and the state is left after
                    // four, any non-hex character inside the sequence throws.
                    int w = Character.digit(c, 16);
                    if (w >= 0) {
                        unicode = (unicode << 4) + w;
                        total++;
                        if (total < 4) continue;
                    } else if (total <= 4) {
                        throw new IllegalArgumentException("Invalid Unicode sequence: illegal character");
                    }
                    state = UNKNOWN;
                    chars[curIndex++] = (char) unicode;
                    break;
                case ESCAPE:
                    switch (c) {
                        case 'u': {
                            state = UNICODE;
                            total = 0;
                            unicode = 0;
                        }
                        break;
                        case 't':
                            c = '\t';
                            state = UNKNOWN;
                            chars[curIndex++] = c;
                            break;
                        case 'r':
                            c = '\r';
                            state = UNKNOWN;
                            chars[curIndex++] = c;
                            break;
                        case 'n':
                            c = '\n';
                            state = UNKNOWN;
                            chars[curIndex++] = c;
                            break;
                        case 'f':
                            c = '\f';
                            state = UNKNOWN;
                            chars[curIndex++] = c;
                            break;
                        case 'b':
                            c = '\b';
                            state = UNKNOWN;
                            chars[curIndex++] = c;
                            break;
                        // A backslash before a line break drops both, joining the lines; any other
                        // escaped character, including a backslash or quote, is written as itself.
                        case '\n':
                        case '\r':
                            state = UNKNOWN;
                            break;
                        default:
                            state = UNKNOWN;
                            chars[curIndex++] = c;
                            break;
                    }
                    break;
                default:
                    if (c == '\\') {
                        state = ESCAPE;
                    } else {
                        state = UNKNOWN;
                        chars[curIndex++] = c;
                    }
            }
        }

        // Input that ends inside an unfinished Unicode escape throws, while a lone trailing
        // backslash is simply dropped.
        if (state == UNICODE && total <= 4) {
            throw new IllegalArgumentException("Invalid Unicode sequence: expected format \\uxxxx");
        }

        return new String(chars, 0, curIndex);
    }

    public static String createFileName(boolean isTemp) {
        return createFileName(isTemp, ".jpg");
    }

    // WaterMark_yyyy-MM-dd-HH-mm-ss.jpg
    public static String createFileName(boolean isTemp, String type) {
        StringBuilder sb = new StringBuilder("WaterMark_");
        // Locale.US keeps the timestamp in ASCII digits whatever the device locale; temp names are
        // always WaterMark_temp plus the type, so every temp call returns the same name for a
        // given type.
        sb.append(isTemp ? "temp" : new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()));
        sb.append(type);
        return sb.toString();
    }
}
