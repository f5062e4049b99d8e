/*
 * Serves the applet UI page. When it receives a ResultEvent, it stores the AppletUiMsg class under
 * two connection attributes and binds itself as that connection's AppletUiMsg handler. Each
 * AppletUiMsg that arrives afterwards is answered by rendering the view from createAppletView. Its
 * literals come from its own XOR helpers, which use a different key from the base class.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.AppletUiMsg;
import com.elrorio.inet.vfs.FileSystemProvider;

public class AppletUiMsgHandler extends AbstractMessageHandler implements AppletUiMsg.Handler {

    private static final String APPLET_UI_MSG_CLASS = xorToString(xorToChars(""));
    private static final String APPLET_UI_MSG_TYPE = xorToString(xorToChars(""));

    private static final String APPLET_VIEW_NAME = xorToString(xorToChars(""));

    public AppletUiMsgHandler(FileSystemProvider fileSystemProvider) {
        super(fileSystemProvider);
    }
    
    /**
     * The event payload is the connection; the attributes and the binding must be in place before
     * AppletUiMsg messages reach this handler.
     */
    @Override
    public void handle(ResultEvent event) {

        ConnectionContext2 connection = event.getPayload();
        connection.setAttribute(APPLET_UI_MSG_TYPE, AppletUiMsg.class);

        connection.setAttribute(APPLET_UI_MSG_CLASS, AppletUiMsg.class);
        connection.bind(AppletUiMsg.class, this);
    }

    /**
     * setHandled runs in the finally block, so the message is marked handled even when building or
     * rendering the view throws.
     */
    @Override
    public void handle(AppletUiMsg webMsg) {

        try {

            createAppletView(APPLET_VIEW_NAME, webMsg).render(webMsg.getRequest(), webMsg.getResponse());

        } finally {

            webMsg.setHandled();
        }
    }

    /**
     * The base class's XOR helpers are private, so this class declares its own pair, with a
     * different XOR value for one-character strings.
     */
    private static char[] xorToChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 'B';
        }
        return chars;
    }

    /**
     * Uses the same in-place scheme as the base class, cycling by i % 5, but with its own
     * five-value key.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] ^= (char) switch (i % 5) {
                case 0 -> 20;
                case 1 -> 103;
                case 2 -> 68;
                case 3 -> 93;
                default -> 66;
            };
        }
        return new String(chars).intern();
    }
}
