/*
 * Creates a directory from a make-dir message and then renders the listing. The handler binds
 * itself for MakeDirMsg on a ResultEvent. handle first validates the path into the message result,
 * and makeDirectory asks the operation service to create it only if that result still reports
 * success. Every outcome is written as a success or error key on the result, and the list view is
 * rendered regardless. Unlike the other handlers, the file session is reached through the request
 * context.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.MakeDirMsg;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VfsAccessException;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.util.StringTools;

public class MakeDirMessageHandler extends AbstractMessageHandler implements MakeDirMsg.Handler {

    /**
     * Keys for the registration attribute and for the success and error messages, decoded once at
     * class load.
     */
    private static final String[] stringTable = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public MakeDirMessageHandler(FileSystemProvider fileSystemProvider) {
        super(fileSystemProvider);
    }

    @Override
    public void handle(ResultEvent resultEvent) {
        ConnectionContext2 session = resultEvent.getPayload();
        session.setAttribute(stringTable[4], MakeDirMsg.class);
        session.bind(MakeDirMsg.class, this);
    }

    public void handle(MakeDirMsg message) {
        RequestContext session = message.getRequestContext();
        ResponseResult result = message.getResult();
        // validate only writes to the result; the isSuccess check below is what skips creation for
        // an invalid path.
        validate(message, result);
        if (result.isSuccess()) {
            makeDirectory(message.getPath(), session, result);
        }
        createListView(message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    private void validate(MakeDirMsg message, ResponseResult result) {
        if (!StringTools.isValidString(message.getPath())) {
            result.setErrorKey(stringTable[5]);
        }
    }

    private void makeDirectory(String path, RequestContext session, ResponseResult result) {
        try {
            // The connection context is taken from the request context here rather than from
            // message.getConnection.
            FileSession jschSession = getOperationContext(session.getSession());
            operationService.makeDirectory(jschSession, path);
            // The success key carrying the path is set only after makeDirectory returns without
            // throwing.
            result.setSuccessKey(stringTable[1], path);
        } catch (VfsAccessException e) {
            // VfsAccessException is checked before VfsOperationException so it keeps its own key;
            // any other exception maps to the generic key below.
            result.setErrorKey(stringTable[0]);
        } catch (VfsOperationException e) {
            result.setErrorKey(stringTable[2]);
        } catch (Exception e) {
            result.setErrorKey(stringTable[3]);
        }
    }
    
    /**
     * For inputs shorter than two characters, XORs the first character with 99, the key
     * decodeString uses at positions 4 mod 5.
     */
    private static char[] toXorChars(String encrypted) {        char[] buffer = encrypted.toCharArray();        if (buffer.length < 2) {            buffer[0] ^= 99;        }        return buffer;    }
    
    /**
     * XORs each character with a key chosen by index modulo 5 (index 8 gives 8 % 5 = 3, key 55)
     * and interns the result.
     */
    private static String decodeString(char[] buffer) {        for(int i = 0, c = buffer.length; c > i; i++) {            switch(i%5) {                case 0:                    buffer[i] ^= 15;                    break;                case 1:                    buffer[i] ^= 100;                    break;                case 2:                    buffer[i] ^= 107;                    break;                case 3:                    buffer[i] ^= 55;                    break;                default:                    buffer[i] ^= 99;                    break;            }        }        return (new String(buffer)).intern();    }
}
