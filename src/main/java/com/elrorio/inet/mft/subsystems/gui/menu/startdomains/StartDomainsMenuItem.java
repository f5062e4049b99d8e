/*
 * Defines a menu entry whose two label strings are built once, when the class loads, by passing
 * each literal through toChars and then decode. The constructor hands both strings, the
 * accelerator and the handler to MenuEntry. The public static state field is read by
 * StartDomainsPresenter.create.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.startdomains;

import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;

import javax.swing.KeyStroke;

public class StartDomainsMenuItem extends MenuEntry {
   /**
    * Read by StartDomainsPresenter.create, where a nonzero value makes it invert
    * AbstractEvent.flag.
    */
   public static int state;
   /**
    * Static initialization fills keys before any constructor can run, so keys[0] and keys[1] are
    * ready as MenuEntry's first two arguments.
    */
   private static final String[] keys = new String[] {
      decode(toChars("")),
      decode(toChars(""))
                                                };

   public StartDomainsMenuItem(KeyStroke acceleratorKey, MenuActionHandler actionHandler) {
      super(keys[0], keys[1], acceleratorKey, actionHandler);
   }

   /**
    * Only an array with fewer than two chars has element 0 XORed with 0x53; longer arrays come
    * back unchanged.
    */
   private static char[] toChars(String str) {
      char[] arr = str.toCharArray();
      if (arr.length < 2) {
         arr[0] ^= 0x53;
      }
      return arr;
   }

   // Decodes an encrypted string constant
   private static String decode(char[] arr) {
      // XORs each char in place with a mask chosen by i % 5; for example, index 7 gives 7 % 5 = 2
      // and mask 17. Applying the same cycle twice restores the input, because XOR undoes itself.
      for (int i = 0, n = arr.length; n > i; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 31;
               break;
            case 1:
               mask = 56;
               break;
            case 2:
               mask = 17;
               break;
            case 3:
               mask = 120;
               break;
            default:
               mask = 83;
               break;
         }
         arr[i] = (char) (arr[i] ^ mask);
      }
      // intern() makes equal results share one String instance.
      return (new String(arr)).intern();
   }
}
