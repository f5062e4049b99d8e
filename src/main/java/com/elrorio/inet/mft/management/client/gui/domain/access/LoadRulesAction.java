package com.elrorio.inet.mft.management.client.gui.domain.access;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.operation.AccessRulesFetchTask;
import com.elrorio.inet.mft.subsystems.gui.operation.AccessRulesFetchCallback;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class LoadRulesAction extends ContextAction implements AccessRulesFetchCallback {

    private final IpAccessPanel panel;
    private final AccessRulesFetchTask operation;

    private static final String name = xorToString(xorChars(""));
    private static final String description = xorToString(xorChars(""));

    public LoadRulesAction(EventContext context, IpAccessPanel panel) {
        super(context, name, description);
        Assert.notNull(panel);
        this.panel = panel;
        operation = new AccessRulesFetchTask(new BusyDialog(Registry.getFrame()), new ErrorReporter(Registry.getFrame()));
    }

    public void actionPerformed(ActionEvent e) {
        operation.fetchAccessRules(this, panel.getName());
    }

    public void onRules(AccessRulesFetchTask task, IPAccessRule[] rules) {
        panel.setRules(rules);
    }

    public void onComplete(AccessRulesFetchTask task) {
    }

    // Decodes the obfuscated string constants.
    private static char[] xorChars(String plainText) {
        char[] chars = plainText.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ '\u0019');
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char ch;
            switch (i % 5) {
                case '\u0000':
                    ch = '%';
                    break;
                case '\u0001':
                    ch = '\u0007';
                    break;
                case '\u0002':
                    ch = '\u0003';
                    break;
                case '\u0003':
                    ch = 'F';
                    break;
                default:
                    ch = '\u0019';
                    break;
            }
            chars[i] = (char) (chars[i] ^ ch);
        }
        return (new String(chars).intern());
    }
}
