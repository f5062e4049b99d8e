/*
 * Enforces a server license. On start it reads and verifies the license from a data file, falling
 * back to a default license on any failure, then picks the policy for that license type. While
 * running it is attached to the event context for a set of request types and rejects, by throwing,
 * those the policy forbids or whose numeric limits are exceeded. Limits are judged against the
 * license expiration date and the last recorded check time, which clock events move forward.
 * Per-domain connect and disconnect events keep a count of open connections per remote address for
 * the connection limit. actualStart must run before any handler, since currentLicense and
 * currentPolicy stay null until it does.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.ReadException;
import com.elrorio.VerificationException2;
import com.elrorio.AttributeBag;
import com.elrorio.HostValidator;
import com.elrorio.inet.NamedRequest2;
import com.elrorio.inet.NamedRequestHandler;
import com.elrorio.inet.RequestFailedException;
import com.elrorio.inet.mft.ActionEventHandler;
import com.elrorio.inet.mft.ActionHandler;
import com.elrorio.inet.mft.ClassRequest;
import com.elrorio.inet.mft.ConnectRequestHandler;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.FolderRequestHandler;
import com.elrorio.inet.mft.IndexRequest;
import com.elrorio.inet.mft.IndexRequestHandler;
import com.elrorio.inet.mft.LicenseRequest;
import com.elrorio.inet.mft.LimitReachedException;
import com.elrorio.inet.mft.NoOpRequest;
import com.elrorio.inet.mft.NoOpRequest2;
import com.elrorio.inet.mft.NoOpRequestHandler;
import com.elrorio.inet.mft.NoOpRequestHandler2;
import com.elrorio.inet.mft.NonNegativeIntRequest;
import com.elrorio.inet.mft.PassThroughRequest;
import com.elrorio.inet.mft.PassThroughRequest2;
import com.elrorio.inet.mft.PassThroughRequestHandler;
import com.elrorio.inet.mft.ServerLicense;
import com.elrorio.inet.mft.ServiceDescriptorRequest;
import com.elrorio.inet.mft.StatusRequestHandler;
import com.elrorio.inet.mft.TextRequest;
import com.elrorio.inet.mft.TextRequestHandler;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseService extends AbstractService<EventContext> implements FolderRequestHandler,
        TextRequestHandler,
        ActionEventHandler,
        IndexRequestHandler,
        ConnectRequestHandler,
        NoOpRequestHandler2,
        ActionHandler,
        NoOpRequestHandler,
        StatusRequestHandler,
        NamedRequestHandler,
        PassThroughRequestHandler,
        CurrentTimeEvent.Handler,
        DomainCreatedEvent.Handler,
        UserConnectEvent.Handler,
        UserDisconnectEvent.Handler {

    /**
     * 3,600,000 ms. handle(CurrentTimeEvent) persists the check time only when that time is an
     * exact multiple of this value.
     */
    private final static long ONE_HOUR_MILLIS = 60 * 60 * 1000;

    private final DataFile<AttributeBag> licenseFile;
    private final ServerLicense defaultLicense;
    private final HostValidator startupValidator;
    private final HostValidator licenseNotifier;
    /**
     * Policies keyed by license type string. A type missing here makes selectPolicy replace both
     * the license and the policy with the defaults.
     */
    private final Map<String, ServiceDescriptorProvider> licenseTypes;
    private final ServiceDescriptorProvider defaultPolicy;
    private final String notice;
    /**
     * Written by saveLastCheckTime on hour boundaries and read by loadLastCheckTime during start.
     */
    private final DataFile<Long> timestampFile;
    /**
     * Maps a remote address to its number of open connections. An entry exists only while its
     * count is above zero, so size() is the number of distinct connected addresses rather than the
     * number of connections.
     */
    private final Map<String, AtomicInteger> connectionCounts;

    private final Logger logger;

    private ServerLicense currentLicense;
    private ServiceDescriptorProvider currentPolicy;
    /**
     * Latest wall-clock time in epoch milliseconds accepted by handle(CurrentTimeEvent), which
     * never moves it backwards. It is passed with the expiration date to every limit check.
     */
    private long lastCheckTime;

    public LicenseService(DataFile<AttributeBag> licenseFile,
                          ServerLicense defaultLicense,
                          HostValidator startupValidator,
                          HostValidator licenseNotifier,
                          Map<String, ServiceDescriptorProvider> licenses,
                          ServiceDescriptorProvider defaultPolicy,
                          String notice,
                          DataFile<Long> timestampFile) {
        
        // Every constructor argument except notice is checked for null here.
        Assert.notNull(licenseFile);
        this.licenseFile = licenseFile;
        
        Assert.notNull(defaultLicense);
        this.defaultLicense = defaultLicense;
        
        Assert.notNull(startupValidator);
        this.startupValidator = startupValidator;
        
        Assert.notNull(licenseNotifier);
        this.licenseNotifier = licenseNotifier;
        
        Assert.notNull(licenses);
        this.licenseTypes = licenses;
        
        Assert.notNull(defaultPolicy);
        this.defaultPolicy = defaultPolicy;
        
        this.notice = notice;
        
        Assert.notNull(timestampFile);
        this.timestampFile = timestampFile;
        
        // A plain HashMap, so the connect and disconnect handlers that change it are synchronized
        // on this object.
        this.connectionCounts = new HashMap<String, AtomicInteger>();
        // The logger name is messages[11]; the static initializer has filled messages before any
        // constructor can run.
        this.logger = Logger.getLogger(messages[11]);

        logCreated();
    }

    /**
     * Copies the active license and the policy's service types, pass-through permission and
     * feature settings into the request. This needs start to have run, or both fields are still
     * null.
     */
    public void handleLicenseRequest(LicenseRequest licenseRequest, EventContext eventContext) {

        licenseRequest.configure(currentLicense, currentPolicy.getServiceTypes(),
                                 currentPolicy.allowsPassThroughRequest2(),
                                 currentPolicy.getFeatureSettings());
    }

    public void handleTextRequest(TextRequest textRequest,
                                  EventContext context) throws RequestException {
        // The notice is shown only for a license with no expiration date, and only if the policy
        // does not hide it; otherwise the request's text is left as it was.
        if (currentLicense.getExpirationDate() == null && !currentPolicy.hidesNotice()) {
            textRequest.setText(notice);
        }
    }

    public void handleClassRequest(ClassRequest classRequest,
                                   EventContext context) throws RequestException {
        Class type = classRequest.getType();
        // Any class the policy does not allow is rejected before the request proceeds.
        if (!currentPolicy.allowsType(type)) {
            throw new RequestException(classRequest, messages[8]);
        }
    }

    /**
     * Synchronized, so the lastCheckTime read here is consistent with the value written by
     * handle(CurrentTimeEvent).
     */
    public synchronized void handleIndex(IndexRequest indexRequest,
                                         EventContext context) throws RequestException {
        int index = indexRequest.getIndex();
        Date expirationDate = currentLicense.getExpirationDate();
        CipherConfig strategy = currentPolicy.getUserLimit();
        // The user-limit strategy decides from the requested index, the expiration date and the
        // last check time whether the request is refused. The number pickValue returns for the
        // same date and time is then formatted into the message together with the license type.
        if (strategy.isBefore(index, expirationDate, lastCheckTime)) {
            long graceDays = currentPolicy.getUserLimit().pickValue(expirationDate, lastCheckTime);
            throw new RequestException(indexRequest, String.format(messages[18], currentLicense.getType(), graceDays));
        }
    }

    public void handleServiceDescriptorRequest(ServiceDescriptorRequest serviceDescriptorRequest,
                                               EventContext context) throws RequestException {
        ServiceDescriptor serviceDescriptor = serviceDescriptorRequest.getServiceDescriptor();
        // Only the descriptor's exact runtime class counts. contains compares Class objects with
        // equals, so a subclass of a listed type is rejected, with its simple name in the message.
        List<Class<? extends ServiceDescriptor>> descriptorTypes = CollectionTools.list(currentPolicy.getServiceTypes());
        Class<? extends ServiceDescriptor> descriptorType = serviceDescriptor.getClass();
        if (!descriptorTypes.contains(descriptorType)) {
            throw new RequestException(serviceDescriptorRequest,
                                       String.format(messages[1], descriptorType.getSimpleName()));
        }
    }

    public void handleNoOpRequest2(NoOpRequest2 noOpRequest2,
                                   EventContext context) throws RequestException {
        // A plain on/off switch from the policy; there is no limit or date check.
        if (!currentPolicy.allowsNoOpRequest2()) {
            throw new RequestException(noOpRequest2, messages[3]);
        }
    }

    public void handlePassThroughRequest2(PassThroughRequest2 passThroughRequest2,
                                          EventContext context) throws RequestException {
        // Same on/off pattern as the other permission checks, here driven by the pass-through
        // permission that handleLicenseRequest also reports.
        if (!currentPolicy.allowsPassThroughRequest2()) {
            throw new RequestException(passThroughRequest2, messages[0]);
        }
    }

    public void handleNoOpRequest(NoOpRequest noOpRequest,
                                  EventContext eventContext) throws RequestException {
        // Refused whenever the policy disallows this request kind.
        if (!currentPolicy.allowsNoOpRequest()) {
            throw new RequestException(noOpRequest, messages[8]);
        }
    }

    /**
     * Mirrors handleIndex with the folder-depth strategy, but throws LimitReachedException so
     * callers can tell a depth limit from other refusals.
     */
    public synchronized void handleNonNegativeIntRequest(NonNegativeIntRequest nonNegativeIntRequest,
                                                         EventContext eventContext) throws RequestException {
        int depth = nonNegativeIntRequest.getValue();
        Date expirationDate = currentLicense.getExpirationDate();
        CipherConfig strategy = currentPolicy.getFolderDepthLimit();
        if (strategy.isBefore(depth, expirationDate, lastCheckTime)) {
            long graceDays = currentPolicy.getFolderDepthLimit().pickValue(expirationDate, lastCheckTime);
            throw new LimitReachedException(nonNegativeIntRequest,
                                  String.format(messages[14], currentLicense.getType(), graceDays));
        }
    }

    public void handle(NamedRequest2 namedRequest,
                       EventContext context) throws RequestException {
        // Only retryable requests are limited. The value checked is the number of distinct remote
        // addresses with open connections: three connections from one address and one from another
        // give 2, not 4.
        if (namedRequest.isRetryable() && currentPolicy.getConnectionLimit().isBefore(connectionCounts.size(),
                currentLicense.getExpirationDate(),
                lastCheckTime)) {
            // RequestFailedException, not the RequestException the other checks throw, signals a
            // connection-limit refusal.
            throw new RequestFailedException(namedRequest, messages[17]);
        }
    }

    public void handlePassThroughRequest(PassThroughRequest passThroughRequest,
                                         EventContext context) throws RequestException {
        if (!currentPolicy.allowsPassThroughRequest()) {
            throw new RequestException(passThroughRequest, messages[6]);
        }
    }

    public synchronized void handle(CurrentTimeEvent event) {
        // A license without an expiration date needs no clock tracking, so the time is neither
        // recorded nor saved.
        if (currentLicense.getExpirationDate() == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // A clock that has moved backwards is ignored, which keeps lastCheckTime from ever
        // decreasing.
        if (now < lastCheckTime) {
            return;
        }
        lastCheckTime = now;
        // The time is saved only when the event's time lands exactly on an hour boundary in epoch
        // milliseconds. For example, 7,200,000 is saved, but 7,200,001 is not.
        if (lastCheckTime % ONE_HOUR_MILLIS == 0) {
            saveLastCheckTime();
        }
    }

    public void handle(DomainCreatedEvent domainCreatedEvent,
                       EventContext context) {
        Domain domain = domainCreatedEvent.getDomain();
        // Each new domain routes its NamedRequest2 requests and its connect and disconnect events
        // to this one instance, so the connection counts cover all domains together.
        domain.attach(this, NamedRequest2.class);
        domain.bind(UserConnectEvent.class, this);
        domain.bind(UserDisconnectEvent.class, this);
    }

    public synchronized void handle(UserConnectEvent userConnectEvent) {
        String clientAddress = userConnectEvent.getConnection().getRemoteAddress();
        AtomicInteger connectionCount = connectionCounts.get(clientAddress);
        // The first connection from an address creates its counter at zero, and the increment
        // below brings it to one.
        if (connectionCount == null) {
            connectionCount = new AtomicInteger(0);
            connectionCounts.put(clientAddress, connectionCount);
        }
        connectionCount.incrementAndGet();
    }

    public synchronized void handle(UserDisconnectEvent userDisconnectEvent) {
        String clientAddress = userDisconnectEvent.getConnection().getRemoteAddress();
        AtomicInteger connectionCount = connectionCounts.get(clientAddress);
        // A disconnect for an address with no counter is ignored, for example one whose counts
        // were dropped by clearConnections.
        if (connectionCount == null) {
            return;
        }
        // Removing the entry at zero keeps the map's size equal to the number of addresses that
        // still have open connections.
        if (connectionCount.decrementAndGet() == 0) {
            connectionCounts.remove(clientAddress);
        }
    }

    public void publishLicense() throws Exception {
        // Hands the active license to the notifier. Any exception it throws propagates to the
        // caller.
        licenseNotifier.process(currentLicense);
    }

    @Override
    public String toString() {
        // Joins every field, including the mutable license, policy, check time and counts, using
        // label texts taken from messages.
        return messages[22] + licenseFile + messages[21] + defaultLicense + messages[27] + startupValidator +
            messages[20] +
            licenseNotifier + messages[23] + licenseTypes + messages[19] + defaultPolicy + messages[24] + notice +
            '\'' + messages[30] +
            timestampFile + messages[26] + currentLicense + messages[25] + currentPolicy +
            messages[29] + lastCheckTime + messages[28] + connectionCounts +
            '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // Order matters. Validation and the type lookup each work on the currentLicense left by
        // the step before. Handlers are attached last, so no request sees a null license or
        // policy.
        loadLicense();
        validateLicense();
        selectPolicy();
        loadLastCheckTime();
        // Clearing on start drops counts left over from before an earlier stop.
        clearConnections();
        logStarted();
        attachHandlers();
    }

    @Override
    protected void actualStop() {
        // Handlers are detached before the counts are cleared, so no connect event can refill the
        // map after it is emptied here.
        detachHandlers();
        clearConnections();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    private void attachHandlers() {
         // Each request type attached here has a matching detach in detachHandlers. Adding a type
         // means adding it in both places.
         context.attach(this, LicenseRequest.class);
        context.attach(this, TextRequest.class);
        context.attach(this, ClassRequest.class);
        context.attach(this, IndexRequest.class);
        context.attach(this, ServiceDescriptorRequest.class);
        context.attach(this, NoOpRequest2.class);
        context.attach(this, PassThroughRequest2.class);
        context.attach(this, NoOpRequest.class);
        context.attach(this, NonNegativeIntRequest.class);
        context.attach(this, PassThroughRequest.class);

        context.bind(CurrentTimeEvent.class, this);
        context.bind(DomainCreatedEvent.class, this);
    }

    private void detachHandlers() {
         context.detach(this, LicenseRequest.class);
        context.detach(this, TextRequest.class);
        context.detach(this, ClassRequest.class);
        context.detach(this, IndexRequest.class);
        context.detach(this, ServiceDescriptorRequest.class);
        context.detach(this, NoOpRequest2.class);
        context.detach(this, PassThroughRequest2.class);
        context.detach(this, NoOpRequest.class);
        context.detach(this, NonNegativeIntRequest.class);
        context.detach(this, PassThroughRequest.class);

        context.unbind(CurrentTimeEvent.class, this);
        context.unbind(DomainCreatedEvent.class, this);
    }

    private void loadLicense() {
        try {
            // Any failure to read or build the license leaves the default license in place; only
            // the log message differs. Read and verification errors are logged as invalid,
            // IOException as missing, and anything else as a general error.
            currentLicense = new ServerLicense(licenseFile.read());
        } catch (ReadException e) {
            logInvalidLicense();
            currentLicense = defaultLicense;
        } catch (VerificationException2 e) {
            logInvalidLicense();
            currentLicense = defaultLicense;
        } catch (IOException e) {
            logMissingLicense();
            currentLicense = defaultLicense;
        } catch (Exception e) {
            logLicenseError();
            currentLicense = defaultLicense;
        }
    }

    private void validateLicense() {
        try {
            // The startup validator rejects a license by throwing, and the default license then
            // replaces it.
            this.startupValidator.process(currentLicense);
        } catch (Exception e) {
            logLicenseError();
            currentLicense = defaultLicense;
        }
    }

    // Falls back to the default license and policy when the license type is unknown.
    private void selectPolicy() throws Exception {
        // Looks up the type of whichever license the earlier steps left. On a miss the default
        // license is paired directly with defaultPolicy, so its own type is never looked up.
        ServiceDescriptorProvider policy = licenseTypes.get(currentLicense.getType());
        if (policy == null) {
            logLicenseType();
            currentLicense = defaultLicense;
            currentPolicy = defaultPolicy;
        } else {
            currentPolicy = policy;
        }
    }

    private long loadLastCheckTime() {
        try {
            // On any read failure the error is logged at FINE and the current time is returned
            // instead.
            return timestampFile.read();
        } catch (Exception e) {
            logLoadFailure(e);
            return System.currentTimeMillis();
        }
    }

    private void saveLastCheckTime() {
        try {
            // Write failures are logged and swallowed, so a clock event never fails because of the
            // file.
            timestampFile.write(lastCheckTime);
        } catch (Exception e) {
            logSaveFailure(e);
        }
    }

    private void clearConnections() {
        connectionCounts.clear();
    }

    private void logCreated() {
        // Each log helper checks isLoggable first, so message lookup and string building are
        // skipped when the level is off.
        if(logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, messages[13]);
        }
    }

    private void logStarted() {
        if(logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, messages[15]);
        }
    }

    private void logStopped() {
        if(logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, messages[5]);
        }
    }

    private void logDisposed() {
        if(logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, messages[16]);
        }
    }

    private void logLicenseType() {
        if(logger.isLoggable(Level.INFO)) {
            String msg = messages[2] + currentLicense.getType();
            logger.log(Level.INFO, msg);
        }
    }

    private void logLoadFailure(Exception e) {
        if(logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, messages[4], e);
        }
    }

    private void logSaveFailure(Exception e) {
        if(logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, messages[9], e);
        }
    }

    private void logInvalidLicense() {
        if(logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[12]);
        }
    }

    private void logMissingLicense() {
        if(logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[7]);
        }
    }

    private void logLicenseError() {
        if(logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[10]);
        }
    }
    
    // First stage of decoding an obfuscated string constant.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 100);
        }

        return chars;
    }

    // Second stage: XORs each char with a repeating five-value key.
    private static String decodeString(char[] chars) {
        // Works in place: the array passed in is overwritten, and the resulting string is
        // interned.
        char[] buf = chars;

        for (int i = 0, d = buf.length; i < d; i++) {
            char c = buf[i];
            char k;
            switch (i % 5) {
                case 0:
                    k = 43;
                    break;
                case 1:
                    k = 47;
                    break;
                case 2:
                    k = 96;
                    break;
                case 3:
                    k = 12;
                    break;
                case 4:
                default:
                    k = 100;
            }
            buf[i] = (char) (c ^ k);
        }
        return new String(buf).intern();
    }

    /**
     * Message texts by index, built once when the class is initialized. They are shared by the
     * logger name, the log helpers, the exception texts and toString. The format strings at
     * indexes 14 and 18 take the license type followed by a number.
     */
    private final static String[] messages;

    static {
        // Thirty-one slots, indexes 0 to 30, each read somewhere in the class.
        String[] msgs = new String[31];
        msgs[0] = decodeString(decodeChars(""));
        msgs[1] = decodeString(decodeChars(""));
        msgs[2] = decodeString(decodeChars(""));
        msgs[3] = decodeString(decodeChars(""));
        msgs[4] = decodeString(decodeChars(""));
        msgs[5] = decodeString(decodeChars(""));
        msgs[6] = decodeString(decodeChars(""));
        msgs[7] = decodeString(decodeChars(""));
        msgs[8] = decodeString(decodeChars(""));
        msgs[9] = decodeString(decodeChars(""));
        msgs[10] = decodeString(decodeChars(""));
        msgs[11] = decodeString(decodeChars(""));
        msgs[12] = decodeString(decodeChars(""));
        msgs[13] = decodeString(decodeChars(""));
        msgs[14] = decodeString(decodeChars(""));
        msgs[15] = decodeString(decodeChars(""));
        msgs[16] = decodeString(decodeChars(""));
        msgs[17] = decodeString(decodeChars(""));
        msgs[18] = decodeString(decodeChars(""));
        msgs[19] = decodeString(decodeChars(""));
        msgs[20] = decodeString(decodeChars(""));
        msgs[21] = decodeString(decodeChars(""));
        msgs[22] = decodeString(decodeChars(""));
        msgs[23] = decodeString(decodeChars(""));
        msgs[24] = decodeString(decodeChars(""));
        msgs[25] = decodeString(decodeChars(""));
        msgs[26] = decodeString(decodeChars(""));
        msgs[27] = decodeString(decodeChars(""));
        msgs[28] = decodeString(decodeChars(""));
        msgs[29] = decodeString(decodeChars(""));
        msgs[30] = decodeString(decodeChars(""));
        messages = msgs;
    }
}
