package com.elrorio.util.browser;

import java.net.URL;

/**
 * A web browser of this machine that can show a page.
 */
public interface Browser {

    boolean isAvailable();

    /**
     * Failures to show the page come wrapped in BrowserException.
     */
    void display(URL url) throws BrowserException;

    /**
     * The browser used when no other is available: it shows nothing.
     */
    public static class NullBrowser implements Browser {

        public boolean isAvailable() {
            // It is always available, so a search for a usable browser can end here.
            return true;
        }

        /**
         * The address is ignored, and this never fails.
         */
        public void display(URL url) {
        }
    }

    public static class BrowserException extends Exception {

        public BrowserException(Throwable cause) {
            super(cause);
        }
    }
}
