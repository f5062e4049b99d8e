/*
 * Checks CommonBrowser with sh, expected on the PATH of a Unix-like host, and with a program name
 * that does not exist. Only the former is available and displays a URL without error; the latter
 * throws BrowserException.
 */
package com.elrorio.util.browser;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import org.junit.jupiter.api.Test;

class CommonBrowserTest {

    @Test
    void aBrowserIsAvailableWhenItsProgramIsOnThePath() throws Exception {
        assertTrue(new CommonBrowser("sh", "true").isAvailable());
        CommonBrowser missing = new CommonBrowser("no-such-browser-here", "no-such-browser-here");
        assertFalse(missing.isAvailable());
        assertThrows(Browser.BrowserException.class, () -> missing.display(new URL("http://localhost/")));
        new CommonBrowser("sh", "true").display(new URL("http://localhost/"));
    }
}
