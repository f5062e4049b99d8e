/*
 * Builds a fresh protocol service for SFTP version 3 on every call. It registers one handler per
 * message type, each bound to ResultEvent and each built with the same file system provider.
 * Unlike the version 2 factory, every handler here comes from the v3 package, and readlink and
 * symlink handlers are added to the set. The rename handler is the v3 one, not the v2 class. When
 * the service raises a ResultEvent for a connection, each handler can register itself and its
 * assemblers on that connection. The synchronized modifier only serializes factory calls; the
 * service returned is never shared.
 */
package com.elrorio.inet.sftp.impl.v3;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.sftp.impl.ProtocolVersionService;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpAttrsMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpCloseMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpDataMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpFsetstatMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpFstatMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpHandleMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpLstatMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpMkdirMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpNameMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpOpenMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpOpendirMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpReadMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpReaddirMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpReadlinkMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpRealpathMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpRemoveMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpRenameMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpRmdirMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpSetstatMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpStatMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpStatusMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpSymlinkMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpUnknownMessageHandler;
import com.elrorio.inet.sftp.impl.v3.handlers.SshFxpWriteMessageHandler;
import com.elrorio.inet.vfs.FileSystemProvider;

/**
 * Abstract factory for services that understand SFTP protocol version 3.
 */
public class ServiceFactory3 {

	// =========
	// Accessors
	// =========

	public synchronized static ProtocolVersionService getServiceInstance(FileSystemProvider fileSystemProvider) {
        // The version number 3 identifies which protocol version this service serves, and it must
        // match the handler set registered below.
        ProtocolVersionService protocolVersionService = new ProtocolVersionService(3);

        // Each handler gets its own instance, all built around the shared fileSystemProvider, so
        // no handler state is shared with the services built for other protocol versions.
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
        // Readlink is registered only in this version 3 factory; the version 2 factory has no
        // readlink handler.
        protocolVersionService.bind(ResultEvent.class, new SshFxpReadlinkMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpRealpathMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpRemoveMessageHandler(fileSystemProvider));
        // This is the v3 rename handler, a different class from the v2 SshFxpRenameMessageHandler.
        protocolVersionService.bind(ResultEvent.class, new SshFxpRenameMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpRmdirMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpSetstatMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpStatMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpStatusMessageHandler(fileSystemProvider));
        // Symlink, like readlink, exists only in this version 3 set.
        protocolVersionService.bind(ResultEvent.class, new SshFxpSymlinkMessageHandler(fileSystemProvider));
        protocolVersionService.bind(ResultEvent.class, new SshFxpWriteMessageHandler(fileSystemProvider));
        // As in the version 2 factory, the unknown-message handler is the last one bound.
        protocolVersionService.bind(ResultEvent.class, new SshFxpUnknownMessageHandler(fileSystemProvider));

		// The caller receives a complete, newly built service, with no instance kept between
		// calls.
		return protocolVersionService;
	}

}
