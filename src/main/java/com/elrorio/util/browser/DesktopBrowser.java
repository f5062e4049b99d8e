/*
 * Opens a URL through a class and an enum constant that are both looked up by name at runtime,
 * with every call going through MethodInvoker. isAvailable checks three things in order: a static
 * Boolean-returning method on the loaded class, an instance obtained from a second static method,
 * and a support query on that instance that takes an enum constant found by name. display repeats
 * the instance lookup and passes the URL converted to a URI.
 */
package com.elrorio.util.browser;

import com.elrorio.util.reflection.MethodInvoker;

import java.net.URL;

public class DesktopBrowser implements Browser {
    private static final String[] strings;

    /**
     * Any exception, such as a missing class, a failed Boolean cast or an unknown enum constant,
     * yields false instead of propagating.
     */
    public boolean isAvailable() {
        try {
            Class<?> clazz = Class.forName(strings[1]);
            // Checked first, so the instance lookup below is skipped when the static query answers
            // false.
            if (!((Boolean) MethodInvoker.invoke(clazz, strings[4])).booleanValue()) {
                return false;
            }
            Object desktop = MethodInvoker.invoke(clazz, strings[0]);
            Class actionType = Class.forName(strings[5]);
            // With the raw Class, Enum.valueOf throws IllegalArgumentException for an unknown
            // constant name, and the catch turns that into false.
            return ((Boolean) MethodInvoker.invoke(desktop, strings[3], Enum.valueOf(actionType, strings[6]))).booleanValue();
        }
        catch (Exception e) {
            return false;
        }
    }

    public void display(URL url) throws Browser.BrowserException {
        try {
            Class<?> desktopClass = Class.forName(strings[1]);
            Object desktop = MethodInvoker.invoke(desktopClass, strings[0]);
            // url.toURI throws URISyntaxException for a URL that is not a valid URI; like
            // reflection failures, it is wrapped in BrowserException.
            MethodInvoker.invoke(desktop, strings[2], url.toURI());
        }
        catch (Exception e) {
            throw new Browser.BrowserException(e);
        }
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] prepareChars(String string) {
        // 0x20 is also the index-4 key used by decodeString.
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x20;
        }
        return chars;
    }

    // Undoes the position-dependent XOR applied to the stored strings.
    private static String decodeString(char[] chars) {
        int key;
        int index = 0;
        // Five keys repeat by position: index 5 reuses key 97 and index 6 reuses key 76.
        while (index < chars.length) {
            switch (index % 5) {
                case 0: {
                    key = 97;
                    break;
                }
                case 1: {
                    key = 76;
                    break;
                }
                case 2: {
                    key = 79;
                    break;
                }
                case 3: {
                    key = 118;
                    break;
                }
                default: {
                    key = 32;
                }
            }
            chars[index] = (char)(chars[index] ^ key);
            ++index;
        }
        return new String(chars).intern();
    }

    static {
        // Seven entries, decoded once at class load; the methods above use indices 0 to 6.
        strings = new String[]{
                DesktopBrowser.decodeString(DesktopBrowser.prepareChars(""))
                ,
                DesktopBrowser.decodeString(DesktopBrowser.prepareChars(""))
                ,
                DesktopBrowser.decodeString(DesktopBrowser.prepareChars(""))
                ,
                DesktopBrowser.decodeString(DesktopBrowser.prepareChars(""))
                ,
                DesktopBrowser.decodeString(DesktopBrowser.prepareChars(""))
                ,
                DesktopBrowser.decodeString(DesktopBrowser.prepareChars(""))
                ,
                DesktopBrowser.decodeString(DesktopBrowser.prepareChars(""))
        };
    }
}
