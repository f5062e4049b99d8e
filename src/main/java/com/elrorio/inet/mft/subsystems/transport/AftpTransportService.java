/*
 * Runs AFTP transport services for each domain context on top of DomainServiceManager. Every
 * AftpServiceDescriptor becomes an AftpService, which pairs a socket-acceptor server service with
 * a FileServerProtocol. That protocol is assembled from a connection listener, an
 * AccountAuthenticator, a TransportFileSystem, an SSL protector built from the descriptor's key
 * alias, and a socket manager configured from the AftpServiceConfiguration. A ConfigurationRequest
 * saves and caches a new configuration, then rebuilds that context's services, and a
 * NamedFlagRequest reports whether a service uses a given key alias. Both handlers are
 * synchronized on the instance because they share the configurations and services maps.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.Message2;
import com.elrorio.inet.KeyStoreEvent;
import com.elrorio.inet.Protectable;
import com.elrorio.inet.ProtocolDefaults;
import com.elrorio.inet.SocketManager;
import com.elrorio.inet.mft.AftpServiceConfiguration;
import com.elrorio.inet.mft.AftpServiceDescriptor;
import com.elrorio.inet.mft.KeyPairRequest;
import com.elrorio.inet.mft.NamedFlagRequest;
import com.elrorio.inet.mft.ReportRequestHandler;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.AccountResourceResolver;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.SslConnectionProtector2;
import com.elrorio.inet.FileServerProtocol;
import com.elrorio.inet.EndpointFactory;
import com.elrorio.inet.vfs.ConnectionListener;
import com.elrorio.inet.vfs.FileAuthenticator;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.Time;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.AsyncConnector;
import com.elrorio.util.net.AsyncMessageConnectionImpl;
import com.elrorio.util.net.ServerProtocol;
import com.elrorio.util.net.ServerService;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.socket.SocketAcceptor;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.service.Service;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLContext;

public class AftpTransportService extends DomainServiceManager implements ReportRequestHandler {

    private final ExecutorService executor;
    private final DlpRuleService resolver;
    private final SearchingService searchIndex;

    /**
     * The executor, DLP rule service and search index are all required. The executor is shared by
     * every socket acceptor and protocol this manager creates.
     */
    public AftpTransportService(String domainContext, DataFileProvider dataFiles, AftpServiceConfiguration registry,
                                ExecutorService executor, DlpRuleService resolver, SearchingService searchIndex) {

        super(lookupStrings[0], domainContext, dataFiles, registry);
        boolean skip = dispatching;

        Assert.notNull(executor);
        this.executor = executor;

        Assert.notNull(resolver);
        this.resolver = resolver;

        Assert.notNull(searchIndex);
        this.searchIndex = searchIndex;

        if (AbstractEvent.flag) {
            dispatching = !skip;
        }
    }

    /**
     * Only configurations whose class is exactly AftpServiceConfiguration are handled, so
     * subclasses are ignored. The configuration is saved before it is cached, and cached before
     * refreshServices, because createService reads it back through getConfiguration. Any failure
     * is rethrown as a RequestException tied to the request.
     */
    public synchronized void handle(ConfigurationRequest request, EventContext context) throws Request.RequestException {
        Configuration configuration = request.getConfiguration();
        if (AftpServiceConfiguration.class != configuration.getClass()) {
            return;
        }

        EventContext requestContext = request.getContext();
        AftpServiceConfiguration transportConfiguration = (AftpServiceConfiguration) configuration;

        try {
            saveConfiguration(requestContext.getName(), transportConfiguration);
            configurations.put(requestContext.getName(), transportConfiguration);
            refreshServices(requestContext);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * The request is only ever set to enabled when a descriptor's key alias equals the requested
     * name. When nothing matches, the request keeps whatever enabled value it already had.
     */
    public synchronized void handle(NamedFlagRequest request, EventContext context) {
        boolean dispatching = AftpTransportService.dispatching;
        String keyAlias = request.getName();
        for (Map<ServiceDescriptor, Service<EventContext>> descriptorServiceMap : services.values()) {
            for (ServiceDescriptor serviceDescriptor : descriptorServiceMap.keySet()) {
                AftpServiceDescriptor descriptor = (AftpServiceDescriptor) serviceDescriptor;
                if (keyAlias.equals(descriptor.getKeyAlias())) {
                    request.setEnabled(true);
                }
                if (dispatching) {
                    break;
                }
            }
            if (dispatching) {
                break;
            }
        }
    }

    /**
     * Accepts only descriptors whose class is exactly AftpServiceDescriptor.
     */
    @Override
    protected boolean supportsDescriptor(ServiceDescriptor descriptor) {
        return AftpServiceDescriptor.class == descriptor.getClass();
    }

    /**
     * The configuration is looked up by the context's name, so it must already be stored for that
     * context before a service can be built.
     */
    @Override
    protected Service<EventContext> createService(ServiceDescriptor serviceDescriptor, EventContext context) throws Exception {
        boolean skip = dispatching;
        AftpServiceDescriptor descriptor = (AftpServiceDescriptor) serviceDescriptor;
        AftpServiceConfiguration configuration = (AftpServiceConfiguration) getConfiguration(context.getName());

        ServerService<Message2> serverService = createServerService(descriptor, configuration);
        ServerProtocol<Message2> serverProtocol = createProtocol(descriptor, configuration, context);
        AftpService service = new AftpService(subsystemName, serverService, serverProtocol);

        if (skip) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
        return service;
    }

    /**
     * Adds the NamedFlagRequest listener after the superclass listeners, and detachListeners
     * removes it first, which is the reverse order.
     */
    @Override
    protected void attachListeners() {
        super.attachListeners();
        context.attach(this, NamedFlagRequest.class);
    }

    @Override
    protected void detachListeners() {
        context.detach(this, NamedFlagRequest.class);
        super.detachListeners();
    }

    private ServerService<Message2> createServerService(AftpServiceDescriptor descriptor, AftpServiceConfiguration configuration) {
        AsyncConnector<SyncRawConnection> connector = createConnector(descriptor, configuration);
        return new ServerService<Message2>(connector, serviceName);
    }

    private AsyncConnector<SyncRawConnection> createConnector(AftpServiceDescriptor descriptor, AftpServiceConfiguration registry) {
        return new SocketAcceptor(descriptor.getAddress(), 5, (int) registry.getTimeoutMillis(), null, null, executor);
    }

    private ConnectionListener logMissingServices(EventContext context) {
        return new ConnectionEventListener(context, homeDir);
    }

    /**
     * Every call builds its own listener, authenticator, file system provider, SSL protector and
     * socket manager, so services created here do not share these objects. The socket manager's
     * retry list size and data timeout come from the configuration.
     */
    @SuppressWarnings({"unchecked"})
    private ServerProtocol<Message2> createProtocol(AftpServiceDescriptor descriptor, AftpServiceConfiguration configuration,
                                                    EventContext context) throws Exception {
        ConnectionListener connectionListener = logMissingServices(context);
        FileAuthenticator authenticator = createUserSessions(context);
        FileSystemProvider fileSystemProvider = createFileAccess(context);
        Protectable<AsyncMessageConnectionImpl<Message2>> protectable = createSecureConnector(descriptor, configuration, context);
        SocketManager sockets = EndpointFactory.createWithRetries(configuration.getMaxLossListSize()).create();
        sockets.setTimeout(Time.millis(configuration.getDataTimeoutMillis()));
        return new FileServerProtocol(connectionListener, authenticator, fileSystemProvider, protectable,
                ProtocolDefaults.defaultLoader, sockets, ProtocolDefaults.transport, ProtocolDefaults.factory,
                descriptor.isProtectionRequired(), executor);
    }

    /**
     * The key pair request and the key store event go through this manager's own context, not the
     * context argument. The key store certificates are passed next to the service's own key and
     * chain, and isNeedClientAuth is passed negated as the last argument to createContext and
     * twice unchanged to the protector.
     */
    private Protectable<AsyncMessageConnectionImpl<Message2>> createSecureConnector(AftpServiceDescriptor descriptor,
                                                                                    AftpServiceConfiguration configuration,
                                                                                    EventContext context) throws Exception {

        KeyPairRequest request = this.context.post(new KeyPairRequest(descriptor.getKeyAlias()));

        KeyStoreEvent keyStoreEvent = new KeyStoreEvent(this.context).dispatch();
        SSLContext sslContext = SSLContextTools.createContext(lookupStrings[1],
                request.getPrivateKey(), request.getCertificates(), keyStoreEvent.getCertificates(),
                SSLContextTools.DEFAULT_PARAMETERS, !configuration.isNeedClientAuth());
        return new SslConnectionProtector2(sslContext, configuration.getCipherSuites(), configuration.getEnabledProtocols(),
                configuration.isNeedClientAuth(), configuration.isNeedClientAuth());
    }

    /**
     * Each authenticator gets its own AccountResourceResolver as its FileFactory.
     */
    private FileAuthenticator createUserSessions(EventContext context) {
        return new AccountAuthenticator(context, new AccountResourceResolver(context, true));
    }

    private FileSystemProvider createFileAccess(EventContext context) {
        return new TransportFileSystem(context, homeDir, resolver, searchIndex);
    }

    /**
     * Does nothing when the context has no services. Otherwise each existing service is disposed,
     * and the new one is built and stored under the same descriptor key with setValue, so the map
     * keeps its keys.
     */
    private void refreshServices(EventContext context) throws Exception {
        boolean skip = dispatching;
        Map<ServiceDescriptor, Service<EventContext>> map = services.get(context.getName());
        if (map == null) {
            return;
        }

        for (Map.Entry<ServiceDescriptor, Service<EventContext>> entry : map.entrySet()) {
            AftpServiceDescriptor descriptor = (AftpServiceDescriptor) entry.getKey();
            entry.getValue().dispose();

            Service<EventContext> service = createService(descriptor, context);
            entry.setValue(service);
            if (skip) {
                break;
            }
        }
    }

    /**
     * Index 0 is the subsystem name given to the superclass, and index 1 is the protocol name used
     * for the SSL context.
     */
    private static final String[] lookupStrings = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
    };

    /**
     * homeDir is the base directory given to each connection listener and TransportFileSystem, and
     * serviceName names each ServerService.
     */
    private static final String homeDir = xorToString(toXorChars(""));
    private static final String serviceName = xorToString(toXorChars(""));
    public static boolean dispatching = false;

    private static char[] toXorChars(String value) {
        char chs[] = value.toCharArray();
        if (chs.length < 2)
            chs[0] ^= 'X';
        return chs;
    }

    /**
     * Each char is XORed in place with one of five keys chosen by its index modulo 5, and the
     * resulting string is interned.
     */
    private static String xorToString(char[] chs) {
        for (int i = 0, length = chs.length; i < length; i++) {
            char value = chs[i];
            switch (i % 5) {
                case 0:
                    value ^= 13;
                    break;
                case 1:
                    value ^= 37;
                    break;
                case 2:
                    value ^= 28;
                    break;
                case 3:
                    value ^= 91;
                    break;
                default:
                    value ^= 88;
            }
            chs[i] = value;
        }
        return new String(chs).intern();
    }
}
