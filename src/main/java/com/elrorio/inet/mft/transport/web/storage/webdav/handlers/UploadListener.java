/*
 * Tracks a single upload into a single virtual file for quota and accounting. Each progress
 * callback checks the running total against the session's upload byte quota and aborts the
 * transfer by throwing when the check fails. The completion callback records either a successful
 * or a failed upload with the byte count, and keeps the error so the caller can read it through
 * getError.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ftp.a.Transfer;
import com.elrorio.inet.ftp.a.TransferException;
import com.elrorio.inet.ftp.a.TransferListener;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

class UploadListener
		implements TransferListener {
	private final FileSystemProvider operationService;
	private final FileSession context;
	private final VirtualFile file;
	/**
	 * Stays null until transferCompleted runs, and stays null after a successful transfer.
	 */
	private Throwable error;

	/**
	 * Each of the three arguments is checked with Assert.notNull before it is stored.
	 */
	UploadListener (
			final FileSystemProvider operationService, final FileSession context,
			final VirtualFile file
	) {
		Assert.notNull( operationService );
		this.operationService = operationService;

		Assert.notNull( context );
		this.context = context;

		Assert.notNull( file );
		this.file = file;
	}

	public Throwable getError () {
		return error;
	}

	public void dataTransferred (
			final Transfer source, final long counter, final long total
	) throws TransferException {
		try {
			// Checks the cumulative total, not the counter argument, against the quota.
			operationService.checkUploadBytesQuota( context, total );
		}
		catch ( final Exception e ) {
			// Any exception, including runtime ones, becomes a bare TransferException, and the
			// original cause is not attached.
			throw new TransferException();
		}
	}

	public void transferCompleted (
			final Transfer source, final long counter, final Throwable e
	) {
		// The error is stored before recording, so getError reports the outcome even if a record
		// call throws.
		error = e;
		if ( null == e ) {
			operationService.recordUpload( context, file, counter );
		}
		else {
			operationService.recordUploadFailed( context, file, counter );
		}
	}

}
