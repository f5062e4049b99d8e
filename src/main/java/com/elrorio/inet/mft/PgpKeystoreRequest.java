/*
 * Hands a PGP keystore, fixed and null-checked at construction, to a PgpKeystoreRequestHandler.
 * accept returns true after the handler runs, and onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class PgpKeystoreRequest implements Request<PgpKeystoreRequestHandler> {
	private final PgpKeystore pgpKeystore;

	public PgpKeystoreRequest(final PgpKeystore pgpKeystore) {
		Assert.notNull(pgpKeystore);
		this.pgpKeystore = pgpKeystore;
	}

	public boolean accept(final PgpKeystoreRequestHandler handler, final EventContext context)
		throws RequestException {

		handler.handlePgpKeystore(this, context);
		return true;
	}

	public void onNotHandled()
		throws RequestException {

		throw new RequestNotHandledException(this);
	}

	public PgpKeystore getPgpKeystore() {
		return pgpKeystore;
	}
}
