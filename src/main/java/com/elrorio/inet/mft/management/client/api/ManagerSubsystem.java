/*
 * Reads a manager configuration from a file path and builds a ClientManager over an XML socket
 * connector. It exposes the operations the admin shell needs as plain methods. Every method except
 * disconnect runs its manager work through the private call helper, which turns the manager's own
 * ManagerException into this package's ManagerException. The constructor only builds the manager;
 * connect opens it and disconnect closes it. setTransportServices and setRestrictionServices fetch
 * the domain, delete its services of the listed types, then add the replacements.
 */
package com.elrorio.inet.mft.management.client.api;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.application.shell.ConsoleClientApplication;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.management.SocketConnectorFactory;
import com.elrorio.inet.mft.subsystems.management.codec.XMLMessageCodec;
import com.elrorio.inet.mft.subsystems.management.service.ClientManager;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.net.socket.SocketSslConnectionProtector;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.IOException;
import java.security.Security;
import java.util.concurrent.Executors;

/**
 * The server's manager as the admin shell's commands use it: connects with the settings of a
 * manager configuration file and turns the commands' steps into manager calls.
 */
public class ManagerSubsystem {

    /** The quotas of a domain, as setRestrictionServices replaces them; its other limits stay. */
    private static final Class[] restrictionServiceTypes = {
            MaxUploadsServiceDescriptor.class, MaxDownloadsServiceDescriptor.class, MaxTransfersServiceDescriptor.class};
    /** The transport services that the commands rebuild; the others, such as AFTP, stay. */
    private static final Class[] transportServiceTypes = {
            FtpServiceDescriptor.class, SftpServiceDescriptor.class, HttpServiceDescriptor.class, WebDavServiceDescriptor.class};

    /**
     * A manager step that may throw the manager's checked exception, so lambdas and method
     * references can be handed to call.
     */
    private interface Call<T> {
        T run() throws Manager.ManagerException;
    }

    /**
     * Built once in the constructor and shared by every method, so all calls go through the same
     * manager instance.
     */
    private final Manager manager;

    /**
     * An IOException while reading the configuration file is wrapped in ManagerException, so
     * callers handle one checked type.
     */
    public ManagerSubsystem(String configPath) throws ManagerException {
        ManagerConfiguration configuration;
        try {
            configuration = new ManagerConfigurationFile(new FileSource(configPath)).read();
        } catch (IOException e) {
            throw new ManagerException(e);
        }
        // The connector gets a cached thread pool from NamedThreadFactory.daemonsFactory, named
        // after this class, and XMLMessageCodec as its message codec.
        SocketConnectorFactory connectorFactory = new SocketConnectorFactory(5, null, null,
                Executors.newCachedThreadPool(NamedThreadFactory.daemonsFactory(ManagerSubsystem.class.getName())),
                new XMLMessageCodec());
        // Registers the BouncyCastle provider before the manager with its SSL protector is built;
        // Security.addProvider returns -1 and adds nothing when a provider of that name is already
        // installed, so building a second instance does not duplicate it.
        Security.addProvider(new BouncyCastleProvider());
        manager = new ClientManager(3, connectorFactory, ConsoleClientApplication.createContextFactory(),
                new SocketSslConnectionProtector<>(), configuration);
    }

    public void connect() throws ManagerException {
        // The lambda returns null only because Call must yield a value; the same pattern serves
        // every void operation below.
        call(() -> {
            manager.open();
            return null;
        });
    }

    /**
     * Calls close directly, outside call, since close declares no manager exception to wrap.
     */
    public void disconnect() {
        manager.close();
    }

    public Keys getKeys() throws ManagerException {
        return call(manager::getKeys);
    }

    /**
     * Returns whatever array the manager gives, without filtering or copying.
     */
    public DomainDescriptor[] getAllDomains() throws ManagerException {
        return call(manager::getDomains);
    }

    /**
     * A missing domain is whatever the manager reports, wrapped by call if it throws its
     * exception.
     */
    public DomainDescriptor getDomain(String domainName) throws ManagerException {
        return call(() -> manager.getDomain(domainName));
    }

    public void addDomain(DomainDescriptor descriptor) throws ManagerException {
        call(() -> {
            manager.storeDomain(descriptor);
            return null;
        });
    }

    /**
     * Deletion is delegated whole to the manager; no check is made here that the domain exists.
     */
    public void deleteDomain(String domainName) throws ManagerException {
        call(() -> {
            manager.deleteDomain(domainName);
            return null;
        });
    }

    /**
     * Statistics are fetched fresh on each call, not cached here.
     */
    public DomainStatistics getDomainStatistics(String domainName) throws ManagerException {
        return call(() -> manager.getDomainStatistics(domainName));
    }

    /**
     * Start, stop, pause and resume each map one-to-one onto the manager method of the same name.
     */
    public void startDomain(String domainName) throws ManagerException {
        call(() -> {
            manager.startDomain(domainName);
            return null;
        });
    }

    public void stopDomain(String domainName) throws ManagerException {
        call(() -> {
            manager.stopDomain(domainName);
            return null;
        });
    }

    public void pauseDomain(String domainName) throws ManagerException {
        call(() -> {
            manager.pauseDomain(domainName);
            return null;
        });
    }

    public void resumeDomain(String domainName) throws ManagerException {
        call(() -> {
            manager.resumeDomain(domainName);
            return null;
        });
    }

