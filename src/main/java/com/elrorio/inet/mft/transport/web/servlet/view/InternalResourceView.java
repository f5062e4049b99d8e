/*
 * Renders by dispatching the request to a container resource at the stored URL. First it copies
 * the model into request attributes and pulls deferred values out of the session, so the target
 * sees both.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InternalResourceView extends AbstractUrlBasedView {

    public static int counter2;
    private static final String strings = decodeString(toCharBuffer(""));

    public InternalResourceView(String url) {
        super(url);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        exposeModelAsRequestAttributes(request);
        exposeDeferRequestAttributes(request);
        String url = getUrl();

        RequestDispatcher dispatcher = request.getRequestDispatcher(url);

        // The container returns null when it has no dispatcher for the path; that surfaces as a
        // RuntimeException carrying the URL.
        if (dispatcher == null)
            throw new RuntimeException(strings + url);
        try {
            // A committed response cannot be forwarded, so include is used then, as it is when
            // this render is itself part of an include; with a nonzero AbstractView.flag execution
            // goes on to the forward as well.
            if (WebTools.isIncludeRequest(request) || response.isCommitted()) {
                dispatcher.include(request, response);
                if (AbstractView.flag == 0)
                    return;
            }
            setForwardRequestAttributes(request);
            dispatcher.forward(request, response);
        } catch (Throwable e) {
            // Every failure, including ServletException and IOException from the dispatcher, is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    private void setForwardRequestAttributes(HttpServletRequest request) {
        WebTools.setForwardRequestAttributes(request);
    }
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if(chars.length<2) {
            chars[0] = (char)(chars[0]^'\b');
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
            buffer[index] = (char)(buffer[index] ^ ((i%5==0)?109:(i%5==1?55:(i%5==2?122:(i%5==3?110:8)))));
        }
        return new String(decoded).intern();
    }
}
