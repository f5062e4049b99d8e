/*
 * Passes a name and a DirectoryMonitor to a DirectoryMonitorRequestHandler through
 * handleMonitorRequest. Construction rejects a null name or monitor, and both stay fixed
 * afterward. accept returns true after the handler call. onNotHandled throws
 * RequestNotHandledException, so an unclaimed request surfaces as an error. toString joins the
 * name and monitor with literal text from STRINGS, which is filled once when the class loads.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DirectoryMonitorRequest implements Request<DirectoryMonitorRequestHandler> {
   private final String name;
   private final DirectoryMonitor monitor;
   private static final String[] STRINGS = {decodeString(toKeyChars("")),
         decodeString(toKeyChars(""))};

   public DirectoryMonitorRequest(String name, DirectoryMonitor monitor) {
      Assert.notNull(name);
      this.name = name;
      Assert.notNull(monitor);
      this.monitor = monitor;
   }

   /**
    * The true result does not depend on what handleMonitorRequest did; only an exception from it
    * changes the outcome.
    */
   public boolean accept(DirectoryMonitorRequestHandler handler, EventContext context) throws RequestException {
      handler.handleMonitorRequest(this, context);
      return true;
   }

   public void onNotHandled() throws RequestException {
      throw new RequestNotHandledException(this);
   }

   public String getName() {
      return this.name;
   }

   public DirectoryMonitor getMonitor() {
      return this.monitor;
   }

   @Override
   public String toString() {
      // Unlike the name, the monitor is appended without surrounding quote characters.
      return STRINGS[1] + this.name + '\'' + STRINGS[0] + this.monitor + '}';
   }

   // Decodes the obfuscated string table.
   private static char[] toKeyChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length < 2) {
         chars[0] = (char)(chars[0] ^ 9);
      }

      return chars;
   }

   private static String decodeString(char[] chars) {
      int length = chars.length;
      char[] buffer = chars;
      // The key cycles through five values by index; for example, position 7 uses the key for 7 %
      // 5 = 2.
      for (int i = 0; (length = length) > i; ++i) {
         char[] target = buffer;
         int index = i;
         char current = buffer[i];
         int keyIndex = i % 5;
         byte key;
         switch (keyIndex) {
            case 0:
               key = 78;
               break;
            case 1:
               key = 54;
               break;
            case 2:
               key = 100;
               break;
            case 3:
               key = 15;
               break;
            default:
               key = 9;
         }

         // Writes back into the same array it reads from, so the call changes the input array.
         target[index] = (char)(current ^ key);
      }

      return (new String(buffer)).intern();
   }
}
