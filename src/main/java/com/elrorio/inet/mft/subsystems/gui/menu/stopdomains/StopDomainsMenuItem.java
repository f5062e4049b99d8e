/*
 * Defines a menu entry whose two label strings are decoded once, when the class loads, through
 * toChars and decode. The constructor passes them, with the shortcut and handler, to MenuEntry.
 * The public static boolean state is read by StopDomainsPresenter.create.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.stopdomains;

import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;

import javax.swing.KeyStroke;

public class StopDomainsMenuItem extends MenuEntry {
   /**
    * When this is true, StopDomainsPresenter.create inverts AbstractEvent.flag.
    */
   public static boolean state;
   /**
    * Filled during static initialization, so both entries exist before the constructor reads
    * keys[0] and keys[1].
    */
   private final static String[] keys  = new String[]{
      decode(toChars("")),
      decode(toChars("")),
                                          };

   public StopDomainsMenuItem(KeyStroke shortcut, MenuActionHandler handler) {
      super(keys[0], keys[1], shortcut, handler);
   }

   /**
    * Element 0 is XORed with 0x61 only when the array holds fewer than two chars; other arrays
    * pass through unchanged.
    */
   private static char[] toChars(String str) {
      char[] arr = str.toCharArray();
      if (arr.length < 2) {
         arr[0] ^= 0x61;
      }
      return arr;
   }

   // Decodes an encrypted string constant
   private static String decode(char[] arr) {
      // The mask cycles 51, 102, 5, 65, 97 by i % 5; for example, index 9 gives 9 % 5 = 4, which
      // selects the default mask 97.
      for (int i = 0, n = arr.length; n > i; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 51;
               break;
            case 1:
               mask = 102;
               break;
            case 2:
               mask = 5;
               break;
            case 3:
               mask = 65;
               break;
            default:
               mask = 97;
               break;
         }
         arr[i] = (char) (arr[i] ^ mask);
      }
      // Interning lets equal decoded strings share one instance.
      return (new String(arr)).intern();
   }
}
