/*
 * Menu and button action that throws away unsaved datastore edits by reloading the node's
 * committed descriptor into its editor.
 */
package com.elrorio.inet.mft.management.client.gui.domain.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RevertDatastoreAction extends ContextAction {

    private final DatastoreNode node;

    private static final String[] encodedStrings;

    /**
     * The two table entries are handed to ContextAction's constructor; a null node fails the
     * assertion.
     */
    public RevertDatastoreAction(EventContext context, DatastoreNode node) {
        super(context, encodedStrings[0], encodedStrings[1]);
        Assert.notNull(node);
        this.node = node;
    }

    /**
     * The server is not contacted; only the editor contents change.
     */
    public void actionPerformed(ActionEvent event) {
        node.resetDescriptor();
    }

    private static char[] toXorChars(String s)
    {
        char[] xora = s.toCharArray();
        if (xora.length<2) {
            xora[0] ^= 7;
        }
        return xora;
    }

    /**
     * Chars are XORed with a key chosen by index modulo 5, and the result is interned.
     */
    private static String decodeXorString(char[] xora)
    {
        for (int i=0, len=xora.length; i<len; i++) {
            xora[i] = (char)(xora[i] ^ (i%5==0 ? 20 : i%5==1 ? 104 : i%5==2 ? 8 : i%5==3 ? 45 : 7));
        }
        return new String(xora).intern();
    }

    // encoded strings class initialise
    static {
        String[] strings = new String[2];

        // 0
        strings[0] = decodeXorString(toXorChars(""));

        // 1
        strings[1] = decodeXorString(toXorChars(""));

        encodedStrings = strings;
    }
}
