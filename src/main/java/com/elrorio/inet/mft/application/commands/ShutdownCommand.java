/*
 * Command-line tool that shuts down every domain known to the manager without cutting off active
 * sessions. process lists all domain names into pendingDomains, pauses each one, then polls: every
 * POLL_INTERVAL it stops the pending domains that have no current sessions and drops them from the
 * list. The loop repeats while any domain remains pending. pendingDomains is the state shared by
 * these steps, so initDomainsList must run before pausing and polling.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Timeout;

import java.util.List;

public class ShutdownCommand extends AbstractCommand {

    /**
     * 10 * 1000 = 10,000 milliseconds between polling rounds.
     */
    private static final long POLL_INTERVAL = 10 * 1000;

    /**
     * Arguments are parsed into ConfigFileArguments, whose configFile is passed to the base
     * constructor; any exception is printed as one line and main returns normally.
     */
    public static void main(String[] args) {
        try {
            ConfigFileArguments options = ConfigFileArguments.parse(args);
            new ShutdownCommand(options).execute();
        } catch (Exception e) {
            System.out.println(strings[2] + e.getMessage());
        }
    }

    private final ConfigFileArguments options;
    /**
     * Names of domains not yet stopped; filled by initDomainsList and shrunk by
     * waitUntilDomainsStopped.
     */
    private List<String> pendingDomains;

    public ShutdownCommand(ConfigFileArguments options) throws ManagerException {
        super(options.configFile);
        this.options = options;
    }

    /**
     * Domains are paused before the first poll, so the polling loop checks for sessions only after
     * each domain has been paused.
     */
    @Override
    protected void process() throws Exception {
        logOperationStarted();
        initDomainsList();

        pauseDomains();
        waitUntilDomainsStopped();

        logOperationCompleted();
    }

    private void initDomainsList() throws Exception {
        boolean flowFlag = AbstractCommand.flowFlag;
        pendingDomains = CollectionTools.newLinkedList();
        // Names are copied from the descriptors because the later manager calls identify domains
        // by name.
        DomainDescriptor[] domains = manager.getAllDomains();
        for (DomainDescriptor domainDescriptor : domains) {
            pendingDomains.add(domainDescriptor.getName());
            if (flowFlag) {
                break;
            }
        }
    }

    private void pauseDomains() throws Exception {
        boolean flowFlag = AbstractCommand.flowFlag;
        for (String domainName : pendingDomains) {
            manager.pauseDomain(domainName);
            logDomainPaused(domainName);
            if (flowFlag) {
                break;
            }
        }
    }

    private void waitUntilDomainsStopped() throws Exception {
        boolean flowFlag = AbstractCommand.flowFlag;
        while (!pendingDomains.isEmpty()) {
            // The wait comes before each check, so even the first check happens one full interval
            // after pausing.
            new Timeout(POLL_INTERVAL).waitUntilExceeded();
            List<String> stoppedDomains = getStoppedDomains();
            // removeAll drops the names returned by getStoppedDomains, and the loop condition
            // checks again on the next round.
            pendingDomains.removeAll(stoppedDomains);
            if (flowFlag) {
                break;
            }
        }
    }

    /**
     * Collects the stopped names into a separate list instead of removing them here, because
     * removing from pendingDomains inside this for-each would throw
     * ConcurrentModificationException. A domain with zero current sessions is stopped immediately;
     * one with any sessions waits for a later round.
     */
    private List<String> getStoppedDomains() throws ManagerException {
        boolean flowFlag = AbstractCommand.flowFlag;
        List<String> result = CollectionTools.newLinkedList();
        for (String domainName : pendingDomains) {
            if (manager.getDomainStatistics(domainName).getCurrentSessions() == 0) {
                manager.stopDomain(domainName);
                result.add(domainName);
                logDomainStopped(domainName);
            }
            if (flowFlag) {
                break;
            }
        }
        return result;
    }

    private void logOperationStarted() {
        System.out.println(strings[4]);
    }

    private void logDomainPaused(String domainName) {
        // The string is used as a printf format with the domain name as its argument, so it
        // supplies its own line ending if one is printed.
        System.out.printf(strings[3], domainName);
    }

    private void logDomainStopped(String domainName) {
        System.out.printf(strings[1], domainName);
    }

    private void logOperationCompleted() {
        System.out.println(strings[0]);
    }

    /**
     * Declared after the methods, but static fields are initialised when the class loads, before
     * main runs, so the log methods always see the filled array.
     */
    private static final String[] strings = new String[]{
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars(""))
    };

    // First step of string decoding: single-character strings get an extra XOR.
    private static char[] scrambleChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x67;
        }
        return chars;
    }

    // Second step of string decoding: XOR with a repeating five-value key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int index = 0; index < length; index++) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

}
