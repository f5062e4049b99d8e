/*
 * Answers tag cloud requests by forwarding them to an internal resource whose path is built from
 * the message's tag text. handle must run on a connection before tag cloud messages can reach this
 * class there, because it stores the message class under an attribute and binds that class to this
 * handler. viewKeys supplies the attribute name and both path prefixes, and is filled once when
 * the class loads.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.AbstractMessageHandler;
import com.elrorio.inet.vfs.FileSystemProvider;

public class TagCloudHandler extends AbstractMessageHandler implements TagCloudMsgHandler {

    /**
     * Index 0 is the path prefix, index 1 the view prefix and index 2 the connection attribute
     * name.
     */
    private static final String[] viewKeys = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public TagCloudHandler(FileSystemProvider fsProvider) {
        super(fsProvider);
    }

    @Override
    public void handle(ResultEvent result) {
        ConnectionContext2 ctx = result.getPayload();
        // The message class is stored under viewKeys[2] before binding, so the connection can find
        // it by that key.
        ctx.setAttribute(viewKeys[2], TagCloudMsg.class);
        ctx.bind(TagCloudMsg.class, this);
    }

    @Override
    public void handleTagCloud(TagCloudMsg rqMsg) {

        // A new formatter is made per request; it holds no state.
        TagFormatter formatter = new DefaultTagFormatter();

        // build the resource path from the given tags
        String url = String.format(viewKeys[0] + formatter.join(rqMsg.getTags()));

        // forward to it
        View redirectView = new InternalResourceView(viewKeys[1] + url);
        redirectView.render(rqMsg.getRequest(), rqMsg.getResponse());
        // The message is marked handled only after the view has rendered.
        rqMsg.setHandled();
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            c[0] ^= 0x28;
        }
        return c;
    }

    private static String decodeString(char[] s) {
        // Each character is XORed in place with one of five keys chosen by its position mod 5, and
        // the result is interned.
        for (int i = 0, n = s.length; i < n; i++) {
            char k;
            switch (i % 5) {
                case 0: k = 0x14; break;
                case 1: k = 0x25; break;
                case 2: k = 0x25; break;
                case 3: k = 0x30; break;
                default: k = 0x28;
            }
            s[i] ^= k;
        }

        return new String(s).intern();
    }

}
