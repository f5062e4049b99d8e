package com.elrorio.inet.mft.management.client.gui.domain.access;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class DeleteRuleAction extends ContextAction {

    private static final String CONFIRM_MESSAGE = xorToString(xorChars(""));
    private static final String CONFIRM_TITLE = xorToString(xorChars(""));
    private static final String name = xorToString(xorChars(""));
    private static final String description = xorToString(xorChars(""));

    private JTable table;

    public DeleteRuleAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int pos = table.getSelectedRow();
        if (pos == -1) {
            return;
        }
        
        IpAccessTableModel model = (IpAccessTableModel)table.getModel();
        List rules = new ArrayList(Arrays.asList(model.getRules()));
        if (confirmDelete((IPAccessRule)rules.remove(pos))) {
            model.setRules((IPAccessRule[])rules.toArray(new IPAccessRule[rules.size()]));
        }
    }

    private boolean confirmDelete(IPAccessRule rule) {
        return new Confirmation(
                context,
                CONFIRM_TITLE,
                CONFIRM_MESSAGE
        ).show(rule.getAddressMask());
    }

    // Decodes the obfuscated string constants.
    private static char[] xorChars(String plainText) {
        char[] chars = plainText.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 'r');
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char ch;
            switch (i % 5) {
                case '\u0000':
                    ch = '\u001f';
                    break;
                case '\u0001':
                    ch = '\u007f';
                    break;
                case '\u0002':
                    ch = 'r';
                    break;
                case '\u0003':
                    ch = '{';
                    break;
                default:
                    ch = 'r';
                    break;
            }
            chars[i] = (char) (chars[i] ^ ch);
        }
        return (new String(chars).intern());
    }
}
