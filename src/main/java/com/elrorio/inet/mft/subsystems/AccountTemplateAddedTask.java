/*
 * Runnable that applies one account-template-added event. It first passes the event to a
 * FailoverService helper, then stores the event's template under its domain name through the
 * service's manager. Any exception is handed to another FailoverService helper instead of leaving
 * run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.AccountTemplateAddedEvent;

class AccountTemplateAddedTask
implements Runnable {
    final AccountTemplateAddedEvent event;
    final FailoverService this$0;

    AccountTemplateAddedTask(FailoverService domainHost, AccountTemplateAddedEvent event) {
        this.this$0 = domainHost;
        this.event = event;
    }

    public void run() {
        try {
            FailoverService.access$100(this.this$0, this.event);
            this.this$0.manager.storeAccountTemplate(this.event.getDomainName(), this.event.getTemplate());
        }
        catch (Exception e) {
            FailoverService.access$300(this.this$0, e);
        }
    }
}
