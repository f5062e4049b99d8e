package com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration;

import com.elrorio.inet.mft.subsystems.gui.TabbedPanelItem;
import com.elrorio.inet.mft.subsystems.gui.TabContent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class UiConfigurationItem extends TabbedPanelItem {

  private static final Icon icon24;
  private static final String[] strings = {
    decode(toChars("")),
    decode(toChars(""))
  };

  static {
    // The icon is loaded as a class-path resource, resolved relative to this class, from a decoded
    // path.
    icon24 = new ImageIcon(UiConfigurationItem.class.getResource(decode(toChars(""))), "");
  }

  public UiConfigurationItem(TabContent... contents) {
    super(icon24);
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
      chars[0] ^= 0x32;
    }
    return chars;
  }

  // Decodes an encoded string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    // The key depends on the index mod 5: index 3 gives key 103, and index 8 gives 8 % 5 = 3 and
    // so key 103 again.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 106;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 25;
          break;
        case 3:
          key = 103;
          break;
        default:
          key = 50;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning lets equal decoded constants share one String instance.
    return new String(chars).intern();
  }
}
