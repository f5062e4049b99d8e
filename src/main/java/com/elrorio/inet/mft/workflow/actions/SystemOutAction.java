/*
 * Prints a configured message to standard output as a workflow step and records a result message
 * built from the same text. execute prints first and then formats the result; both read the
 * message field set through setMessage.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

public class SystemOutAction extends AbstractAction {

    private static final String DESCRIPTION = decodeString(
        decodeChars("")
    );

    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(decodeChars("")),
                               new MemoField(), true, false),
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };

    /**
     * Set only through setMessage; it stays null until then.
     */
    private String message;

    public SystemOutAction() {
        super(stringTable[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setMessage(String message) {
        // No validation happens here; a null message is printed by println as the text null.
        this.message = message;
    }

    @Override
    protected void execute() throws Exception {
        printMessage();
        setResultMessage();
    }

    private void printMessage() {
        // Writes to the process's standard output stream with a line terminator appended.
        System.out.println(message);
    }

    private void setResultMessage() {
        // The message is the only argument substituted into the template in stringTable[1].
        resultMessage = String.format(stringTable[1], message);
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] decodeChars(String str) {
        char ac[] = str.toCharArray();
        if (ac.length < 2)
            ac[0] ^= '\b';
        return ac;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char ac[]) {
        int l = ac.length;
        for (int i = 0; l > i; i++) {
            char c = ac[i];
            int key;
            // The key repeats with period five by character index; for example, index 6 uses the
            // case-1 key. Each character is XORed in place.
            switch (i % 5) {
            case 0:
                key = '\023';
                break;

            case 1:
                key = '\n';
                break;

            case 2:
                key = '\177';
                break;

            case 3:
                key = '?';
                break;

            default:
                key = '\b';
                break;
            }
            ac[i] = (char)(c ^ key);
        }

        return new String(ac).intern();
    }
    /**
     * Index 0 is the action name given to the base constructor, and index 1 is the result-message
     * template.
     */
    private static final String[] stringTable = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };
}
