/*
 * Manages FTP-family services for each domain event context. Each FtpServiceDescriptor becomes a
 * service built from a transport file system, an account authenticator and a protocol handler
 * chosen by the descriptor's type. A configuration request persists the new FtpConfiguration,
 * caches it under the context's name and rebuilds the services registered under that name. While
 * attached, the manager also answers NamedFlagRequest by enabling the request when a running
 * service's descriptor uses the requested key alias. The configurations and services maps come
 * from DomainServiceManager, and both handle methods are synchronized on this instance.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ftp.DirectoryListingHandler;
import com.elrorio.inet.ftp.FileSystemCommandHandler;
import com.elrorio.inet.ftp.FtpDataChannelHandler;
import com.elrorio.inet.ftp.FtpEventHandler;
import com.elrorio.inet.ftp.TransferHandler;
import com.elrorio.inet.ftp.VirtualFileSystemHandler;
import com.elrorio.inet.ftp.handler.AuthTlsHandler;
import com.elrorio.inet.ftp.handler.FtpCommandHandler;
import com.elrorio.inet.ftp.handler.SecureLoginHandler;
import com.elrorio.inet.ftp.handler.SslSessionHandler;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.KeyPairRequest;
import com.elrorio.inet.mft.NamedFlagRequest;
import com.elrorio.inet.mft.ReportRequestHandler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.AccountResourceResolver;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.PasswordChangeHandler;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.vfs.FileAuthenticator;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

import java.util.Locale;
import java.util.Map;

/**
 * Transport subsystem.
 */
public class FtpTransport extends DomainServiceManager implements ReportRequestHandler {

    // Supported locales
    private static final Locale[] locales = {Locale.ENGLISH};

