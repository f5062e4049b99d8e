/*
 * Builds and rebuilds the SSH/SFTP server services that DomainServiceManager keeps per context,
 * one for each SftpServiceDescriptor. createService creates the pieces for a descriptor and chains
 * them: server protocol, transport, authentication, connection, session channel, then the SFTP
 * subsystem and an SCP command executor. It wraps the chain in a SecureTransportService. The
 * transport offers only algorithms that appear both in the context's SftpConfiguration and in the
 * injected factory maps, in the order the configuration gives them. A ConfigurationRequest saves
 * and caches the new SftpConfiguration, then disposes and recreates that context's services.
 * NamedFlagRequest and configuration-list requests report which key aliases and algorithm names
 * are in use or available; both request handlers are synchronized on the subsystem.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.SocketBinder;
import com.elrorio.inet.mft.ConfigurationListRequest;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.KeyPairRequest;
import com.elrorio.inet.mft.NamedFlagRequest;
import com.elrorio.inet.mft.ReportRequestHandler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.subsystems.AccountResourceResolver;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.PasswordChangeHandler;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.scp.CommandLine;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.MessageCodec;
import com.elrorio.inet.sftp.impl.v1.ServiceFactory1;
import com.elrorio.inet.sftp.impl.v2.ServiceFactory2;
import com.elrorio.inet.sftp.impl.v3.ServiceFactory3;
import com.elrorio.inet.ssh.impl.ServerProtocolService;
import com.elrorio.inet.ssh.impl.common.CipherFactory;
import com.elrorio.inet.ssh.impl.common.CompressionFactory;
import com.elrorio.inet.ssh.impl.common.MacFactory;
import com.elrorio.inet.ssh.impl.common.ProtocolVersion;
import com.elrorio.inet.ssh.impl.common.StartProtocolVersionRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgDebug;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexdhInit;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexdhReply;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexinit;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgNewkeys;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.impl.v2.services.CommandLineExecutor;
import com.elrorio.inet.ssh.impl.v2.services.ConnectionService;
import com.elrorio.inet.ssh.impl.v2.services.DSAFormatService;
import com.elrorio.inet.ssh.impl.v2.services.HostKeyService;
import com.elrorio.inet.ssh.impl.v2.services.PasswordAndPublicKeyAuthenticationService;
import com.elrorio.inet.ssh.impl.v2.services.PasswordAuthenticationService;
import com.elrorio.inet.ssh.impl.v2.services.PasswordOrPublicKeyAuthenticationService;
import com.elrorio.inet.ssh.impl.v2.services.PublickeyAuthenticationService;
import com.elrorio.inet.ssh.impl.v2.services.RSAFormatService;
import com.elrorio.inet.ssh.impl.v2.services.ServerAuthenticationService;
import com.elrorio.inet.ssh.impl.v2.services.ServerTransportService;
import com.elrorio.inet.ssh.impl.v2.services.SessionChannelService;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.service.Service;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Both this class's request handlers and the base class's services map are reached from request
 * threads, so the two handlers lock on this instance.
 */
public class SftpServerSubsystem extends DomainServiceManager implements ReportRequestHandler {

// Static Fields ------------------------------------------------------------------------------------------------

    private static final Class[] messageClasses = new Class[]{SshMsgDebug.class, SshMsgDisconnect.class, SshMsgIgnore.class, SshMsgKexdhInit.class, SshMsgKexdhReply.class, SshMsgKexinit.class, SshMsgNewkeys.class, SshMsgUnimplemented.class, SshMsgUnknown.class};
    /**
     * One formatter, built with its flag set to false, shared by every ScpCommandExecutor this
     * class creates.
     */
    private static final CommandLine.Formatter formatter = new CommandLine.Formatter(false);
    /**
     * Codec shared by every ScpCommandExecutor; one instance serves all services.
     */
    private static final DataCodec<Message> messageCodec = new MessageCodec();

// Instance Fields ----------------------------------------------------------------------------------------------

