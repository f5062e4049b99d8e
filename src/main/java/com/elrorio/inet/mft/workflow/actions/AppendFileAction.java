/*
 * Appends a configured message and then the EOL value to a file. execute opens the file for
 * appending, writes the message bytes followed by the EOL bytes, closes the stream in a finally
 * block, and then sets a result message formatted with the file path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.MemoField;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * <p>This action appends data to a file</p>
 */
public class AppendFileAction extends AbstractAction {

    protected static final String DESCRIPTION = decodeString(decodeChars(""));
    protected static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeString(decodeChars("")), new FileField(), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new MemoField(), true, false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };
    protected static final String EOL = System.getProperty(decodeString(decodeChars("")));

    protected String file;
    protected String message;
    /**
     * Opened by initOutput and closed by cleanup within a single appendMessage call.
     */
    protected OutputStream output;

    public AppendFileAction() {
        super(decodedStrings[0]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setFile(String file) {
        Assert.notNull(file);
        this.file = file;
    }

    public void setMessage(String message) {
        Assert.notNull(message);
        this.message = message;
    }

    @Override
    protected void execute() throws Exception {
        appendMessage();
        setResultMessage();
    }

    protected void appendMessage() throws Exception {
        // initOutput sits outside the try, so if opening fails, cleanup is skipped and there is no
        // stream to close.
        initOutput();
        try {
            writeMessage();
            // EOL comes after the message, so each run ends its own line and the next append
            // starts on a fresh one.
            writeEol();
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        // Reached only after the append succeeded, since any exception from appendMessage skips
        // it.
        resultMessage = String.format(decodedStrings[1], file);
    }

    protected void initOutput() throws Exception {
        // true selects append mode; the file is created if it does not exist.
        output = new FileOutputStream(file, true);
    }

    protected void writeMessage() throws Exception {
        // getBytes() with no argument uses the platform default charset.
        output.write(message.getBytes());
    }

    protected void writeEol() throws Exception {
        output.write(EOL.getBytes());
    }

    protected void cleanup() {
        IOTools.close(output);
    }


    /**
     * Index 0 is the name passed to the superclass; index 1 formats the result message with the
     * file path.
     */
    private final static String[] decodedStrings;
    static {
        decodedStrings = new String[2];
        decodedStrings[0] = decodeString(decodeChars(""));
        decodedStrings[1] = decodeString(decodeChars(""));
    }


    private static char[] decodeChars(String chars) {
        char[] result = chars.toCharArray();
        if (result.length < 2) {
            result[0] ^= 61;
        }
        return result;
    }

    private static String decodeString(char[] chars) {
        char[] result = chars;
        for (int i = 0, length = result.length; i < length; i += 1) {
            // Each character is XORed in place with a key chosen by its index mod 5; the result is
            // interned.
            result[i] ^= i % 5 == 0 ? 127 : i % 5 == 1 ? 24 : i % 5 == 2 ? 92 : i % 5 == 3 ? 42 : 61;
        }
        return new String(result).intern();
    }
}
