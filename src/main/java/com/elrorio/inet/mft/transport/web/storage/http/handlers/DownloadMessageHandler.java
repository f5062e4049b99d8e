/*
 * Streams a requested file back to the client, falling back to the directory listing when the path
 * is invalid or the file cannot be opened. The handler binds itself for DownloadMsg on a
 * ResultEvent. handle checks the path and asks createDownloadView for a DownloadView built from
 * the entry, an input stream opened at offset 0 and a DownloadListener over the same file session.
 * Any VFS failure there becomes an error key and the list view is returned instead. handle then
 * renders whichever view it received and marks the message handled.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.DownloadView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DownloadMsg;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.NamedVfsException;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.inet.vfs.VfsOperationException2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.WrappedVfsException;
import com.elrorio.util.StringTools;

import java.io.InputStream;

/**
 * The {@code DownloadMessageHandler} takes message representing user's request to download 
 * a file, opens an input stream for the file and renders it through a {@code DownloadView};
 * on failure the file list is rendered instead.
 */
public class DownloadMessageHandler extends AbstractMessageHandler implements DownloadMsg.Handler {

    /**
     * Keys for the registration attribute and the download error messages, decoded once at class
     * load.
     */
    private static final String[] stringTable = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public DownloadMessageHandler(FileSystemProvider fileSystemProvider) {
        super(fileSystemProvider);
    }

    @Override
    public void handle(ResultEvent resultEvent) {
        ConnectionContext2 session = resultEvent.getPayload();
        session.setAttribute(stringTable[0], DownloadMsg.class);
        session.bind(DownloadMsg.class, this);
    }

    public void handle (DownloadMsg message) {
        ResponseResult result = message.getResult();
        View view = null;
        // A path that StringTools.isValidString rejects skips the file system entirely and sets an
        // error key before the list view is built.
        if (StringTools.isValidString(message.getPath()))
            view = createDownloadView(message);
        else {
            result.setErrorKey(stringTable[1]);
            view = createListView(message);
            // With a nonzero inherited loopFlag, the download attempt is still made after the
            // error key has been set, replacing the list view.
            if (loopFlag != 0)
                view = createDownloadView(message);
        }
        // view is non-null on every path here, because both branches assign a view and
        // createDownloadView returns one even on failure.
        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    /**
     *
     * @param message DOWNLOAD command message
     */
    private View createDownloadView(DownloadMsg message){
        ResponseResult result = message.getResult();
        try{
            FileSession jschSession = getOperationContext(message.getConnection());
            VirtualFile file = operationService.getEntry(jschSession,message.getPath());
            // Reading starts at offset 0L, the beginning of the file; the view receives the
            // entry's name and length together with this stream and the session.
            InputStream inputStream = operationService.openInputStreamFor(jschSession,file,0L);
            return new DownloadView(file.getName(),file.getLength(),inputStream,jschSession,new DownloadListener(operationService,jschSession,file));
        } catch(NamedVfsException e) {
            // The first matching catch picks the error key, so the final VfsException clause is
            // reached only by exceptions not caught by the clauses above it.
            result.setErrorKey(stringTable[2]);
        } catch(VfsOperationException2 e) {
            result.setErrorKey(stringTable[6]);
        } catch(WrappedVfsException e) {
            result.setErrorKey(stringTable[4]);
        } catch(VfsOperationException e) {
            result.setErrorKey(stringTable[3]);
        } catch(VfsException e) {
            result.setErrorKey(stringTable[5]);
        }
        // Reached only after one of the catches has set an error key, so the listing is shown
        // together with that error.
        return createListView(message);
    }
    
    /**
     * For inputs shorter than two characters, XORs the first character with 121, the key
     * decodeString uses at positions 4 mod 5.
     */
    private static char[] toXorChars(String encrypted) {        char[] buffer = encrypted.toCharArray();        if (buffer.length < 2) {            buffer[0] ^= 121;        }        return buffer;    }
    
    /**
     * XORs each character with a key chosen by index modulo 5 (index 3 gives key 62) and interns
     * the result.
     */
    private static String decodeString(char[] buffer) {        for(int i = 0, c = buffer.length; c > i; i++) {            switch(i%5) {                case 0:                    buffer[i] ^= 78;                    break;                case 1:                    buffer[i] ^= 100;                    break;                case 2:                    buffer[i] ^= 119;                    break;                case 3:                    buffer[i] ^= 62;                    break;                default:                    buffer[i] ^= 121;                    break;            }        }        return (new String(buffer)).intern();    }
}
