/*
 * String helpers for subtitle text, plus the codec set that SubtitleTrackManager fills on first
 * use. normalizeAssText trims, strips brace tags and turns both backslash line-break escapes into
 * <BR/>. stripHtmlTags removes angle-bracket tags. Both drop trailing <BR/> runs and pass null
 * through.
 */
package app.subtitle;

import java.util.Set;
import java.util.regex.Pattern;

public class SubtitleUtils {
    public static Set<String> textCodecs;

    /**
     * Non-greedy, so "{a}x{b}" loses each brace group separately and keeps "x".
     */
    private static final Pattern ASS_TAGS_PATTERN = Pattern.compile(
            "(\\{.*?\\})"); // find {}

    private static final Pattern HTML_TAGS_PATTERN = Pattern.compile(
            "(<.*?>)"); // find <>

    /**
     * Example: " {\b1}Hi\NThere\N " is trimmed, loses "{\b1}", has each "\N" turned into <BR/>,
     * and the trailing break is cut, giving "Hi<BR/>There".
     */
    public static String normalizeAssText(String text) {
        if (text != null) {
            text = text.trim();
            // remove all {}
            text = ASS_TAGS_PATTERN.matcher(text).replaceAll("");
            // replace \N and \n with <BR/> tag
            text = text.replaceAll("\\\\N", "<BR/>").replaceAll("\\\\n", "<BR/>");
            while (text.endsWith("<BR/>")) {
                text = text.substring(0, text.length() - "<BR/>".length());
            }
        }
        return text;
    }

    /**
     * Null passes through. Trailing "&nbsp;" runs are removed, so "Hi&nbsp;&nbsp;" becomes "Hi".
     */
    public static String stripHtmlTags(String text) {
        if (text != null) {
            // remove all <>
            text = HTML_TAGS_PATTERN.matcher(text).replaceAll("");
            while (true) {
                if (text.endsWith("<BR/>")) {
                    text = text.substring(0, text.length() - "<BR/>".length());
                } else if (text.endsWith("&nbsp;")) {
                    text = text.substring(0, text.length() - "&nbsp;".length());
                } else {
                    break;
                }
            }
        }
        return text;
    }
}
