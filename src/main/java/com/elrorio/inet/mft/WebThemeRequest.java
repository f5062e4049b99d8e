/*
 * Carries a non-null theme name to a WebThemeRequestHandler. The same object carries the result
 * back: setTheme stores a WebTheme and getTheme returns it.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the domain for a web theme by its name.
 */
public class WebThemeRequest implements Request<WebThemeRequestHandler> {

    private final String name;
    /**
     * Null until setTheme is called. Because setTheme refuses null, a stored theme can be replaced
     * but never cleared.
     */
    private WebTheme theme;

    public WebThemeRequest(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public WebTheme getTheme() {
        return theme;
    }

    public void setTheme(WebTheme theme) {
        Assert.notNull(theme);
        this.theme = theme;
    }

    /**
     * Returns true whatever the handler did, including when it never set a theme.
     */
    public boolean accept(WebThemeRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
