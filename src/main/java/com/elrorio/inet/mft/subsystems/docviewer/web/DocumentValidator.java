/*
 * Checks the three document viewer messages before they are handled and records any failure in a
 * ResponseResult, as an error key or as response text. File names are resolved through the
 * FileSession held in the connection's operation context, and a name that fails to resolve becomes
 * null. Files from a resource pool count as remote and are refused. Any other file passes only if
 * it exists and is not a directory. DocumentViewerMessageHandler reads the result afterwards to
 * choose between an error and normal processing.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.mft.subsystems.ResourcePoolVirtualFile;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileException;
import com.elrorio.util.StringTools;

class DocumentValidator implements Validator {

    private static final String[] strings = {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
    };

    /**
     * Dispatches on the runtime type, testing convert, get and viewer messages in that order. With
     * breakOnFirst false, it returns after the first matching check. When the flag is set, it goes
     * on to the next type test and finally reaches the throw. A message of any other type always
     * throws IllegalArgumentException.
     */
    public void validate(WebMsg message, ResponseResult result) {
        boolean flip = GetDocumentViewerMessage.breakOnFirst;
        if (message instanceof ConvertDocumentMessage) {
            validate((ConvertDocumentMessage) message, result);
            if (!flip) {
                return;
            }
        }
        if (message instanceof GetDocumentMessage) {
            validate((GetDocumentMessage) message, result);
            if (!flip) {
                return;
            }
        }
        if (message instanceof GetDocumentViewerMessage) {
            validate((GetDocumentViewerMessage) message, result);
            if (!flip) {
                return;
            }
        }
        throw new IllegalArgumentException();
    }

    public void validate(GetDocumentViewerMessage message, ResponseResult result) {
        // The remote test runs first so a resource-pool file gets its own error key. isValid also
        // rejects remote files, so this order decides which of the two keys is set.
        VirtualFile file = resolveFile(message.getFilename(), message.getConnectionContext());
        if (isRemote(file)) {
            result.setErrorKey(strings[0]);
            return;
        }
        if (!isValid(file)) {
            result.setErrorKey(strings[1]);
            return;
        }
    }

    public void validate(GetDocumentMessage message, ResponseResult result) {
        String logicalName = message.getLogicalName();
        // Only checks that the logical name is a valid string; whether a document is stored under
        // it is left to the handler's registry lookup.
        if (!StringTools.isValidString(logicalName)) {
            result.setText(strings[2], false);
        }
    }

    public void validate(ConvertDocumentMessage message, ResponseResult result) {
        RequestContext requestContext = message.getRequestContext();
        // Conversion is accepted only through POST; other methods get their text before any file
        // is resolved.
        if (!requestContext.isPostMethod()) {
            result.setText(strings[3], false);
            return;
        }
        String filename = message.getFilename();
        VirtualFile file = resolveFile(filename, message.getConnectionContext());
        // A blank name, a VirtualFileException, a missing file and a directory all give the same
        // text as a missing logical name.
        if (!isValid(file)) {
            result.setText(strings[2], false);
            return;
        }
    }

    private boolean isValid(VirtualFile file) {
        // null is not an instance of ResourcePoolVirtualFile, so isRemote(null) is false; the null
        // check then guards exists and isDirectory.
        return !isRemote(file) && file != null && file.exists() && !file.isDirectory();
    }

    private boolean isRemote(VirtualFile file) {
        return file instanceof ResourcePoolVirtualFile;
    }

    private VirtualFile resolveFile(String virtualFileName, ConnectionContext2 connectionContext) {
        // Blank names return null without touching the file system.
        if (!StringTools.isValidString(virtualFileName)) {
            return null;
        }
        try {
            // Only VirtualFileException becomes null; an operation context that is not a
            // FileSession throws ClassCastException to the caller.
            FileSession context = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(connectionContext);
            return context.fileSystem.getFile(virtualFileName);
        } catch (VirtualFileException e) {
            return null;
        }
    }

    /**
     * Returns the characters, with an extra XOR on the first one when there are fewer than two.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x51;
        }
        return cs;
    }

    // Reverses the XOR masking applied to the string constants
    private static String decode(char[] cs) {
        // Applies a five-key XOR cycle by index and interns the result.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 81;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
