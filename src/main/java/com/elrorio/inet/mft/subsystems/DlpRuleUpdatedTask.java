/*
 * Deferred handling of a DLP rule update: logs the event through the host, then stores the event's
 * rule under the context's name through the host's manager. Any exception is passed to
 * logSyncError instead of leaving run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.DlpRuleUpdatedEvent;
import com.elrorio.util.event.EventContext;

class DlpRuleUpdatedTask implements Runnable {
final DlpRuleUpdatedEvent event;
final EventContext context;
final FailoverService host;
DlpRuleUpdatedTask(FailoverService host, DlpRuleUpdatedEvent event, EventContext context) {
this.host = host;
this.event = event;
this.context = context;}
public void run() {
try {
host.logDebugEvent(event);
host.manager.storeDlpRule(context.getName(), event.getRule());
} catch (Exception e) {
host.logSyncError(e);
}}}