    /** Replaces the FTP, SFTP, HTTP and WebDAV services of a domain and sets the given configurations. */
    public void setTransportServices(String domainName, TransportServiceDescriptor[] services, Configuration[] configurations) throws ManagerException {
        call(() -> {
            // Reads the domain fresh from the manager and deletes each of its services that
            // matches the transport types, whatever their settings.
            for (ServiceDescriptor old : manager.getDomain(domainName).findServiceDescriptors(transportServiceTypes)) {
                manager.deleteService(domainName, old);
            }
            // Configurations are applied after the old services are gone and before the new ones
            // are added. A failure at any step leaves the earlier steps applied and reaches the
            // caller through call.
            for (Configuration configuration : configurations) {
                manager.setServiceConfiguration(domainName, configuration);
            }
            // An empty services array leaves the domain with none of the four transport types.
            for (TransportServiceDescriptor service : services) {
                manager.addService(domainName, service);
            }
            return null;
        });
    }

    /** Replaces the upload, download and transfer quotas of a domain. */
    public void setRestrictionServices(String domainName, ServiceDescriptor[] services) throws ManagerException {
        call(() -> {
            // Deletes only services of the three quota types, so other limits the domain has are
            // kept.
            for (ServiceDescriptor old : manager.getDomain(domainName).findServiceDescriptors(restrictionServiceTypes)) {
                manager.deleteService(domainName, old);
            }
            // An empty array leaves the domain without any of these quotas.
            for (ServiceDescriptor service : services) {
                manager.addService(domainName, service);
            }
            return null;
        });
    }

    public Account[] getAccounts(String domainName) throws ManagerException {
        return call(() -> manager.getAccounts(domainName));
    }

    /** The account of that login, or null. */
    public Account findAccount(String domainName, String login) throws ManagerException {
        // Fetches the whole account list on each call and scans it in order. The first exact,
        // case-sensitive match wins; for example, a search for user1 among USER1 and user1 returns
        // the second.
        for (Account account : getAccounts(domainName)) {
            if (account.getLogin().equals(login)) {
                return account;
            }
        }
        // Reached when no login matched, including for a null login, because equals(null) is
        // false.
        return null;
    }

    public void addAccount(String domainName, Account account) throws ManagerException {
        // Adding and replacing both go through storeAccount, so an existing login passed here is
        // stored over rather than rejected at this level.
        setAccount(domainName, account);
    }

    public void setAccount(String domainName, Account account) throws ManagerException {
        call(() -> {
            manager.storeAccount(domainName, account);
            return null;
        });
    }

    public void deleteAccount(String domainName, String login) throws ManagerException {
        call(() -> {
            manager.deleteAccount(domainName, login);
            return null;
        });
    }

    /**
     * disableUser is passed through unchanged; with true the manager is also asked to disable the
     * account as it kicks the user.
     */
    public void kickUser(String domainName, String login, boolean disableUser) throws ManagerException {
        call(() -> {
            manager.kickUser(domainName, login, disableUser);
            return null;
        });
    }

    public Group[] getGroups(String domainName) throws ManagerException {
        return call(() -> manager.getGroups(domainName));
    }

    public void addGroup(String domainName, Group group) throws ManagerException {
        call(() -> {
            manager.storeGroup(domainName, group);
            return null;
        });
    }

    /**
     * The group is named by its name string, while addGroup takes a whole Group.
     */
    public void deleteGroup(String domainName, String groupName) throws ManagerException {
        call(() -> {
            manager.deleteGroup(domainName, groupName);
            return null;
        });
    }

    public void addContact(String domainName, Contact contact) throws ManagerException {
        call(() -> {
            manager.storeContact(domainName, contact);
            return null;
        });
    }

    public void addDirectoryMonitor(String domainName, DirectoryMonitor monitor) throws ManagerException {
        call(() -> {
            manager.storeMonitor(domainName, monitor);
            return null;
        });
    }

    public IPAccessRule[] getAccessRules(String domainName) throws ManagerException {
        return call(() -> manager.getAccessRules(domainName));
    }

    /**
     * The given array is passed as a whole in one manager call.
     */
    public void setAccessRules(String domainName, IPAccessRule[] rules) throws ManagerException {
        call(() -> {
            manager.setAccessRules(domainName, rules);
            return null;
        });
    }

    public WebServiceDescriptor getWebServiceConfiguration() throws ManagerException {
        return call(manager::getWebServiceConfiguration);
    }

    /**
     * Applies to the server's web service as a whole, not to a single domain.
     */
    public void setWebServiceConfiguration(WebServiceDescriptor descriptor) throws ManagerException {
        call(() -> {
            manager.setWebServiceConfiguration(descriptor);
            return null;
        });
    }

    /**
     * Runs the named trigger of the domain through the manager; call wraps a manager failure.
     */
    public void runTrigger(String domainName, String triggerName) throws ManagerException {
        call(() -> {
            manager.runTrigger(domainName, triggerName);
            return null;
        });
    }

    /**
     * Only Manager.ManagerException is wrapped; runtime exceptions from the step pass through
     * unchanged, and a normal result is returned as is.
     */
    private static <T> T call(Call<T> call) throws ManagerException {
        try {
            return call.run();
        } catch (Manager.ManagerException e) {
            throw new ManagerException(e);
        }
    }
}
