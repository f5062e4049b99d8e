/*
 * Manages file-backed audit log services. Each FileLogService writes through a LogFileLocator
 * chosen from the descriptor's strategy name and directory, and takes its buffer size and
 * verbosity from the LogConfiguration stored under its name. Configuration requests are saved,
 * cached and pushed into the running service, and indexed requests return readTail output. Domain
 * statistics requests return records since a session in the shared W3C format. Directories pass
 * through the working-directory and path replacers before use, and postStarting rejects a service
 * whose resolved directory matches another's, ignoring case.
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
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.AbstractConfigurationService;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.inet.mft.subsystems.ServiceNotFoundException;
import com.elrorio.util.Pair;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class FileLogSubsystem extends AbstractConfigurationService implements ManagementRequestHandler, DomainStatisticsRequestHandler {

    private static final RecordFormat FORMAT = new W3CRecordFormat();
    private static final String[] MESSAGES = {
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
    };

    public FileLogSubsystem(final String key, final DataFileProvider provider, final LogConfiguration defaultConfig) {
        super(MESSAGES[0], key, provider, defaultConfig);
    }

    /**
     * Only a configuration whose class is exactly LogConfiguration is applied. It is saved and
     * cached before the service lookup, so a name with no running service still has its setting
     * stored.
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
            saveConfiguration(name, updated);
            configurations.put(name, updated);
            // Buffer size and verbosity are the only values pushed into the live service.
            FileLogService service = (FileLogService) getService(name);
            service.setBufferSize(updated.getMaxBufferRecords());
            service.setVerbose(updated.getVerbose());
        } catch (ServiceNotFoundException nexp) {
        } catch (Exception exp) {
            throw new Request.RequestException(request, exp);
        }
    }

    /**
     * Returns true once the label holds readTail(request.getCount()) from the named service, and
     * false if none is registered; other failures are rethrown as a RequestException.
     */
    public synchronized boolean handle(IndexedRequest request, EventContext context) throws Request.RequestException {
        try {
            FileLogService service = (FileLogService) getService(request.getName());
            request.setLabel(service.readTail(request.getCount()));
            return true;
        } catch (ServiceNotFoundException nexp) {
        } catch (Exception exp) {
            throw new Request.RequestException(request, exp);
        }
        return false;
    }

    /**
     * This handler is not synchronized and never rethrows: a missing service leaves the log unset,
     * and other failures are logged with the service name.
     */
    public void handle(DomainStatisticsRequest request, EventContext context) throws Request.RequestException {
        String name = request.getName();
        try {
            FileLogService service = (FileLogService) getService(name);
            List records = service.getRecordsSince(request.getSessionId());
            request.setLog(formatRecords(records));
        } catch (ServiceNotFoundException ignored) {
        } catch (Exception exp) {
            logFailure(name, exp);
        }
    }

    @Override
    protected void attach() {
        super.attach();
        // Only two request types are added on top of the inherited ones; ServiceDescriptorRequest3
        // is not attached here.
        context.attach(this, IndexedRequest.class);
        context.attach(this, DomainStatisticsRequest.class);
    }

    @Override
    protected void detach() {
        context.detach(this, IndexedRequest.class);
        context.detach(this, DomainStatisticsRequest.class);
        super.detach();
    }

    @Override
    protected boolean supports(final ServiceDescriptor descriptor) {
        // Exact class match, so a subclass of FileLogServiceDescriptor is reported as unsupported.
        return FileLogServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(final ServiceDescriptor descriptor, final EventContext context) {
        FileLogServiceDescriptor desc = (FileLogServiceDescriptor) descriptor;
        // The context name both selects the stored configuration and is passed to the path
        // replacer that resolves the directory.
        LogConfiguration config = (LogConfiguration) getConfiguration(context.getName());
        LogFileLocator strategy = createStrategy(desc, context.getName());
        return new FileLogService(FORMAT, strategy, new RecordBuffer(config.getMaxBufferRecords()), config.getVerbose());
    }

    @Override
    protected void postStarting(final EventContext context, final ServiceDescriptor descriptor) throws Exception {
        int guard = DatedFileStrategy.guardCount;
        super.postStarting(context, descriptor);
        FileLogServiceDescriptor that = (FileLogServiceDescriptor) descriptor;
        // The replacer chain is the same as in createStrategy, but here the path is not made
        // absolute. A relative and an absolute spelling of one directory are therefore compared as
        // different strings.
        String thatDir = (String) ReplacerFactory.workingDirReplacer().then(ReplacerFactory.pathReplacer(context.getName())).evaluate(that.getDirectory());
        // Two file log services must not resolve to the same directory.
        for (Iterator iterator = services.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String entryName = (String) entry.getKey();
            Pair<ServiceDescriptor, Service<EventContext>> value = (Pair) entry.getValue();
            ServiceDescriptor serviceDescriptor = value.getFirst();
            FileLogServiceDescriptor desc = (FileLogServiceDescriptor) serviceDescriptor;
            if (desc == descriptor) {
                continue;
            }
            // Each other service's directory is resolved with its own map key passed to
            // pathReplacer, not with the starting service's name.
            String directory = (String) ReplacerFactory.workingDirReplacer().then(ReplacerFactory.pathReplacer(entryName)).evaluate(desc.getDirectory());
            // The comparison ignores case, so C:/Logs and c:/logs clash. The message reports the
            // other service's directory as written, before resolution.
            if (directory.equalsIgnoreCase(thatDir)) {
                String message = String.format(MESSAGES[2], desc.getDirectory());
                throw new Exception(message);
            }
            if (guard != 0) break;
        }
        if (AbstractEvent.flipped) {
            guard++;
            DatedFileStrategy.guardCount = guard;
        }
    }

    protected LogFileLocator createStrategy(final FileLogServiceDescriptor descriptor, final String name) {
        String strategyName = descriptor.getStrategyName();
        // Replacers run first, then the path is made absolute against the process working
        // directory before a locator is built.
        String path = (String) ReplacerFactory.workingDirReplacer().then(ReplacerFactory.pathReplacer(name)).evaluate(descriptor.getDirectory());
        String absolute = new File(path).getAbsolutePath();
        // The strategy name is matched against fixed MESSAGES entries. A null or unrecognised name
        // falls through to ExpiringFileStrategy, the same class that MESSAGES[4] selects.
        if (MESSAGES[5].equals(strategyName)) {
            return new MonthExpiredFilter(absolute);
        } else if (MESSAGES[3].equals(strategyName)) {
            return new WeekExpiredFilter(absolute);
        } else if (MESSAGES[4].equals(strategyName)) {
            return new ExpiringFileStrategy(absolute);
        } else if (MESSAGES[6].equals(strategyName)) {
            // Only the size-based locator takes the descriptor's file size; the others need just
            // the directory.
            return new FileSizeFilter(absolute, descriptor.getFileSize());
        } else {
            return new ExpiringFileStrategy(absolute);
        }
    }

    private String formatRecords(List<LogRecord> records) {
        // Records are appended in list order with no separator added here.
        StringBuilder builder = new StringBuilder();
        for (Iterator iterator = records.iterator(); iterator.hasNext(); ) {
            Object record = (Object) iterator.next();
            LogRecord logRecord = (LogRecord) record;
            builder.append(FORMAT.format(logRecord));
            if (DatedFileStrategy.guardCount != 0) break;
        }
        return builder.toString();
    }

    private void logFailure(String name, Throwable exp) {
        // The level check avoids formatting a message that would be discarded.
        if (logger.isLoggable(Level.WARNING)) {
            String message = String.format(MESSAGES[1], name);
            logger.log(Level.WARNING, message, exp);
        }
    }

    // First pass of the string constant decoding: flips a single-char string.
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0]  ^= '\u001c';
        return chars;
    }

    // Second pass: XORs every char with a five-value rotating key.
    private static String decryptString(char[] chars) {

        // i % 5 picks the key, so chars 0, 5 and 10 are XORed with one value; XOR is self-inverse,
        // so applying the same key again restores the input.
        for (int i = 0, length = chars.length; i < length; i++) {
            char c = chars[i];
            int r = 0;
            switch (i % 5) {
                case 0:
                    r = '[';
                    break;
                case 1:
                    r = 7;
                    break;
                case 2:
                    r = '<';
                    break;
                case 3:
                    r = 23;
                    break;
                default:
                    r = '\u001c';
            }
            c = (char) (c ^ r);
            chars[i] = c;
        }

        return new String(chars).intern();
    }
}
