/*
 * Menu entry for a settings panel that shows the given tab contents under one icon. Its name and
 * label text come from string constants that are decoded once, when the class initialises. The
 * constructor passes the icon to the superclass, then lays out and adds the tabs, and getText
 * looks its decoded key up in the inherited resources.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.searching;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.inet.mft.subsystems.gui.TabbedPanelItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class SearchSettingsItem extends TabbedPanelItem {

  private static final Icon icon23;
  private static final String[] strings = {
    decode(toChars("")),
    decode(toChars(""))
  };

  static {
    // The icon is loaded as a class-path resource, resolved relative to this class, from a decoded
    // path.
    icon23 = new ImageIcon(SearchSettingsItem.class.getResource(decode(toChars(""))), "");
  }

  public SearchSettingsItem(TabContent... contents) {
    super(icon23);
    initLayout();
    addTabs(contents);
  }

  public String getName()
  {
    return strings[0];
  }

  public String getText()
  {
    return resources.getString(strings[1]);
  }

  // Single-character constants get an extra XOR before decoding.
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x4b;
    }
    return chars;
  }

  // Decodes an encoded string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    // The key cycles with the index mod 5: index 7 gives 7 % 5 = 2 and so key 17, and index 4
    // falls to the default key 75.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 40;
          break;
        case 1:
          key = 5;
          break;
        case 2:
          key = 17;
          break;
        case 3:
          key = 12;
          break;
        default:
          key = 75;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning lets equal decoded constants share one String instance.
    return new String(chars).intern();
  }
}
