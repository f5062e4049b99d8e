package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.AccountTemplateAddedEvent;

class AccountTemplateAddedTask
implements Runnable {
    final AccountTemplateAddedEvent event;
    final DomainHost this$0;

    AccountTemplateAddedTask(DomainHost domainHost, AccountTemplateAddedEvent event) {
        this.this$0 = domainHost;
        this.event = event;
    }

    public void run() {
        try {
            DomainHost.access$100(this.this$0, this.event);
            this.this$0.manager.storeAccountTemplate(this.event.getDomainName(), this.event.getTemplate());
        }
        catch (Exception e) {
            DomainHost.access$300(this.this$0, e);
        }
    }
}
