package com.elrorio.inet.mft.management.client.gui.domain.access;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainStopListener;
import com.elrorio.inet.mft.subsystems.gui.operation.SetAccessRulesTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ApplyRulesAction extends ContextAction implements DomainStopListener {

    private final IpAccessPanel panel;
    private final SetAccessRulesTask operation;

    private static final String[] messages;
    static {
        messages = new String[] {
                xorToString(xorChars("")),
                xorToString(xorChars("")),
                xorToString(xorChars("")),
                xorToString(xorChars("")),
        };
    }

    public ApplyRulesAction(EventContext context, IpAccessPanel panel) {
        super(context, messages[1], messages[0]);
        Assert.notNull(panel);
        this.panel = panel;
        operation = new SetAccessRulesTask(new BusyDialog(Registry.getFrame()), new ErrorReporter(Registry.getFrame()));
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (!hasLicense()) {
                return;
            }

            IPAccessRule[] rules = panel.getRules();
            String domain = panel.getName();

            operation.execute(this, domain, rules);
        } catch (Throwable ex) {
            new ErrorEvent(context, ex, true).fire();
        }
    }

    public void onSuccess(SetAccessRulesTask task) {
        panel.readRulesFromModel();
    }

    public void onFailure(SetAccessRulesTask task) {
    }

    private boolean hasLicense() throws Throwable {
        if (!Registry.getServerParameters().allowsDescriptor(IPAccessServiceDescriptor.class)) {
            showLicenseNotice(Registry.getServerParameters().getLicense().getType());
            return false;
        }
        return true;
    }

    private void showLicenseNotice(String type) {
        new Notification(context, messages[2], messages[3], 0).show(type);
    }

    // Decodes the obfuscated string constants.
    private static char[] xorChars(String plainText) {
        char[] chars = plainText.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ '!');
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char ch;
            switch (i % 5) {
                case '\u0000':
                    ch = 'z';
                    break;
                case '\u0001':
                    ch = '"';
                    break;
                case '\u0002':
                    ch = '9';
                    break;
                case '\u0003':
                    ch = '\u001d';
                    break;
                default:
                    ch = '!';
                    break;
            }
            chars[i] = (char) (chars[i] ^ ch);
        }
        return (new String(chars).intern());
    }
}
