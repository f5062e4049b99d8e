/*
 * Event that, when fired, passes itself to each handler of its event context; a handler that is
 * not a MessageEventHandler makes the cast throw.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class NotificationEvent extends AbstractEvent {
  public NotificationEvent(EventContext ctx) {
    super(ctx);
  }

  public void fire() {
    iterateHandlers();
  }

  protected void accept(EventHandler handler) {
    ((MessageEventHandler) handler).handle(this);
  }
}
