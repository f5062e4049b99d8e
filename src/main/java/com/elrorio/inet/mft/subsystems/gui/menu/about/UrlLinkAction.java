package com.elrorio.inet.mft.subsystems.gui.menu.about;

import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.browser.Browser;
import com.elrorio.util.event.AbstractEvent;

import java.net.URL;

public class UrlLinkAction
implements MenuActionHandler,
DialogCallback {
    private final AboutDialog dialog;
    private final String title;
    private final URL url;
    private final Browser browser;

    /**
     * All four arguments must be non-null and are kept for the lifetime of this handler.
     */
    public UrlLinkAction(AboutDialog dialog, String title, URL url, Browser browser) {
        int n = AboutDialog.flagCount;
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(title);
        this.title = title;
        Assert.notNull(url);
        this.url = url;
        Assert.notNull(browser);
        this.browser = browser;
        if (AbstractEvent.flipped) {
            ++n;
            AboutDialog.flagCount = n;
        }
    }

    public void handleAction(MenuEntry menuEntry) {
        this.updateDialog();
        // Because the dialog is modal, this call does not return until the dialog is hidden or
        // disposed through closeDialog.
        this.dialog.show(this);
    }

    public void openLink() {
        try {
            // Any failure to open the browser is swallowed, so the dialog stays open and nothing
            // is reported.
            this.browser.display(this.url);
        }
        catch (Exception exception) {
        }
    }

    public void closeDialog() {
        this.dialog.close();
    }

    private void updateDialog() {
        this.dialog.setVersion(this.title);
        this.dialog.setCopyright(this.url.toString());
    }
}
