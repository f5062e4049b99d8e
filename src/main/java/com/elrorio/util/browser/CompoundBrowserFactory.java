/*
 * Picks a Browser by probing an ordered list of candidates and returning the first whose
 * isAvailable reports true. defaultFactory builds that list in a fixed order: the reflective
 * desktop browser, then the command-line and Mac variants, then six CommonBrowser instances
 * configured from the strings table, and finally LynxBrowser. create then walks the list in that
 * order. The strings table is filled once in the static initializer through prepareChars and then
 * decodeString. Entry 0 is the message of the CreationException thrown when nothing matches.
 */
package com.elrorio.util.browser;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;

import java.util.Collection;

public class CompoundBrowserFactory implements BrowserFactory
{
    /**
     * Candidates in probe order, fixed at construction, so an earlier entry is always checked
     * before a later one.
     */
    private final Collection<Browser> browsers;
    private static final String[] strings;

    public static CompoundBrowserFactory defaultFactory() {
        // Snapshot of the shared CommonBrowser flag, read before the list is built; when it is
        // set, the AbstractEvent flag is toggled once after construction.
        boolean flipped = CommonBrowser.flipped;
        CompoundBrowserFactory factory = new CompoundBrowserFactory(new DesktopBrowser(),
                new WindowsCmdBrowser(),
                new SunOSBrowser(),
                new MacOpenBrowser(),
                new MacMRJFileUtilsBrowser(),
                new MacNSWorkspaceBrowser(),
                new CommonBrowser(strings[9], strings[8]),
                new CommonBrowser(strings[7], strings[12]),
                new CommonBrowser(strings[2], strings[1]),
                new CommonBrowser(strings[11], strings[10]),
                new CommonBrowser(strings[6], strings[4]),
                new CommonBrowser(strings[3], strings[5]),
                new LynxBrowser());
        if (flipped) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return factory;
    }

    /**
     * CollectionTools.list turns the varargs array into the list, and the argument order becomes
     * the order create probes in.
     */
    public CompoundBrowserFactory(Browser ... browser)
    {
        browsers = CollectionTools.list(browser);
    }

    public Browser create() throws BrowserFactory.CreationException {
        // When the CommonBrowser flag is set, only the first candidate is probed: if it is
        // unavailable the loop breaks and the method throws.
        boolean flipped = CommonBrowser.flipped;
        for (Browser browser : browsers) {
            if (browser.isAvailable()) {
                return browser;
            }
            if (!flipped) continue;
            break;
        }
        // Reached when no probed candidate reported available, including when the list is empty.
        throw new BrowserFactory.CreationException(strings[0]);
    }

    static {
        // Each entry is decoded once at class load; defaultFactory and create refer to entries by
        // index, so the order here must match those indices.
        strings = new String[]{
                CompoundBrowserFactory.decodeString(CompoundBrowserFactory.prepareChars(""))
                ,
                CompoundBrowserFactory.decodeString(CompoundBrowserFactory.prepareChars(""))
                ,
                CompoundBrowserFactory.decodeString(CompoundBrowserFactory.prepareChars(""))
                ,
                CompoundBrowserFactory.decodeString(CompoundBrowserFactory.prepareChars(""))
                ,
                CompoundBrowserFactory.decodeString(CompoundBrowserFactory.prepareChars(""))
                ,
                CompoundBrowserFactory.decodeString(CompoundBrowserFactory.prepareChars(""))
                ,
                CompoundBrowserFactory.decodeString(CompoundBrowserFactory.prepareChars(""))
                ,
                CompoundBrowserFactory.decodeString(CompoundBrowserFactory.prepareChars(""))
                ,
                CompoundBrowserFactory.decodeString(CompoundBrowserFactory.prepareChars(""))
                ,
                CompoundBrowserFactory.decodeString(CompoundBrowserFactory.prepareChars(""))
                ,
                CompoundBrowserFactory.decodeString(CompoundBrowserFactory.prepareChars(""))
                ,
                CompoundBrowserFactory.decodeString(CompoundBrowserFactory.prepareChars(""))
                ,
                CompoundBrowserFactory.decodeString(CompoundBrowserFactory.prepareChars(""))
        };
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] prepareChars(String string) {
        // The single-character mask 0x51 equals decodeString's index-4 key, so such a character is
        // XORed with both 0x51 and the index-0 key 5.
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    // Undoes the position-dependent XOR applied to the stored strings.
    private static String decodeString(char[] chars) {
        int key;
        int index = 0;
        // Keys repeat every five characters; for example, index 7 gives 7 % 5 = 2 and key 118, and
        // XOR with the same key undoes itself.
        while (index < chars.length) {
            switch (index % 5) {
                case 0: {
                    key = 5;
                    break;
                }
                case 1: {
                    key = 74;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 20;
                    break;
                }
                default: {
                    key = 81;
                }
            }
            // The array is changed in place, and the caller does not reuse it afterwards.
            chars[index] = (char)(chars[index] ^ key);
            ++index;
        }
        // Interned so that equal decoded values share one String instance.
        return new String(chars).intern();
    }
}
