package com.elrorio.inet.mft.management.client.gui.domain.access;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.WizardStepPanel;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class RulePanel extends WizardStepPanel {

    private static final String ipv4Pattern = xorToString(xorChars(""));
    private static final String ipv6Pattern = xorToString(xorChars(""));
    private static final String title = xorToString(xorChars(""));
    private static final String helpText = xorToString(xorChars(""));
    private static final String addressLabelText = xorToString(xorChars(""));
    private static final String reasonLabelText = xorToString(xorChars(""));
    private static final String allowLabelText = xorToString(xorChars(""));
    private static final String denyLabelText = xorToString(xorChars(""));
    
    private static final String errorTitle = xorToString(xorChars(""));
    private static final String addressError = xorToString(xorChars(""));

    private static final int TEXT_COLUMNS = 15;

    private final JTextField addressField;
    private final JTextField reasonField;
    private final JRadioButton allowButton;
    private final JRadioButton denyButton;

    public RulePanel(EventContext context) {
        super(context, new GridBagPanel());

        boolean shared = IpAccessPanel.sharedFlag;
        GridBagPanel layout = (GridBagPanel)body;

        addressField = new JTextField(TEXT_COLUMNS);
        layout.addLine(
                new MarkedLabel(new StringResource(this.context, addressLabelText).toString()),
                addressField
        );

        reasonField = new JTextField(TEXT_COLUMNS);
        layout.addLine(
                new JLabel(new StringResource(this.context, reasonLabelText).toString()),
                reasonField
        );

        ButtonGroup group = new ButtonGroup();
        allowButton = new JRadioButton(new StringResource(this.context, allowLabelText).toString());
        layout.addLine(allowButton);
        group.add(allowButton);
        allowButton.setSelected(true);

        denyButton = new JRadioButton(new StringResource(this.context, denyLabelText).toString());
        layout.addLine(denyButton);
        group.add(denyButton);

        header.setMessage(toString(), getHelpText());

        initLayout();
        
        if (shared) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }
    
    private void initLayout() {
        applyBorder();
        bindClipboard();
    }
    
    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(addressField);
        Registry.getClipboardMenuController().bind(reasonField);
    }
    
    private void applyBorder() {
        body.setBorder(UITools.createRecommendedBorder());
    }
    
    public String getHelpText() {
        return new StringResource(context, helpText).toString();
    }

    public IPAccessRule getRule() {
        String rule = addressField.getText();
        String reason = reasonField.getText();
        boolean allow = allowButton.isSelected();
        return new IPAccessRule(rule, reason, allow);
    }

    public void setRule(IPAccessRule rule) {
        addressField.setText(rule.getAddressMask());
        reasonField.setText(rule.getReason());
        allowButton.setSelected(rule.isAllowed());
        denyButton.setSelected(!rule.isAllowed());
    }

    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(addressField, addressError);
            ComponentVerifier.isTrue(
                    addressField.getText().matches(ipv4Pattern)
                    || addressField.getText().matches(ipv6Pattern),
                    addressField,
                    addressError);
        } catch (VerificationException e) {
            new Notification(
                    context,
                    errorTitle,
                    e.getMessage()
            ).show();
            e.getComponent().requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return new StringResource(context, title).toString();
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
                case 0:
                    ch = '\u0006';
                    break;
                case 1:
                    ch = 't';
                    break;
                case 2:
                    ch = '#';
                    break;
                case 3:
                    ch = 'l';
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
