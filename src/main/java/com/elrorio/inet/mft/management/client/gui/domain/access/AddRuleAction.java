package com.elrorio.inet.mft.management.client.gui.domain.access;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddRuleAction extends ContextAction {

    private final JTable table;
    
    private static final String[] messages;
    
    static {
        messages = new String[] {
                xorToString(xorChars("")),
                xorToString(xorChars("")),
                xorToString(xorChars("")),
                xorToString(xorChars("")),
        };
    }
    
    public AddRuleAction(EventContext context, JTable table) {
        super(context, messages[1], messages[0]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        boolean shared = IpAccessPanel.sharedFlag;
        IpAccessTableModel model = (IpAccessTableModel)table.getModel();
        RuleDialog dialog = new RuleDialog(context);
        IPAccessRule rule;
        do {
            if (runDialog(dialog)) {
                return;
            }
            
            rule = dialog.getRule();
            if (!model.containsRule(rule)) {
                break;
            }
            new Notification(
                context,
                messages[2],
                messages[3],
                0
            ).show(rule.getAddressMask());
        } while (!shared);
        model.addRule(rule);
    }

    private boolean runDialog(RuleDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    // Decodes the obfuscated string constants.
    private static char[] xorChars(String plainText) {
        char[] chars = plainText.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 'I');
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char ch;
            switch (i % 5) {
                case '\u0000':
                    ch = ']';
                    break;
                case '\u0001':
                    ch = '<';
                    break;
                case '\u0002':
                    ch = 'g';
                    break;
                case '\u0003':
                    ch = ',';
                    break;
                default:
                    ch = 'I';
                    break;
            }
            chars[i] = (char) (chars[i] ^ ch);
        }
        return (new String(chars).intern());
    }
}
