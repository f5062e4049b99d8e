/*
 * Locks accounts after repeated failed logins and re-enables them later. UserLoginEvent handling
 * counts failures per login in attemptsMap through AuthorizationLimit. Once a limit reports
 * exceeded, disableAccount fetches the account with an AccountRequest3 posted on the event
 * context, marks it disabled and dispatches an AccountEvent; when restoringTimeout is positive, it
 * also records the account in disabledAccounts. Each CurrentTimeEvent sweeps both collections,
 * disabling accounts over their limit, dropping counters whose timeout has passed and restoring
 * accounts that are due. Both handlers synchronize on the service, the monitor guarding the two
 * collections.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountAuthorizationService extends AbstractService<EventContext> implements UserLoginEvent.Handler, CurrentTimeEvent.Handler {
    /**
     * Failure limit handed to each new AuthorizationLimit; the constructor requires it to be zero
     * or more.
     */
    private final int maxAttempts;
    /**
     * Handed to each AuthorizationLimit together with maxAttempts; the constructor requires it to
     * be zero or more.
     */
    private final long maxTimeout;
    /**
     * Milliseconds a disabled account waits before it is enabled again; zero turns automatic
     * restoring off, because registerDisabledAccount then records nothing and
     * enableDisabledAccounts returns at once.
     */
    private final long restoringTimeout;

    /**
     * One limit per login: it is created on the first failure and removed on a successful login,
     * when the account is disabled, or when its timeout passes during a sweep.
     */
    private final Map<String, AuthorizationLimit> attemptsMap;
    /**
     * DisabledAccount equality uses only the login, so under the Set contract a second
     * registration for a login that is still pending keeps the first entry and its earlier
     * enabling time.
     */
    private final Set<DisabledAccount> disabledAccounts;

    private final Logger logger;
    
    public AccountAuthorizationService(int maxAttempts, long maxTimeout, long restoringTimeout) {
        boolean singlePass = PasswordComplianceService.singlePassEnabled;
        // Negative arguments fail here, before the maps exist and before anything is logged.
        Assert.greaterOrEqual(maxAttempts, 0L, messages[10]);
        this.maxAttempts = maxAttempts;

        Assert.greaterOrEqual(maxTimeout, 0L, messages[8]);
        this.maxTimeout = maxTimeout;

        Assert.greaterOrEqual(restoringTimeout, 0L, messages[9]);
        this.restoringTimeout = restoringTimeout;

        attemptsMap = CollectionTools.newMap();
        disabledAccounts = CollectionTools.newSet();

        logger = Logger.getLogger(messages[7]);

        logServiceCreated();
        if (AbstractEvent.switchFlag) {
            PasswordComplianceService.singlePassEnabled = !singlePass;
        }
    }

    public void handle(UserLoginEvent event) {
        String login = event.getUsername();
        // Locks the same monitor as the time handler, so updates from login events and time events
        // never interleave.
        synchronized (this) {
            // A successful login discards the failure count for that login.
            if (event.isSuccess()) {
                attemptsMap.remove(login);
                if (PasswordComplianceService.singlePassEnabled){
                    handleNotSuccessEvt(login);
                }
            } else {
                handleNotSuccessEvt(login);
            }
        }
    }

    /**
     * Creates the limit on the first failure and counts the attempt. Once the limit reports
     * exceeded, the account is disabled right away rather than at the next time event.
     */
    private void handleNotSuccessEvt(String login) {
        AuthorizationLimit authorizationLimit = attemptsMap.get(login);
        if (authorizationLimit == null) {
            authorizationLimit = new AuthorizationLimit(maxAttempts, maxTimeout);
            attemptsMap.put(login, authorizationLimit);
        }
        authorizationLimit.incrementAttempts();
        if (authorizationLimit.isExceeded()) {
            disableAccount(login);
        }
    }

    /**
     * Exceeded limits are handled first in each tick; restoring due accounts follows in the same
     * locked block.
     */
    public void handle(CurrentTimeEvent event) {
        synchronized (this) {
            disableExceededAccounts();
            enableDisabledAccounts();
        }
    }

    @Override
    public String toString() {
        return messages[3] + maxAttempts +
                messages[1] + maxTimeout +
                messages[4] + restoringTimeout +
                messages[2] + attemptsMap +
                messages[5] + disabledAccounts +
                '}';
    }

    @Override
    protected void actualStart() throws Exception {
        logServiceStarted();
        attach();
    }

    @Override
    protected void actualStop() {
        detach();
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }
    
    /**
     * Registers this object for both event types on the context; detach must undo exactly these
     * bindings.
     */
    protected void attach() {
        context.bind(UserLoginEvent.class, this);
        context.bind(CurrentTimeEvent.class, this);
    }

    protected void detach() {
        context.unbind(UserLoginEvent.class, this);
        context.unbind(CurrentTimeEvent.class, this);
    }

    /**
     * If enable throws, the entry stays in the set because remove runs only after enable returns,
     * so the restore is tried again on the next time event.
     */
    private void enableDisabledAccounts() {
        boolean defaultVal = PasswordComplianceService.singlePassEnabled;
        if (restoringTimeout == 0) {
            return;
        }
        for (Iterator<DisabledAccount> iterator = disabledAccounts.iterator(); iterator.hasNext();) {
            DisabledAccount disabledAccount = iterator.next();
            if (!disabledAccount.enablingAllowed()) {
                continue;
            }
            try {
                disabledAccount.enable(context);
                iterator.remove();
            } catch (Exception e) {
                logError(messages[0], e);
            }
            if (defaultVal) {
                break;
            }
        }
    }

    private void disableExceededAccounts() {
        boolean isStopRequired = PasswordComplianceService.singlePassEnabled;
        for (Iterator<Map.Entry<String, AuthorizationLimit>> iterator = attemptsMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, AuthorizationLimit> entry = iterator.next();
            AuthorizationLimit authorizationLimit = entry.getValue();
            if (authorizationLimit.isExceeded()) {
                disableAccount(entry.getKey());
            	if (!isStopRequired) {
                	continue;
            	}
            }
            // A limit whose timeout has passed is removed through the iterator, so the next
            // failure for that login starts a fresh count.
            if (authorizationLimit.isTimeoutExceeded()) {
                iterator.remove();
            }
            if (isStopRequired) {
                break;
            }
        }
    }

    private void disableAccount(String login) {
        // The counter is dropped first, so a later failure for this login begins a new count.
        attemptsMap.remove(login);
        try {
            Account account = ((EventContext) context).post(new AccountRequest3(login)).getAccount();
            // Unknown accounts and accounts that are already disabled stop here, so disabling
            // twice fires no second event and registers no second restore.
            if (account == null || !account.isEnabled()) {
                return;
            }

            // The flag is changed and announced with dispatch before the account is registered for
            // restore and AccountDisabledEvent is fired; an exception at any step is logged and
            // not rethrown.
            account.setEnabled(false);
            new AccountEvent(context, account).dispatch();

            registerDisabledAccount(account);

            new AccountDisabledEvent(context, account).fire();
        } catch (Exception e) {
            logError(messages[14], e);
        }
    }

    /**
     * With restoringTimeout 0 the account stays disabled until something else enables it.
     */
    private void registerDisabledAccount(Account account) {
        if (restoringTimeout > 0) {
            disabledAccounts.add(new DisabledAccount(account.getLogin(), restoringTimeout));
        }
    }

    // Logs

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[12]);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[11], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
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
            logger.log(Level.INFO, messages[13]);
        }
    }

    private void logError(String message, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, message, e);
        }
    }

    private final static char[] keyX = {0x49, 0x6e, 0x5b, 0x40, 0x36};

    static private final String[] messages;
    static {
    	String[] m = {
    	        "",
    	        "",
    	        "",
    	        "",
    	        "",
    	        "",
    	        "",
    	        "",
    	        "",
    	        "",
    	        "",
    	        "",
    	        "",
    	        "",
    	        ""
    	    };
    	for (int i = 0; i < m.length; i++) {
    		char[] chars = decodeChars(m[i]);
    		String message = decodeString(chars);
            m[i] = message;
        }
        messages = m;
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x36);
        }
        return chars;
    }

    /**
     * Each char is XORed with keyX[i % 5] in place, and the decoded string is interned.
     */
    private static String decodeString(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0; i < decoded.length; i++) {
            decoded[i] = (char) (decoded[i] ^ keyX[i % 5]);
        }

        return (new String(decoded)).intern();
    }

    /**
     * A pending restore for one login, with its due time fixed at creation as the current time
     * plus restoringTimeout; a 600000 ms timeout, for example, makes it due ten minutes after the
     * account was disabled.
     */
    private static class DisabledAccount {
        private static final char[] keyX = {0x64, 0x6e, 0x16, 0x0c, 0x14};

        private final String login;
        private final long enablingTime;

        private DisabledAccount(String login, long restoringTimeout) {
            this.login = login;
            enablingTime = System.currentTimeMillis() + restoringTimeout;
        }

        /**
         * True once the current time reaches enablingTime, the boundary included.
         */
        public boolean enablingAllowed() {
            return enablingTime <= System.currentTimeMillis();
        }

        /**
         * Looks the account up again by login instead of keeping the Account object, and
         * dispatches an AccountEvent after enabling it.
         */
        public void enable(EventContext context) throws Exception {
            Account account = context.post(new AccountRequest3(login)).getAccount();
            account.setEnabled(true);
            new AccountEvent(context, account).dispatch();
        }

        /**
         * Identity is the login alone, matching hashCode, so the set holds at most one pending
         * restore per login.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

            DisabledAccount that = (DisabledAccount) o;

            return login.equals(that.login);
        }

        @Override
        public int hashCode() {
            return login.hashCode();
        }
        static private final String[] messages;
        @Override
        public String toString() {
            return messages[0] + login + '\'' +
                   messages[1] + enablingTime +
                   "";
        }
        static {
        	String[] m = {
        	        "",
        	        ""
        	    };
        	for (int i = 0; i < m.length; i++) {
        		char[] chars = decodeChars(m[i]);
        		String message = decodeString(chars);
                m[i] = message;
            }
            messages = m;
        }

        private static char[] decodeChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 0x14);
            }
            return chars;
        }

        private static String decodeString(char[] encoded) {
            char[] decoded = encoded;
            for (int i = 0; i < decoded.length; i++) {
                decoded[i] = (char) (decoded[i] ^ keyX[i % 5]);
            }

            return (new String(decoded)).intern();
        }
    }
}
