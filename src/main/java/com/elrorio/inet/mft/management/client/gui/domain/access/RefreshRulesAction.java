package com.elrorio.inet.mft.management.client.gui.domain.access;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RefreshRulesAction extends ContextAction {

    private final IpAccessPanel panel;
    
    private static final String[] messages;
    
    static {
        messages = new String[] {
                xorToString(xorChars("")),
                xorToString(xorChars("")),
        };
    }
    
    public RefreshRulesAction(EventContext context, IpAccessPanel panel) {
        super(context, messages[1], messages[0]);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.writeRulesToModel();
    }

    // Decodes the obfuscated string constants.
    private static char[] xorChars(String plainText) {
        char[] chars = plainText.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 'q');
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char ch;
            switch (i % 5) {
                case '\u0000':
                    ch = '+';
                    break;
                case '\u0001':
                    ch = '{';
                    break;
                case '\u0002':
                    ch = 'u';
                    break;
                case '\u0003':
                    ch = '{';
                    break;
                default:
                    ch = 'q';
                    break;
            }
            chars[i] = (char) (chars[i] ^ ch);
        }
        return (new String(chars).intern());
    }
}
