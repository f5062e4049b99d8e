/*
 * Opens a URL by calling an instance method on an object returned by a static method of a class
 * loaded by name. When the default lookup fails, the class is loaded through a class loader over a
 * fixed file path. isAvailable combines a system property prefix check with that load. After a
 * successful display, if the AbstractEvent flag is set, the CommonBrowser flag is set to the
 * opposite of its value at entry.
 */
package com.elrorio.util.browser;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.reflection.MethodInvoker;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

public class MacNSWorkspaceBrowser implements Browser {
    private static final String[] strings = {
            MacNSWorkspaceBrowser.decodeString(MacNSWorkspaceBrowser.prepareChars("")),
            MacNSWorkspaceBrowser.decodeString(MacNSWorkspaceBrowser.prepareChars("")),
            MacNSWorkspaceBrowser.decodeString(MacNSWorkspaceBrowser.prepareChars("")),
            MacNSWorkspaceBrowser.decodeString(MacNSWorkspaceBrowser.prepareChars("")),
            MacNSWorkspaceBrowser.decodeString(MacNSWorkspaceBrowser.prepareChars("")),
            MacNSWorkspaceBrowser.decodeString(MacNSWorkspaceBrowser.prepareChars(""))
    };

    public boolean isAvailable() {
        // The property prefix check runs before any class loading is attempted.
        if (!System.getProperty(strings[1]).startsWith(strings[0])) {
            return false;
        }
        try {
            this.loadNSWorkspaceClass();
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public void display(URL url) throws Browser.BrowserException {
        // Read before the reflective calls, so the later toggle is relative to the value at entry.
        boolean flipped = CommonBrowser.flipped;
        try {
            Class<?> nsworkspaceClass = this.loadNSWorkspaceClass();
            Object workspace = MethodInvoker.invoke(nsworkspaceClass, strings[4]);
            MethodInvoker.invoke(workspace, strings[5], new Class[]{URL.class}, new Object[]{url});
        }
        catch (Exception e) {
            throw new Browser.BrowserException(e);
        }
        // Skipped when display throws, because the exception leaves the method first.
        if (AbstractEvent.flipped) {
            CommonBrowser.flipped = !flipped;
        }
    }

    /**
     * Shared by isAvailable and display, so both find the class the same way.
     */
    private Class<?> loadNSWorkspaceClass() throws Exception {
        try {
            return Class.forName(strings[2]);
        }
        catch (Exception e) {
            // Each fallback builds a new URLClassLoader, and true requests static initialization;
            // if this lookup also fails, its exception propagates to the caller.
            return Class.forName(strings[2], true, new URLClassLoader(new URL[]{new File(strings[3]).toURI().toURL()}));
        }
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] prepareChars(String string) {
        // 0x54 equals decodeString's index-4 key of 84.
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x54;
        }
        return chars;
    }

    // Undoes the position-dependent XOR applied to the stored strings.
    private static String decodeString(char[] chars) {
        int key;
        int index = 0;
        // The key cycle is 27, 103, 37, 92, 84; for example, index 8 uses 8 % 5 = 3, which is key
        // 92.
        while (index < chars.length) {
            switch (index % 5) {
                case 0: {
                    key = 27;
                    break;
                }
                case 1: {
                    key = 103;
                    break;
                }
                case 2: {
                    key = 37;
                    break;
                }
                case 3: {
                    key = 92;
                    break;
                }
                default: {
                    key = 84;
                }
            }
            chars[index] = (char)(chars[index] ^ key);
            ++index;
        }
        return new String(chars).intern();
    }
}
