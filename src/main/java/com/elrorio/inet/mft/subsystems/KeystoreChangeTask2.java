package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.PgpKeystoreChangedEvent;

class KeystoreChangeTask2 implements Runnable {
    final PgpKeystoreChangedEvent event;
    final DomainHost domainHost;

    KeystoreChangeTask2(DomainHost domainhost, PgpKeystoreChangedEvent pgpkeystorechangedevent) {
        domainHost = domainhost;
        event = pgpkeystorechangedevent;
    }

    public void run() {
        try {
            DomainHost.access$100(domainHost, event);
            domainHost.pushKeys();
        } catch (Exception exception) {
            DomainHost.access$300(domainHost, exception);
        }
    }
}
