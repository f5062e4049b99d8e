/*
 * A per-session map from logical name to converted Document that also owns the local files behind
 * it. Replacing an entry deletes the old file, and clearing the registry deletes all of them.
 * DocumentViewerMessageHandler creates it on first use in a session, and DocumentRegistryCleaner
 * clears it when the session ends.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.subsystems.docviewer.Document;
import com.elrorio.util.Assert;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

class Registry {

    /**
     * Keyed by each document's logical name; HashMap also accepts a null key.
     */
    private final Map<String, Document> documents;
    private final Logger logger;
    private static final String[] strings = {
      decode(toChars("")),
      decode(toChars("")),
    };

    public Registry() {
        this.documents = new HashMap<String, Document>();
        this.logger = Logger.getLogger(strings[0]);
    }

    public Document get(String logicalName) {
        return documents.get(logicalName);
    }

    public void set(Document document) {
        Assert.notNull(document);
        // put returns the entry it replaced. When a document with the same logical name was
        // stored, its local file is deleted after the new document is in place.
        Document oldDocument = documents.put(document.getLogicalName(), document);
        if (oldDocument != null) {
            remove(oldDocument);
        }
    }

    public void remove(Document document) {
        File localFile = new File(document.getLocalPath());
        // A failed delete is only logged at INFO with the absolute path. remove never touches the
        // map, so callers must drop or replace the entry themselves.
        if (!localFile.delete()) {
            logger.log(Level.INFO, String.format(strings[1], localFile.getAbsolutePath()));
        }
    }

    public void clear() {
        boolean flip = GetDocumentViewerMessage.breakOnFirst;
        // Deletes each stored file and then empties the map. With breakOnFirst set, the loop stops
        // after the first file, but the map is still cleared.
        synchronized (documents) {
            for (Document document : documents.values()) {
                remove(document);
                if (flip) {
                    break;
                }
            }
            documents.clear();
            return;
        }
    }

    /**
     * Returns the characters; a string shorter than two characters gets its first character XORed
     * with a fixed mask.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x4a;
        }
        return cs;
    }

    // Reverses the XOR masking applied to the string constants
    private static String decode(char[] cs) {
        // Each character is XORed with one of five keys picked by its index modulo 5, then the
        // result is interned.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 74;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
