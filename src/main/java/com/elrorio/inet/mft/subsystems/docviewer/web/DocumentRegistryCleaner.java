/*
 * Session listener that, when an HTTP session ends, takes the document Registry out of the session
 * and clears it, which deletes every converted local file the registry tracks. It does nothing
 * when a session is created.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class DocumentRegistryCleaner implements HttpSessionListener {

    private static final String registryKey = decode(toChars(""));

    public void sessionCreated(HttpSessionEvent event) {
    }

    /**
     * The attribute is removed before clearing so the session no longer refers to the registry
     * being emptied; an IllegalStateException from an invalidated session is swallowed so session
     * teardown goes on.
     */
    public void sessionDestroyed(HttpSessionEvent event) {
        try {
            HttpSession session = event.getSession();
            Registry registry = (Registry) session.getAttribute(registryKey);
            if (registry != null) {
                session.removeAttribute(registryKey);
                registry.clear();
            }
        } catch (IllegalStateException ignored) { /* session was invalidated */ }
    }

    /**
     * Returns the characters; a string shorter than two characters gets its first character XORed
     * with a fixed mask.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x33;
        }
        return cs;
    }

    // Reverses the XOR masking applied to the string constants
    private static String decode(char[] cs) {
        // XORs each character with a key chosen by index modulo 5 and interns the resulting
        // string.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 51;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
