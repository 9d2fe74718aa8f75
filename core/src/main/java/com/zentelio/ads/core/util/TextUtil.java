/*
 * Estimates the pixel width of a MiniMessage line by summing glyph widths while skipping tags,
 * then prepends spaces so the text's midpoint lands at CENTER_PX. apply acts only on lines
 * containing the opening toggle, strips both toggle tags, and hands the rest to centrar.
 */
package com.zentelio.ads.core.util;

import java.util.Locale;

/**
 * Centers a chat line on the 154 px chat half-width by padding it with spaces, estimating the line's
 * pixel width from a glyph width table. Only the <center> toggle matters here.
 */
public final class TextUtil {

    private static final int CENTER_PX = 154;
    /**
     * Pixel width credited to each padding space; the padding loop steps by this amount.
     */
    private static final int SPACE = 4;

    private TextUtil() {}

    public static String apply(String line) {
        // Lines without the opening tag are returned untouched, even if they contain a stray
        // closing tag.
        if (!line.contains("<center>")) return line;
        return centrar(line.replace("<center>", "").replace("</center>", ""));
    }

    public static String centrar(String miniMessage) {
        int width = 0;
        boolean bold = false;
        for (int i = 0; i < miniMessage.length(); i++) {
            char c = miniMessage.charAt(i);
            // A backslash escapes the next character, so that character is counted as a glyph and
            // never read as a tag start.
            if (c == '\\' && i + 1 < miniMessage.length()) {
                c = miniMessage.charAt(++i);
            } else if (c == '<') {
                final int end = miniMessage.indexOf('>', i);
                // A '<' with no later '>' is not a tag and falls through to be measured as an
                // ordinary glyph.
                if (end > i) {
                    final String tag = miniMessage.substring(i + 1, end).toLowerCase(Locale.ROOT);
                    if (tag.equals("bold") || tag.equals("b")) bold = true;
                    else if (tag.equals("/bold") || tag.equals("/b") || tag.equals("reset") || tag.equals("!bold"))
                        bold = false;
                    // Tags add no width; only bold toggles are tracked, and every other tag is
                    // skipped.
                    i = end;
                    continue;
                }
            }
            // Each glyph adds its table width plus one pixel of spacing, two when bold except for
            // spaces. Example: "Hi" is (5+1)+(1+1) = 8.
            width += width(c) + (bold && c != ' ' ? 2 : 1);
        }
        // Example: width 8 gives 154 - 4 = 150; the loop runs at 0, 4, …, 148, so 38 spaces. Past
        // 308 px the result is negative and no padding is added.
        final int toCompensate = CENTER_PX - width / 2;
        final StringBuilder out = new StringBuilder();
        for (int compensated = 0; compensated < toCompensate; compensated += SPACE) out.append(' ');
        return out.append(miniMessage).toString();
    }

    /**
     * Characters not listed, including all non-ASCII, default to 5 pixels.
     */
    static int width(char c) {
        switch (c) {
            case ' ':
            case 'I':
            case '[':
            case ']':
            case '"':
                return 3;
            case '!':
            case ',':
            case '.':
            case ':':
            case ';':
            case 'i':
            case 'l':
            case '|':
            case '\'':
                return 1;
            case '@':
                return 6;
            case '`':
                return 2;
            case '<':
            case '>':
            case '(':
            case ')':
            case '{':
            case '}':
            case 'f':
            case 'k':
            case 't':
                return 4;
            default:
                return 5;
        }
    }
}
