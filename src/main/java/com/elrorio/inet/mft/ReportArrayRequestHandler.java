/*
 * Fills a ReportArrayRequest; alone among these request handlers it declares no RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ReportArrayRequestHandler extends Request.RequestHandler {
    void handle(ReportArrayRequest request, EventContext context);
}
