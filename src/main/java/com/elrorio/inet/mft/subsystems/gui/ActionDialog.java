/*
 * Shows a caught error as a message plus expandable details, with every caption taken from a
 * resource bundle. The constructor picks the bundle by a key from the static STRINGS table.
 * showError, also reached through setError, chooses the message by rethrowing the error and
 * catching it by type. The overridden getters supply the title and button captions when the
 * superclass asks for them. STRINGS is filled once at class load, before any instance exists, so
 * every lookup below can rely on it.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class ActionDialog extends DetailedErrorDialog {

    /**
     * The constructor, showError and each getter read this table by fixed position, so reordering
     * its entries changes which text appears where.
     */
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    public ActionDialog(Component parent) {
        // The bundle named by index 2 goes to the superclass, which keeps it as the resources
        // field that the methods below read.
        super(parent, new Resources(STRINGS[2]));
    }

    /**
     * Rethrowing inside try turns the catch clauses into a type switch. A manager I/O failure gets
     * a fixed message with the whole exception as details. A remote failure shows its own
     * description and details. Anything else falls to the generic message in the final Throwable
     * clause.
     */
    public void showError(final Throwable e) {
        try {
            throw e;
        } catch (Manager.ManagerIOException exc) {
            setMessage(resources.getString(STRINGS[5]));
            setDetails(e);
        } catch (Manager.ManagerRemoteException exc) {
            // The remote description is passed as an argument to the bundle message, so the
            // localized text formats it in.
            setMessage(resources.getString(STRINGS[6], exc.description));
            setDetails(exc.details);
        } catch (Throwable t) {
            setMessage(resources.getString(STRINGS[4]));
            setDetails(t);
        }
    }

    /**
     * Delegates to showError unchanged, so both names give the same result.
     */
    public void setError(Throwable e) {
        showError(e);
    }

    @Override
    protected String getTitle() {
        return resources.getString(STRINGS[3]);
    }

    @Override
    protected String getCloseButtonText() {
        return resources.getString(STRINGS[1]);
    }

    @Override
    protected char getCloseButtonMnemonic() {
        // The mnemonic is read as a single char from the same bundle as the close-button caption.
        return resources.getChar(STRINGS[7]);
    }

    @Override
    protected String getHideDetailsText() {
        return resources.getString(STRINGS[0]);
    }

    @Override
    protected String getShowDetailsText() {
        return resources.getString(STRINGS[8]);
    }

    // Prepares an obfuscated string for decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
