/*
 * Request that gathers one owner's web themes; it goes through the Request framework rather than
 * as an AbstractEvent, so the context arrives with accept instead of being stored. accept returns
 * whatever the handler answers, and onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/** Asks the web themes panel of a domain (the owner) for its themes. */
public class ThemeListRequest implements Request<ThemeRequestHandler> {

    private final String ownerId;
    private WebTheme[] themes;

    public ThemeListRequest(String ownerId) {
        Assert.notNull(ownerId);
        this.ownerId = ownerId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public WebTheme[] getThemes() {
        return themes;
    }

    /**
     * Only stores the themes; the handler's boolean result tells whether the request was handled.
     */
    public void setThemes(WebTheme[] themes) {
        Assert.notNull(themes);
        this.themes = themes;
    }

    public boolean accept(ThemeRequestHandler handler, EventContext context) throws RequestException {
        return handler.handleThemeRequest(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
