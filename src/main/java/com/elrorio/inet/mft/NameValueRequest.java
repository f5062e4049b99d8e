/*
 * Carries a fixed name and value pair to a NameValueRequestHandler. The constructor rejects a null
 * name and checks the value with Assert.isValidString before storing it; both fields then never
 * change. accept returns true after the handler call. onNotHandled throws
 * RequestNotHandledException, so an unhandled pair is reported. toString quotes both name and
 * value, with literal text taken from STRINGS.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NameValueRequest implements Request<NameValueRequestHandler> {
   private final String name;
   private final String value;
   private static final String[] STRINGS = {decodeString(toKeyChars("")),
         decodeString(toKeyChars(""))};

   public NameValueRequest(String name, String value) {
      Assert.notNull(name);
      this.name = name;
      // The value is checked by a different assertion than the name, so the inputs it accepts
      // follow Assert.isValidString rather than a plain null check.
      Assert.isValidString(value);
      this.value = value;
   }

   public boolean accept(NameValueRequestHandler handler, EventContext context) throws RequestException {
      handler.handle(this, context);
      return true;
   }

   public void onNotHandled() throws RequestException {
      throw new RequestNotHandledException(this);
   }

   public String getName() {
      return this.name;
   }

   public String getValue() {
      return this.value;
   }

   @Override
   public String toString() {
      return STRINGS[1] + this.name + '\'' + STRINGS[0] + this.value + '\'' + '}';
   }

   // Decodes the obfuscated string table.
   private static char[] toKeyChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length < 2) {
         chars[0] = (char)(chars[0] ^ 61);
      }

      return chars;
   }

   private static String decodeString(char[] chars) {
      int length = chars.length;
      char[] buffer = chars;
      // XORs each char in place using key index i % 5; the result is then interned.
      for (int i = 0; (length = length) > i; ++i) {
         char[] target = buffer;
         int index = i;
         char current = buffer[i];
         int keyIndex = i % 5;
         byte key;
         switch (keyIndex) {
            case 0:
               key = 58;
               break;
            case 1:
               key = 41;
               break;
            case 2:
               key = 97;
               break;
            case 3:
               key = 115;
               break;
            default:
               key = 61;
         }

         target[index] = (char)(current ^ key);
      }

      return (new String(buffer)).intern();
   }
}