    private static final int DEFAULT_BUFFER_SIZE = 131072;
    /**
     * Key exchange factories keyed by algorithm name. The keys are reported by createAlgorithms,
     * and configured kex names missing from this map are dropped in addKexServices.
     */
    private final Map<String, SocketBinder> kexFactories;
    private final Map<String, CipherFactory> cipherFactories;
    private final Map<String, MacFactory> macFactories;
    private final Map<String, CompressionFactory> compressionFactories;
    /**
     * Handed to each ScpCommandExecutor so that command work runs on this pool.
     */
    private final ExecutorService executor;
    /**
     * Passed to every TransportFileSystem created for SFTP and SCP access.
     */
    private final DlpRuleService serviceRegistry;
    private final SearchingService searchService;

// Constructors -------------------------------------------------------------------------------------------------

    public SftpServerSubsystem(String id, DataFileProvider dataFileProvider, Configuration configuration, Map<String, SocketBinder> kexFactories, Map<String, CipherFactory> cipherFactories, Map<String, MacFactory> macFactories, Map<String, CompressionFactory> compressionFactories, ExecutorService executor, DlpRuleService serviceRegistry, SearchingService searchService) {
        // encodedNames is a static field, so it is filled at class initialization before any
        // constructor runs and can be read here. Each dependency after this call is null-checked
        // before it is stored.
        super(encodedNames[12], id, dataFileProvider, configuration);
        Assert.notNull(kexFactories);
        this.kexFactories = kexFactories;
        Assert.notNull(cipherFactories);
        this.cipherFactories = cipherFactories;
        Assert.notNull(macFactories);
        this.macFactories = macFactories;
        Assert.notNull(compressionFactories);
        this.compressionFactories = compressionFactories;
        Assert.notNull(executor);
        this.executor = executor;
        Assert.notNull(serviceRegistry);
        this.serviceRegistry = serviceRegistry;
        Assert.notNull(searchService);
        this.searchService = searchService;
    }

// Request Handling ---------------------------------------------------------------------------------------------

