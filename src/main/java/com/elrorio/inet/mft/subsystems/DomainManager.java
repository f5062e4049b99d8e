/*
 * Keeps a registry of domains, each backed by a subdirectory of a base directory that holds a
 * description file and, optionally, a marker file that turns off automatic start. Starting the
 * service rebuilds the registry from disk, schedules a daemon timer, and only then registers this
 * object as handler for the domain requests on the shared event context; stopping detaches the
 * handlers before cancelling the timer. The request handlers delegate to the public operations and
 * turn their failures into request exceptions. The registry is a ConcurrentHashMap, so lookups and
 * iteration tolerate insertions and removals made from other threads.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.DomainActivityRequest;
import com.elrorio.inet.DomainActivityRequestHandler;
import com.elrorio.inet.RequestRejectedException;
import com.elrorio.inet.mft.CreateDomainRequest;
import com.elrorio.inet.mft.CreateDomainRequestHandler;
import com.elrorio.inet.mft.DeleteDomainRequest;
import com.elrorio.inet.mft.DeleteDomainRequestHandler;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainCountRequest;
import com.elrorio.inet.mft.DomainListRequest;
import com.elrorio.inet.mft.DomainListRequestHandler;
import com.elrorio.inet.mft.DomainService;
import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.DomainsAutoStartRequest;
import com.elrorio.inet.mft.DomainsAutoStartRequestHandler;
import com.elrorio.inet.mft.DomainRequest3;
import com.elrorio.inet.mft.DomainRequestHandler2;
import com.elrorio.inet.mft.NameRequest;
import com.elrorio.inet.mft.RequestFailureException;
import com.elrorio.inet.mft.SetDomainDescriptionRequest;
import com.elrorio.inet.mft.SetDomainDescriptionRequestHandler;
import com.elrorio.inet.mft.SetDomainsAutoStartRequest;
import com.elrorio.inet.mft.SetDomainsAutoStartRequestHandler;
import com.elrorio.inet.mft.StartDomainRequest;
import com.elrorio.inet.mft.StartDomainRequestHandler;
import com.elrorio.inet.mft.StopDomainRequest;
import com.elrorio.inet.mft.StopDomainRequestHandler;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.Time;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages the domains stored as subdirectories of a directory.
 */
