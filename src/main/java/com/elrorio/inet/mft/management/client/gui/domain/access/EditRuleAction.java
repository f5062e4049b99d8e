package com.elrorio.inet.mft.management.client.gui.domain.access;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditRuleAction extends ContextAction {

    private static final String errorTitle = xorToString(xorChars(""));
    private static final String errorMessage = xorToString(xorChars(""));
    private static final String name = xorToString(xorChars(""));
    private static final String description = xorToString(xorChars(""));

    private JTable table;

    public EditRuleAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        boolean shared = IpAccessPanel.sharedFlag;
        int pos = table.getSelectedRow();
        if (pos == -1) {
            return;
        }

        IpAccessTableModel model = (IpAccessTableModel)table.getModel();
        IPAccessRule oldRule = model.getRule(pos);

        RuleDialog dialog = new RuleDialog(context, oldRule);
        IPAccessRule newRule;
        do {
            if (runDialog(dialog)) {
                return;
            }
            
            newRule = dialog.getRule();
            if (oldRule.equals(newRule) || !model.containsRule(newRule)) {
                break;
            }
            new Notification(
                    context,
                    errorTitle,
                    errorMessage,
                    0
            ).show(newRule.getAddressMask());
        } while (!shared);
        model.setRule(pos, newRule);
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
            chars[0] = (char) (chars[0] ^ 'D');
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char ch;
            switch (i % 5) {
                case '\u0000':
                    ch = 'F';
                    break;
                case '\u0001':
                    ch = 'B';
                    break;
                case '\u0002':
                    ch = 'q';
                    break;
                case '\u0003':
                    ch = '\u0004';
                    break;
                default:
                    ch = 'D';
                    break;
            }
            chars[i] = (char) (chars[i] ^ ch);
        }
        return (new String(chars).intern());
    }
}
