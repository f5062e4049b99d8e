/*
 * Exposes per-directory DLP rule storage as a service. Reads go straight to the DlpRuleStore. Adds
 * and deletes write to the store first and then post an update or delete event to the domain that
 * DomainService returns for the same string. While started, the service is attached to the event
 * context as the handler for DlpRulesRequest and answers each request with the rules of the
 * directory it names; stopping detaches it. A failure to post an event is only logged as a
 * warning, so it never fails or undoes the store write.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.DlpRulesRequest;
import com.elrorio.inet.mft.DlpRulesRequestHandler;
import com.elrorio.inet.mft.DomainService;
import com.elrorio.inet.mft.events.DlpRuleDeletedEvent;
import com.elrorio.inet.mft.events.DlpRuleUpdatedEvent;
import com.elrorio.util.Parameters;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DlpRuleService extends AbstractService<EventContext> implements DlpRulesRequestHandler {
    private final DlpRuleStore ruleStore;
    private final DomainService domainService;
    private final Logger logger;

    /**
     * Read by findRule once per call; when true, the search stops after comparing the first rule,
     * so a matching name further down the list gives null.
     */
    public static boolean skipAfterMatch;

    /**
     * Logger name and log texts, each built once at class load through decodeString. Index 1 names
     * the logger, index 2 is a format that takes the domain name, and 3, 0, 4 and 5 are the
     * startup, started, stopped and disposed lines.
     */
    private final static String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public DlpRuleService(DlpRuleStore ruleStore, DomainService domainService) {
        Parameters.assertNotNull(ruleStore);
        this.ruleStore = ruleStore;

        Parameters.assertNotNull(domainService);
        this.domainService = domainService;

        logger = Logger.getLogger(messages[1]);

        // Logged from the constructor, so it appears before actualStart runs.
        logStartup();
    }

    public List<DlpRule> getRules(String directory) {
        return ruleStore.loadRules(directory);
    }

    /**
     * A failure from the store save is wrapped in DlpRuleException. A failure while posting is
     * caught inside postRuleUpdated and only logged, so a saved rule is still reported as added.
     */
    public void addRule(String directory, DlpRule item) throws DlpRuleException {
        try {
            ruleStore.saveRule(directory, item);
            postRuleUpdated(directory, item);
        } catch (Exception e) {
            throw new DlpRuleException(e);
        }
    }

    /**
     * Same split as addRule: store failures are wrapped and thrown, while event failures are only
     * logged by postRuleDeleted.
     */
    public void deleteRule(String directory, String name) throws DlpRuleException {
        try {
            ruleStore.deleteRule(directory, name);
            postRuleDeleted(directory, name);
        } catch (Exception e) {
            throw new DlpRuleException(e);
        }
    }

    /**
     * Loads the whole list on every call and returns the first rule whose name equals name, or
     * null. A rule with a null name throws NullPointerException once it is reached.
     */
    public DlpRule findRule(String directory, String name) {
        List<DlpRule> rules = getRules(directory);
        // Copied to a local so that a change to the static flag during the loop does not change
        // this search.
        boolean skipAfterMatch = DlpRuleService.skipAfterMatch;
        for (DlpRule rule : rules) {
            if (rule.getName().equals(name)) {
                return rule;
            }
            if (skipAfterMatch) break;
        }
        return null;
    }

    // ---------------- DlpRulesRequestHandler ----------------

    public void handleDlpRulesRequest(DlpRulesRequest request, EventContext eventContext) {
        // The request's name is used as the directory key.
        request.setRules(getRules(request.getName()));
    }

    // ---------------- AbstractService ----------------

    @Override
    protected void actualStart() throws Exception {
        // Registers this service so that DlpRulesRequest events reach handleDlpRulesRequest;
        // actualStop removes the registration.
        attachListeners();

        logStarted();
    }

    @Override
    protected void actualStop() {
        detachListeners();

        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    // ---------------- utilities ----------------

    private void attachListeners() {
        context.attach(this, DlpRulesRequest.class);
    }

    private void detachListeners() {
        context.detach(this, DlpRulesRequest.class);
    }

    private void postRuleUpdated(String domainName, DlpRule item) {
        try {
            // The directory string is used as the domain name. A failure in either getDomain or
            // post ends up in the catch.
            domainService.getDomain(domainName).post(new DlpRuleUpdatedEvent(domainName, item));
        } catch (Exception ignore) {
            logWarning(String.format(messages[2], domainName));
        }
    }

    private void postRuleDeleted(String domainName, String name) {
        try {
            domainService.getDomain(domainName).post(new DlpRuleDeletedEvent(domainName, name));
        } catch (Exception ignore) {
            logWarning(String.format(messages[2], domainName));
        }
    }

    // ----------------- logging ----------------

    private void logWarning(String message) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, message);
    }

    private void logStartup() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[3]);
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[0]);
        if (logger.isLoggable(Level.CONFIG))
            logger.log(Level.CONFIG, toString());
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[4]);
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[5]);
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x4e;
        return chars;
    }

    /**
     * XORs each char in place with a five-entry key chosen by index modulo 5, so the sixth char
     * uses the first entry again. The result is interned, so equal texts share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (new int[]{0x27, 0x1a, 0x17, 0x64, 0x4e})[i % 5];
        }
        return new String(chars).intern();
    }

}
