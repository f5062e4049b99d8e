package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

/**
 * A request to handle web themes.
 */
public class WebThemesRequest implements Request<ScheduleEventHandler> {

    private Collection<WebTheme> themes;

    /**
     * Accepts a schedule event request handler passing this request to it.
     * @param handler schedule event request handler.
     * @param context event context (ignored).
     * @return true.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    public boolean accept(ScheduleEventHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    /**
     * Raises an error to indicate the request was not response to.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    /**
     * @return themes.
     */
    public Collection<WebTheme> getThemes() {
        return themes;
    }

    /**
     * @param themes themes.
     */
    public void setThemes(Collection<WebTheme> themes) {
        Assert.notNull(themes);
        this.themes = themes;
    }
}
