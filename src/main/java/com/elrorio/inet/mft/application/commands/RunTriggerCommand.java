/*
 * Command-line tool that asks the management server to fire one trigger of one domain. main parses
 * the arguments into the shared static CommandLine, and createCommand passes the domain and
 * trigger values with the configuration file to the constructor. process checks in order that the
 * domain has triggers, that one carries the exact name, and that its event class is
 * CurrentTimeEvent. Only then does it call runTrigger. Any failed check throws, and main prints
 * that and exits with status 1.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class RunTriggerCommand extends AbstractCommand {

    private static final Option domainOption =
        new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final Option triggerOption =
    	new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption =
        new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine commandLine;

    static {
        // Static initializers run in textual order, so this block sits after the option fields and
        // sees all three options already set.
        commandLine = new CommandLine(new Option[]{domainOption, triggerOption, helpOption});
    }

    private final String domain;
    private final String triggerName;
    /**
     * Texts are used by index: process formats 0 and 2 with the trigger and domain, printUsage
     * prints 7, 6, 5, 8 and 4, and createCommand passes 10 and 11.
     */
    private static final String[] messages = new String[]{
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars(""))};

    public static void main(String[] sArgs) {
        // A successful run exits 0 and failures exit 1. IllegalArgumentException is caught before
        // the general Exception so it shows usage rather than an error line. Asking for help exits
        // 0 only when stopAfterFirst is set; otherwise control falls through to the final exit
        // with 1.
        try {
            commandLine.setArguments(sArgs);
            if (commandLine.isSet(helpOption)) {
                printUsage();
                if (stopAfterFirst) {
                    System.exit(0);
                }
            } else {
                RunTriggerCommand.createCommand().execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            RunTriggerCommand.printUsage();
        } catch (Exception e) {
            System.out.println(messages[9] + e.getMessage());
        }
        System.exit(1);
    }

    private static void printUsage() {
        System.out.println(messages[7]);
        System.out.println();
        System.out.println(messages[6]);
        System.out.println();
        System.out.println(messages[5]);
        System.out.println(messages[8]);
        System.out.println(messages[4]);
    }

    private static RunTriggerCommand createCommand() throws Exception {
        String sDomain = AbstractCommand.getStringValue(commandLine, domainOption, messages[10]);
        String sTrigger = AbstractCommand.getStringValue(commandLine, triggerOption, messages[11]);
        return new RunTriggerCommand(AbstractCommand.getConfigurationFile(), sDomain, sTrigger);
    }

    public RunTriggerCommand(String sConfigFile,
                        String sDomain,
                        String sTrigger) throws ManagerException {
        super(sConfigFile);
        this.domain = sDomain;
        this.triggerName = sTrigger;
    }

    @Override
    protected void process() throws Exception {
        DomainDescriptor _domain = manager.getDomain(this.domain);
        Trigger[] triggers = this.getTriggers(_domain);

        // getTriggers yields null when the domain has no event service, so null and an empty array
        // lead to the same error.
        if (triggers == null || triggers.length == 0) {
            throw new Exception(String.format(messages[2], new Object[]{this.domain}));
        }

        Trigger currentTrigger = this.findNamed(this.triggerName, triggers);
        if (currentTrigger == null) {
            throw new Exception(String.format(messages[0], new Object[]{this.triggerName, this.domain}));
        }

        // isCurrentTimeBased compares class objects with ==, so a trigger whose event class is a
        // subclass of CurrentTimeEvent is rejected as well.
        if (!this.isCurrentTimeBased(currentTrigger)) {
            throw new Exception(messages[1]);
        }
        manager.runTrigger(this.domain, this.triggerName);
        System.out.printf(messages[3], new Object[]{this.triggerName});
    }

    private boolean isCurrentTimeBased(Trigger trigger) {
        return CurrentTimeEvent.class == trigger.getEventClass();
    }

    private Trigger[] getTriggers(DomainDescriptor domain) {
        EventServiceDescriptor svc = (EventServiceDescriptor) domain.findServiceDescriptor(EventServiceDescriptor.class);
        return svc != null ? svc.getTriggers() : null;
    }

    private Trigger findNamed(String name, Trigger[] triggers) {
        // Names are compared with case-sensitive equals. If two triggers share a name, the first
        // in array order is returned.
        for (Trigger trigger : triggers) {
            if (trigger.getName().equals(name)) {
                return trigger;
            }
        }
        return null;
    }
    
    
	// First step of decoding an obfuscated string constant.
	private static char[] scrambleChars(String s) {
		// toCharArray gives a fresh array, which decodeString later overwrites. Arrays of two or
		// more chars pass through unchanged; a shorter one has index 0 XORed with a fixed value.
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] = (char) (chars[0] ^ 10);
		}
		return chars;
	}

	// Second step of decoding: XOR with a repeating five-value key.
	private static String decodeString(char[] c) {
		char[] m = c;
		// Each char is XORed with a key chosen by its index modulo 5, so indexes 0, 5 and 10 share
		// one key. m aliases c, so the caller's array is changed in place, and the result is
		// interned.
		for (int i = 0, l = m.length; i < l; ++i) {
			int k;
			switch (i % 5) {
			case 0:
				k = 57;
				break;
			case 1:
				k = 83;
				break;
			case 2:
				k = 54;
				break;
			case 3:
				k = 10;
				break;
			default:
				k = 10;
			}
			m[i] = (char) (m[i] ^ k);
		}
		return new String(m).intern();
	}    
    
}
