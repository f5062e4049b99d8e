/*
 * Runnable that handles a PGP keystore change for a FailoverService. It passes the event to
 * access$100, then calls pushKeys. Any exception from either step goes to access$300 instead of
 * escaping run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.PgpKeystoreChangedEvent;

class KeystoreChangeTask2 implements Runnable {
    final PgpKeystoreChangedEvent event;
    final FailoverService domainHost;

    KeystoreChangeTask2(FailoverService domainhost, PgpKeystoreChangedEvent pgpkeystorechangedevent) {
        domainHost = domainhost;
        event = pgpkeystorechangedevent;
    }

    public void run() {
        try {
            FailoverService.access$100(domainHost, event);
            domainHost.pushKeys();
        } catch (Exception exception) {
            FailoverService.access$300(domainHost, exception);
        }
    }
}
