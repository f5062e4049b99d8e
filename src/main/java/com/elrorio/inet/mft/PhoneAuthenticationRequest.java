/*
 * Request that gathers PhoneAuthenticationSubview objects from handlers. dispatch offers the
 * request to each handler, which can add subviews through addSubview, and callers then read them
 * with getSubviews. Handlers must be RecordEventHandler instances because accept casts to that
 * type. dispatch does not check whether any handler responded.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Set;

public class PhoneAuthenticationRequest extends AbstractRequest {
   private final Set<PhoneAuthenticationSubview> subviews = CollectionTools.newLinkedSet();

   public PhoneAuthenticationRequest(EventContext context) {
      super(context);
   }

   /**
    * Returns a fresh array on each call, so changing the array does not alter the stored set.
    */
   public PhoneAuthenticationSubview[] getSubviews() {
      return this.subviews.toArray(new PhoneAuthenticationSubview[this.subviews.size()]);
   }

   public void addSubview(PhoneAuthenticationSubview subview) {
      Assert.notNull(subview);
      this.subviews.add(subview);
   }

   public PhoneAuthenticationRequest dispatch() {
      this.iterateHandlers();
      return this;
   }

   @Override
   protected void accept(EventHandler handler) {
      ((RecordEventHandler)handler).handleEvent(this);
   }
}
