/*
 * Issues and redeems password-reset challenges, keeping them in a map keyed by challenge id and
 * writing that map to a DataFile after each change. actualStart loads the map, then subscribes to
 * DomainCreatedEvent and CredentialsRequest; each new domain then routes AccountRequest4 and
 * AccountRequest5 here. Both create a challenge: the first returns its id on the request, the
 * second emails a reset link. A CredentialsRequest naming a live, unused challenge id sets the
 * password and marks the challenge used. Request handlers synchronize on the instance because they
 * share the map.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.CallCounter;
import com.elrorio.inet.ErrorEvent2;
import com.elrorio.inet.mft.AccountRequest4;
import com.elrorio.inet.mft.AccountRequest5;
import com.elrorio.inet.mft.AccountRequestHandler2;
import com.elrorio.inet.mft.ClientRequestHandler;
import com.elrorio.inet.mft.CredentialsRequest;
import com.elrorio.inet.mft.CredentialsRequestHandler;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainRequest3;
import com.elrorio.inet.mft.EmailConfigRequest;
import com.elrorio.inet.mft.EmailRequest;
import com.elrorio.inet.mft.InvalidChallengeException;
import com.elrorio.inet.mft.common.EmailResourceTemplate;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.transport.web.accounts.password.Challenge;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.net.URI;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordResetService extends AbstractService<EventContext> implements DomainCreatedEvent.Handler,
        CredentialsRequestHandler, AccountRequestHandler2, ClientRequestHandler {

    private static final String resetUrlPath;
    private static final String emptyValue = "";
    private static final String subjectKey;
    private static final String bodyKey;
    /**
     * One SecureRandom is shared by every instance to supply the salt for challenge ids.
     */
    private static final SecureRandom secureRandom = new SecureRandom();
    private final DataFile<List<Challenge>> challengeStore;
    private final Logger logger;
    /**
     * This is null until actualStart loads it, so the handlers depend on the service having
     * started.
     */
    private Map<String, Challenge> challenges;
    public static int hitCount;

    public PasswordResetService(DataFile<List<Challenge>> challengeStore) {
        Assert.notNull(challengeStore);
        this.challengeStore = challengeStore;
        logger = Logger.getLogger(strings[11]);
        logConstruction();
    }

    public void handle(DomainCreatedEvent event, EventContext context) {
        Domain domain = event.getDomain();
        // Only domains whose DomainCreatedEvent arrives while this service is attached get these
        // request handlers.
        domain.attach((Request.RequestHandler) this, AccountRequest5.class);
        domain.attach((Request.RequestHandler) this, AccountRequest4.class);
    }

    public synchronized void handleCredentials(CredentialsRequest request, EventContext context) throws Request.RequestException {
        String usage = request.getUsername();
        // The request's username carries the challenge id; findChallenge purges expired entries
        // first, so an expired id yields null.
        Challenge challenge = findChallenge(usage);
        // A challenge can redeem only once; a used one is rejected until the purge removes it,
        // after which it is simply not found.
        if (challenge == null || challenge.isUsed()) {
            throw new InvalidChallengeException(request);
        }
        try {
            // The domain is looked up by the name stored in the challenge, through this service's
            // own context rather than the context argument.
            Domain domain = this.context.post(new DomainRequest3(challenge.getDomain())).getDomain();
            ErrorEvent2.createUnverified(domain, challenge.getLogin(), new String(request.getPassword())).raise();
            // The challenge is marked used only after the password event has been raised; if
            // anything earlier throws, it stays unused and can be tried again.
            markUsed(challenge);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    public synchronized void handle(AccountRequest4 request, EventContext context) throws Request.RequestException {
        Calendar expirationDate = Calendar.getInstance();
        // Example: a request at 10:00 yields a challenge that expires at 10:15.
        expirationDate.add(Calendar.MINUTE, 15);
        Challenge challenge = createChallenge(context, request.getAccount(), expirationDate.getTime());
        // The entry is added before persist so the written list includes it. If anything in the
        // try throws, the entry is removed again so no challenge remains whose id never reached
        // the caller.
        challenges.put(challenge.getId(), challenge);
        try {
            request.setValue(challenge.getId());
            persist();
        } catch (Throwable t) {
            challenges.remove(challenge.getId());
            throw new Request.RequestException(request, t);
        }
    }

    public synchronized void handleClient(AccountRequest5 request, EventContext context) throws Request.RequestException {
        Account account = request.getAccount();
        // Unlike AccountRequest4, the expiry comes from the request itself.
        Challenge challenge = createChallenge(context, account, request.getDate());
        challenges.put(challenge.getId(), challenge);
        try {
            // The context is cast to Domain inside the try, so a failed cast also rolls the
            // challenge back; the link goes to the account's own email address.
            sendResetEmail((Domain) context, account.getEmailAddress(), request.getUri(), challenge);
            persist();
        } catch (Throwable t) {
            challenges.remove(challenge.getId());
            throw new Request.RequestException(request, t);
        }
    }

    @Override
    protected void actualStart() throws Exception {
        // The map is loaded before the handlers are attached, so no request reaches a null map.
        challenges = loadChallenges();
        logStart();
        attachHandlers();
    }

    @Override
    protected void actualStop() {
        // Detaching leaves the in-memory challenges in place; a later start reloads them from the
        // store.
        detachHandlers();
        logStop();
    }

    @Override
    protected void actualDispose() {
        logDispose();
    }

    private void attachHandlers() {
        context.attach((Event.EventHandler) this, DomainCreatedEvent.class);
        context.attach((Request.RequestHandler) this, CredentialsRequest.class);
    }

    private void detachHandlers() {
        context.detach((Event.EventHandler) this, DomainCreatedEvent.class);
        context.detach((Request.RequestHandler) this, CredentialsRequest.class);
    }

    private void markUsed(Challenge challenge) {
        Calendar expirationDate = Calendar.getInstance();
        // A used challenge gets a new expiry one hour from now, so it is kept for an hour and then
        // purged.
        expirationDate.add(Calendar.HOUR_OF_DAY, 1);
        challenge.setExpirationDate(expirationDate.getTime());
        challenge.setUsed(true);
        challenges.put(challenge.getId(), challenge);
        // persist logs failures instead of throwing, so the in-memory map can hold changes the
        // file does not.
        persist();
    }

    private Challenge findChallenge(String id) {
        purgeExpired();
        return challenges.get(id);
    }

    private void persist() {
        try {
            // Writes a snapshot list of every challenge currently in the map, including expired
            // ones not yet purged.
            ArrayList<Challenge> list = new ArrayList<>(challenges.values());
            challengeStore.write(list);
        } catch (Exception e) {
            logSaveFailure(e);
        }
    }

    private Map<String, Challenge> loadChallenges() {
        List<Challenge> list;
        // Without read access, or when reading fails, the service starts with an empty map and
        // logs why. When stored challenges share an id, the later one in the list wins.
        if (!challengeStore.readAllowed()) {
            logNoReadAccess();
            return CollectionTools.newMap();
        }
        try {
            list = challengeStore.read();
            Map<String, Challenge> challenges = CollectionTools.newMap();
            for (Challenge challenge : list) {
                challenges.put(challenge.getId(), challenge);
            }
            return challenges;
        } catch (Exception e) {
            logLoadFailure(e);
            return CollectionTools.newMap();
        }
    }

    private void purgeExpired() {
        for (Iterator<String> iterator = challenges.keySet().iterator(); iterator.hasNext();) {
            // Removing through the iterator avoids a ConcurrentModificationException. The purge
            // runs only from findChallenge, so expired entries stay in memory and in the file
            // until the next credentials request.
            if (challenges.get(iterator.next()).isExpired()) {
                iterator.remove();
            }
        }
    }

    private Challenge createChallenge(EventContext context, Account account,
                                      Date expirationDate) {
        // random part keeps the challenge id from being guessed
        byte salt[] = new byte[16];
        secureRandom.nextBytes(salt);
        // The seed joins the domain name, login, current milliseconds and the hex of 16 random
        // bytes; it is encoded with the charset named by strings[9], and the digest's hex becomes
        // the id.
        String usage = context.getName() + account.getLogin() + System.currentTimeMillis() + HexFormat.formatData(salt, emptyValue);
        byte data[] = StringTools.encode(usage, strings[9]);
        byte digest[] = (new CallCounter()).digest(data);
        String id = HexFormat.formatData(digest, emptyValue);
        Challenge challenge = new Challenge(id);
        challenge.setDomain(context.getName());
        challenge.setLogin(account.getLogin());
        challenge.setExpirationDate(expirationDate);
        return challenge;
    }

    private void sendResetEmail(Domain domain, String recipient, URI browseUri, Challenge challenge) throws Exception {
        Properties config = ((EventContext) this.context).post(new EmailConfigRequest()).getProperties();
        EmailResourceTemplate template = new EmailResourceTemplate(config);
        // The link keeps the scheme, host and port of the URI the request came from, uses
        // resetUrlPath as its path, and carries the challenge id after the strings[3] prefix.
        URI uri = template.createEmailUri(browseUri.getScheme(), browseUri.getHost(), browseUri.getPort(), resetUrlPath, strings[3] + challenge.getId());
        template.setSubjectKey(strings[4], subjectKey);
        // The link text is passed to the body template through the function ReplacerFactory builds
        // from it.
        UnaryFunction<String, String> url = ReplacerFactory.replaceLineSeparators(uri.toString());
        template.setBodyKey(strings[2], bodyKey, url);
        template.setSender(emptyValue);
        template.setRecipient(recipient);
        EmailRequest request = new EmailRequest(template);
        // The email request is posted to the domain, not to the service's own context.
        domain.post(request);
    }

    private void logConstruction() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, strings[8]);
        // At CONFIG level the service's toString is logged as well.
        if (logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, toString());
    }

    private void logStart() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, strings[5]);
        if (logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, toString());
    }

    private void logStop() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, strings[1]);
    }

    private void logDispose() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, strings[10]);
    }

    private void logNoReadAccess() {
        if (logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, strings[6]);
    }

    private void logLoadFailure(Throwable t) {
        if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, strings[7], t);
    }

    private void logSaveFailure(Throwable t) {
        if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, strings[0], t);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        // Each char is XORed with the key for its index modulo 5, and the result is interned.
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= xorKey(i);
        }
        return new String(chars).intern();
    }

    private static int xorKey(int i) {
        switch (i % 5) {
            case 0: return 0x05;
            case 1: return 0x12;
            case 2: return 0x16;
            case 3: return 0x69;
            default: return 0x28;
        }
    }

    private static final String[] strings = new String[] {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
    };

    static {
        // These three keys are built in the static block, after the strings array initializer has
        // run.
        bodyKey = fromXorChars(toXorChars(""));
        subjectKey = fromXorChars(toXorChars(""));
        resetUrlPath = fromXorChars(toXorChars(""));
    }
}
