/*
 * Builds theme URL paths from a customer and a theme name using fixed format constants, and reads
 * those two segments back out of servlet requests. Parsing URL-decodes the request URI, splits it
 * and takes the second and third parts as a pair. For forwarded requests whose own URI does not
 * parse, the originating URI is tried instead. matchesTheme rebuilds the expected URL from the
 * parsed value and the theme's name, then compares it with the request URI.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Pair;
import com.elrorio.util.StringTools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

public class ThemeRequestMatcher {

    /**
     * The same charset name is used by encode and decode, so encoded segments decode back to the
     * same text.
     */
    private static final String encoding = unmask(toMaskedChars(""));

    private static final String suffix = unmask(toMaskedChars(""));
    /**
     * pathFormat takes the customer and then the theme; themeFormat takes a built path and then
     * the suffix.
     */
    private static final String pathFormat = unmask(toMaskedChars(""));
    private static final String themeFormat = unmask(toMaskedChars(""));

    public static String buildPath(String customer, String theme) {
        return String.format(ThemeRequestMatcher.pathFormat, customer, theme);
    }

    public static String buildUrl(String customer, String theme) {
        return String.format(themeFormat, buildPath(customer, theme), suffix);
    }

    public static String buildThemeUrl(String customer, WebTheme theme) {
        // This gives the same result as buildUrl with theme.getName().
        return String.format(themeFormat, buildPath(customer, theme.getName()), suffix);
    }

    /**
     * Unlike buildPath, both segments are URL-encoded before they are formatted into the path.
     */
    public String encodeThemePath(String customer, WebTheme theme) {
        return buildPath(encode(customer), encode(theme.getName()));
    }

    public boolean matchesTheme(WebTheme theme, HttpServletRequest request) {
        String path = new UrlPathHelper(request).getRequestUri();
        String themeId = getThemeName(request);
        // The result is false when the theme is null or no pair could be parsed; otherwise the URL
        // built from the first pair element and the theme name must equal the request URI exactly.
        return theme != null && themeId != null && buildUrl(themeId, theme.getName()).equals(path);
    }

    public String getThemeName(HttpServletRequest request) {
        Pair<String, String> themePath = parseRequest(request);
        return themePath != null ? themePath.first : null;
    }

    public String getThemeId(HttpServletRequest request) {
        Pair<String, String> themePath = parseRequest(request);
        return themePath != null ? themePath.second : null;
    }

    private Pair<String, String> parseRequest(HttpServletRequest request) {
        UrlPathHelper pathHelper = new UrlPathHelper(request);
        Pair<String, String> themePath = parsePath(pathHelper.getRequestUri());

        // The originating URI is tried only when the direct URI gave no pair and the request is a
        // forward.
        if (themePath == null && WebTools.isForwardRequest(request)) {
            themePath = parsePath(pathHelper.getOriginatingRequestUri());
        }
        return themePath;
    }

    private Pair<String, String> parsePath(String path) {
        // Decoding happens before splitting, so the parts are compared and returned in decoded
        // form.
        String[] parts = StringTools.split(decode(path), "", false);
        // Fewer than three parts means the path holds no theme segments and null is returned;
        // parts[0] is never used.
        if (parts.length >= 3) {
            String themeName = parts[1];
            String themeId = parts[2];
            return new Pair<String, String>(themeName, themeId);
        }
        return null;
    }

    private String encode(String str) {
        try {
            return URLEncoder.encode(str, encoding);
        } catch (UnsupportedEncodingException e) {
            // The charset name is a constant, so an unsupported one is treated as a broken program
            // state and not as an error for the caller to handle.
            throw new IllegalStateException(e);
        }
    }

    private String decode(String str) {
        try {
            return URLDecoder.decode(str, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
