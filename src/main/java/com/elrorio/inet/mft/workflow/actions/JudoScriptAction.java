/*
 * Runs a script supplied as text by writing it to a temporary file and passing that file's
 * absolute path to a JudoEngine. initScriptFile creates the file and fills it, and the engine runs
 * it. cleanup deletes the file from a finally block, so it is removed whether the script succeeds
 * or throws. The result message is set only after runScript returns normally.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;
import com.judoscript.JudoEngine;

import java.io.File;
import java.io.FileOutputStream;

public class JudoScriptAction extends AbstractAction {

    protected static final String DESCRIPTION = decodeString(decodeChars(""));
    /**
     * Indexes 0 and 1 are the suffix and prefix for File.createTempFile, index 2 is the success
     * message, and index 3 goes to the superclass constructor.
     */
    private static final String[] strings = {decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))};
    protected static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(decodeChars("")), new MemoField(), true, false),
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };
    protected String script;
    /**
     * Set fresh on each run by initScriptFile and deleted again by cleanup.
     */
    protected File scriptFile;

    public JudoScriptAction() {
        super(strings[3]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setScript(String script) {
        Assert.isValidString(script);
        this.script = script;
    }

    @Override
    protected void execute() throws Exception {
        runScript();
        setResultMessage();
    }

    protected void runScript() throws Exception {
        try {
            initScriptFile();

            JudoEngine judoengine = new JudoEngine();
            // The engine reads the script from the file path rather than from the script text.
            judoengine.runScript(scriptFile.getAbsolutePath(), null, null);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = strings[2];
    }

    protected void initScriptFile() throws Exception {
        // createTempFile creates a new, uniquely named empty file in the default temporary
        // directory, so concurrent runs do not share a file.
        scriptFile = File.createTempFile(strings[1], strings[0]);
        writeScriptData();
    }

    protected void writeScriptData() throws Exception {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(scriptFile);
            // getBytes without a charset encodes the text with the platform default charset.
            outputStream.write(script.getBytes());
        } finally {
            IOTools.close(outputStream);
        }
    }

    protected void cleanup() {
        // Removes the temporary file created in initScriptFile. The boolean result of delete is
        // not checked.
        scriptFile.delete();
    }

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 24;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5. For example, index 6 gives
     * 6 % 5 = 1 and key 11. The decoded string is interned.
     */
    private static String decodeString(char[] data) {
        for(int i = 0, length = data.length; i < length; i++) {
            char c = data[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 24;
            }
            data[i] = (char)(c ^ key);
        }
        return new String(data).intern();
    }
}
