/*
 * Handler for ThemeListRequest; its boolean result tells the request whether this handler answered
 * it.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ThemeRequestHandler extends Request.RequestHandler {

    boolean handleThemeRequest(ThemeListRequest request, EventContext context);
}
