/*
 * Command-line tool that creates a new domain on the management server and then starts it. main
 * loads the arguments into the shared static CommandLine. When the help flag is set, it prints
 * usage and exits with status 1. Otherwise createCommand reads the domain name, log path and store
 * path, adds the configuration file, and builds an AddDomainCommand; execute then leads to
 * process. process builds a DomainDescriptor holding a fixed set of service descriptors, registers
 * it with manager.addDomain, and only then calls startDomain with the same name. Any exception
 * ends as one printed line carrying its message.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.AddressBookServiceDescriptor;
import com.elrorio.inet.mft.DropZoneServiceDescriptor;
import com.elrorio.inet.mft.TradingPartnerServiceDescriptor;
import com.elrorio.inet.mft.WebThemeServiceDescriptor;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddDomainCommand extends AbstractCommand {
	/**
	 * The domain, log and store settings are PairOptions that carry a value. Help is a
	 * SingleOption used only as a presence flag.
	 */
	private static final PairOption domainOption;
	private static final PairOption logOption;
	private static final PairOption storeOption;
	private static final SingleOption helpOption;
	/**
	 * Shared by main and createCommand. setArguments must run before isSet or getStringValue read
	 * from it, since both query the parsed arguments.
	 */
	private static final CommandLine commandLine;
	/**
	 * Set once in the constructor and read by process and createDomainDescriptor; the log and
	 * store values are used only in the descriptor.
	 */
	private final String domainName;
	private final String logPath;
	private final String storePath;

	static {
		// Static initializers run in textual order, so this block runs before the messages array
		// is filled. Both depend only on the static decode helpers, so that order does not matter.
		domainOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
		logOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
		storeOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
		helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
		commandLine = new CommandLine(new Option[]{domainOption, logOption, storeOption, helpOption});
	}

	/**
	 * Entries are looked up by position from several methods in a scattered order. Inserting or
	 * removing one shifts every later lookup, so new entries belong at the end.
	 */
	private static final String[] messages = {
		/* 0 */decodeString(scrambleChars("")),
		/* 1 */decodeString(scrambleChars("")),
		/* 2 */decodeString(scrambleChars("")),
		/* 3 */decodeString(scrambleChars("")),
		/* 4 */decodeString(scrambleChars("")),
		/* 5 */decodeString(scrambleChars("")),
		/* 6 */decodeString(scrambleChars("")),
		/* 7 */decodeString(scrambleChars("")),
		/* 8 */decodeString(scrambleChars("")),
		/* 9 */decodeString(scrambleChars("")),
		/* 10 */decodeString(scrambleChars("")),
		/* 11 */decodeString(scrambleChars("")),
		/* 12 */decodeString(scrambleChars("")),
		/* 13 */decodeString(scrambleChars("")),
		/* 14 */decodeString(scrambleChars("")),
		/* 15 */decodeString(scrambleChars("")),
		/* 16 */decodeString(scrambleChars("")),
		/* 17 */decodeString(scrambleChars(""))};

	// Single-character strings get an extra XOR before decoding.
	private static char[] scrambleChars(String chars) {
		// toCharArray returns a fresh array, so decodeString can overwrite it in place without
		// touching the source string.
		char[] array = chars.toCharArray();
		if (array.length < 2)
			array[0] = ((char)(array[0] ^ 0x37));
		return array;
	}

	// XORs each character with a repeating five-value key.
	private static String decodeString(char[] chars) {
		// The key is chosen by position modulo 5. For example, index 7 gives 7 % 5 = 2, so it uses
		// 0x2c, and index 9 falls to the default, 0x37.
		for (int index = 0, length = chars.length; index < length; ++index) {
			int key;
			switch (index % 5) {
				case 0:
					key = 0x59;
					break;
				case 1:
					key = 0x43;
					break;
				case 2:
					key = 0x2c;
					break;
				case 3:
					key = 0x59;
					break;
				default:
					key = 0x37;
					break;
			}
			chars[index] = ((char)(chars[index] ^ key));
		}
		// Interning makes equal decoded strings share one canonical instance.
		return new String(chars).intern();
	}


	public static void main(String[] args) {
		try {
			// Must come first: every later isSet or value lookup reads the arguments stored here.
			commandLine.setArguments(args);
			if (commandLine.isSet(helpOption)) {
				printUsage();
				// Exits with a non-zero status even though help was requested, so nothing after
				// this runs.
				System.exit(1);
			}
			// createCommand reads the option values, and execute from AbstractCommand leads into
			// process below.
			AbstractCommand command = createCommand();
			command.execute();
		} catch (Exception e) {
			// Every exception, from parsing, lookup or the manager calls, is reduced to a prefix
			// plus its message on standard output. main then returns without calling System.exit.
			System.out.println(messages[10] + e.getMessage());
		}
	}

	/**
	 * Lines are printed in a fixed order that does not follow the array order. The empty println
	 * calls add blank separator lines.
	 */
	private static void printUsage() {
		System.out.println(messages[2]);
		System.out.println();
		System.out.println(messages[3]);
		System.out.println();
		System.out.println(messages[5]);
		System.out.println(messages[1]);
		System.out.println(messages[4]);
		System.out.println(messages[0]);
	}

	private static AbstractCommand createCommand() throws Exception {
		// Each lookup passes a message specific to that option along with the option itself.
		String domainName = getStringValue(commandLine, domainOption, messages[17]);
		String logPath = getStringValue(commandLine, logOption, messages[16]);
		String storePath = getStringValue(commandLine, storeOption, messages[15]);
		return new AddDomainCommand(getConfigurationFile(), domainName, logPath, storePath);
	}

	public AddDomainCommand(String config, String domainName, String logPath, String storePath) throws ManagerException {
		super(config);
		this.domainName = domainName;
		this.logPath = logPath;
		this.storePath = storePath;
	}

	@Override
	protected void process() throws Exception {
		// The domain name is placed between two fixed message parts.
		System.out.println(messages[7] + domainName + messages[6]);
		DomainDescriptor descr = createDomainDescriptor();
		// addDomain runs before startDomain, which refers to the new domain only by its name.
		manager.addDomain(descr);
		manager.startDomain(domainName);
		System.out.println(messages[9] + domainName + messages[8]);
	}

	/**
	 * Builds the descriptor with an empty second argument and fifteen service descriptors. Only
	 * the file store and file log take values from the command line; the rest use their
	 * no-argument constructors.
	 */
	private DomainDescriptor createDomainDescriptor() {
		DomainDescriptor descr = new DomainDescriptor(domainName, "");
		descr.addServiceDescriptor(new FileStoreServiceDescriptor(storePath));
		descr.addServiceDescriptor(new FileLogServiceDescriptor(logPath, messages[14], 0L));
		descr.addServiceDescriptor(new AccountAuthenticationServiceDescriptor());
		descr.addServiceDescriptor(new StatisticsServiceDescriptor());
		descr.addServiceDescriptor(new ReportServiceDescriptor());
		descr.addServiceDescriptor(new ResourceServiceDescriptor());
		descr.addServiceDescriptor(new EventServiceDescriptor());
		// Two access rules share the same second argument and the true flag, and differ only in
		// their first argument.
		descr.addServiceDescriptor(new IPAccessServiceDescriptor(new IPAccessRule[]{
				new IPAccessRule(messages[12], messages[13], true),
				new IPAccessRule(messages[11], messages[13], true)}));
		descr.addServiceDescriptor(new DirectoryMonitorServiceDescriptor());
		descr.addServiceDescriptor(new PasswordServiceDescriptor());
		descr.addServiceDescriptor(new AccountTemplateServiceDescriptor());
		descr.addServiceDescriptor(new DropZoneServiceDescriptor());
		descr.addServiceDescriptor(new WebThemeServiceDescriptor());
		descr.addServiceDescriptor(new TradingPartnerServiceDescriptor());
		descr.addServiceDescriptor(new AddressBookServiceDescriptor());
		return descr;
	}
}
