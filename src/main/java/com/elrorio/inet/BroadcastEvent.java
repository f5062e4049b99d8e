/*
 * Event that collects connection-context listeners and, when fired, passes itself to each handler
 * of its event context, casting every handler to NotificationHandler2.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.HashSet;
import java.util.Set;

public class BroadcastEvent extends AbstractEvent {
  private final Set listeners = new HashSet();

  public BroadcastEvent(EventContext ctx) {
    super(ctx);
  }

  public void addListener(ConnectionContext2 listener) {
    // Null listeners are rejected before they reach the set; a duplicate listener is stored once.
    Assert.notNull(listener);
    listeners.add(listener);
  }

  public void fire() {
    iterateHandlers();
  }

  /**
   * Called once per handler during iterateHandlers; a handler of any other type makes this cast
   * throw ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((NotificationHandler2) handler).handle(this);
  }
}
