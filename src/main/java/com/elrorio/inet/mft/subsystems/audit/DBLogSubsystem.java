/*
 * Manages database-backed audit log services. Each DatabaseLogService is built from a
 * DBLogServiceDescriptor and the LogConfiguration stored under the service's name. Configuration
 * requests are saved, cached in the inherited configurations map and pushed into the running
 * service. Indexed requests return record text and domain statistics requests return records since
 * a session, formatted with the shared W3C format. A descriptor can be trial-run before use, and
 * postStarting rejects a service whose URL matches another registered one.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.inet.mft.W3CRecordFormat;
import com.elrorio.inet.mft.DomainStatisticsRequest;
import com.elrorio.inet.mft.DomainStatisticsRequestHandler;
import com.elrorio.inet.mft.IndexedRequest;
import com.elrorio.inet.mft.ManagementRequestHandler;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.ServiceDescriptorRequest3;
import com.elrorio.inet.mft.ServiceRequestHandler2;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.AbstractConfigurationService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.inet.mft.subsystems.ServiceNotFoundException;
import com.elrorio.util.Pair;
import com.elrorio.util.db.PooledDatabase;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

import java.util.List;
import java.util.logging.Level;

public class DBLogSubsystem extends AbstractConfigurationService implements
        ManagementRequestHandler,
        ServiceRequestHandler2,
        DomainStatisticsRequestHandler {

    /**
     * One formatter instance is shared by every service this subsystem creates and by
     * formatRecords.
     */
    private static final RecordFormat FORMAT = new W3CRecordFormat();
    private static final String[] MESSAGES = new String[]{
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars(""))
    };

    public DBLogSubsystem(final String key,
                          final DataFileProvider provider,
                          final Configuration defaultConfig) {
        // MESSAGES is filled by the static initializer, so MESSAGES[1] is available by the time
        // any constructor passes it to the superclass.
        super(MESSAGES[1], key, provider, defaultConfig);
    }

    /**
     * Only a configuration whose runtime class is exactly LogConfiguration is applied; any other
     * type, including a subclass, returns with no effect. The setting is saved and cached before
     * the service lookup, so a name with no running service still has it stored.
     */
    public synchronized void handle(ConfigurationRequest request, EventContext context) throws Request.RequestException {
        Configuration configuration = request.getConfiguration();
        Class<?> newClass = configuration.getClass();
        Class<?> expecting = LogConfiguration.class;

        if (expecting != newClass) {
            return;
        }
        String name = request.getContext().getName();
        LogConfiguration updated = (LogConfiguration) configuration;
        try {
            // Saving comes before the in-memory update, so a failed save leaves both the cached
            // configuration and the live service unchanged and surfaces as a RequestException.
            saveConfiguration(name, updated);
            configurations.put(name, updated);
            DatabaseLogService service = (DatabaseLogService) getService(name);
            // Buffer size and verbosity are the only values pushed into the running service.
            service.setBufferSize(updated.getMaxBufferRecords());
            service.setVerbose(updated.getVerbose());
        } catch (ServiceNotFoundException nexp) {
        } catch (Exception exp) {
            throw new Request.RequestException(request, exp);
        }
    }

    /**
     * Returns true once the label holds getRecordsAsText(request.getCount()) from the named
     * service, and false when no service is registered under that name; any other failure is
     * rethrown wrapped in a RequestException.
     */
    public synchronized boolean handle(IndexedRequest request, EventContext context) throws Request.RequestException {
        try {
            DatabaseLogService service = (DatabaseLogService) getService(request.getName());
            request.setLabel(service.getRecordsAsText(request.getCount()));
            return true;
        } catch (ServiceNotFoundException nexp) {
        } catch (Exception exp) {
            throw new Request.RequestException(request, exp);
        }
        return false;
    }

    /**
     * Builds a throwaway service from the default configuration, starts it and reads one record to
     * exercise the database. The finally block disposes the service whether or not those steps
     * succeed. An unsupported descriptor returns false before anything is created, and any failure
     * becomes a RequestException.
     */
    public boolean handleServiceOperation(ServiceDescriptorRequest3 request, EventContext context) throws Request.RequestException {
        ServiceDescriptor serviceDescriptor = request.getDescriptor();
        if (!supports(serviceDescriptor)) {
            return false;
        }
        DatabaseLogService service = null;
        try {
            // The default configuration is cast to LogConfiguration, so this path expects the
            // subsystem's default to be of that type.
            service = (DatabaseLogService) createLogService(serviceDescriptor, (LogConfiguration) defaultConfiguration);
            service.start(new CommonEventContext(""));
            service.getRecordsAsText(1);
        } catch (Exception exception) {
            throw new Request.RequestException(request, exception);
        } finally {
            // service stays null if createLogService threw, so dispose runs only on a service that
            // was actually constructed.
            if (null != service) {
                service.dispose();
            }
        }
        return true;
    }

    /**
     * Unlike the other handlers, this one is not synchronized and never rethrows. A missing
     * service leaves the request's log unset, and any other failure is only logged through
     * logFailure.
     */
    public void handle(DomainStatisticsRequest request, EventContext context) throws Request.RequestException {
        String name = request.getName();
        try {
            DatabaseLogService service = (DatabaseLogService) getService(name);
            List records = service.getRecordsSince(request.getSessionId());
            request.setLog(formatRecords(records));
        } catch (ServiceNotFoundException ignored) {
        } catch (Exception exp) {
            logFailure(name, exp);
        }
    }

    @Override
    protected void attach() {
        // super.attach runs first and detach calls super.detach last, so the inherited listeners
        // are registered before, and removed after, the three request types added here.
        super.attach();
        context.attach(this, IndexedRequest.class);
        context.attach(this, ServiceDescriptorRequest3.class);
        context.attach(this, DomainStatisticsRequest.class);
    }

    @Override
    protected void detach() {
        context.detach(this, IndexedRequest.class);
        context.detach(this, ServiceDescriptorRequest3.class);
        context.detach(this, DomainStatisticsRequest.class);
        super.detach();
    }

    @Override
    protected boolean supports(final ServiceDescriptor descriptor) {
        // Exact class comparison, so a subclass of DBLogServiceDescriptor is reported as
        // unsupported.
        return DBLogServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(final ServiceDescriptor descriptor,
                                                  final EventContext context) {
        // The configuration is looked up by the context's name, the same key that
        // handle(ConfigurationRequest) saves under.
        LogConfiguration config = (LogConfiguration) getConfiguration(context.getName());
        return createLogService(descriptor, config);
    }

    protected Service<EventContext> createLogService(ServiceDescriptor descriptor, LogConfiguration config) {
        // Each service gets its own connection pool, table mapping and record buffer sized by
        // maxBufferRecords; only the formatter is shared.
        PooledDatabase database = createDatabase((DBLogServiceDescriptor) descriptor);
        return new DatabaseLogService(FORMAT,
                database,
                new LogRecordTable(),
                new RecordBuffer(config.getMaxBufferRecords()),
                config.getVerbose());
    }

    protected PooledDatabase createDatabase(final DBLogServiceDescriptor descriptor) {
        return new PooledDatabase(descriptor.getUrl(),
                descriptor.getUsername(),
                descriptor.getPassword(),
                descriptor.getPoolSize(),
                descriptor.getIdleConnectionTTL());
    }

    @Override
    protected void postStarting(final EventContext context, final ServiceDescriptor descriptor) throws Exception {
        boolean guard = LogRecordTable.toggleFlag;
        super.postStarting(context, descriptor);
        DBLogServiceDescriptor that = (DBLogServiceDescriptor) descriptor;
        // Two database log services must not share the same URL.
        for (Pair<ServiceDescriptor, Service<EventContext>> pair : services.values()) {
            DBLogServiceDescriptor descrip = (DBLogServiceDescriptor) pair.getFirst();
            // The identity check skips only the descriptor being started; a distinct descriptor
            // object with equal contents is still compared.
            if (descrip == descriptor) {
                continue;
            }
            // URLs are compared with case-sensitive equals, so the same URL in different letter
            // case is not a clash. Two services on one exact URL make the later start throw, with
            // MESSAGES[0] formatted around that URL.
            if (descrip.getUrl().equals(that.getUrl())) {
                String message = String.format(MESSAGES[0], descrip.getUrl());
                throw new Exception(message);
            }
            if (guard) {
                break;
            }
        }
    }

    /**
     * Records are concatenated in list order and no separator is added here, so any line breaks
     * must come from FORMAT.format.
     */
    private String formatRecords(List<LogRecord> records) {
        boolean guard = LogRecordTable.toggleFlag;
        StringBuilder builder = new StringBuilder();
        for (LogRecord record : records) {
            builder.append(FORMAT.format(record));
            if (guard) {
                break;
            }
        }
        return builder.toString();
    }

    private void logFailure(String name, Throwable exp) {
        // The level is checked first so the message is only formatted when a WARNING would be
        // recorded.
        if (logger.isLoggable(Level.WARNING)) {
            String message = String.format(MESSAGES[2], name);
            logger.log(Level.WARNING, message, exp);
        }
    }
    // First pass of the string constant decoding: flips a single-char string.
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0]  ^= 'f';
        return chars;
    }

    // Second pass: XORs every char with a five-value rotating key.
    private static String decryptString(char[] chars) {

        // The key is picked by i % 5, so positions 0, 5 and 10 share one key value; interning the
        // result lets equal constants share one String instance.
        for (int i = 0, length = chars.length; i < length; i++) {
            char c = chars[i];
            int r = 0;
            switch (i % 5) {
                case 0:
                    r = 'b';
                    break;
                case 1:
                    r = '\"';
                    break;
                case 2:
                    r = 20;
                    break;
                case 3:
                    r = 'M';
                    break;
                default:
                    r = 'f';
            }
            c = (char) (c ^ r);
            chars[i] = c;
        }

        return new String(chars).intern();
    }
}
