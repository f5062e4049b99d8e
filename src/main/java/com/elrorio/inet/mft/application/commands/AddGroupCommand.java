/*
 * Command-line tool that creates a group in a domain with a single virtual directory mapped to a
 * local path. main parses arguments and handles help the same way as the other commands.
 * createCommand collects the domain, group, virtual path, local path, an optional permissions
 * spec, and a no-overwrite flag. process first checks whether the group exists through getGroup,
 * and stops with a message when it does and overwriting is off. Otherwise it builds a PGP-backed
 * local file descriptor, wraps it in a Group holding only that descriptor, and sends it to
 * manager.addGroup. Because the new group carries just this one resource, an overwritten group's
 * other resources are not carried over here.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.subsystems.gui.vfs.AccessPermissionsCodec;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.cli.AbstractOption;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddGroupCommand extends AbstractCommand {
	private static final PairOption domainOption;
	private static final PairOption groupOption;
	private static final PairOption pathOption;
	private static final PairOption localPathOption;
	private static final PairOption permissionsOption;
	/**
	 * The flag's presence turns overwriting off; without it, an existing group is replaced.
	 */
	private static final SingleOption noOverwriteOption;
	private static final SingleOption helpOption;
	private static final CommandLine commandLine;
	private final String domainName;
	private final String groupName;
	private final String path;
	private final String localPath;
	private final AccessPermissions permissions;
	/**
	 * Holds the inverse of the no-overwrite flag, computed in createCommand.
	 */
	private final boolean allowOverwrite;

	static {
		domainOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
		groupOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
		pathOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
		localPathOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
		permissionsOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
		noOverwriteOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
		helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
		commandLine = new CommandLine(CollectionTools.array(new AbstractOption[]{domainOption, groupOption, pathOption, localPathOption, permissionsOption, noOverwriteOption, helpOption}));
	}

	/**
	 * Looked up by position from main, printUsage, createCommand, getAccessPermissions and
	 * process, so the entry order must stay fixed.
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
		/* 17 */decodeString(scrambleChars("")),
		/* 18 */decodeString(scrambleChars(""))};

	// Single-character strings get an extra XOR before decoding.
	private static char[] scrambleChars(String chars) {
		char[] array = chars.toCharArray();
		if (array.length < 2)
			array[0] = ((char)(array[0] ^ 0x11));
		return array;
	}

	// XORs each character with a repeating five-value key.
	private static String decodeString(char[] chars) {
		// The key is picked by index modulo 5. For example, index 8 gives 8 % 5 = 3, so it uses
		// 0x25.
		for (int index = 0, length = chars.length; index < length; ++index) {
			int key;
			switch (index % 5) {
				case 0:
					key = 0x62;
					break;
				case 1:
					key = 0x1b;
					break;
				case 2:
					key = 0x38;
					break;
				case 3:
					key = 0x25;
					break;
				default:
					key = 0x11;
					break;
			}
			chars[index] = ((char)(chars[index] ^ key));
		}
		return new String(chars).intern();
	}


	public static void main(String[] args) {
		try {
			commandLine.setArguments(args);
			if (commandLine.isSet(helpOption)) {
				printUsage();
				System.exit(1);
			}
			AbstractCommand command = createCommand();
			command.execute();
		} catch (Exception e) {
			// All exceptions end here as a prefix plus the exception message, and main returns
			// normally.
			System.out.println(messages[1] + e.getMessage());
		}
	}

	private static void printUsage() {
		System.out.println(messages[10]);
		System.out.println();
		System.out.println(messages[13]);
		System.out.println();
		System.out.println(messages[11]);
		System.out.println(messages[12]);
		System.out.println(messages[9]);
		System.out.println(messages[8]);
		System.out.println(messages[7]);
		System.out.println(messages[6]);
		System.out.println(messages[14]);
	}

	private static AbstractCommand createCommand() throws Exception {
		String domainName = getStringValue(commandLine, domainOption, messages[15]);
		String groupName = getStringValue(commandLine, groupOption, messages[17]);
		String path = getStringValue(commandLine, pathOption, messages[16]);
		String localPath = getStringValue(commandLine, localPathOption, messages[18]);
		AccessPermissions permissions = getAccessPermissions();
		// When the flag is absent, isSet is false, so allowOverwrite is true.
		boolean allowOverwrite = !commandLine.isSet(noOverwriteOption);
		return new AddGroupCommand(getConfigurationFile(), domainName, groupName, path, localPath, permissions, allowOverwrite);
	}

	/**
	 * With no permissions option, a default AccessPermissions is used. When one is given, any
	 * failure while reading or parsing it is replaced by a fixed-message exception, which drops
	 * the original cause.
	 */
	private static AccessPermissions getAccessPermissions() throws Exception {
		if (!commandLine.isSet(permissionsOption))
			return new AccessPermissions();
		try {
			String permSpec = commandLine.getOptionValue(permissionsOption);
			return new AccessPermissionsCodec().parse(permSpec);
		} catch (Exception e) {
			throw new Exception(messages[0]);
		}
	}

	public AddGroupCommand(String config, String domainName, String groupName, String path,
	                       String localPath, AccessPermissions permissions, boolean allowOverwrite) throws ManagerException {
		super(config);
		this.domainName = domainName;
		this.groupName = groupName;
		this.localPath = localPath;
		this.path = path;
		this.permissions = permissions;
		this.allowOverwrite = allowOverwrite;
	}

	@Override
	protected void process() throws Exception {
		// groupExists runs first, so the lookup happens even when overwriting is allowed. With
		// overwrite on, an existing group goes on to be re-added.
		if (groupExists() && !allowOverwrite) {
			System.out.println(messages[2]);
			return;
		}
		System.out.println(messages[5]);
		// The virtual path, permissions and local path come from the command line, while the
		// boolean and the encryption settings are fixed.
		VirtualLocalFileDescriptor fileDescr = new VirtualLocalFileDescriptor(path, permissions, localPath, true, 
				new PgpEncryption(new PgpFileKeyProvider(), false));
		// The group is built with exactly one resource, the descriptor above.
		Group group = new Group(groupName, new VirtualFileDescriptor[]{fileDescr});
		manager.addGroup(domainName, group);
		System.out.println(messages[4] + groupName + messages[3]);
	}

	/**
	 * Only GroupNotFoundException is treated as "absent". Any other failure from getGroup
	 * propagates up to main's catch.
	 */
	private boolean groupExists() throws Exception {
		try {
			getGroup(domainName, groupName);
			return true;
		} catch (GroupNotFoundException e) {}
		return false;
	}
}
