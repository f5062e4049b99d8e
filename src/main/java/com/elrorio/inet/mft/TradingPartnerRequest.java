/*
 * Carries a name to a TradingPartnerRequestHandler, which can store a TradingPartner on the
 * request with setPartner; the caller then reads it with getPartner. The name is required at
 * construction. The partner stays null until set, and setPartner rejects null. accept returns true
 * after the handler call, and onNotHandled throws RequestNotHandledException. toString shows the
 * name and partner with literal text from STRINGS.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class TradingPartnerRequest implements Request<TradingPartnerRequestHandler> {
   private final String name;
   /**
    * Not final because it is filled after construction; null here means no handler has set it.
    */
   private TradingPartner partner;
   private static final String[] STRINGS = {decodeString(toKeyChars("")),
         decodeString(toKeyChars(""))};

   public TradingPartnerRequest(String name) {
      Assert.notNull(name);
      this.name = name;
   }

   public boolean accept(TradingPartnerRequestHandler handler, EventContext context) throws RequestException {
      handler.handle(this, context);
      return true;
   }

   public void onNotHandled() throws RequestException {
      throw new RequestNotHandledException(this);
   }

   public String getName() {
      return this.name;
   }

   public TradingPartner getPartner() {
      return this.partner;
   }

   public void setPartner(TradingPartner partner) {
      Assert.notNull(partner);
      this.partner = partner;
   }

   @Override
   public String toString() {
      // A partner that was never set prints as "null".
      return STRINGS[0] + this.name + '\'' + STRINGS[1] + this.partner + '}';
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
      // XORs each char in place with one of five keys chosen by i % 5.
      for (int i = 0; (length = length) > i; ++i) {
         char[] target = buffer;
         int index = i;
         char current = buffer[i];
         int keyIndex = i % 5;
         byte key;
         switch (keyIndex) {
            case 0:
               key = 110;
               break;
            case 1:
               key = 103;
               break;
            case 2:
               key = 66;
               break;
            case 3:
               key = 9;
               break;
            default:
               key = 61;
         }

         target[index] = (char)(current ^ key);
      }

      return (new String(buffer)).intern();
   }
}
