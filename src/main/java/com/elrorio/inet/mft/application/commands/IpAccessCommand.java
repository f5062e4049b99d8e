/*
 * Lists or changes a domain's IP access rules from the command line. main binds the arguments to a
 * shared static parser. It prints usage on the help option or on an IllegalArgumentException;
 * otherwise it builds a command. With the list option only the domain is read; otherwise an
 * address mask and an allow or deny action are read too. process checks the domain, copies its
 * rules from the manager into a mutable list, updates or inserts the rule for the mask and writes
 * the whole list back. It prints the rules when no mask was given.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.MutuallyExclusiveOption;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class IpAccessCommand extends AbstractCommand {

    private static final Option domainOption   = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final Option addressOption  = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    /**
     * Keywords compared against the action value in createCommand; only allowKeyword maps to
     * allowed = true.
     */
    private static final String denyKeyword    = decodeString(scrambleChars(""));
    private static final String allowKeyword   = decodeString(scrambleChars(""));
    private static final Option actionOption   = new MutuallyExclusiveOption(new String[]{denyKeyword, allowKeyword}, false, Integer.MAX_VALUE);
    private static final Option listOption     = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final Option helpOption     = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);

    /**
     * Shared parser; main must call setArguments before createCommand reads any option.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[]{ domainOption, addressOption, actionOption, listOption, helpOption });

    private String  domainName;
    private String  addressMask;
    /**
     * Target state for the rule; unused when addressMask is null, as in list mode.
     */
    private boolean allowed;

    private static final String[] messages = new String [] {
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
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars(""))
                               };

    /**
     * Exit code is 0 only after a successful execute, and 1 after help, argument errors or any
     * other exception.
     */
    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);

            if (commandLine.isSet(helpOption)){
                printUsage();
                // Unless stopAfterFirst is set, help exits here and no command runs.
                if (!stopAfterFirst) System.exit(1);
            }

            createCommand().execute();
            System.exit(0);
        } catch (IllegalArgumentException ignore) {
            printUsage();
        } catch (Exception e) {
            System.out.println(messages[0] + e.getMessage());
        }
        System.exit(1);
    }

    private static IpAccessCommand createCommand()
        throws IOException, ManagerException {

        // The domain is required in both modes; messages[13] is passed to getStringValue for it.
        String domainName = getStringValue(commandLine, domainOption,     messages[13]);

        // List mode: the address and action are never read, and the two-argument constructor
        // leaves addressMask null.
        if (commandLine.isSet(listOption))
            return new IpAccessCommand(getConfigurationFile(), domainName);

        String  address = getStringValue(commandLine, addressOption,    messages[10]);
        String  action  = "";
        // getStringValue is called again until the action equals one of the two keywords; the
        // prompt text is built from the address and both keywords, and stopAfterFirst limits this
        // to one attempt.
        while (!action.equals(denyKeyword) && !action.equals(allowKeyword)) {
            action  = getStringValue(commandLine, actionOption,     messages[12] + address + messages[15] + denyKeyword + messages[14] + allowKeyword + messages[11]);
            if (stopAfterFirst) break;
        }

        // allowed is true only when the action equals allowKeyword exactly; any other value after
        // a single attempt means deny.
        return new IpAccessCommand(getConfigurationFile(), domainName, address, allowKeyword.equals(action));
    }

    /**
     * Prints the usage line as messages[7] followed by the parser's string form, then the option
     * descriptions.
     */
    private static void printUsage() {
        System.out.println(messages[8]);
        System.out.println();
        System.out.println(messages[7] + commandLine);
        System.out.println();
        System.out.println(messages[9]);
        System.out.println();
        System.out.println(messages[4]);
        System.out.println(messages[3]);
        System.out.println(messages[6]);
        System.out.println(messages[5]);
        System.out.println(messages[2]);
        System.out.println(messages[1]);
    }

    public IpAccessCommand(String configuration, String domainName)
        throws ManagerException {

        this(configuration, domainName, null, false);
    }


    public IpAccessCommand(String configuration, String domainName, String addressMask, boolean allowed)
        throws ManagerException {
        super(configuration);

        this.domainName  = domainName;
        this.addressMask = addressMask;
        this.allowed     = allowed;
    }

    @Override
    protected void process() throws Exception {
        assertValidDomain(domainName);

        // Copied into a LinkedList so that a new rule can be inserted at the front before the
        // array is written back.
        LinkedList<IPAccessRule> list = new LinkedList<IPAccessRule>(Arrays.asList(manager.getAccessRules(domainName)));

        if (addressMask != null) {
            System.out.println(messages[16]);
            IPAccessRule rule = findIpAccessRule(list, addressMask);
            if (rule == null) {
                // an unknown address can only be denied; a new rule is added for it
                if (!allowed) {
                    rule = new IPAccessRule();
                    rule.setAddressMask(addressMask);
                    // Inserted at the head, so the new deny rule comes before every existing rule
                    // in the saved order.
                    list.addFirst(rule);
                }
                // Allowing a mask that has no rule fails before anything is saved; for example,
                // allowed = true with no match throws with the mask in the message.
                if (allowed || stopAfterFirst)
                    throw new Exception(messages[18] + addressMask + messages[21]);
            }
            // Sets the flag on the rule object held in the list, so the change is carried into the
            // array built below.
            rule.setAllowed(allowed);

            IPAccessRule[] accessRules = new IPAccessRule[list.size()];
            list.toArray(accessRules);
            // The whole list replaces the domain's rules in one call.
            manager.setAccessRules(domainName, accessRules);
            System.out.println(messages[18] + addressMask + messages[20] + (!allowed ? messages[19] : messages[17]) + "");
            // After a change the command ends without listing, unless stopAfterFirst is set.
            if (!stopAfterFirst) return;
        }

        printAccessList(list);
    }

    /**
     * Returns the first rule whose mask equals addressMask exactly, or null; with stopAfterFirst,
     * only the first entry is compared.
     */
    private IPAccessRule findIpAccessRule(List list, String addressMask)
        throws Exception {

        for (int i = 0, l = list.size(); i < l; i++) {
            IPAccessRule rule = (IPAccessRule)list.get(i);
            if (rule.getAddressMask().equals(addressMask))
                return rule;
            if (stopAfterFirst) break;
        }

        return null;
    }

    /**
     * Prints a header, then for each rule a blank line, its mask, its allowed or denied text, and
     * its reason; stopAfterFirst limits the output to the first rule.
     */
    private void printAccessList(List list) {
        System.out.println(messages[27]);
        for (int i = 0, l = list.size(); i < l; i++) {
            IPAccessRule rule = (IPAccessRule)list.get(i);
            System.out.println();
            System.out.println(messages[23] + rule.getAddressMask());
            System.out.println(messages[25] + (rule.isAllowed() ? messages[22] : messages[26]));
            System.out.println(messages[24] + rule.getReason());
            if (stopAfterFirst) break;
        }
    }

    /**
     * Called only for what getDomainDescriptor may throw; the returned descriptor is discarded.
     */
    private void assertValidDomain(String domainName)
        throws Exception {

        getDomainDescriptor(domainName);
    }

    /**
     * Converts the value to a char array; when the array holds a single char, that char is XORed
     * with 0x12.
     */
    private static char[] scrambleChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x12;
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by position mod 5, for example index 6 gives 6 % 5
     * = 1 and key 0x05, then returns the interned string.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key = 0;
            switch (i % 5) {
                case 0:  key = 0x32; break;
                case 1:  key = 0x05; break;
                case 2:  key = 0x0E; break;
                case 3:  key = 0x0B; break;
                default: key = 0x12; break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
