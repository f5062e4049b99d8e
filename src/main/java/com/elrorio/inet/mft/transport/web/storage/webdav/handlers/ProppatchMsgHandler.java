/*
 * Registers a handler for property-change messages that refuses them. The registration step
 * records ProppatchMsg under attributeKey and binds this instance on the connection context, and
 * every ProppatchMsg is then answered with status 501 and marked handled.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.ProppatchMsg;
import com.elrorio.inet.vfs.FileSystemProvider;

public class ProppatchMsgHandler extends AbstractMessageHandler implements ProppatchMsg.Handler {

	private static final String attributeKey = decode(toMaskedChars(""));

	public ProppatchMsgHandler(FileSystemProvider provider) {
		super(provider);
	}

	@Override
	public void handle(ResultEvent result) {
		ConnectionContext2 context = result.getPayload();
		context.setAttribute(attributeKey, ProppatchMsg.class);
		context.bind(ProppatchMsg.class, this);
	}

	/**
	 * No properties are changed and the request body is never read; the event is marked handled
	 * right after the error status is sent.
	 */
	@Override
	public void handle(ProppatchMsg event) {
		sendError(event.getResponse(), 501);
		event.setHandled();
	}

// masks a single-character string
    private static char[] toMaskedChars(String s) {
        char[] a = s.toCharArray();
        if (a.length < 2) {
            a[0] ^= 'i';
        }
        return a;
    }

    // removes the repeating five-key XOR mask
    private static String decode(char[] a) {
        for (int i = 0, n = a.length; i < n; i++) {
            char k;
            switch (i % 5) {
            case 0:
                k = 'n';
                break;
            case 1:
                k = 'q';
                break;
            case 2:
                k = 'I';
                break;
            case 3:
                k = 8;
                break;
            default:
                k = 'i';
                break;
            }
            a[i] ^= k;
        }
        return new String(a).intern();
    }
}
