/*
 * Limited to platforms whose system property starts with a decoded prefix. It opens a URL by
 * calling a static method, on a class loaded by name, with the URL passed as a String. isAvailable
 * checks the property and then only that the class loads. display loads the class again and
 * invokes the method with an explicit String parameter type.
 */
package com.elrorio.util.browser;

import com.elrorio.util.reflection.MethodInvoker;

import java.net.URL;

public class MacMRJFileUtilsBrowser implements Browser {
    private static final String[] strings = {
            MacMRJFileUtilsBrowser.decodeString(MacMRJFileUtilsBrowser.prepareChars("")),
            MacMRJFileUtilsBrowser.decodeString(MacMRJFileUtilsBrowser.prepareChars("")),
            MacMRJFileUtilsBrowser.decodeString(MacMRJFileUtilsBrowser.prepareChars("")),
            MacMRJFileUtilsBrowser.decodeString(MacMRJFileUtilsBrowser.prepareChars(""))
    };

    public boolean isAvailable() {
        // The property check comes before the class lookup, so no class loading is attempted on
        // other platforms.
        if (!System.getProperty(strings[2]).startsWith(strings[1])) {
            return false;
        }
        try {
            // Only whether the class loads is tested here; the method named by strings[3] is first
            // resolved in display.
            Class.forName(strings[0]);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public void display(URL url) throws Browser.BrowserException {
        try {
            Class<?> mrjFileUtilsClass = Class.forName(strings[0]);
            // The explicit parameter-type array selects the single-String signature; any failure
            // is wrapped in BrowserException.
            MethodInvoker.invoke(mrjFileUtilsClass, strings[3], new Class[]{String.class}, new Object[]{url.toString()});
        }
        catch (Exception e) {
            throw new Browser.BrowserException(e);
        }
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] prepareChars(String string) {
        // 0x19 equals the index-4 key 25 in decodeString.
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    // Undoes the position-dependent XOR applied to the stored strings.
    private static String decodeString(char[] chars) {
        int key;
        int index = 0;
        // The keys cycle through 73, 117, 58, 39 and 25; for example, index 6 uses 6 % 5 = 1,
        // which is key 117.
        while (index < chars.length) {
            switch (index % 5) {
                case 0: {
                    key = 73;
                    break;
                }
                case 1: {
                    key = 117;
                    break;
                }
                case 2: {
                    key = 58;
                    break;
                }
                case 3: {
                    key = 39;
                    break;
                }
                default: {
                    key = 25;
                }
            }
            chars[index] = (char)(chars[index] ^ key);
            ++index;
        }
        return new String(chars).intern();
    }
}
