/*
 * Renders the listing of the current directory for list and refresh requests. On a ResultEvent it
 * stores the ListMsg and RefreshMsg classes under two attribute keys and binds itself for both, so
 * both kinds of message are dispatched to this handler. Handling builds the list view, enables
 * deferred object exposure on it, renders it and marks the message handled.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.web.servlet.view.AbstractView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.ListMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RefreshMsg;
import com.elrorio.inet.vfs.FileSystemProvider;

/**
 * The {@code ListMessageHandler} is responsible for processing of client
 * requests for the list of files in the current directory (list and refresh messages)
 * and renders that list.
 */
public class ListMessageHandler extends AbstractMessageHandler implements ListMsg.Handler {

    /**
     * Two attribute keys, for list and then refresh, decoded once at class load.
     */
    private static final String[] stringTable = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public ListMessageHandler(FileSystemProvider fileSystemProvider) {
        super(fileSystemProvider);
    }

    @Override
    public void handle(ResultEvent resultEvent) {
        ConnectionContext2 session = resultEvent.getPayload();
        session.setAttribute(stringTable[0], ListMsg.class);
        session.bind(ListMsg.class, this);
        session.setAttribute(stringTable[1], RefreshMsg.class);
        session.bind(RefreshMsg.class, this);
    }

    public void handle (ListMsg message) {
        // The cast assumes createListView returns an AbstractView; any other View would throw a
        // ClassCastException here.
        AbstractView view = (AbstractView) createListView(message);
        // Only this handler turns on deferred object exposure before rendering; the other handlers
        // render the list view as created.
        view.setExposeDeferObjects();
        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
    }
    
    /**
     * For inputs shorter than two characters, XORs the first character with 86, the key
     * decodeString uses at positions 4 mod 5.
     */
    private static char[] toXorChars(String encrypted) {        char[] buffer = encrypted.toCharArray();        if (buffer.length < 2) {            buffer[0] ^= 86;        }        return buffer;    }
    
    /**
     * XORs each character with a key chosen by index modulo 5 (index 5 gives 5 % 5 = 0, key 14)
     * and interns the result.
     */
    private static String decodeString(char[] buffer) {        for(int i = 0, c = buffer.length; c > i; i++) {            switch(i%5) {                case 0:                    buffer[i] ^= 14;                    break;                case 1:                    buffer[i] ^= 51;                    break;                case 2:                    buffer[i] ^= 9;                    break;                case 3:                    buffer[i] ^= 126;                    break;                default:                    buffer[i] ^= 86;                    break;            }        }        return (new String(buffer)).intern();    }
}
