/*
 * Assembles a ProtocolVersionService for SFTP version 1 by creating one handler per SFTP message
 * type, each built with the same FileSystemProvider, and binding them all to the service. Every
 * call builds a new service and new handlers. Nothing is cached between calls, so two callers get
 * separate objects that share only the provider they passed. The method is synchronized on the
 * class, so concurrent calls run one at a time even though they touch no shared state here.
 */
package com.elrorio.inet.sftp.impl.v1;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.ProtocolVersionService;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpAttrsMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpCloseMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpDataMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpFsetstatMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpFstatMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpHandleMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpLstatMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpMkdirMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpNameMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpOpenMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpOpendirMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpReadMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpReaddirMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpRealpathMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpRemoveMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpRmdirMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpSetstatMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpStatMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpStatusMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpUnknownMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpWriteMessageHandler;
import com.elrorio.inet.vfs.FileSystemProvider;

/**
 * Abstract factory for services that understand SFTP protocol version 1.
 */
public class ServiceFactory1 {

	// =========
	// Accessors
	// =========

	public synchronized static ProtocolVersionService getServiceInstance(FileSystemProvider fileSystemProvider) {
        // The number 1 given here must match the handlers below, which all come from the
        // v1.handlers package; changing one without the other would pair the service with handlers
        // for another version.
        ProtocolVersionService protocolVersionService = new ProtocolVersionService(1);

        // Every handler is bound under the same key, ResultEvent.class, in this fixed order:
        // twenty handlers for specific message types, then the unknown-message handler. Each is
        // constructed with the provider passed in.
        protocolVersionService.bind(ResultEvent.class, new SshFxpAttrsMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpCloseMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpDataMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpFsetstatMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpFstatMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpHandleMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpLstatMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpMkdirMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpNameMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpOpenMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpOpendirMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpReadMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpReaddirMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpRealpathMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpRemoveMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpRmdirMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpSetstatMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpStatMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpStatusMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpWriteMessageHandler(fileSystemProvider));
        // The handler for unknown message types is bound after all the specific ones; new handlers
        // go above this line to keep it last.
        protocolVersionService.bind(ResultEvent.class, new SshFxpUnknownMessageHandler(fileSystemProvider));

		// The service comes back fully bound; nothing is added after the last bind.
		return protocolVersionService;
	}

}
