/*
 * Moves selected entries into a destination directory and then renders the listing. The handler
 * binds itself for MoveMsg on a ResultEvent; handle validates the message and, if it is valid,
 * move renames each source to a target built from the destination and the source's base name.
 * After the loop, successMessage writes a single-entry or multi-entry success key, resolving the
 * destination's display path through displayName. Any exception during renaming or lookup becomes
 * an error key, and the list view is rendered in every case.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.MoveMsg;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.inet.vfs.VirtualFile;

/**
 * The {@code MoveMessageHandler} is responsible for processing of client
 * requests to move files into another directory and renders the file list afterwards.
 */
public class MoveMessageHandler extends AbstractMessageHandler implements MoveMsg.Handler {

    /**
     * Keys for the success and error messages and the registration attribute, decoded once at
     * class load.
     */
    private static final String[] stringTable = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public MoveMessageHandler(FileSystemProvider fileSystemProvider) {
        super(fileSystemProvider);
    }

    @Override
    public void handle(ResultEvent resultEvent) {
        ConnectionContext2 session = resultEvent.getPayload();
        session.setAttribute(stringTable[4], MoveMsg.class);
        session.bind(MoveMsg.class, this);
    }

    public void handle (MoveMsg message) {
        if (message.isValid(new StorageValidator()))
            move(message.getSources(), message.getDestination(), getOperationContext(message.getConnection()), message.getResult());
        createListView(message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    /**
     * Moves each source file into the destination directory.
     *
     * @param sources        array of files to move
     * @param destination    directory to move files to
     */
    private void move(String[] sources, String destination, FileSession jschSession, ResponseResult result) {
        // loopFlag is copied once before the loop; when the copy is nonzero, only the first source
        // is renamed.
        int loopFlag1 = loopFlag;
        try {
            for(String source : sources) {
                // The target joins the destination with the base name of the source, so each entry
                // keeps its own name inside the destination directory.
                String target = destination + "" + PathTools.baseName(source);
                operationService.renameFileTo(jschSession, source, target);
                if (loopFlag1 != 0)
                    break;
            }
            // Runs only if every rename succeeded; a failed rename skips it and leaves the moves
            // already made in place.
            successMessage(sources, destination, jschSession, result);
        } catch(VfsOperationException e) {
            result.setErrorKey(stringTable[2]);
        } catch (Exception e) {
            result.setErrorKey(stringTable[3]);
        }
    }

    private void successMessage(String[] sources, String destination, FileSession jschSession, ResponseResult result) throws VfsException {
        // A single source gets a key naming both the moved entry and the destination.
        if (sources.length == 1) {
            result.setSuccessKey(stringTable[0], sources[0], displayName(jschSession, destination));
            // With a nonzero loopFlag the method does not return here, so the multi-entry key
            // below overwrites the single-entry one.
            if (loopFlag == 0) return;
        }
        result.setSuccessKey(stringTable[1], displayName(jschSession, destination));
    }

    /**
     * Resolves the destination through the file system so the message shows the entry's own path,
     * and replaces a root or empty path with an empty string.
     */
    private String displayName(FileSession jschSession, String entryPath) throws VfsException {
        VirtualFile entry = operationService.getEntry(jschSession, entryPath);
        String path = entry.getPath();
        
        return PathTools.isRootOrEmpty(path) ? "" : path;
    }
    
    /**
     * For inputs shorter than two characters, XORs the first character with 75, the key
     * decodeString uses at positions 4 mod 5.
     */
    private static char[] toXorChars(String encrypted) {        char[] buffer = encrypted.toCharArray();        if (buffer.length < 2) {            buffer[0] ^= 75;        }        return buffer;    }
    
    /**
     * XORs each character with a key chosen by index modulo 5 (index 2 gives key 26) and interns
     * the result.
     */
    private static String decodeString(char[] buffer) {        for(int i = 0, c = buffer.length; c > i; i++) {            switch(i%5) {                case 0:                    buffer[i] ^= 118;                    break;                case 1:                    buffer[i] ^= 75;                    break;                case 2:                    buffer[i] ^= 26;                    break;                case 3:                    buffer[i] ^= 80;                    break;                default:                    buffer[i] ^= 75;                    break;            }        }        return (new String(buffer)).intern();    }
}
