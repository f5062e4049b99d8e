/*
 * Carries a name and a Contact to a ConfigurationRequestHandler through the Request dispatch
 * contract. accept hands the request to the handler and reports true. onNotHandled raises
 * RequestNotHandledException when no handler took the request. The constructor checks both fields
 * for null, and they never change afterward, so the getters and toString can rely on them. STRINGS
 * holds literal text built once at class load by passing each entry through toKeyChars and then
 * decodeString.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ContactRequest2 implements Request<ConfigurationRequestHandler> {
   private final String name;
   private final Contact contact;
   private static final String[] STRINGS = {decodeString(toKeyChars("")),
         decodeString(toKeyChars(""))};

   public ContactRequest2(String name, Contact contact) {
      Assert.notNull(name);
      this.name = name;
      Assert.notNull(contact);
      this.contact = contact;
   }

   public String getName() {
      return this.name;
   }

   public Contact getContact() {
      return this.contact;
   }

   /**
    * Always reports true once handler.handle returns; any RequestException from the handler
    * propagates unchanged.
    */
   public boolean accept(ConfigurationRequestHandler handler, EventContext context) throws RequestException {
      handler.handle(this, context);
      return true;
   }

   public void onNotHandled() throws RequestException {
      throw new RequestNotHandledException(this);
   }

   @Override
   public String toString() {
      // STRINGS[1] comes before the name and STRINGS[0] before the contact, so the order of
      // entries in the array differs from the order in the output.
      return STRINGS[1] + this.name + '\'' + STRINGS[0] + this.contact + '\'' + '}';
   }

   // Decodes the obfuscated string table.
   private static char[] toKeyChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length < 2) {
         chars[0] = (char)(chars[0] ^ 60);
      }

      return chars;
   }

   private static String decodeString(char[] chars) {
      int length = chars.length;
      char[] buffer = chars;
      // Each char is XORed in place with a key picked by its position modulo 5, so the same key
      // repeats every five characters; the buffer is the caller's array, not a copy.
      for (int i = 0; (length = length) > i; ++i) {
         char[] target = buffer;
         int index = i;
         char current = buffer[i];
         int keyIndex = i % 5;
         byte key;
         switch (keyIndex) {
            case 0:
               key = 29;
               break;
            case 1:
               key = 120;
               break;
            case 2:
               key = 32;
               break;
            case 3:
               key = 75;
               break;
            default:
               key = 60;
         }

         target[index] = (char)(current ^ key);
      }

      // intern returns the pooled canonical instance, so equal results share one String.
      return (new String(buffer)).intern();
   }
}
