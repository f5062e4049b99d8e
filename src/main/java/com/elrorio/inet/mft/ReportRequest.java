/*
 * Carries a name and a Report to a ReportRequestHandler2. Both are checked for null at
 * construction and fixed afterward. accept reports true once the handler returns. onNotHandled
 * throws RequestNotHandledException, so a report request that nobody takes becomes an error.
 * toString prints the name in quotes and the report unquoted, with literal text from STRINGS built
 * once at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ReportRequest implements Request<ReportRequestHandler2> {
   private final String name;
   private final Report report;
   private static final String[] STRINGS = {decodeString(toKeyChars("")),
         decodeString(toKeyChars(""))};

   public ReportRequest(String name, Report report) {
      Assert.notNull(name);
      this.name = name;
      Assert.notNull(report);
      this.report = report;
   }

   /**
    * Returns true whatever the handler did; only an exception from handle changes the outcome.
    */
   public boolean accept(ReportRequestHandler2 handler, EventContext context) throws RequestException {
      handler.handle(this, context);
      return true;
   }

   public void onNotHandled() throws RequestException {
      throw new RequestNotHandledException(this);
   }

   public String getName() {
      return this.name;
   }

   public Report getReport() {
      return this.report;
   }

   @Override
   public String toString() {
      // STRINGS[0] comes first, then the quoted name, then STRINGS[1] before the report.
      return STRINGS[0] + this.name + '\'' + STRINGS[1] + this.report + '}';
   }

   // Decodes the obfuscated string table.
   private static char[] toKeyChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length < 2) {
         chars[0] = (char)(chars[0] ^ 114);
      }

      return chars;
   }

   private static String decodeString(char[] chars) {
      int length = chars.length;
      char[] buffer = chars;
      // Key choice repeats every five characters, so indexes 0 and 5 share a key.
      for (int i = 0; (length = length) > i; ++i) {
         char[] target = buffer;
         int index = i;
         char current = buffer[i];
         int keyIndex = i % 5;
         byte key;
         switch (keyIndex) {
            case 0:
               key = 85;
               break;
            case 1:
               key = 82;
               break;
            case 2:
               key = 72;
               break;
            case 3:
               key = 49;
               break;
            default:
               key = 114;
         }

         // The input array is overwritten in place; no copy is made before the String is built.
         target[index] = (char)(current ^ key);
      }

      return (new String(buffer)).intern();
   }
}
