/*
 * Event wrapping a non-null Group, which dispatch delivers to the handlers and then checks for a
 * handled state. Handlers must be GroupEventHandler instances, since accept casts to that type and
 * any other type fails with ClassCastException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class GroupEvent extends AbstractEvent {
   private final Group group;

   public GroupEvent(EventContext context, Group group) {
      super(context);
      Assert.notNull(group);
      this.group = group;
   }

   public Group getGroup() {
      return this.group;
   }

   @Override
   public void setHandled() {
      super.setHandled();
   }

   /**
    * Order matters: the handlers run first, and only then does assertHandled, which can throw
    * HandleException, check the state they set.
    */
   public GroupEvent dispatch() throws HandleException {
      this.iterateHandlers();
      this.assertHandled();
      return this;
   }

   @Override
   protected void accept(EventHandler handler) {
      ((GroupEventHandler)handler).handle(this);
   }
}
