/*
 * Request that a PgpKeystoreRequestHandler2 receives through handlePgpKeystore and can fill by
 * calling setKeystore with a non-null PgpKeystore; getKeystore returns null until then. accept
 * returns true after the handler returns, and onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class PgpKeystoreRequest2 implements Request<PgpKeystoreRequestHandler2> {
    
    private PgpKeystore keystore;

    public boolean accept(PgpKeystoreRequestHandler2 handler, EventContext context) throws Request.RequestException {
        handler.handlePgpKeystore(this, context);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public PgpKeystore getKeystore() {
        return keystore;
    }

    public void setKeystore(PgpKeystore keystore) {
        Assert.notNull(keystore);
        this.keystore = keystore;
    }
}