    public synchronized void handle(ConfigurationRequest request, EventContext ec) throws Request.RequestException {
        // The check uses exact class equality, so a subclass of SftpConfiguration is ignored just
        // like an unrelated configuration type.
        Configuration configuration = request.getConfiguration();
        if (SftpConfiguration.class != configuration.getClass()) {
            return;
        }

        EventContext context = request.getContext();
        SftpConfiguration sftpConfiguration = (SftpConfiguration) configuration;

        // Saving comes first. If it fails, neither the cache nor the running services change. If
        // rebuilding fails, the new configuration has already been saved and cached. Any exception
        // is wrapped in a RequestException that carries the request.
        try {
            saveConfiguration(context.getName(), sftpConfiguration);
            configurations.put(context.getName(), sftpConfiguration);
            rebuildServices(context);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * Sets the flag to enabled when a service descriptor in any context uses the given key alias.
     * It never sets the flag to false, so the caller's initial value stands when nothing matches.
     * The cast assumes every stored descriptor is an SftpServiceDescriptor.
     */
    public synchronized void handle(NamedFlagRequest nfr, EventContext jec) {
        String keyAlias = nfr.getName();
        for (Map<ServiceDescriptor, Service<EventContext>> map : services.values()) {
            for (ServiceDescriptor sd : map.keySet()) {
                SftpServiceDescriptor descriptor = (SftpServiceDescriptor) sd;
                if (keyAlias.equals(descriptor.getKeyAlias())) {
                    nfr.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void handleConfigurationList(ConfigurationListRequest request, EventContext context) {
        // Adds one SftpAlgorithms entry listing the names of all injected factories, after
        // whatever the base class adds.
        super.handleConfigurationList(request, context);
        request.addConfiguration(createAlgorithms());
    }

// DomainServiceManager Overrides -------------------------------------------------------------------------------

    @Override
    protected boolean supportsDescriptor(ServiceDescriptor sd) {
        // Exact class match, so subclasses of SftpServiceDescriptor are not accepted.
        return SftpServiceDescriptor.class == sd.getClass();
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor sd, EventContext context) throws Exception {
        SftpServiceDescriptor descriptor = (SftpServiceDescriptor) sd;
        // Reads the configuration cached for this context, for example the one stored by
        // handle(ConfigurationRequest).
        SftpConfiguration configuration = (SftpConfiguration) getConfiguration(context.getName());
        // A fresh context for each service, so counters are not shared between services.
        CommonEventContext counterContext = new CommonEventContext();

        // File system used by the SFTP subsystem and the protocol service. The SCP executor gets a
        // separate TransportFileSystem built with a different name argument.
        FileSystemProvider fileSystemProvider = new TransportFileSystem(context, encodedNames[3], serviceRegistry, searchService);

        ServerProtocolService serverProtocolService = createServerProtocol(configuration, fileSystemProvider);
        ServerTransportService transportMessageService = createTransportService(descriptor, configuration);
        ServerAuthenticationService authenticationService = createAuthenticationService(context, descriptor, configuration);
        ConnectionService connectionService = createConnectionService();
        SessionChannelService sessionChannelService = createSessionChannelService();
        com.elrorio.inet.sftp.impl.ServerProtocolService sftpService = createProtocolService(context, fileSystemProvider);
        CommandLineExecutor executor = createCommandExecutor(context, configuration);

        // Binding order follows the protocol layers. Version negotiation hands off to transport,
        // transport to authentication, authentication to connection, connection to session
        // channels, and session channels to the SFTP subsystem and command execution.
        serverProtocolService.bind(StartProtocolVersionRequest.class, transportMessageService);
        transportMessageService.bindService(encodedNames[2], authenticationService);
        authenticationService.bindService(encodedNames[4], connectionService);
        connectionService.bindService(sessionChannelService);
        sessionChannelService.bindSubsystem(encodedNames[1], sftpService);
        sessionChannelService.setCommandLineExecutor(executor);

        // Buffer sizes go from the configuration as they are, without the DEFAULT_BUFFER_SIZE
        // fallback used for the command executor. This AccountAuthenticator is a separate instance
        // from the one used in createAuthenticationService.
        Service<EventContext> service = new SecureTransportService(descriptor.getHost(), descriptor.getPort(), configuration.getReceiveBufferSize(), configuration.getSendBufferSize(), new ConnectionEventListener(context, encodedNames[3]), new AccountAuthenticator(context, new AccountResourceResolver(context, true)), new TransportUserEventBridge(context), new CommandEventBridge(context), new ProtocolVersionEventBridge(context), new PasswordChangeHandler(context), serverProtocolService, sftpService, counterContext);
        return service;
    }

    @Override
    protected void attachListeners() {
        super.attachListeners();
        // The subsystem also listens for NamedFlagRequest, on top of the base listeners, so it can
        // answer key-alias usage queries.
        context.attach(this, NamedFlagRequest.class);
    }

    @Override
    protected void detachListeners() {
        // Detaches in the reverse order of attachListeners.
        context.detach(this, NamedFlagRequest.class);
        super.detachListeners();
    }

// Other Methods ------------------------------------------------------------------------------------------------

    private com.elrorio.inet.sftp.impl.ServerProtocolService createProtocolService(EventContext context, FileSystemProvider provider) {
        // Binds three SFTP version services to the same start request type, all sharing one file
        // system provider.
        com.elrorio.inet.sftp.impl.ServerProtocolService service = new com.elrorio.inet.sftp.impl.ServerProtocolService();

        service.bind(com.elrorio.inet.sftp.impl.StartProtocolVersionRequest.class, ServiceFactory1.getServiceInstance(provider));
        service.bind(com.elrorio.inet.sftp.impl.StartProtocolVersionRequest.class, ServiceFactory2.getServiceInstance(provider));
        service.bind(com.elrorio.inet.sftp.impl.StartProtocolVersionRequest.class, ServiceFactory3.getServiceInstance(provider));
        return service;
    }

    private CommandLineExecutor createCommandExecutor(EventContext context, SftpConfiguration configuration) {
        // Each size falls back separately. For example, if the send size is null and the receive
        // size is 65536, send becomes 131072 and the executor gets max(131072, 65536) = 131072.
        int send = configuration.getSendBufferSize() != null ? configuration.getSendBufferSize() : DEFAULT_BUFFER_SIZE;
        int receive = configuration.getReceiveBufferSize() != null ? configuration.getReceiveBufferSize() : DEFAULT_BUFFER_SIZE;
        FileSystemProvider fileSystemProvider = new TransportFileSystem(context, encodedNames[0], serviceRegistry, searchService);

        return new ScpCommandExecutor(formatter, messageCodec, fileSystemProvider, executor, Math.max(send, receive));
    }

    private SessionChannelService createSessionChannelService() {
        return new SessionChannelService();
    }

    private ConnectionService createConnectionService() {
        return new ConnectionService();
    }

    private ServerAuthenticationService createAuthenticationService(EventContext context, SftpServiceDescriptor descriptor, SftpConfiguration configuration) throws Exception {
        AccountAuthenticator authenticator = new AccountAuthenticator(context, new AccountResourceResolver(context, true));
        // Matching is case-insensitive. A null authentication type matches none of the names,
        // because equalsIgnoreCase(null) returns false, and gets the fallback.
        String authType = descriptor.getAuthenticationType();
        String banner = configuration.getAuthBanner();

        if (encodedNames[11].equalsIgnoreCase(authType)) {
            return new PasswordAuthenticationService(authenticator, banner);
        }
        if (encodedNames[8].equalsIgnoreCase(authType)) {
            return new PublickeyAuthenticationService(authenticator, banner);
        }
        if (encodedNames[10].equalsIgnoreCase(authType)) {
            return new PasswordOrPublicKeyAuthenticationService(authenticator, banner);
        }
        if (encodedNames[9].equalsIgnoreCase(authType)) {
            return new PasswordAndPublicKeyAuthenticationService(authenticator, banner);
        }
        // unrecognized authentication types fall back to password authentication
        return new PasswordAuthenticationService(authenticator, banner);
    }

    private ServerTransportService createTransportService(SftpServiceDescriptor descriptor, SftpConfiguration configuration) throws Exception {
        // The host key is registered first, then the kex, cipher, MAC and compression lists. The
        // RSA and DSA format services are bound last, to ResultEvent, with the same name argument.
        ServerTransportService transportService = new ServerTransportService(messageClasses);
        addHostKey(transportService, descriptor);
        addKexServices(transportService, configuration);
        addCiphers(transportService, configuration);
        addMacs(transportService, configuration);
        addCompressions(transportService, configuration);
        transportService.bind(ResultEvent.class, new RSAFormatService(encodedNames[5]));
        transportService.bind(ResultEvent.class, new DSAFormatService(encodedNames[5]));
        return transportService;
    }

    private ServerProtocolService createServerProtocol(SftpConfiguration configuration, FileSystemProvider fileSystemProvider) throws Exception {
        // Advertises SSH protocol version 2.0 with the software version from the configuration.
        // The connection timeout and startup banner also come from the configuration.
        return new ServerProtocolService(configuration.getConnectionTimeout(), configuration.getStartupBanner(), new ProtocolVersion(2, 0, configuration.getSoftwareVersion(), null), fileSystemProvider);
    }

    private SftpAlgorithms createAlgorithms() {
        // Names come from the map key sets, so their order in the arrays follows each map's
        // iteration order.
        Collection keyNames = kexFactories.keySet();
        Collection cipherNames = cipherFactories.keySet();
        Collection macNames = macFactories.keySet();
        Collection compressionNames = compressionFactories.keySet();
        return new SftpAlgorithms((String[]) keyNames.toArray(new String[keyNames.size()]), (String[]) cipherNames.toArray(new String[cipherNames.size()]), (String[]) macNames.toArray(new String[macNames.size()]), (String[]) compressionNames.toArray(new String[compressionNames.size()]));
    }

    private void addHostKey(ServerTransportService transportMessageService, SftpServiceDescriptor descriptor) throws Exception {
        // Asks this subsystem's own event context for the key pair stored under the descriptor's
        // alias. An RSA public key selects one key service name. Any other key type selects the
        // other.
        KeyPair keyPair = ((EventContext) context).post(new KeyPairRequest(descriptor.getKeyAlias())).getKeyPair();
        transportMessageService.addKeyService(keyPair.getPublic() instanceof RSAPublicKey ? encodedNames[7] : encodedNames[6], new HostKeyService(keyPair));
    }

    private void addKexServices(ServerTransportService transportMessageService, SftpConfiguration configuration) {
        // Keeps the configured order and drops names that have no factory. For example, configured
        // ["a","b","c"] with factories for a and c gives the sequence ["a","c"]. If nothing
        // matches, the sequence is empty.
        List supported = CollectionTools.newLinkedList();
        String[] kexSequence = configuration.getSupportedKexes();
        for (String nextKex : kexSequence) {
            SocketBinder factory = kexFactories.get(nextKex);
            if (factory != null) {
                transportMessageService.addKexService(nextKex, factory);
                supported.add(nextKex);
            }
        }
        transportMessageService.setKexSequence((String[]) supported.toArray(new String[supported.size()]));
    }

    private void addCiphers(ServerTransportService transportMessageService, SftpConfiguration configuration) {
        // Same filtering as addKexServices: configured cipher names without a factory are skipped,
        // and the survivors keep their configured order.
        List supported = CollectionTools.newLinkedList();
        String[] cipherSequence = configuration.getSupportedCiphers();
        for (String nextCipher : cipherSequence) {
            CipherFactory factory = cipherFactories.get(nextCipher);
            if (factory != null) {
                transportMessageService.addCipher(nextCipher, factory);
                supported.add(nextCipher);
            }
        }
        transportMessageService.setCipherSequence((String[]) supported.toArray(new String[supported.size()]));
    }

    private void addMacs(ServerTransportService transportMessageService, SftpConfiguration configuration) {
        // Same filtering for MAC names: only configured names found in macFactories are registered
        // and sequenced.
        List supported = CollectionTools.newLinkedList();
        String[] macSequence = configuration.getSupportedMacs();
        for (String nextMac : macSequence) {
            MacFactory factory = macFactories.get(nextMac);
            if (factory != null) {
                transportMessageService.addMac(nextMac, factory);
                supported.add(nextMac);
            }
        }
        transportMessageService.setMacSequence((String[]) supported.toArray(new String[supported.size()]));
    }

    private void addCompressions(ServerTransportService transportMessageService, SftpConfiguration configuration) {
        // Same filtering for compression names against compressionFactories.
        List supported = CollectionTools.newLinkedList();
        String[] sequence = configuration.getSupportedCompressions();
        for (String compression : sequence) {
            CompressionFactory factory = compressionFactories.get(compression);
            if (factory != null) {
                transportMessageService.addCompression(compression, factory);
                supported.add(compression);
            }
        }
        transportMessageService.setCompressionSequence((String[]) supported.toArray(new String[supported.size()]));
    }

    private void rebuildServices(EventContext context) throws Exception {
        // Only the services of the context whose configuration changed are rebuilt. A context with
        // no services yet is left alone.
        Map<ServiceDescriptor, Service<EventContext>> service = services.get(context.getName());
        if (null == service) return;

        for (Map.Entry<ServiceDescriptor, Service<EventContext>> entry : service.entrySet()) {
            SftpServiceDescriptor descriptor = (SftpServiceDescriptor) entry.getKey();
            Service<EventContext> s = entry.getValue();
            // Each old service is disposed before its replacement is created. setValue swaps it in
            // place, so the descriptor keys stay the same. An exception from createService stops
            // the loop and leaves later entries unchanged.
            s.dispose();
            entry.setValue(createService(descriptor, context));
        }
    }

    public static int guard;

    /**
     * XORs each character in place with a key picked by its index modulo 5, so the keys repeat
     * every five characters. For example, index 7 gives 7 % 5 = 2 and uses the case-2 key. The
     * array passed in is modified, and the result is interned.
     */
    private static String xorToString(char[] chars) {
        int length = (chars = chars).length;
        for (int index = 0; index < length; index++) {
            char[] buffer = chars;
            int position = index;
            char c = buffer[position];
            int key;
            // The switch maps remainders 0 to 3 to their own keys. Remainder 4 uses the default
            // branch.
            switch (index % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 1;
            }
            buffer[position] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Returns the string's characters. When the array has fewer than two elements, the lowest bit
     * of the first character is flipped before the array is returned. Longer values come back
     * unchanged.
     */
    private static char[] toXorChars(String value) {
        char[] buffer;
        if ((buffer = value.toCharArray()).length < 2) {
            buffer[0] = (char) (buffer[0] ^ 0x1);
        }
        return buffer;
    }

    /**
     * Filled once at class initialization by passing each value through toXorChars and then
     * xorToString. Its entries supply the name given to super, the service and subsystem names
     * bound in createService, the authentication-type keywords, the host key service names and the
     * file system names.
     */
    private static final String[] encodedNames = new String[]{xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))};
}
