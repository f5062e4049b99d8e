package com.elrorio.inet.mft.management.client.gui.domain;

import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JPanel;

public class DomainTreeItem extends JPanel implements Identifiable, PopupMenuOwner, TreeItem {
    final DomainPanel domainPanel;
    private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public DomainTreeItem(DomainPanel domainPanel) {
        this.domainPanel = domainPanel;
    }

    public String getId() {
        return this.domainPanel.uuid;
    }

    public void showMenu(Component component, int x, int y) {
    }

    public String getText() {
        return this.domainPanel.resources.getString(strings[0], new Object[]{this.domainPanel.domainName, this.domainPanel.resources.getString(strings[1] + this.domainPanel.state.name())});
    }

    public Icon getIcon() {
        return DomainPanel.domainIcon;
    }

    // Single-character strings get an extra XOR before the main decoding pass
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 'e');
        }

        return chars;
    }

    // Decodes a string constant with a repeating five-character XOR key
    private static String xorDecode(char[] chars) {
        int index = 0;
        char[] elements = chars;
        int length = chars.length;

        for(int i = 0; i < length; ++i) {
            char key;
            switch(i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = '+';
                    break;
                case 2:
                    key = '`';
                    break;
                case 3:
                    key = '\u000b';
                    break;
                default:
                    key = 'e';
            }

            elements[index++] = (char)(elements[i] ^ key);
        }

        return (new String(elements)).intern();
    }
}
