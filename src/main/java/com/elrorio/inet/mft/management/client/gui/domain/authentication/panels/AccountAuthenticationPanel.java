/*
 * Lays out an editor panel for AccountAuthenticationServiceDescriptor as a BorderLayout with a
 * scrollable content area and a row of buttons beneath it. The no-argument constructor builds the
 * model and layout. The descriptor constructor then loads its argument through setDescriptor, so
 * the components must exist before it runs. Callers use accepts to choose this editor, then
 * getDescriptor, setDescriptor and isCorrect through the ServiceDescriptorEditor interface.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel intended to edit AccountAuthenticationServiceDescriptor.
 */
public class AccountAuthenticationPanel extends JPanel implements ServiceDescriptorEditor {



    /**
     * initModel runs before buildLayout, so anything the layout reads from the model already
     * exists when the components are built.
     */
    public AccountAuthenticationPanel() {
        initModel();
        buildLayout();
    }

    /**
     * Chains to the no-argument constructor first, so setDescriptor always acts on a fully built
     * panel.
     */
    public AccountAuthenticationPanel(AccountAuthenticationServiceDescriptor d) {
        this();
        setDescriptor(d);
    }

    /**
     * A type check only, so null returns false and any subclass of
     * AccountAuthenticationServiceDescriptor is accepted.
     */
    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof AccountAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        AccountAuthenticationServiceDescriptor descriptor = new AccountAuthenticationServiceDescriptor();

        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // The unchecked cast throws ClassCastException for any other descriptor type, so callers
        // should check accepts first; null passes the cast.
        AccountAuthenticationServiceDescriptor d = (AccountAuthenticationServiceDescriptor) descriptor;

    }

    public void reset() {

    }

    public void apply() {

    }

    /**
     * Always reports valid, so callers that gate on isCorrect are never stopped by this panel.
     */
    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        return strings[2];
    }

    private void initModel() {

    }

    /**
     * strings[1] and strings[0] are the BorderLayout constraints for the scroll area and the
     * buttons panel, so those two table entries must remain valid constraint names.
     */
    private void buildLayout() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createScrollContent()), strings[1]);
        add(createButtonsPanel(), strings[0]);
    }

    private JPanel createScrollContent() {
        JPanel p = new JPanel();

        return p;
    }

    private JPanel createButtonsPanel() {
        JButton[] buttons = new JButton[] {

        };
        return UITools.createButtonsPanel(buttons, 2);
    }

    // XOR-decodes the string constants.
    private static char[] decodeChars(String input) {
        // Changes a one-character input by XOR with a fixed mask; a longer input is returned as
        // its unchanged char array.
        char chars[] = input.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 0x21);
        return chars;
    }

    /**
     * Works in place on the array it is given, then builds a String from it.
     */
    private static String decodeString(char input[]) {
        int length = input.length;
        char chars[] = input;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key = 0;
            // The key repeats every five positions: index 7 gives 7 % 5 = 2 and uses the third
            // key, as do indexes 2 and 12.
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;

                case 1:
                    key = 65;
                    break;

                case 2:
                    key = 5;
                    break;

                case 3:
                    key = 89;
                    break;

                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        // intern returns the JVM's canonical instance, so equal results share one String object.
        return new String(chars).intern();
    }

    /**
     * Filled once during class initialization; the index each call site uses fixes what each slot
     * must hold.
     */
    private static final String strings[] = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
}
