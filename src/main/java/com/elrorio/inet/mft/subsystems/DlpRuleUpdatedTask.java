package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.DlpRuleUpdatedEvent;
import com.elrorio.util.event.EventContext;

class DlpRuleUpdatedTask implements Runnable {
final DlpRuleUpdatedEvent event;
final EventContext context;
final DomainHost host;
DlpRuleUpdatedTask(DomainHost host, DlpRuleUpdatedEvent event, EventContext context) {
this.host = host;
this.event = event;
this.context = context;}
public void run() {
try {
host.notifyClient(event);
host.manager.storeDlpRule(context.getName(), event.getRule());
} catch (Exception e) {
host.notifyError(e);
}}}
