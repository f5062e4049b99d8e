/*
 * Deletes the files or directories named in a delete message and then renders the directory
 * listing. Registration on a ResultEvent binds this handler for DeleteMsg in the connection
 * context. The public handle reads the path array, and the private delete overloads fetch the file
 * session once and remove each entry in turn. Each removed entry records a success key naming it;
 * anything thrown stops the loop and records one error key instead. A missing path array, or a
 * nonzero inherited loopFlag, also sets an error key, and the list view is rendered in every case.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DeleteMsg;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.event.PermissionException;

/**
 * {@code DeleteMessageHandler} handles the delete message: removes the given files and
 * directories and renders the file list.
 */
public class DeleteMessageHandler extends AbstractMessageHandler implements DeleteMsg.Handler {

    /**
     * Keys for the registration attribute and for the success and error messages, decoded once at
     * class load.
     */
    private static final String[] stringTable = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public DeleteMessageHandler(FileSystemProvider fileSystemProvider) {
        super(fileSystemProvider);
    }

    @Override
    public void handle(ResultEvent resultEvent) {
        ConnectionContext2 session = resultEvent.getPayload();
        session.setAttribute(stringTable[3], DeleteMsg.class);
        session.bind(DeleteMsg.class, this);
    }

    public void handle(DeleteMsg message) {
        ConnectionContext2 session = message.getConnection();
        String[] names = message.getPathes();
        ResponseResult result = message.getResult();
        // A null path array means nothing was selected; it sets the same error key as the loopFlag
        // branch.
        if (names != null) {
            delete(session, names, result);
            // This check runs after delete has returned, so entries already removed stay removed
            // even when the error key is set.
            if (loopFlag != 0)
                result.setErrorKey(stringTable[2]);
        } else
            result.setErrorKey(stringTable[2]);
        createListView(message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    /**
     * Deletes each of the given files and directories.
     *
     * @param session        current user's session
     * @param names          array of filenames to delete
     * @param result         result that receives the success or error key
     */
    private void delete(ConnectionContext2 session, String[] names, ResponseResult result) {
        // loopFlag is copied once before the loop; when the copy is nonzero, the loop stops after
        // the first entry.
        int loopFlag1 = loopFlag;
        try {
            FileSession jschSession = getOperationContext(session);
            for(int i = 0; i < names.length; i++) {
                // Each call overwrites the result's success key, so after a single name the result
                // names just that entry.
                delete(session, names[i], jschSession, result);
                if (loopFlag1 != 0)
                    break;
            }
            // With several names a summary success key replaces the last per-entry key; three
            // names set three per-entry keys in turn and then this one.
            if (names.length > 1)
                result.setSuccessKey(stringTable[4]);
        } catch (PermissionException e) {
            // A failure aborts the remaining names and does not restore entries deleted earlier;
            // PermissionException is caught before the general Exception so it gets its own key.
            result.setErrorKey(stringTable[5]);
        } catch (Exception e) {
            result.setErrorKey(stringTable[6]);
        }
    }

    private void delete(ConnectionContext2 session, String name, FileSession jschSession, ResponseResult result) throws Exception {
        // The entry is looked up before deletion because afterwards it can no longer be asked
        // whether it was a directory; that answer picks the directory or the file success key.
        boolean isDirectory = operationService.getEntry(jschSession,name).isDirectory();
        operationService.deleteEntry(jschSession, name, true);
        result.setSuccessKey(isDirectory? stringTable[0] : stringTable[1], name);
    }
        
    /**
     * For inputs shorter than two characters, XORs the first character with 63, the key
     * decodeString uses at positions 4 mod 5.
     */
    private static char[] toXorChars(String encrypted) {        char[] buffer = encrypted.toCharArray();        if (buffer.length < 2) {            buffer[0] ^= 63;        }        return buffer;    }
    
    /**
     * XORs each character with a key chosen by index modulo 5 (index 6 gives 6 % 5 = 1, key 52)
     * and interns the result.
     */
    private static String decodeString(char[] buffer) {        for(int i = 0, c = buffer.length; c > i; i++) {            switch(i%5) {                case 0:                    buffer[i] ^= 98;                    break;                case 1:                    buffer[i] ^= 52;                    break;                case 2:                    buffer[i] ^= 25;                    break;                case 3:                    buffer[i] ^= 85;                    break;                default:                    buffer[i] ^= 63;                    break;            }        }        return (new String(buffer)).intern();    }
}
