/*
 * Carries a name and a non-negative count to a ManagementRequestHandler, whose handle result
 * becomes accept's result. The handler may also set a label. Construction rejects a null name and
 * a negative count. The label stays null until setLabel is called, and setLabel rejects null.
 * onNotHandled throws RequestNotHandledException, and toString shows the name, count and label
 * with literal text from STRINGS.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class IndexedRequest implements Request<ManagementRequestHandler> {
   private final String name;
   private final int count;
   private String label;
   private static final String[] STRINGS = {decodeString(toKeyChars("")), decodeString(toKeyChars("")),
         decodeString(toKeyChars("")),
         decodeString(toKeyChars(""))};

   public IndexedRequest(String name, int count) {
      Assert.notNull(name);
      this.name = name;
      // Zero passes and -1 fails; the int count is widened to long for the comparison, and
      // STRINGS[3] is the message given to Assert.
      Assert.greaterOrEqual(count, 0L, STRINGS[3]);
      this.count = count;
   }

   public boolean accept(ManagementRequestHandler handler, EventContext context) throws RequestException {
      // Passes the handler's boolean straight through rather than always returning true.
      return handler.handle(this, context);
   }

   public void onNotHandled() throws RequestException {
      throw new RequestNotHandledException(this);
   }

   public String getName() {
      return this.name;
   }

   public int getCount() {
      return this.count;
   }

   public String getLabel() {
      return this.label;
   }

   public void setLabel(String label) {
      Assert.notNull(label);
      this.label = label;
   }

   @Override
   public String toString() {
      // A label that was never set prints as "null" between the quotes.
      return STRINGS[2] + this.name + '\'' + STRINGS[0] + this.count + STRINGS[1] + this.label + '\'' + '}';
   }

   // Decodes the obfuscated string table.
   private static char[] toKeyChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length < 2) {
         chars[0] = (char)(chars[0] ^ 95);
      }

      return chars;
   }

   private static String decodeString(char[] chars) {
      int length = chars.length;
      char[] buffer = chars;
      // XORs each char in place with one of five keys chosen by i % 5.
      for (int i = 0; (length = length) > i; ++i) {
         char[] target = buffer;
         int index = i;
         char current = buffer[i];
         int keyIndex = i % 5;
         byte key;
         switch (keyIndex) {
            case 0:
               key = 119;
               break;
            case 1:
               key = 117;
               break;
            case 2:
               key = 108;
               break;
            case 3:
               key = 19;
               break;
            default:
               key = 95;
         }

         target[index] = (char)(current ^ key);
      }

      return (new String(buffer)).intern();
   }
}
