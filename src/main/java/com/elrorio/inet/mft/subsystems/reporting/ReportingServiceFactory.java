/*
 * Creates and manages ReportingService instances, one per ReportServiceDescriptor, and registers
 * itself as their Listener. It handles ReportRequest by replacing or adding a report in the named
 * service, and NameValueRequest3 by deleting one report from it. After every change, and whenever
 * a service reports completion, it builds a fresh descriptor from that service's current reports,
 * then updates and saves it under the service name. All these entry points are synchronized on the
 * factory, so descriptor writes do not interleave.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.ReportRequest;
import com.elrorio.inet.mft.ReportRequestHandler2;
import com.elrorio.inet.mft.NameValueRequest3;
import com.elrorio.inet.mft.SessionRequestHandler2;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.audit.LogSearchService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ReportingServiceFactory extends BaseService implements ReportingService.Listener, ReportRequestHandler2, SessionRequestHandler2 {

    private final LogSearchService searchService;

    /**
     * The service type, built in the static block and passed to the BaseService constructor.
     */
    private static final String type;

	static {
		String string = decryptString(xorChars(""));
		type = string;
	}

    public ReportingServiceFactory(String id, DataFileProvider provider, LogSearchService searchService) {
        super(type, id, provider);

        Assert.notNull(searchService);
        this.searchService = searchService;
    }

    /**
     * The descriptor is keyed by the name of the completing service's context. It holds a snapshot
     * of that service's reports, including any progress they have made.
     */
    public synchronized void onReportCompleted(ReportingService service, EventContext context) {
        String name = context.getName();
        ReportServiceDescriptor descriptor = new ReportServiceDescriptor(service.getReports());

        updateDescriptor(name, descriptor);
        saveDescriptor(name, descriptor);
    }

    /**
     * Deleting before adding turns the request into an upsert. An existing report with the same
     * name is dropped and its task cancelled, because addReport would otherwise reject the
     * duplicate.
     */
    public synchronized void handle(ReportRequest request, EventContext context) throws Request.RequestException {
        boolean toggle = TemplateFormatService.toggle;
        try {
            String name = request.getName();
            // If the named service is not a ReportingService, the cast fails, and the exception is
            // wrapped in a RequestException below.
            ReportingService service = (ReportingService) getService(name);

            Report report = request.getReport();
            service.deleteReport(report.getName());
            // When the service is running, addReport queues a task for the new report at once.
            service.addReport(report);

            ReportServiceDescriptor descriptor = new ReportServiceDescriptor(service.getReports());

            updateDescriptor(name, descriptor);
            saveDescriptor(name, descriptor);
        } catch (Exception e) {
            // Any failure in lookup, cast, replace or save reaches the caller as a
            // RequestException tied to the request.
            throw new Request.RequestException(request, e);
        }
        if (toggle) {
            AbstractEvent.toggle = !AbstractEvent.toggle;
        }
    }

    public synchronized void handle(NameValueRequest3 request, EventContext context) throws Request.RequestException {
        boolean toggle = TemplateFormatService.toggle;
        try {
            String name = request.getName();
            ReportingService service = (ReportingService) getService(name);

            // The request value is the name of the report to remove.
            service.deleteReport(request.getValue());

            ReportServiceDescriptor descriptor = new ReportServiceDescriptor(service.getReports());

            updateDescriptor(name, descriptor);
            saveDescriptor(name, descriptor);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
        if (AbstractEvent.toggle) {
            TemplateFormatService.toggle = !toggle;
        }
    }

    protected boolean supports(ServiceDescriptor descriptor) {
        // Requires an exact class match, so a subclass of ReportServiceDescriptor is not accepted.
        return ReportServiceDescriptor.class == descriptor.getClass();
    }

    protected ServiceDescriptor getDefaultDescriptor() {
        return new ReportServiceDescriptor();
    }

    protected com.elrorio.util.service.Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        // The cast matches the exact class that supports checks for.
        ReportServiceDescriptor reportDescriptor = (ReportServiceDescriptor) descriptor;
        return new ReportingService(searchService, reportDescriptor.getReports(), this);
    }

    protected void attach() {
        // The base registrations come first and are removed last in detach, so the two methods
        // mirror each other.
        super.attach();
        context.attach(this, ReportRequest.class);
        context.attach(this, NameValueRequest3.class);
    }

    protected void detach() {
        context.detach(this, ReportRequest.class);
        context.detach(this, NameValueRequest3.class);
        super.detach();
    }
    
    // First stage of the string constant decoding.
    private static char[] xorChars( String encrypt )
	{
		char[] chars = encrypt.toCharArray();

		if( chars.length < 2 )
		{
			chars[0] = (char) ( chars[0] ^ 0x30 );
		}

		return chars;
	}

	// Second stage: XORs each char with a key that cycles every five positions.
	private static String decryptString( final char[] encrypt )
	{
		char[] chars2 = encrypt;
		int i = chars2.length;
		int n;
		for( int l = 0; i > l; ++l )
		{
			final char _tmp = chars2[l];
			switch( l % 5 )
			{
			case 0:
				n = 0x4a;
				break;
			case 1:
				n = 0x55;
				break;
			case 2:
				n = 0x67;
				break;
			case 3:
				n = 0x55;
				break;
			default:
				n = 0x30;
				break;
			}
			chars2[l] = (char) ( _tmp ^ n );
		}

		return new String( chars2 ).intern();
	}
}
