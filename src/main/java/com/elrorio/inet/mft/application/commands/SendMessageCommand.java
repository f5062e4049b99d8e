/*
 * Command-line tool that sends one email to every account of a domain. The address given on the
 * command line is both sender and recipient, and each account's valid email address goes into BCC.
 * main parses the arguments into the shared static CommandLine, createCommand reads each option
 * value for the constructor, and process gathers account addresses from the manager before
 * sending. The protocol value picks the transport: one accepted value uses EmailClient, and the
 * other two use EmailSession with mode 0 or 1. Either way the connection is closed in a finally
 * block.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.emailclient.EmailClient;
import com.elrorio.inet.emailsession.EmailSession;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.AbstractEvent;

public class SendMessageCommand extends AbstractCommand {

    private static final PairOption serverOption =
        new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption hostOption =
    	new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption portOption =
    	new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption protocolOption =
    	new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption secureOption =
    	new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption usernameOption =
    	new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption passwordOption =
    	new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption addressOption =
    	new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption subjectOption =
    	new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption bodyOption =
    	new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption =
        new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine commandLine;

    static {
        // Static initializers run in textual order, so this block sits after every option field
        // and no entry of this array is null.
        commandLine = new CommandLine(new Option[]{serverOption, hostOption, portOption, protocolOption, secureOption, usernameOption, passwordOption, addressOption, subjectOption, bodyOption, helpOption});
    }

    /**
     * The constructor fills these once from createCommand's values, and process reads them; port
     * arrives as an int narrowed from the parsed Long.
     */
    private String domain;
    private String host;
    private int port;
    private String protocol;
    private boolean secure;
    private String username;
    private String password;
    private String address;
    private String subject;
    private String body;
    /**
     * Texts are used by index: 1, 4 and 13 are the accepted protocol values, 2 and 3 are printed
     * before and after sending, and 0 prefixes error text in main.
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
            decodeString(scrambleChars(""))};

    public SendMessageCommand(String sConfigFile,
                              String domain,
                              String host,
                              int port,
                              String protocol,
                              boolean secure,
                              String username,
                              String password,
                              String address,
                              String subject,
                              String body) throws ManagerException {
        super(sConfigFile);
        this.domain = domain;
        this.host = host;
        this.port = port;
        this.protocol = protocol;
        this.secure = secure;
        this.username = username;
        this.password = password;
        this.address = address;
        this.subject = subject;
        this.body = body;
    }

    public static void main(String[] sArgs) {
        // Help prints usage and exits with status 1. Otherwise the command is built and executed,
        // any exception is reported as one line, and main then returns.
        try {
            commandLine.setArguments(sArgs);
            if (commandLine.isSet(helpOption)) {
                SendMessageCommand.printUsage();
                System.exit(1);
            }
            SendMessageCommand.createCommand().execute();
        } catch (Exception e) {
            System.out.println(messages[0] + e.getMessage());
        }
    }

    private static AbstractCommand createCommand() throws Exception {
        // The value from serverOption is the domain whose accounts are mailed; the mail host comes
        // from hostOption.
        String sDomain = AbstractCommand.getStringValue(commandLine, serverOption, messages[14]);
        String sHost = AbstractCommand.getStringValue(commandLine, hostOption, messages[10]);
        // 25 is passed as the default. intValue keeps only the low 32 bits of a Long outside the
        // int range.
        Long lPort = AbstractCommand.getLongValue(commandLine, portOption, messages[16], new Long(25));
        int iPort = lPort.intValue();
        String sProtocol = AbstractCommand.getStringValue(commandLine, protocolOption, messages[12]).toLowerCase();
        // The value is read again until it equals messages 1, 4 or 13. With stopAfterFirst set,
        // the loop ends after one extra read, so another value can reach process; there it fails
        // the messages[1] test and the messages[4] test and takes the EmailSession branch with
        // mode 1.
        while (!(sProtocol.equals(messages[1]) || sProtocol.equals(messages[4]) || sProtocol.equals(messages[13]))) {
            sProtocol = AbstractCommand.getStringValue(commandLine, protocolOption, messages[12]).toLowerCase();
            if (stopAfterFirst) {
                break;
            }
        }
        boolean bSecure = AbstractCommand.getBooleanValue(commandLine, secureOption, messages[5], messages[6]);

        String sUsername = AbstractCommand.getStringValue(commandLine, usernameOption, messages[7]);

        String sPassword = "";

        // The password is asked for only when the username passes isValidString. Otherwise it
        // keeps its initial value, and process skips login unless both pass that check.
        if (StringTools.isValidString(sUsername)) {
            sPassword = AbstractCommand.getStringValue(commandLine, passwordOption, messages[15]);
        }

        String sFrom = AbstractCommand.getStringValue(commandLine, addressOption, messages[11]);
        String sSubject = AbstractCommand.getStringValue(commandLine, subjectOption, messages[9]);
        String sBody = AbstractCommand.getStringValue(commandLine, bodyOption, messages[8]);

        // Argument order must match the constructor: the serverOption value fills the domain
        // parameter, and sFrom becomes the address used for both From and To.
        return new SendMessageCommand(AbstractCommand.getConfigurationFile(),
                sDomain,
                sHost,
                iPort,
                sProtocol,
                bSecure,
                sUsername,
                sPassword,
                sFrom,
                sSubject,
                sBody);
    }

    /**
     * Prints messages 18 and 29, each followed by a blank line, then eleven more lines in a fixed
     * index order.
     */
    private static void printUsage() {
        System.out.println(messages[18]);
        System.out.println();
        System.out.println(messages[29]);
        System.out.println();
        System.out.println(messages[23]);
        System.out.println(messages[28]);
        System.out.println(messages[20]);
        System.out.println(messages[25]);
        System.out.println(messages[21]);
        System.out.println(messages[22]);
        System.out.println(messages[19]);
        System.out.println(messages[17]);
        System.out.println(messages[24]);
        System.out.println(messages[27]);
        System.out.println(messages[26]);
    }

    @Override
    protected void process() throws Exception {
        System.out.println(messages[2]);

        Account[] accounts = manager.getAccounts(domain);

        StringBuffer bccBuilder = new StringBuffer();
        for (int i = 0; i < accounts.length; i++) {
            String sString = accounts[i].getEmailAddress();
            EmailAddress emailAddress = new EmailAddress(sString);
            // Addresses that EmailAddress reports as invalid are left out of BCC rather than
            // failing the send. With stopAfterFirst set, only the first account is examined and
            // AbstractEvent.controlFlag is flipped once.
            if (emailAddress.isValid()) {
                bccBuilder.append(emailAddress.getEmail());
                bccBuilder.append("");
            }
            if (stopAfterFirst) {
                AbstractEvent.controlFlag = !AbstractEvent.controlFlag;
                break;
            }
        }

        // messages[1] selects EmailClient, configured through setters. Any other value goes to
        // EmailSession, which takes host and port in its constructor.
        if (protocol.equals(messages[1])) {
            EmailClient sSender = new EmailClient();
            sSender.setSecure(secure);

            // The finally block disconnects whether connect, login or send succeeds or throws, and
            // the exception still reaches the caller.
            try {
                sSender.setHost(host);
                sSender.setPort(port);
                sSender.connect();
                // Login runs only when both username and password pass isValidString; otherwise
                // the message is sent without logging in.
                if (StringTools.isValidString(username) && StringTools.isValidString(password)) {
                    sSender.login(username, password);
                }
                EmailMessage message = new EmailMessage();
                message.setFrom(address);
                message.setTo(address);
                // Account addresses go only into BCC, which mail standards keep hidden from the
                // other recipients.
                message.setBcc(bccBuilder.toString());
                message.setSubject(subject);
                message.setBody(body);
                sSender.send(message);
            } catch (Exception e) {
                throw e;
            } finally {
                sSender.disconnect();
            }
        } else {
            EmailSession sSender = new EmailSession(host, port);
            sSender.setSecure(secure);

            try {
                // Mode 0 is used when the protocol equals messages[4], and mode 1 for every other
                // value reaching this branch, including messages[13].
                sSender.setMode(protocol.equals(messages[4]) ? 0 : 1);
                sSender.connect();
                if (StringTools.isValidString(username) && StringTools.isValidString(password)) {
                    sSender.login(username, password);
                }
                EmailMessage message = new EmailMessage();
                message.setFrom(address);
                message.setTo(address);
                message.setBcc(bccBuilder.toString());
                message.setSubject(subject);
                message.setBody(body);
                sSender.send(message);
            } catch (Exception e) {
                throw e;
            } finally {
                sSender.disconnect();
            }
        }

        // Printed only after send and disconnect both return; an exception skips it.
        System.out.println(messages[3]);
    }
     
	// First step of decoding an obfuscated string constant.
	private static char[] scrambleChars(String s) {		
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			// Same shape as the helper in RunTriggerCommand, but with a different XOR constant
			// here and different keys below.
			chars[0] = (char) (chars[0] ^ 127);
		}
		return chars;
	}

	// Second step of decoding: XOR with a repeating five-value key.
	private static String decodeString(char[] c) {
		char[] m = c;
		// Each char is XORed in place with the key for its index modulo 5, so the array from
		// scrambleChars is overwritten. Interning makes equal results share one String.
		for (int i = 0, l = m.length; i < l; ++i) {
			int k;
			switch (i % 5) {
			case 0:
				k = 22;
				break;
			case 1:
				k = 115;
				break;
			case 2:
				k = 15;
				break;
			case 3:
				k = 51;
				break;
			default:
				k = 127;
			}
			m[i] = (char) (m[i] ^ k);
		}
		return new String(m).intern();
	}     
}
