/*
 * Command-line tool that adds a directory monitor to a domain. main parses the arguments into the
 * static CommandLine, and createCommand gathers each value from options or prompts and converts
 * its units. process then builds a DirectoryMonitor and passes it to the manager, while execute
 * brackets the call with connect and disconnect. Intervals and timeouts are entered in seconds and
 * kept in milliseconds, and quotas are entered in megabytes and kept in bytes.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddDirectoryMonitorCommand extends AbstractCommand {
	private static final Long defaultInterval = new Long(60 * 60 * 1000);
	private static final long millisPerSecond = 1000L;
	private static final long bytesPerMegabyte = 1024L * 1024L;

    private final String domainName;
    private final String monitorName;
    private final String directory;
	private final long interval;
	private final Long quota;
	private final Long timeout;
	private final String accountName;
	private final boolean recursive;
	private final boolean notifyOnChange;
	private final boolean includeFiles;
	private final boolean includeDirectories;

    /**
     * The help option prints usage, and the command runs after it only when stopAfterFirst is also
     * set. An IllegalArgumentException prints usage, and any other failure prints a line with the
     * exception message. Only a completed command exits with 0; every other path reaches exit
     * status 1.
     */
    public static void main(String[] args) {
		try {
			commandLine.setArguments(args);
			if (commandLine.isSet(helpOption)) {
				printUsage();
				if (AbstractCommand.stopAfterFirst) {
					createCommand().execute();
					System.exit(0);
				}
			} else {
				createCommand().execute();
				System.exit(0);
			}
		} catch (IllegalArgumentException iae) {
			printUsage();
		} catch (Exception e) {
			System.out.println(decodedStrings2[14] + e.getMessage());
		}
		System.exit(1);
    }

	/**
	 * Prints the usage text from fixed entries of decodedStrings2 in a set order, with a blank
	 * line after each of the first two.
	 */
	private static void printUsage() {
		System.out.println(decodedStrings2[3]);
		System.out.println();
		System.out.println(decodedStrings2[12]);
		System.out.println();
		System.out.println(decodedStrings2[4]);
		System.out.println(decodedStrings2[7]);
		System.out.println(decodedStrings2[9]);
		System.out.println(decodedStrings2[10]);
		System.out.println(decodedStrings2[11]);
		System.out.println(decodedStrings2[13]);
		System.out.println(decodedStrings2[5]);
		System.out.println(decodedStrings2[1]);
		System.out.println(decodedStrings2[6]);
		System.out.println(decodedStrings2[8]);
		System.out.println(decodedStrings2[0]);
		System.out.println(decodedStrings2[2]);
	}

	/**
	 * Domain and account fall back to prompts when absent. Monitor name and directory are read
	 * only from their options, so an absent option leaves them as whatever getOptionValue returns.
	 */
	private static AbstractCommand createCommand() throws Exception {
		String domainName = getStringValue(commandLine, domainOption, decodedStrings2[18]);
		String monitorName = commandLine.getOptionValue(monitorNameOption);
		String directory = commandLine.getOptionValue(directoryOption);
		boolean recursive = commandLine.isSet(recursiveOption);
		boolean notifyOnChange = commandLine.isSet(notifyOnChangeOption);
		boolean includeFiles = commandLine.isSet(includeFilesOption);
		boolean includeDirectories = commandLine.isSet(includeDirectoriesOption);
		// The value is taken as seconds; for example, 30 becomes 30000 ms. Non-numeric input falls
		// back to defaultInterval before the multiplication.
		long interval = getLongValue(commandLine, intervalOption, decodedStrings2[16], defaultInterval) * millisPerSecond;
		// Converts megabytes to bytes; for example, 5 becomes 5242880. An entry of 0 or a
		// non-number gives 0, which is stored as null, meaning no quota.
		long quota = getLongValue(commandLine, quotaOption, decodedStrings2[19], new Long(0)) * bytesPerMegabyte;
		Long quotaLong = quota != 0 ? new Long(quota) : null;
		// The timeout stays null for non-numeric input. Otherwise seconds become milliseconds; for
		// example, 10 becomes 10000.
		Long timeout = getLongValue(commandLine, timeoutOption, decodedStrings2[15], null);
		if (timeout != null) { timeout = new Long(timeout.longValue() * millisPerSecond); }
		String accountName = getStringValue(commandLine, accountOption, decodedStrings2[17]);
		// Read after every other parameter, so any configuration prompt comes last.
		String configPath = getConfigurationFile();
		return new AddDirectoryMonitorCommand(
				configPath,
				domainName,
				monitorName,
				directory,
				interval,
				quotaLong,
				timeout,
				accountName,
				recursive,
				notifyOnChange,
				includeFiles,
				includeDirectories
		);
	}

	/**
	 * Private, so instances come only from createCommand, which has already converted the units.
	 */
	private AddDirectoryMonitorCommand(String configPath,
									   String domainName,
									   String monitorName,
									   String directory,
									   long interval,
									   Long quota,
									   Long timeout,
									   String accountName,
									   boolean recursive,
									   boolean notifyOnChange,
									   boolean includeFiles,
									   boolean includeDirectories) throws ManagerException {
		super(configPath);
		this.domainName = domainName;
		this.monitorName = monitorName;
		this.directory = directory;
		this.interval = interval;
		this.quota = quota;
		this.timeout = timeout;
		this.accountName = accountName;
		this.recursive = recursive;
		this.notifyOnChange = notifyOnChange;
		this.includeFiles = includeFiles;
		this.includeDirectories = includeDirectories;
    }

	@Override
	protected void process() throws Exception {
		System.out.println(decodedStrings2[22]);
		DirectoryMonitor directoryMonitor =
				new DirectoryMonitor(monitorName, directory, interval, recursive, notifyOnChange, includeFiles, includeDirectories,
						quota != null ? new DirectoryQuota(quota.longValue()) : null,
						timeout,
						accountName != null && accountName.length() > 0 ? getAccount(domainName, accountName).getLogin() : null);
		manager.addDirectoryMonitor(domainName, directoryMonitor);
		System.out.println(decodedStrings2[20] + monitorName + decodedStrings2[21]);
	}

	/**
	 * Monitor name and directory are created with true as the third argument and the other
	 * PairOptions with false. Every option here takes Integer.MAX_VALUE as its last argument.
	 */
	private static final PairOption monitorNameOption = new PairOption(decodeString(scrambleChars("")),
decodeString(scrambleChars("")),
true, Integer.MAX_VALUE);
	private static final PairOption directoryOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), true, Integer.MAX_VALUE);
	private static final PairOption domainOption = new PairOption(decodeString(scrambleChars("") ), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
	private static final PairOption intervalOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
	private static final PairOption quotaOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
	private static final PairOption timeoutOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
	private static final PairOption accountOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
	private static final SingleOption recursiveOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
	private static final SingleOption notifyOnChangeOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
	private static final SingleOption includeFilesOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
	private static final SingleOption includeDirectoriesOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
	private static final SingleOption helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    /**
     * Must stay declared after the option fields. Static fields initialise in textual order, so
     * moving it above them would put nulls in this array.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[] {
		domainOption, directoryOption, helpOption, monitorNameOption, intervalOption, quotaOption,
		timeoutOption, accountOption, recursiveOption, notifyOnChangeOption, includeFilesOption, includeDirectoriesOption});
	private static final String[] decodedStrings2 = {decodeString(scrambleChars("")),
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
decodeString(scrambleChars("")), decodeString(scrambleChars("")),
decodeString(scrambleChars("")),
decodeString(scrambleChars("")),
decodeString(scrambleChars("")),
decodeString(scrambleChars("")),
decodeString(scrambleChars("")),
decodeString(scrambleChars("")),
decodeString(scrambleChars("")),
decodeString(scrambleChars("")), decodeString(scrambleChars("")),
decodeString(scrambleChars(""))};

	private static char[] scrambleChars(String source) {
		char[] result = source.toCharArray();
		if (result.length < 2) { result[0] ^= 'l'; }
		return result;
	}

	private static String decodeString(char[] values) {
		for (int i = 0, size = values.length; i < size; i++) {
			// Each char is XORed with a key picked by index mod 5; for example, index 7 gives 7 %
			// 5 = 2 and uses 3.
			values[i] ^= (char) (i % 5 == 0 ? 57 : i % 5 == 1 ? 16 : i % 5 == 2 ? 3 : i % 5 == 3 ? 117 : 'l');
		}

		return new String(values).intern();
	}

}
