/*
 * Sends one configured HTTP request as a workflow step and fails the step unless the response body
 * contains an expected text, compared without regard to case. Callers set the fields through the
 * setters, and DESCRIPTORS lists the configurable properties. execute opens an optional debug
 * file, builds a session and a request carrying up to five query name/value pairs, and checks the
 * body. The finally block closes the debug stream before the result message is set. debugStream is
 * instance state that initDebugStream, createSession and cleanup share, so these run in that order
 * within one executeRequest call.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ClientRequest;
import com.elrorio.inet.HttpSession2;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;

import java.io.FileOutputStream;
import java.io.PrintStream;

public class HttpRequestAction extends AbstractAction {

    protected static final String GET = decodeString(decodeChars(""));
    protected static final String POST = decodeString(decodeChars(""));
    protected static final String DESCRIPTION = decodeString(decodeChars(""));
    /**
     * Index 0 is the success result message, index 1 is a format pattern filled with
     * expectedResponse for the failure exception, and index 2 goes to the superclass constructor.
     */
    private static final String[] strings = {decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))};
    /**
     * Sixteen entries: fourteen built here and two inherited ones at the end. The second entry is
     * a choice restricted to the GET and POST constants, the third is a file field, and the rest
     * are string fields.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(new String[] {GET, POST}), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new FileField(), false, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };
    protected String url;
    protected String method;
    protected String debugFile;
    protected String expectedResponse;
    protected String parameter1;
    protected String parameter2;
    protected String parameter3;
    protected String parameter4;
    protected String parameter5;
    protected String value1;
    protected String value2;
    protected String value3;
    protected String value4;
    protected String value5;
    /**
     * Holds the debug file stream for one request. It is null when no debug file is configured,
     * and cleanup closes it once the request ends.
     */
    protected PrintStream debugStream;

    public HttpRequestAction() {
        super(strings[2]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

    public void setMethod(String method) {
        Assert.isValidString(method);
        this.method = method;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    public void setExpectedResponse(String expectedResponse) {
        Assert.isValidString(expectedResponse);
        // Lower-cased on the way in; assertExpectedResponse lower-cases both sides again anyway,
        // so the stored case never affects the match.
        this.expectedResponse = expectedResponse.toLowerCase();
    }

    public void setParameter1(String parameter1) {
        this.parameter1 = parameter1;
    }

    public void setParameter2(String parameter2) {
        this.parameter2 = parameter2;
    }

    public void setParameter3(String parameter3) {
        this.parameter3 = parameter3;
    }

    public void setParameter4(String parameter4) {
        this.parameter4 = parameter4;
    }

    public void setParameter5(String parameter5) {
        this.parameter5 = parameter5;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public void setValue4(String value4) {
        this.value4 = value4;
    }

    public void setValue5(String value5) {
        this.value5 = value5;
    }

    @Override
    protected void execute() throws Exception {
        // If the request or the body check throws, the exception leaves execute here and
        // setResultMessage never runs.
        executeRequest();
        setResultMessage();
    }

    protected void executeRequest() throws Exception {
        // The try/finally guarantees cleanup runs even when the request or the body check throws,
        // so the debug file is not left open.
        try {
            initDebugStream();

            HttpSession2 session = createSession();
            // Only the response body is read; the check below passes or fails on the body text
            // alone.
            String body = session.executeRequest(createRequest()).getBody();
            assertExpectedResponse(body);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = strings[0];
    }

    /**
     * Each numbered pair is added only when both its name and its value pass
     * StringTools.isValidString, in order 1 to 5. For example, parameter2 set with value2 left
     * unset adds nothing for slot 2, while slots 1 and 3 are still added if complete.
     */
    protected ClientRequest createRequest() throws Exception {
        ClientRequest request = new ClientRequest(url, method);
        if(StringTools.isValidString(parameter1) && StringTools.isValidString(value1)) {
            request.addQueryParam(parameter1, value1);
        }
        if(StringTools.isValidString(parameter2) && StringTools.isValidString(value2)) {
            request.addQueryParam(parameter2, value2);
        }
        if(StringTools.isValidString(parameter3) && StringTools.isValidString(value3)) {
            request.addQueryParam(parameter3, value3);
        }
        if(StringTools.isValidString(parameter4) && StringTools.isValidString(value4)) {
            request.addQueryParam(parameter4, value4);
        }
        if(StringTools.isValidString(parameter5) && StringTools.isValidString(value5)) {
            request.addQueryParam(parameter5, value5);
        }
        return request;
    }

    protected void initDebugStream() throws Exception {
        // The second FileOutputStream argument, true, opens the file in append mode, so output
        // from repeated runs accumulates in the same file. With no valid debugFile the field
        // becomes null, and createSession then leaves debugging off.
        debugStream = StringTools.isValidString(debugFile) ? new PrintStream(new FileOutputStream(debugFile, true)) : null;
    }

    protected HttpSession2 createSession() {
        HttpSession2 session = new HttpSession2();
        if(debugStream != null) {
            session.setDebug(true);
            session.setOutput(debugStream);
        }
        return session;
    }

    protected void assertExpectedResponse(String body) throws Exception {
        // Case-insensitive substring test. For example, an expected "ok" against the body "Status:
        // OK" gives "status: ok".indexOf("ok") = 8, which is not -1, so the step passes. Any body
        // lacking the text throws.
        if(body.toLowerCase().indexOf(expectedResponse.toLowerCase()) == -1) {
            throw new Exception(String.format(strings[1], expectedResponse));
        }
    }

    protected void cleanup() {
        // Closes the stream that initDebugStream opened for this request.
        IOTools.close(debugStream);
    }

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String string) {
        // A one-character input gets that character XORed with 14, the same value as the fifth key
        // in decodeString, before the cyclic pass runs.
        char[] chars = string.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 14;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by index % 5. For example, index 7
     * gives 7 % 5 = 2 and key 126, and index 4 falls to the default key 14. The result is
     * interned.
     */
    private static String decodeString(char[] data) {
        for(int i = 0, length = data.length; i < length; i++) {
            char c = data[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 14;
            }
            data[i] = (char)(c ^ key);
        }
        return new String(data).intern();
    }
}