    private static final String[] strings = new String[] {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    /**
     * Static, so it is shared by all instances; when set, the loops in the NamedFlagRequest
     * handler and in refreshServices stop after their current entry.
     */
    public static boolean disposing;

    /**
     * Passed unchanged to each TransportFileSystem that createService builds.
     */
    private final DlpRuleService connectionFactory;
    private final SearchingService searchService;

    /**
     * Table entry 5 goes to the superclass as its first argument; both service collaborators must
     * be non-null.
     */
    public FtpTransport(String name, DataFileProvider reportsProvider, Configuration configuration, DlpRuleService connectionFactory, SearchingService searchService) {
        super(strings[5], name, reportsProvider, configuration);
        Assert.notNull(connectionFactory);
        this.connectionFactory = connectionFactory;
        Assert.notNull(searchService);
        this.searchService = searchService;
    }

    @Override
    public synchronized void handle(ConfigurationRequest request, EventContext context) throws Request.RequestException {
        Configuration configuration = request.getConfiguration();
        // The comparison is on the exact class, so configurations of any other class, including
        // subclasses of FtpConfiguration, are ignored here.
        if (FtpConfiguration.class != configuration.getClass()) {
            return;
        }

        EventContext requestContext = request.getContext();
        FtpConfiguration ftpConfiguration = (FtpConfiguration) configuration;
        // Saving comes first, so if it throws, neither the cache nor the running services change.
        // Any exception from these three steps is rethrown as a RequestException tied to this
        // request.
        try {
            saveConfiguration(requestContext.getName(), ftpConfiguration);
            // Keyed by the request's own context name, not by the handler's context argument;
            // createService reads the value back by that name.
            configurations.put(requestContext.getName(), ftpConfiguration);
            refreshServices(requestContext);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    public synchronized void handle(NamedFlagRequest request, EventContext context) {
        String keyAlias = request.getName();
        // The flag is only ever set to true, never back to false, so a request with no matching
        // alias keeps whatever value it already had. Scanning continues after a match.
        loop:
        for (Map<ServiceDescriptor, Service<EventContext>> serviceDescriptors : services.values()) {
            for (ServiceDescriptor serviceDescriptor : serviceDescriptors.keySet()) {
                // The cast assumes every stored descriptor is an FtpServiceDescriptor, the only
                // class supportsDescriptor accepts.
                if (keyAlias.equals(((FtpServiceDescriptor) serviceDescriptor).getKeyAlias())) {
                    request.setEnabled(true);
                }
                if (FtpTransport.disposing) break loop;
            }
            if (FtpTransport.disposing) break loop;
        }
    }

    @Override
    protected boolean supportsDescriptor(ServiceDescriptor descriptor) {
        // This is an exact class match, so subclasses of FtpServiceDescriptor are not accepted.
        return FtpServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Service<EventContext> createService(ServiceDescriptor serviceDescriptor, EventContext context) throws Exception {
        FtpServiceDescriptor descriptor = (FtpServiceDescriptor) serviceDescriptor;
        // Reads the configuration cached for this context's name. The ConfigurationRequest handler
        // updates that cache before calling refreshServices, so rebuilt services see the new
        // settings.
        FtpConfiguration configuration = (FtpConfiguration) getConfiguration(context.getName());

        // The file system, resolver and authenticator are new for each service, and the same
        // authenticator goes to both the protocol handler and FtpTransportService.
        TransportFileSystem fileSystem = new TransportFileSystem(context, strings[4], connectionFactory, searchService);
        AccountResourceResolver pathResolver = new AccountResourceResolver(context, true);
        AccountAuthenticator authenticator = new AccountAuthenticator(context, pathResolver);
        FtpCommandHandler commandHandler = createProtocol(descriptor, configuration, authenticator, fileSystem);

        // A fresh context for each service holds the protocol and data handlers bound by
        // bindServices.
        CommonEventContext service = new CommonEventContext();
        bindServices(configuration, service, fileSystem, commandHandler);

        // The connection listener gets the same table entry, strings[4], as the file system. The
        // listener, bridges and password handler all use the domain context, not the per-service
        // one.
        FtpTransportService transportService = new FtpTransportService(descriptor.getHost(), descriptor.getPort(),
                new ConnectionEventListener(context, strings[4]), authenticator,
                new TransportUserEventBridge(context), new CommandEventBridge(context),
                new PasswordChangeHandler(context), commandHandler, service
        );
        if (disposing) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return transportService;
    }

    @Override
    protected void attachListeners() {
        // The order mirrors detachListeners: here the superclass attaches first, and there this
        // class detaches first.
        super.attachListeners();
        ((EventContext) context).attach(this, NamedFlagRequest.class);
    }

    @Override
    protected void detachListeners() {
        ((EventContext) context).detach(this, NamedFlagRequest.class);
        super.detachListeners();
    }

    private FtpCommandHandler createProtocol(FtpServiceDescriptor descriptor, FtpConfiguration configuration, FileAuthenticator authenticator, FileSystemProvider fileSystem) throws Exception {
        String keyAlias = descriptor.getKeyAlias();
        // A key pair is requested only for a valid alias; otherwise the private key and
        // certificate arguments below are null.
        KeyPairRequest keyPair = StringTools.isValidString(keyAlias) ? ((EventContext) context).post(new KeyPairRequest(keyAlias)) : null;

        // English is the only locale offered, and the fifth argument is always null.
        FtpServerConfig config = new FtpServerConfig(configuration, locales,
                keyPair != null ? keyPair.getPrivateKey() : null,
                keyPair != null ? keyPair.getCertificates() : null,
                null
        );

        // Type matching ignores case and checks table entries 0, 2, 1 and 3 in that order. A type
        // equal to entry 2 in any case gives SslSessionHandler. Entry 0, an unmatched type and a
        // null type, for which equalsIgnoreCase returns false, all fall through to a plain
        // FtpCommandHandler.
        String protocol = descriptor.getType();
        if (strings[0].equalsIgnoreCase(protocol)) {
            return new FtpCommandHandler(authenticator, fileSystem, config);
        } else if (strings[2].equalsIgnoreCase(protocol)) {
            return new SslSessionHandler(authenticator, fileSystem, config);
        } else if (strings[1].equalsIgnoreCase(protocol)) {
            return new AuthTlsHandler(authenticator, fileSystem, config);
        } else if (strings[3].equalsIgnoreCase(protocol)) {
            return new SecureLoginHandler(authenticator, fileSystem, config);
        }
        return new FtpCommandHandler(authenticator, fileSystem, config);
    }

    private void bindServices(FtpConfiguration configuration, EventContext context, FileSystemProvider fileSystem, FtpCommandHandler commandHandler) {
        // Seven handlers share the ResultEvent binding on the per-service context. The command
        // handler is bound first, and the other six all wrap the same file system.
        context.bind(ResultEvent.class, commandHandler);

        FtpDataChannelHandler channelHandler = createDataChannel(configuration, fileSystem);
        context.bind(ResultEvent.class, channelHandler);
        context.bind(ResultEvent.class, new FileSystemCommandHandler(fileSystem));
        context.bind(ResultEvent.class, new TransferHandler(fileSystem));
        context.bind(ResultEvent.class, new FtpEventHandler(fileSystem));
        context.bind(ResultEvent.class, new VirtualFileSystemHandler(fileSystem));
        context.bind(ResultEvent.class, new DirectoryListingHandler(fileSystem));
    }

    private FtpDataChannelHandler createDataChannel(FtpConfiguration configuration, FileSystemProvider fileSystem) {
        // All six values are read from the configuration at build time, so later changes reach a
        // data channel only when refreshServices rebuilds its service.
        return new FtpDataChannelHandler(
                fileSystem,
                configuration.getRedirectionIp(),
                configuration.getPortRange(),
                configuration.getDataConnectionTimeout(),
                configuration.getReceiveBufferSize(),
                configuration.getSendBufferSize()
        );
    }

    @SuppressWarnings("unchecked")
    private void refreshServices(EventContext context) throws Exception {
        // Only services under this context's name are rebuilt; a context with no map registered is
        // skipped.
        Map<ServiceDescriptor, Service<EventContext>> map = services.get(context.getName());
        if (null == map) {
            return;
        }

        for (Map.Entry<ServiceDescriptor, Service<EventContext>> entry : map.entrySet()) {
            FtpServiceDescriptor descriptor = (FtpServiceDescriptor) entry.getKey();
            // Each old service is disposed before its replacement is built and stored in the same
            // entry through setValue, so the map keeps its keys. If createService throws, the loop
            // stops with that entry still holding the disposed service, and the exception
            // propagates to the caller.
            entry.getValue().dispose();
            entry.setValue(createService(descriptor, context));
            if (FtpTransport.disposing) break;
        }
    }

    // Decoding of the obfuscated string table
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        // Each char is XORed in place with one of five keys chosen by index modulo 5; for example,
        // index 12 uses the case-2 key. The result is interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
