/*
 * Produces a JavaScript response that calls a client-named function. The name comes from a request
 * parameter and is accepted only as a dotted path of Java-style identifiers. The writer then emits
 * the name, a separator constant and a function call carrying the model. Without a valid name
 * nothing is written and the body is empty.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.util.Assert;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class JavaScriptCallbackView extends JavaScriptView {

    private final String callbackParameter;
    private static final String[] strings = new String[]{decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

    public JavaScriptCallbackView() {
        // Uses the parameter name from the constants table.
        this(strings[1]);
    }

    public JavaScriptCallbackView(String callbackParameter) {
        Assert.isValidString(callbackParameter);

        this.callbackParameter = callbackParameter;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter writer) {
        String callback = request.getParameter(callbackParameter);

        if ((callback != null) && callback.length() != 0 && isCallbackName(callback)) {
            writer.write(callback);
            writer.write(strings[0]);
            writer.writeFunction(callback, model);
        }
    }
    private static boolean isCallbackName(String callback) {
        // The -1 limit keeps trailing empty segments, so "a.", ".a" and "a..b" each yield an empty
        // part and are rejected. Example: "app.onData2" passes, while "1cb" fails the start check
        // and "cb()" fails on '('.
        for (String part : callback.split("\\.", -1)) {
            if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0)))
                return false;
            for (int i = 1; i < part.length(); i++) {
                char c = part.charAt(i);
                // Identifier-ignorable characters are refused even though isJavaIdentifierPart
                // accepts them.
                if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c))
                    return false;
            }
        }
        return true;
    }
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if(chars.length<2) {
            chars[0] = (char)(chars[0]^'4');
        }
        return chars;
    }
    // XOR-decodes an embedded string constant with a five-value rolling key
    private static String decodeString(char[] chars) {
        char[] source = chars;
        int length = source.length;
        char[] decoded = source;
        for(int i =0; i<(length=length); i++) {
            char[] buffer = decoded;
            int index = i;
            buffer[index] = (char)(buffer[index] ^ ((i%5==0)?11:(i%5==1?101:(i%5==2?5:(i%5==3?104:52)))));
        }
        return new String(decoded).intern();
    }
}
