/*
 * Shuts down a named domain in stages. It confirms the domain exists, pauses it, and polls its
 * current session count in ten-second steps until the count reads zero. Only then does it stop the
 * domain. main builds ValueArguments from args, constructs the command from them and calls
 * execute. Any exception is reported as one line made of messages[0] and the exception message.
 * The domain name comes from arguments.value and the configuration path from arguments.configFile.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.Timeout;

public class ShutdownDomainCommand extends AbstractCommand {

    /**
     * Each poll sleeps for this many milliseconds, so even a domain with no sessions waits at
     * least ten seconds before it is stopped.
     */
    private static final long waitTimeoutMillis = 10000;

    private final ValueArguments arguments;

    public static void main(String[] args) {
        try {
            ValueArguments arguments = ValueArguments.parse(args);
            new ShutdownDomainCommand(arguments).execute();
        } catch (Exception e) {
            System.out.println(messages[0] + e.getMessage());
        }
    }

    public ShutdownDomainCommand(ValueArguments arguments) throws ManagerException {
        super(arguments.configFile);
        this.arguments = arguments;
    }

    @Override
    protected void process() throws Exception {
        // The existence check runs first, so a wrong name fails before anything is logged or
        // paused. The wait loop starts only after pauseDomain returns.
        assertDomainExists();
        logOperationStarted();
        pauseDomain();
        waitUntilDomainStopped();
        logOperationCompleted();
    }

    private void assertDomainExists() throws Exception {
        // The returned descriptor is discarded; only whether this call throws matters here.
        getDomainDescriptor(arguments.value);
    }

    private void pauseDomain() throws Exception {
        manager.pauseDomain(arguments.value);
        logDomainPaused();
    }

    private void waitUntilDomainStopped() throws Exception {
        // The do-while sleeps before the first check. If sessions reach zero at 25 s, the checks
        // fall at about 10, 20 and 30 s, and the loop ends after the third. The number of rounds
        // has no upper bound.
        do {
            new Timeout(waitTimeoutMillis).waitUntilExceeded();
        } while (manager.getDomainStatistics(arguments.value).getCurrentSessions() != 0);
        // Reached only once getCurrentSessions has read 0.
        manager.stopDomain(arguments.value);
        logDomainStopped();
    }

    private void logOperationStarted() {
        // Each log method uses its message as a printf format with the domain name as the sole
        // argument: [1] for start, [2] for paused, [4] for stopped, [3] for completed.
        System.out.printf(messages[1], arguments.value);
    }

    private void logDomainPaused() {
        System.out.printf(messages[2], arguments.value);
    }

    private void logDomainStopped() {
        System.out.printf(messages[4], arguments.value);
    }

    private void logOperationCompleted() {
        System.out.printf(messages[3], arguments.value);
    }

    private static final String[] messages = new String[] {
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars("")))
    };
    // ############ AUTO-OBFUSCATED STRINGS ###
    private static char[] scrambleChars(String s) {
        // Returns the characters as an array. A one-character literal has its character XORed with
        // 7 first.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 7);
        }
        return chars;
    }

    private static String decodeString(char[] strObfsArray) {
        // XORs each character in place with the key entry at i % 5, then interns the string.
        final int xorWith[] = {0x76, 0x7c, 0x29, 0x37, 0x07};
        char[] strDeobfsArray = strObfsArray;
        for (int i = 0, len = strDeobfsArray.length; i < len; i++) {
            strDeobfsArray[i] ^= xorWith[i % 5];
        }
        return new String(strDeobfsArray).intern();
    }
}
