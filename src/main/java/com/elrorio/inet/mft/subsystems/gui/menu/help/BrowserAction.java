/*
 * Opens a fixed help URL in a Browser when its menu entry fires; both collaborators are checked
 * for null and fixed at construction.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.help;

import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.browser.Browser;
import com.elrorio.util.event.AbstractEvent;

import java.net.URL;

public class BrowserAction implements MenuActionHandler {

    private final Browser browser;
    private final URL helpUrl;

    public BrowserAction(Browser browser, URL helpUrl) {
        // HelpMenuItem.guard is read before the checks, and when it is non-zero each new instance
        // flips the shared AbstractEvent.flag once.
        int guard = HelpMenuItem.guard;
        Assert.notNull(browser);

        this.browser = browser;

        Assert.notNull(helpUrl);

        this.helpUrl = helpUrl;
        if (guard != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    @Override
    public void handleAction(MenuEntry entry) {
        // The entry argument is ignored, and any exception from display ends the call quietly, so
        // no error reaches the menu code.
        try {
            browser.display(helpUrl);
        } catch (Exception e) {
            return;
        }
    }
}
