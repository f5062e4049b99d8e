/*
 * Changes the session's current directory for CWD and CDUP messages and then renders the directory
 * listing. On a ResultEvent, handle stores each message class under a key from stringTable and
 * binds this instance for both types, so the connection context can later dispatch them to the
 * matching handle overload. Both overloads go through changeDirectory, which turns failures into
 * error keys on the message result instead of throwing. The list view is therefore rendered and
 * the message marked handled whether or not the change worked.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CdupMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CwdMsg;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.inet.vfs.VfsStateException;

/**
 * {@code CwdMessageHandler} handles the messages that change the current directory -
 * CDUP and CWD. After the current directory is changed, the file list is rendered.
 */
public class CwdMessageHandler extends AbstractMessageHandler implements CdupMsg.Handler, CwdMsg.Handler {

    /**
     * Keys used as session attribute names and as result error keys; each is built once at class
     * load by passing through toXorChars and then decodeString.
     */
    private static final String[] stringTable = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public CwdMessageHandler(FileSystemProvider fileSystemProvider) {
        super(fileSystemProvider);
    }

    @Override
    public void handle(ResultEvent resultEvent) {
        // The event payload is the connection context, and the binding done here must happen
        // before any CWD or CDUP message can reach this handler.
        ConnectionContext2 session = resultEvent.getPayload();
        session.setAttribute(stringTable[3], CwdMsg.class);
        session.bind(CwdMsg.class, this);
        session.setAttribute(stringTable[4], CdupMsg.class);
        session.bind(CdupMsg.class, this);
    }

    public void handle(CdupMsg message) {
        // CDUP is not validated; it reuses changeDirectory with the parent directory name supplied
        // by PathTools.
        changeDirectory(PathTools.parentDirName(), getOperationContext(message.getConnection()), message.getResult());
        createListView(message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    public void handle(CwdMsg message) {
        // An invalid CWD skips the directory change but still renders the listing of the unchanged
        // directory below.
        if (message.isValid(new StorageValidator()) ) {
            changeDirectory(message.getPath(), getOperationContext(message.getConnection()), message.getResult());
        }
        createListView(message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    /**
     * The first matching catch picks the error key: VfsStateException is tested first, then
     * VfsOperationException, and any other Throwable last, so no failure propagates to the caller.
     */
    private void changeDirectory(String path, FileSession operationContext, ResponseResult result) {
        try {
            operationService.changeDirectory(operationContext, path);
        } catch (VfsStateException e) {
            result.setErrorKey(stringTable[2]);
        } catch (VfsOperationException e) {
            result.setErrorKey(stringTable[0]);
        } catch (Throwable e) {
            result.setErrorKey(stringTable[1]);
        }
    }
    
    /**
     * Returns the characters of the input; when the input has fewer than two characters, the first
     * is XORed with 47, the same key decodeString uses at positions 4 mod 5.
     */
    private static char[] toXorChars(String encrypted) {        char[] buffer = encrypted.toCharArray();        if (buffer.length < 2) {            buffer[0] ^= 47;        }        return buffer;    }
    
    /**
     * XORs each character in place with a key chosen by its index modulo 5 (index 7 gives 7 % 5 =
     * 2, key 99) and returns the interned result, so equal keys share one String instance.
     */
    private static String decodeString(char[] buffer) {        for(int i = 0, c = buffer.length; c > i; i++) {            switch(i%5) {                case 0:                    buffer[i] ^= 59;                    break;                case 1:                    buffer[i] ^= 104;                    break;                case 2:                    buffer[i] ^= 99;                    break;                case 3:                    buffer[i] ^= 57;                    break;                default:                    buffer[i] ^= 47;                    break;            }        }        return (new String(buffer)).intern();    }
}
