/*
 * Holds a name-keyed set of Report objects and runs the unfinished ones as ReportTask jobs on one
 * background daemon thread. The constructor seeds the map from an array. Start creates the
 * executor and task list, queues a task for each report below 100 percent, then attaches to the
 * event context. While attached, ReportArrayRequest is answered with a snapshot of the reports,
 * and ReportCompletedEvent is forwarded to the Listener. Stop detaches first, then cancels tasks,
 * shuts the executor down and drops the task list.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.ReportArrayRequest;
import com.elrorio.inet.mft.ReportArrayRequestHandler;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.subsystems.audit.LogSearchService;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportingService extends AbstractService<EventContext> implements ReportArrayRequestHandler, ReportCompletedEvent.Handler{

    /**
     * Ten strings built once in the static block below. They supply the logger name, thread name,
     * log texts and toString pieces by fixed index.
     */
    private static final String[] messages;

	static {
		String[] strings = new String[10];
		strings[0] = decode(xorChars(""));
		strings[1] = decode(xorChars(""));
		strings[2] = decode(xorChars(""));
		strings[3] = decode(xorChars(""));
		strings[4] = decode(xorChars(""));
		strings[5] = decode(xorChars(""));
		strings[6] = decode(xorChars(""));
		strings[7] = decode(xorChars(""));
		strings[8] = decode(xorChars(""));
		strings[9] = decode(xorChars(""));
		messages = strings;
	}

    private final LogSearchService searchService;
    /**
     * Keyed by report name; addReport refuses a name already present.
     */
    private final Map<String, Report> reports;
    private final Listener listener;
    /**
     * The executor and the task list exist only between actualStart and actualStop. startReport
     * needs both to be set.
     */
    private ExecutorService engine;
    private List<ReportTask> tasks;
    private final Logger logger;

    public ReportingService(LogSearchService searchService, Report[] reports, Listener listener) {
        Assert.notNull(searchService);
        this.searchService = searchService;
        this.reports = CollectionTools.newMap();

        Assert.notNull(listener);
        this.listener = listener;
        // The logger is created before logServiceCreated and initReports, which use it.
        this.logger = Logger.getLogger(messages[9]);

        logServiceCreated();

        // Reports are only stored here, not run, because the executor and task list are created
        // later, in actualStart.
        initReports(reports);
    }


    /**
     * Synchronized so the snapshot cannot interleave with addReport or deleteReport.
     */
    public synchronized void handle(ReportArrayRequest request, EventContext context) {
        request.setReports(getReports());
    }

    /**
     * Passes this service's own context to the listener, not anything taken from the event.
     */
    public void handle(ReportCompletedEvent event) {
        listener.onReportCompleted(this, context);
    }

    /**
     * Adding a second report with an existing name throws before the map changes. A report added
     * while stopped is only stored; the next start runs it if it is under 100 percent.
     */
    public synchronized void addReport(Report report) throws Exception {
        if (reports.containsKey(report.getName())) {
            throw new Exception(String.format(messages[5], report.getName()));
        }

        reports.put(report.getName(), report);
        if (isStarted()) {
            startReport(report);
        }
    }

    /**
     * Removing a name that is not in the map does nothing.
     */
    public synchronized void deleteReport(String name) {
        Report report = reports.remove(name);
        if (report != null) {
            cancelTask(report);
        }
    }

    /**
     * Copies the map values into a new array, so callers cannot change the map through the result.
     */
    public synchronized Report[] getReports() {
        return Algorithms.toArray(reports.values(), Report.class);
    }

    public String toString() {
        return  messages[2] + reports + messages[3] + engine +
                messages[1] + super.toString();
    }

    /**
     * The executor and task list must exist before startIncompleteReports submits to them. attach
     * comes last, so requests arrive only after the tasks are queued.
     */
    protected void actualStart() throws Exception {
        engine = Executors.newSingleThreadExecutor(NamedThreadFactory.daemonsFactory(messages[0]));
        tasks = CollectionTools.newLinkedList();

        startIncompleteReports();

        logServiceStarted();
        attach();
    }

    /**
     * detach runs first so no new requests reach the service while its tasks are being cancelled
     * and the executor is shut down.
     */
    protected void actualStop() {
        detach();

        stopReports();
        engine.shutdown();
        tasks = null;
        logServiceStopped();
    }

    protected void actualDispose() {
        logServiceDisposed();
    }

    protected void attach() {
        context.attach(this, ReportArrayRequest.class);
        context.bind(ReportCompletedEvent.class, this);
    }

    protected void detach() {
        context.detach(this, ReportArrayRequest.class);
        context.unbind(ReportCompletedEvent.class, this);
    }

    private void initReports(Report[] reports) {
        for (Report report : reports) {
            this.reports.put(report.getName(), report);
            if(TemplateFormatService.toggle){
            	break;
            }
        }
    }

    private void startIncompleteReports() {
        for (Report report : reports.values()) {
            if (isIncomplete(report)) {
                startReport(report);
            }
            if(TemplateFormatService.toggle){
            	break;
            }
        }
    }

    /**
     * A report at 99 is restarted on start; a report at 100 is left alone.
     */
    private boolean isIncomplete(Report report) {
        return report.getCompletenessPercents() < 100;
    }

    /**
     * The task is recorded in the list so it can be cancelled later. The single-thread executor
     * runs the tasks one at a time, in submission order.
     */
    private void startReport(Report report) {
        ReportTask task = new ReportTask(context, report, searchService);
        tasks.add(task);
        engine.submit(task);
    }

    private void stopReports() {
        for (ReportTask task : tasks) {
            task.cancel();
            if(TemplateFormatService.toggle){
            	break;
            }
        }
    }

    /**
     * Cancels and removes only the first task whose report equals the given one, then returns.
     */
    private void cancelTask(Report report) {
        for (Iterator<ReportTask> it = tasks.iterator(); it.hasNext(); ) {
            ReportTask task = it.next();
            if (task.getReport().equals(report)) {
                task.cancel();
                it.remove();
                return;
            }
            if(TemplateFormatService.toggle){
            	break;
            }
        }
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[8]);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[7], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            // toString includes the report map and the executor, so the full state is logged only
            // at CONFIG level.
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[6], context.getName()));
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[4]);
        }
    }

    /**
     * Receives each report-completion notice together with the service's context.
     * ReportingServiceFactory uses it to persist the service's reports.
     */
    public static interface Listener {
        void onReportCompleted(ReportingService service, EventContext context);
    }
    
    // First stage of the string constant decoding.
    private static char[] xorChars( String encrypt )
	{
		char[] chars = encrypt.toCharArray();

		if( chars.length < 2 )
		{
			chars[0] = (char) ( chars[0] ^ 0x6a );
		}

		return chars;
	}

	// Second stage: XORs each char with a key that cycles every five positions.
	private static String decode( final char[] encrypt )
	{
		// Works on the passed array in place, picking the key by position modulo five, and returns
		// the interned result.
		char[] chars2 = encrypt;
		int i = chars2.length;
		int n;
		for( int l = 0; i > l; ++l )
		{
			final char _tmp = chars2[l];
			switch( l % 5 )
			{
			case 0:
				n = 0x28;
				break;
			case 1:
				n = 0x55;
				break;
			case 2:
				n = 0x5e;
				break;
			case 3:
				n = 0x6a;
				break;
			default:
				n = 0x6a;
				break;
			}
			chars2[l] = (char) ( _tmp ^ n );
		}

		return new String( chars2 ).intern();
	}
}
