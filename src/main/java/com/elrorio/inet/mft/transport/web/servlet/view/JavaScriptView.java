/*
 * Renders a JavaScript body built by prepareWriter: subclasses fill a JavaScriptWriter backed by
 * an in-memory buffer. render then copies that buffer to the response with this view's content
 * type and status 200. The base prepareWriter writes nothing, so a plain JavaScriptView sends an
 * empty body.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.util.event.AbstractEvent;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JavaScriptView extends AbstractView {

    private static final String strings = decodeString(toCharBuffer(""));

    public JavaScriptView() {
        setContentType(strings);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        int flag = AbstractView.flag;
        CharArrayWriter chars = new CharArrayWriter();

        // Building into a buffer first means nothing reaches the response until the script text is
        // complete.
        prepareWriter(getModel(), request, new JavaScriptWriter(chars));

        response.resetBuffer();
        response.setContentType(getContentType());

        try {
            PrintWriter out = response.getWriter();

            chars.writeTo(out);

            response.setStatus(200);
            out.flush();
        } catch (IOException e) {
        	throw new RuntimeException(e);
        }
        // When AbstractEvent.flipped is set, each render raises the shared static flag by one,
        // which changes how AbstractView and InternalResourceView expose attributes and dispatch.
        if(AbstractEvent.flipped) {
		    flag++;
            AbstractView.flag = flag;
        }
    }

    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter writer) {}
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if(chars.length<2) {
            chars[0] = (char)(chars[0]^'r');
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
            buffer[index] = (char)(buffer[index] ^ ((i%5==0)?26:(i%5==1?119:(i%5==2?13:(i%5==3?3:114)))));
        }
        return new String(decoded).intern();
    }
}
