/*
 * Passes a DropZone's upload callbacks into an UploadSession. Progress and completion both record
 * the bytes copied, and completion also marks the progress complete. An error stores the exception
 * on the session and sets a fixed error key on its progress.
 */
package com.elrorio.inet.mft.subsystems.dropzone.web.servlet;

import com.elrorio.inet.mft.DropZone;
import com.elrorio.inet.mft.transport.web.multipart.UploadSession;

class UploadProgressListener implements DropZone.UploadListener {

    /**
     * Message key put on the progress when an upload fails.
     */
    private static final String errorKeyMessage = decode(toChars(""));

    final DropZoneController controller;
    private UploadSession session;

    UploadProgressListener(DropZoneController dropZoneController, UploadSession session) {
        controller = dropZoneController;
        this.session = session;
    }

    public void onProgress(DropZone dropZone, long bytesUploaded) {
        session.progress.setBytesCopied(bytesUploaded);
    }

    public void onCompleted(DropZone dropZone, long bytesUploaded) {
        // The final byte count is written before the progress is marked complete, so the completed
        // state carries the full total.
        session.progress.setBytesCopied(bytesUploaded);
        session.progress.setComplete();
    }

    public void onError(DropZone dropZone, Exception e) {
        // Both the exception and the error key are recorded, so the session holds the cause and
        // the progress holds a displayable key.
        session.setError(e);
        session.progress.setErrorKey(errorKeyMessage);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3c;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        for (int s = 0; s < chars.length; s++) {
            int key;
            switch (s % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[s] = (char) (chars[s] ^ key);
        }
        return new String(chars).intern();
    }

}
