/*
 * Lets the user pick one named entry from a map of resource bundles taken from the application
 * registry. start stores the listener, fills the list dialog with the map's keys and shows it, and
 * the list dialog then calls back here. Selecting an entry opens the info dialog with that entry's
 * bundle. Completing or cancelling closes the list dialog and passes the name, or the
 * cancellation, on to the listener.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.awt.Component;
import java.util.LinkedList;
import java.util.Map;

public class TriggerPresenter implements SelectionListener, InfoListener {

    private final TriggerListDialog dialog;
    private final TriggerInfoDialog infoDialog;
    /**
     * Keys become the list items; the values are the bundles handed to the info dialog.
     */
    private final Map<String, Resources> resourcesByName;
    private static final String registryKey;
    /**
     * Set by start. onSelectionCompleted and onSelectionCancelled call it, so start must run
     * first.
     */
    private ExpressionInsertListener listener;

    static {
        registryKey = decodeString(decodeChars(""));
    }

    public static TriggerPresenter create(Component parent) {
        // The cast to Map is checked at once, but its key and value types are not, so a wrongly
        // typed entry shows up only when it is used.
        return new TriggerPresenter(new TriggerListDialog(parent), new TriggerInfoDialog(parent),
                (Map<String, Resources>) Registry.get(registryKey));
    }

    public TriggerPresenter(TriggerListDialog dialog, TriggerInfoDialog infoDialog, Map<String, Resources> resourcesByName) {
        Assert.notNull(dialog);
        this.dialog = dialog;

        Assert.notNull(infoDialog);
        this.infoDialog = infoDialog;

        Assert.notNull(resourcesByName);
        this.resourcesByName = resourcesByName;
    }

    public void onItemSelected(TriggerListDialog dialog, String name) {
        // A name that is missing from the map, or mapped to null, skips the info dialog and goes
        // straight to acknowledge. A found bundle shows the info dialog, and the method returns
        // there unless TriggerBuilder.validationAborted is set.
        Resources resources = resourcesByName.get(name);
        if (resources != null) {
            infoDialog.show(this, resources);
            if (!TriggerBuilder.validationAborted) return;
        }
        infoDialog.acknowledge(this);
    }

    public void onSelectionCompleted(TriggerListDialog dialog, String name) {
        dialog.close();
        listener.onCompleted(this, name);
    }

    public void onSelectionCancelled(TriggerListDialog dialog) {
        dialog.close();
        listener.onCancelled(this);
    }

    public void onInfoDismissed(TriggerInfoDialog dialog) {
        dialog.close();
    }

    public void onInfoConfirmed(TriggerInfoDialog dialog) {}

    public void start(ExpressionInsertListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        // The keys are copied into a new list, so the dialog's model does not hold the map's live
        // key set. Their order follows the map's iteration order.
        dialog.setItems(new LinkedList<String>(resourcesByName.keySet()));
        dialog.show(this);
    }

    // Decoding helpers for the obfuscated string constants.
    private static char[] decodeChars(final String s) {
        final char[] charArray = s.toCharArray();

        if (charArray.length < 2) {
            charArray[0] ^= 0x7C;
        }

        return charArray;
    }

    /**
     * XORs each character with a key character picked by its position modulo 5, then interns the
     * resulting string.
     */
    private static String decodeString(final char[] array) {
        final int length = array.length;
        final char[] array2 = array;
        for (int i = 0, length2 = length; i < length2; ++i) {
            final char[] array3 = array2;
            final int n = i;
            char c;
            switch (i % 5) {
                case 0: {
                    c = 'I';
                    break;
                }
                case 1: {
                    c = 'c';
                    break;
                }
                case 2: {
                    c = 'T';
                    break;
                }
                case 3: {
                    c = '_';
                    break;
                }
                default: {
                    c = '|';
                    break;
                }
            }
            array3[n] ^= c;
        }

        return new String(array2).intern();
    }
}
