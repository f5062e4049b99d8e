/*
 * A request that a ReportArrayRequestHandler fills in through setReports and the poster reads back
 * with getReports. accept returns true after handle, and onNotHandled throws
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the domain's reporting service for its reports.
 */
public class ReportArrayRequest implements Request<ReportArrayRequestHandler> {

    private Report[] reports;

    public ReportArrayRequest() {
    }

    /**
     * Null until a handler calls setReports; the stored array itself is returned, not a copy.
     */
    public Report[] getReports() {
        return reports;
    }

    public void setReports(Report[] reports) {
        Assert.notNull(reports);
        this.reports = reports;
    }

    public boolean accept(ReportArrayRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