public class DomainManager extends AbstractService<EventContext>
        implements DomainService, DomainListRequestHandler, DomainRequestHandler2,
                   CreateDomainRequestHandler, DeleteDomainRequestHandler, SetDomainDescriptionRequestHandler,
                   StartDomainRequestHandler, StopDomainRequestHandler, DomainsAutoStartRequestHandler,
                   SetDomainsAutoStartRequestHandler, DomainActivityRequestHandler
{
    /**
     * Serves as both the initial delay and the period of the timer, so the first tick comes one
     * interval after start.
     */
    private static final Time checkInterval = Time.minutes(1);

    private final File domainsDirectory;
    private final String descriptionFileName;
    private final String autoStartFileName;
    private final Logger logger;
    /**
     * Maps domain name to Domain. loadDomains replaces the whole map on each start, so a view
     * obtained from an earlier map no longer reflects the registry.
     */
    private Map<String, Domain> domains;
    /**
     * Null until startTimer and again after stopTimer; stopTimer relies on startTimer having run
     * first.
     */
    private Timer timer;

    /**
     * Texts looked up by message(i); the logging and error paths below use indices 0 through 20,
     * which is the full length of this array.
     */
    private static final String[] messages = {decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    /**
     * Validates that no argument is null and starts with an empty map; domains are not read from
     * disk until actualStart. logConfiguration calls toString, which reads these fields, so it
     * must stay after all of them are assigned.
     */
    public DomainManager(File domainsDirectory, String descriptionFileName, String autoStartFileName)
    {
        Assert.notNull(domainsDirectory);
        this.domainsDirectory = domainsDirectory;
        Assert.notNull(descriptionFileName);
        this.descriptionFileName = descriptionFileName;
        Assert.notNull(autoStartFileName);
        this.autoStartFileName = autoStartFileName;
        this.logger = Logger.getLogger(message(12));
        this.domains = new ConcurrentHashMap<String, Domain>();
        logConfiguration();
    }

    public Collection<Domain> getDomains()
    {
        // Returns the map's live values view rather than a copy.
        return domains.values();
    }

    public Domain getDomain(String name) throws DomainNotFoundException
    {
        // Turns a missing name into DomainNotFoundException instead of returning null, so callers
        // such as startDomain need no null check.
        Domain domain = domains.get(name);
        if (domain == null) {
            throw new DomainNotFoundException(name);
        }
        return domain;
    }

    public void assertDomainExists(String name) throws DomainNotFoundException
    {
        Domain domain = domains.get(name);
        if (domain == null) {
            throw new DomainNotFoundException(name);
        }
    }

    /**
     * An unknown name is a silent no-op, unlike getDomain. The entry is removed before the domain
     * is stopped, so concurrent lookups stop finding it at once. If posting NameRequest fails, the
     * domain is already removed and stopped but its directory stays on disk; a failed directory
     * delete is only logged.
     */
    public void deleteDomain(String name) throws OperationException
    {
        Domain domain = domains.remove(name);
        if (domain != null) {
            domain.stop();
            try {
                context.post(new NameRequest(name));
            } catch (Request.RequestException e) {
                throw new OperationException(e);
            }
            deleteDomainDirectory(name);
        }
    }

    public void setDomainDescription(String name, String description) throws OperationException
    {
        // This lookup sits outside the try, so an unknown name propagates as
        // DomainNotFoundException rather than being wrapped with message(9).
        Domain domain = getDomain(name);
        try {
            // The file is written before the in-memory object is updated, so a failed write leaves
            // the Domain's description unchanged.
            writeDescription(name, description);
            domain.setDescription(description);
        } catch (Exception e) {
            throw new OperationException(message(9), e);
        }
    }

    /**
     * Posts a DomainCreatedEvent flagged true for the registered domains, then starts those
     * without a marker file. Start failures are logged by startDomainQuietly and are not thrown.
     */
    public void startDomains()
    {
        boolean flag = lake;
        for (Domain domain : domains.values()) {
            context.post(new DomainCreatedEvent(domain, true));
            if (shouldAutoStart(domain.getName())) {
                startDomainQuietly(domain);
            }
            if (flag) {
                break;
            }
        }
    }

    /**
     * Failures are logged by stopDomainQuietly, so one failing domain does not abort the loop.
     */
    public void stopDomains()
    {
        boolean flag = lake;
        for (Domain domain : domains.values()) {
            stopDomainQuietly(domain);
            if (flag) {
                break;
            }
        }
    }

    public void startDomain(String name) throws OperationException
    {
        // These four delegate to the registered Domain; an unknown name fails in getDomain before
        // any state changes.
        getDomain(name).start();
    }

    public void stopDomain(String name) throws OperationException
    {
        getDomain(name).stop();
    }

    public void pauseDomain(String name) throws OperationException
    {
        getDomain(name).pause();
    }

    public void resumeDomain(String name) throws OperationException
    {
        getDomain(name).resume();
    }

    /**
     * Builds a snapshot keyed by the currently registered names, where true means no marker file
     * exists.
     */
    public DomainsAutoStart getDomainsAutoStart()
    {
        boolean flag = lake;
        DomainsAutoStart result = new DomainsAutoStart();
        for (String domainName : domains.keySet()) {
            result.set(domainName, isAutoStart(domainName));
            if (flag) {
                break;
            }
        }
        return result;
    }

    /**
     * The marker is inverted: enabling auto start deletes the file and disabling it creates the
     * file. Names that are not registered are skipped, so no files are created under directories
     * that may not exist. The result of delete is ignored.
     */
    public void setDomainsAutoStart(DomainsAutoStart domainsAutoStart) throws OperationException
    {
        boolean flag = lake;
        for (String domainName : domainsAutoStart.getDomainNames()) {
            if (!domains.containsKey(domainName)) {
                continue;
            }
            File autoStartFile = autoStartFile(domainName);
            if (domainsAutoStart.isAutoStart(domainName)) {
                autoStartFile.delete();
                if (flag) {
                    createAutoStartFile(domainName, autoStartFile);
                }
            } else {
                createAutoStartFile(domainName, autoStartFile);
            }
            if (flag) {
                break;
            }
        }
    }

    // handlers

    public void handleDomainListRequest(DomainListRequest request, EventContext context)
    {
        // Hands the requester the live view, not a copy.
        request.setDomains(getDomains());
    }

    public void handleDomain(DomainRequest3 request, EventContext context) throws Request.RequestException
    {
        try {
            Domain domain = getDomain(request.getName());
            request.setDomain(domain);
        } catch (DomainNotFoundException e) {
            // Reports the missing name through message(8) as a format string.
            throw new Request.RequestException(request, String.format(message(8), e.domainName));
        }
    }

    /**
     * The limit check runs before any disk work, so a refused create leaves nothing behind. The
     * name is then checked with assertWithinDomainsDirectory, the directory is created, the
     * description is written, and this manager is attached for activity requests. If the name is
     * already registered, the existing object stays in the map while its description file is
     * overwritten. Any exception from these steps is wrapped in a RequestException.
     */
    public void handleCreateDomainRequest(CreateDomainRequest request, EventContext context) throws Request.RequestException
    {
        boolean flag = lake;
        Domain domain = request.getDomain();
        if (!canAddDomain()) {
            throw new RequestFailureException(request);
        }
        try {
            String name = domain.getName();
            File directory = domainDirectory(name);
            assertWithinDomainsDirectory(directory, name);
            FileTools.createDirectory(directory);
            writeDescription(name, domain.getDescription());
            attachDomain(domain);
            if (!domains.containsKey(name)) {
                domains.put(name, domain);
            }
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
        if (flag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public void handleDeleteDomainRequest(DeleteDomainRequest request, EventContext context) throws Request.RequestException
    {
        try {
            // An unknown name succeeds silently because deleteDomain ignores it.
            deleteDomain(request.getName());
        } catch (OperationException e) {
            throw new Request.RequestException(request, e);
        }
    }

    public void handleSetDomainDescriptionRequest(SetDomainDescriptionRequest request, EventContext context) throws Request.RequestException
    {
        try {
            setDomainDescription(request.getDomainName(), request.getDescription());
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    public void handleStartDomainRequest(StartDomainRequest request, EventContext context) throws Request.RequestException
    {
        try {
            // Looks the name up again, so the registered Domain is started, not necessarily the
            // object carried by the request.
            startDomain(request.getDomain().getName());
        } catch (OperationException e) {
            throw new Request.RequestException(request, e);
        }
    }

    public void handleStopDomainRequest(StopDomainRequest request, EventContext context)
    {
        try {
            // OperationException is swallowed here, so a poster such as stopDomainQuietly sees no
            // failure coming from this path.
            stopDomain(request.getName());
        } catch (OperationException e) {
        }
    }

    public void handleDomainsAutoStart(DomainsAutoStartRequest request, EventContext context)
    {
        request.setDomainsAutoStart(getDomainsAutoStart());
    }

    public void handleSetDomainsAutoStart(SetDomainsAutoStartRequest request, EventContext context)
    {
        try {
            // OperationException is swallowed, so the request completes even if writing the
            // markers fails.
            setDomainsAutoStart(request.getAutoStart());
        } catch (OperationException e) {
        }
    }

    public void handle(DomainActivityRequest request, EventContext context) throws Request.RequestException
    {
        // Reaches here through attachDomain on the domain itself, not through the shared context;
        // the context name identifies the domain. Only a registered, paused domain rejects the
        // activity, using message(11); unknown or unpaused domains let it pass.
        Domain domain = domains.get(context.getName());
        if (domain != null && domain.isPaused()) {
            throw new RequestRejectedException(request, String.format(message(11), context.getName()));
        }
    }

    @Override
    public String toString()
    {
        boolean flag = lake;
        // Logged at CONFIG level by logConfiguration when the manager is constructed.
        String toString = message(7) + domainsDirectory + message(4) +
               descriptionFileName + '\'' + message(5) + autoStartFileName +
               '\'' + message(6) + domains + '}';
        if (AbstractEvent.flipped) {
            lake = !flag;
        }
        return toString;
    }

    // service

    @Override
    protected void actualStart() throws Exception
    {
        // The order matters: the registry must be loaded before the timer and the handlers can
        // read it, and the handlers are attached last so no request is served against an empty
        // map.
        loadDomains();
        startTimer();
        logStart();
        attachRequestHandlers();
    }

    @Override
    protected void actualStop()
    {
        // Handlers are detached first so no new requests arrive while the timer is torn down.
        // Domains are not stopped here; that is left to stopDomains.
        detachRequestHandlers();
        stopTimer();
        logStop();
    }

    @Override
    protected void actualDispose()
    {
        // Disposal only logs; no resources are released here.
        logDispose();
    }

    private void attachRequestHandlers()
    {
        // Registers for nine request types. detachRequestHandlers must list the same types, or a
        // stopped manager stays registered. DomainActivityRequest is attached per domain instead.
        context.attach(this, DomainListRequest.class);
        context.attach(this, DomainRequest3.class);
        context.attach(this, CreateDomainRequest.class);
        context.attach(this, DeleteDomainRequest.class);
        context.attach(this, SetDomainDescriptionRequest.class);
        context.attach(this, StartDomainRequest.class);
        context.attach(this, StopDomainRequest.class);
        context.attach(this, DomainsAutoStartRequest.class);
        context.attach(this, SetDomainsAutoStartRequest.class);
    }

    private void detachRequestHandlers()
    {
        context.detach(this, DomainListRequest.class);
        context.detach(this, DomainRequest3.class);
        context.detach(this, CreateDomainRequest.class);
        context.detach(this, DeleteDomainRequest.class);
        context.detach(this, SetDomainDescriptionRequest.class);
        context.detach(this, StartDomainRequest.class);
        context.detach(this, StopDomainRequest.class);
        context.detach(this, DomainsAutoStartRequest.class);
        context.detach(this, SetDomainsAutoStartRequest.class);
    }



    // support

    private void loadDomains()
    {
        boolean flag = lake;
        File[] domainDirectories = domainsDirectory.listFiles(new DomainDirectoryFilter());
        // A fresh map is installed before the listing is checked. A null listing, which listFiles
        // returns when the path is not a readable directory, therefore yields an empty registry
        // rather than stale entries.
        domains = new ConcurrentHashMap<String, Domain>();
        if (domainDirectories == null) {
            return;
        }
        for (File domainDirectory : domainDirectories) {
            // Asks with the current count before each add; once refused, logging happens and
            // loading ends, leaving the domains already added in place.
            if (!canAddDomain()) {
                logLimitReached();
                if (!flag) {
                    return;
                }
            }
            String domainName = domainDirectory.getName();
            // A failed read gives an empty description and a CONFIG log entry, so one broken
            // description file does not stop loading.
            String description = readDescription(domainName);
            // Uses the service context, which is why loading happens in actualStart and not in the
            // constructor.
            Domain domain = new Domain(context, domainDirectory.getName(), description);
            logDomainLoaded(domain);
            attachDomain(domain);
            domains.put(domain.getName(), domain);
            if (flag) {
                break;
            }
        }
    }

    private void startTimer()
    {
        // The true argument makes the timer thread a daemon, so it does not keep the JVM alive;
        // message(1) names the thread.
        timer = new Timer(message(1), true);
        timer.schedule(new CurrentTimeTask(this), checkInterval.toMillis(),
                checkInterval.toMillis());
    }

    private void stopTimer()
    {
        // A cancelled java.util.Timer cannot schedule again, so it is discarded and startTimer
        // builds a new one on the next start.
        timer.cancel();
        timer = null;
    }

    final void fireCurrentTime()
    {
        boolean flag = lake;
        // Reads whichever map is current at call time, so it sees domains reloaded by a later
        // start.
        for (Domain domain : domains.values()) {
            new CurrentTimeEvent(domain).fire();
            if (flag) {
                break;
            }
        }
    }

    /**
     * The limit is enforced by whoever handles DomainCountRequest: the request carries the current
     * count, for example 3 with three domains registered, and any exception from the post means
     * refused. A normal return means allowed.
     */
    private boolean canAddDomain()
    {
        try {
            context.post(new DomainCountRequest(domains.size()));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void attachDomain(Domain domain)
    {
        // This routes the domain's DomainActivityRequest to handle(...), where paused domains are
        // rejected.
        domain.attach(this, DomainActivityRequest.class);
    }

    private void writeDescription(String domainName, String description) throws Exception
    {
        // Passes the same third argument, message(16), as readDescription, so writes and reads
        // stay consistent.
        IOTools.writeFile(description, descriptionFile(domainName), message(16));

    }

    private String readDescription(String domainName)
    {
        File descriptionFile = descriptionFile(domainName);
        try {
            // A missing or unreadable file lands in the catch.
            return IOTools.readFile(descriptionFile, message(16));
        } catch (Exception e) {
            logReadFailure(domainName);
            return "";
        }
    }

    private void startDomainQuietly(Domain domain)
    {
        // The posted request reaches handleStartDomainRequest while the handlers are attached. The
        // started event fires only after the post succeeds; on any failure the domain is stopped
        // again so a partial start is undone.
        try {
            context.post(new StartDomainRequest(domain));
            new DomainStartedEvent(domain).fire();
        } catch (Exception e) {
            logStartFailure(domain, e);
            stopDomainQuietly(domain);
        }
    }

    private void stopDomainQuietly(Domain domain)
    {
        try {
            // The stopped event fires before the stop request is posted; only RequestException is
            // caught and logged.
            new DomainStoppedEvent(domain).fire();
            context.post(new StopDomainRequest(domain.getName()));
        } catch (Request.RequestException e) {
            logStopFailure(domain, e);
        }
    }

    // a domain starts automatically unless its marker file exists
    private boolean shouldAutoStart(String domainName)
    {
        return !autoStartFile(domainName).exists();
    }

    private boolean isAutoStart(String domainName)
    {
        // Applies the same rule as shouldAutoStart; change both together or startup and reporting
        // will disagree.
        return !autoStartFile(domainName).exists();
    }

    private File domainDirectory(String domainName)
    {
        // Does no validation of its own; only the create path checks the result with
        // assertWithinDomainsDirectory.
        return new File(domainsDirectory, domainName);
    }

    private void assertWithinDomainsDirectory(File directory, String domainName) throws IOException
    {
        // Compares canonical paths. With base /data/domains, the name "a" gives parent
        // /data/domains and passes; "../x" gives /data/x with parent /data; "a/b" gives parent
        // /data/domains/a; "." gives parent /data. The last three are all rejected.
        File base = domainsDirectory.getCanonicalFile();
        File parent = directory.getCanonicalFile().getParentFile();
        if (!base.equals(parent)) {
            throw new IOException("Invalid domain name: " + domainName);
        }
    }

    private File descriptionFile(String domainName)
    {
        return resolveFile(domainName, descriptionFileName);
    }

    private File autoStartFile(String domainName)
    {
        return resolveFile(domainName, autoStartFileName);
    }

    /**
     * Both the description file and the marker live directly inside the domain's directory.
     */
    private File resolveFile(String domainName, String fileName)
    {
        return new File(domainDirectory(domainName), fileName);
    }

    private void createAutoStartFile(String domainName, File autoStartFile)
    {
        try {
            // createNewFile returns false without throwing when the file already exists, so
            // repeated calls are harmless; an IOException is only logged, which leaves auto start
            // enabled.
            autoStartFile.createNewFile();
        } catch (IOException e) {
            logCreateFailure(domainName, e);
        }
    }

    private void deleteDomainDirectory(String domainName)
    {
        // A failed delete is logged at WARNING and not reported to the caller.
        if (!FileTools.delete(domainDirectory(domainName), true)) {
            logDeleteFailure(domainName);
        }
    }

    // logging

    private void logConfiguration()
    {
        // The INFO and CONFIG checks are independent, so CONFIG output, which includes toString,
        // appears only when that finer level is enabled.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, message(20));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStart()
    {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, message(0));
        }
    }

    private void logStop()
    {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, message(2));
        }
    }

    private void logDispose()
    {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, message(10));
        }
    }

    private void logReadFailure(String domainName)
    {
        // Read failures are logged at CONFIG, not WARNING, so they appear only when configuration
        // logging is on.
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, String.format(message(14), domainName));
        }
    }

    private void logLimitReached()
    {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, message(3));
        }
    }

    private void logDomainLoaded(Domain domain)
    {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, String.format(message(17), domain.getName()));
        }
    }

    private void logDeleteFailure(String domainName)
    {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(message(13), domainName));
        }
    }

    private void logStartFailure(Domain domain, Exception e)
    {
        if (logger.isLoggable(Level.WARNING)) {
            // Start, stop and marker-creation failures pass the exception to the logger so its
            // stack trace is recorded.
            logger.log(Level.WARNING, String.format(message(18), domain.getName()), e);
        }
    }

    private void logStopFailure(Domain domain, Exception e)
    {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(message(15), domain.getName()), e);
        }
    }

    private void logCreateFailure(String domainName, Exception e)
    {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(message(19), domainName), e);
        }
    }

    private static char[] toXorChars(String value)
    {
        // Changes only arrays shorter than two characters, editing the array in place and
        // returning the same array.
        char[]   chars  = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 61);
        }
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        char[]  result  = chars;
        // Each character is XORed in place with a key from toXorInt, chosen by its position; the
        // result is interned.
        for (int i = 0, n = result.length; i < n; ++i) {
            result[i] = (char) (result[i] ^ toXorInt(i));
        }
        return new String(result).intern();
    }

    private static int toXorInt(int index)
    {
        // The key depends on the position modulo 5, so it repeats every five characters; for
        // example, positions 0 and 5 share a key.
        switch (index % 5) {
            case 0:
                return 72;
            case 1:
                return 126;
            case 2:
                return 87;
            case 3:
                return 78;
            default:
                return 61;
        }
    }

    private static String message(int i)
    {
        // Throws ArrayIndexOutOfBoundsException for any index outside 0 through 20.
        return messages[i];
    }

    public static boolean lake = false;
}
