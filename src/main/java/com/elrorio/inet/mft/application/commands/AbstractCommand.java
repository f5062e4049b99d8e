/*
 * Base for command-line management commands. The constructor sets SSL defaults and builds a
 * ManagerSubsystem from a configuration path, and execute runs the subclass's process between
 * connect and disconnect. Static helpers take each parameter from a parsed CommandLine option or,
 * when the option is absent, from a console prompt. Instance helpers look up domains, accounts,
 * groups and keys through the manager and turn misses into specific exceptions. Public static
 * flags are shared by every command, and stopAfterFirst limits the domain and group lookup loops.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.client.api.ManagerSubsystem;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.subsystems.security.access.AccountAuthorizationService;
import com.elrorio.inet.mft.subsystems.security.access.IPAuthorizationService;
import com.elrorio.inet.mft.subsystems.security.access.MaxConcurrentConnectionsService;
import com.elrorio.inet.mft.subsystems.security.access.MaxIPConnectionsService;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxDownloadsService;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxFileDownloadSizeService;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxFileUploadSizeService;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxSessionDownloadsService;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxSessionUploadsService;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxTransfersService;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxUploadsService;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CinReader;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.net.ssl.SSLContextTools;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractCommand {

    protected static final String sslDefaults = decodeString(scrambleChars(""));
    /**
     * One console reader is shared by every command for all prompts.
     */
    protected static final CinReader console = new CinReader();
    /**
     * Descriptor classes of the four transport services that commands can manage.
     */
    @SuppressWarnings("unchecked")
    protected static final Class[] managedServiceTypes =
			new Class[] {FtpServiceDescriptor.class, SftpServiceDescriptor.class, HttpServiceDescriptor.class, WebDavServiceDescriptor.class};
	/**
	 * Eleven security service classes gathered in one array for subclasses.
	 */
	@SuppressWarnings("unchecked")
	protected static final Class[] securityServiceTypes =
			new Class[] {
					AccountAuthorizationService.class,
					IPAuthorizationService.class,
					MaxConcurrentConnectionsService.class,
					MaxDownloadsService.class,
					MaxFileDownloadSizeService.class,
					MaxFileUploadSizeService.class,
					MaxIPConnectionsService.class,
					MaxSessionDownloadsService.class,
					MaxSessionUploadsService.class,
					MaxTransfersService.class,
                    MaxUploadsService.class
					};
    private static final String[] decodedStrings = {decodeString(scrambleChars("")),
decodeString(scrambleChars("")),
decodeString(scrambleChars("")),
decodeString(scrambleChars(""))};

    /**
     * Returns the option's value when it is set on the command line; otherwise prompts and returns
     * whatever was typed.
     */
    protected static String getStringValue(CommandLine commandLine, Option option, String prompt) throws IOException {
        return commandLine.isSet(option) ? commandLine.getOptionValue(option) : console.prompt(prompt);
    }

    protected static final String configPath = decodeString(scrambleChars(""));

    /**
     * A set option counts as true without a prompt. Otherwise the answer is true only if it equals
     * value ignoring case; for example, value "y" accepts "Y".
     */
    protected static boolean getBooleanValue(CommandLine commandLine, Option option, String prompt, String value) throws IOException {
        return commandLine.isSet(option) || console.prompt(prompt).equalsIgnoreCase(value);
    }

    /**
     * Unlike getBooleanValue, a set option is parsed from its value, so anything other than "true"
     * in any case gives false. When the option is unset, this falls back to prompting.
     */
    protected static boolean getBooleanRequiredValue(CommandLine commandLine, Option option, String prompt, String value) throws IOException {
        return commandLine.isSet(option) ? Boolean.valueOf(commandLine.getOptionValue(option)) : getBooleanValue(commandLine, option, prompt, value);
    }

    /**
     * Non-numeric input, including an empty answer or null, yields defaultValue, which may be
     * null. For example, typing "abc" with a default of 5 returns 5.
     */
    protected static Long getLongValue(CommandLine commandLine, Option option, String prompt, Long defaultValue) throws IOException {
        String value = commandLine.isSet(option) ? commandLine.getOptionValue(option) : console.prompt(prompt);
        try {
            return new Long(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

	/**
	 * Uses the file at configPath when it exists; otherwise prompts for a path. Either way the
	 * result is absolute, and the prompted file is not checked for existence.
	 */
	protected static String getConfigurationFile() throws IOException {
        File file = new File(configPath);
        return file.exists() ? file.getAbsolutePath() : new File(console.prompt(decodedStrings[0])).getAbsolutePath();
	}

    protected ManagerSubsystem manager;

    /**
     * Sets SSL default parameters first, then builds the manager from configPath. Nothing connects
     * here; execute does that.
     */
    protected AbstractCommand(String configPath) throws ManagerException {
        SSLContextTools.initDefaultParameters(sslDefaults);
	    manager = new ManagerSubsystem(configPath);
    }

	/**
	 * disconnect sits in finally, so it also runs when connect or process throws.
	 */
	public void execute() throws Exception {
        try {
    	    manager.connect();
			process();
        } finally {
			manager.disconnect();
        }
	}

    protected abstract void process() throws Exception;

    /**
     * A valid name is returned as given, without checking that it exists. Otherwise the first
     * server key pair alias is used, or null when there are none.
     */
    protected String getKey(String keysetName) throws Exception {
        if (StringTools.isValidString(keysetName)) {
            return keysetName;
        }
        String[] aliasList = manager.getKeys().getServerKeyPairs().getAliases();
        if (aliasList.length > 0) { return aliasList[0]; }
        return null;
    }

    protected boolean isDomainRunning(String domainName) throws ManagerException {
        return manager.getDomainStatistics(domainName).isRunning();
    }

    /**
     * When true, getDomainDescriptor and getGroup compare only the first element before giving up.
     */
    public static boolean stopAfterFirst;
    public static boolean flowFlag;

    /**
     * Linear scan by exact, case-sensitive name. A miss throws DomainLookupException with the name
     * formatted into the message, so a non-null descriptor is the only normal result.
     */
    protected DomainDescriptor getDomainDescriptor(String domainName) throws Exception {
        for (DomainDescriptor descriptor : manager.getAllDomains()) {
            if (descriptor.getName().equals(domainName)) {
                return descriptor;
            }
            if (stopAfterFirst) {
                break;
            }
        }
        throw new DomainLookupException(String.format(decodedStrings[1], domainName));
    }

    /**
     * Copies the descriptors into a list, appends the new service and returns a new typed array.
     * Every element must be a TransportServiceDescriptor, or toArray throws ArrayStoreException.
     */
    protected TransportServiceDescriptor[] addService(ServiceDescriptor[] descriptors, TransportServiceDescriptor serviceDescriptor) throws ManagerException {
        List services = CollectionTools.copy(Arrays.asList(descriptors));
        services.add(serviceDescriptor);
        return (TransportServiceDescriptor[]) services.toArray(new TransportServiceDescriptor[services.size()]);
    }

    /**
     * A null from findAccount becomes AccountLookupException, so a normal return is never null.
     */
    protected Account getAccount(String domainName, String accountName) throws Exception {
        Account account = manager.findAccount(domainName, accountName);
        if (account == null) { throw new AccountLookupException(String.format(decodedStrings[2], accountName)); }
        return account;
    }

    /**
     * Same pattern as getDomainDescriptor: exact name match, an optional stop after the first
     * group, and GroupNotFoundException on a miss.
     */
    protected Group getGroup(String domainName, String groupName) throws GroupNotFoundException, ManagerException {
        for (Group group : manager.getGroups(domainName)) {
            if (group.getName().equals(groupName)) { return group; }
            if (stopAfterFirst) { break; }
        }

        throw new GroupNotFoundException(String.format(decodedStrings[3], groupName));
    }


    protected boolean isServiceExists(DomainDescriptor domainDescriptor, Class serviceClass) {
        return domainDescriptor.findServiceDescriptor(serviceClass) != null;
    }

    private static char[] scrambleChars(String source) {
        char[] result = source.toCharArray();
        if (result.length < 2) { result[0] ^= '0'; }
        return result;
    }

    private static String decodeString(char[] values) {
        for (int i = 0, size = values.length; i < size; i++) {
            // Each char is XORed with a key picked by index mod 5; for example, index 2 uses 116.
            values[i] ^= (char) (i % 5 == 0 ? 27 : i % 5 == 1 ? 12 : i % 5 == 2 ? 116 : i % 5 == 3 ? 67 : '0');
        }

        return new String(values).intern();
    }

}
