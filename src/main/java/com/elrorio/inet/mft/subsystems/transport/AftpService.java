/*
 * Runs a network server with a given protocol as a service of the event context, announcing start
 * and stop through events that carry the server's bound address. Start binds the server to the
 * protocol before the start event fires. Stop halts the server before the stop event, and dispose
 * releases the server.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.Message2;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.ServerProtocol;
import com.elrorio.util.net.ServerService;
import com.elrorio.util.service.AbstractService;

public class AftpService extends AbstractService<EventContext> {
   private static final String[] lookupStrings = { decodeString(decodeChars("")), decodeString(decodeChars("")) };
   private final String serviceName;
   private final ServerService<Message2> server;
   private final ServerProtocol<Message2> protocol;

   public AftpService(final String serviceName, final ServerService<Message2> server, final ServerProtocol<Message2> protocol) {
      // All three arguments must be non-null; each is asserted just before its field is set.
      Assert.notNull(serviceName);
      this.serviceName = serviceName;
      Assert.notNull(server);
      this.server = server;
      Assert.notNull(protocol);
      this.protocol = protocol;
   }

   @Override
   public String toString() {
      // Joins the two lookup strings around the server and the protocol, ending with a closing
      // brace.
      return lookupStrings[1] + this.server + lookupStrings[0] + this.protocol + '}';
   }

   @Override
   protected void actualStart() throws Exception {
      // Any exception from starting the server propagates, and in that case no start event fires.
      this.server.start(this.protocol);
      // The bound address is read only after start, so the event carries the address the server
      // actually bound.
      new ServiceStartEvent(this.context, this.serviceName, this.server.getBoundAddress(), true).fire();
   }

   @Override
   protected void actualStop() {
      this.server.stop();
      // The address is read after stop, so the event reports whatever the stopped server returns.
      new ServiceStopEvent(this.context, this.serviceName, this.server.getBoundAddress()).fire();
   }

   @Override
   protected void actualDispose() {
      // Only the server is disposed here; stopping is handled by actualStop.
      this.server.dispose();
   }
   
   // First step of decoding an obfuscated string constant.
   private static char[] decodeChars(String v) {
     char[] chars = v.toCharArray();
     if (chars.length < 2) {
       chars[0] = (char)(chars[0] ^ 0x52);
     }
     return chars;
   } 
   
   // Second step: XORs every character with a repeating five-value key.
   private static String decodeString(char[] str) {
     int length = str.length; for (int i = 0; length > i; i++) { char[] buffer = str; int k = i; char ch = buffer[k];
       int key = 0; switch (i % 5) {
       case 0:  key = 11; break;
       case 1:  key = 77; break;
       case 2:  key = 100; break;
       case 3:  key = 18; break;
       default: key = 82;
       }  buffer[k] = ((char)(ch ^ key));
     }
     return new String(str).intern();
   }
}
