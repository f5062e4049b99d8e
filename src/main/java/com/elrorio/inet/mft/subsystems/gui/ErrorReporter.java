/*
 * Shows a caught error as a message plus details in a dialog whose captions come from a resource
 * bundle. showError chooses the text by rethrowing the error and catching it by type. setError,
 * setException and report all route to showError. Remote errors first look for a message keyed by
 * their code and fall back to a generic template. The public static enabled flag is read and
 * written by StatisticsPanel's constructor.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class ErrorReporter extends DetailedErrorDialog {

    /**
     * Global flag that StatisticsPanel's constructor reads and may overwrite.
     */
    public static boolean enabled;

    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    public ErrorReporter(Component parent) {
        super(parent, new Resources(STRINGS[5]));
    }

    public void showError(final Throwable e) {
        try {
            throw e;
        } catch (Manager.ManagerIOException exc) {
            setMessage(resources.getString(STRINGS[4]));
            setDetails(e);
        } catch (Manager.ManagerRemoteException exc) {
            // Builds a per-code key by appending the error code to a prefix; for example, a code
            // of 42 appends "42". A bundle entry under that key replaces the generic message.
            String key = STRINGS[3] + exc.code;
            String text;
            if (resources.contains(key)) {
                text = resources.getString(key);
            } else {
                // With no entry for this code, the generic template receives both the code and the
                // description as arguments.
                text = resources.getString(STRINGS[0], exc.code, exc.description);
            }
            setMessage(text);
            // The details are a single formatted string built from the description and the remote
            // details, not an exception, so the details pane shows text only.
            setDetails(String.format(STRINGS[2], exc.description, exc.details));
        } catch (Throwable t) {
            setMessage(resources.getString(STRINGS[1]));
            setDetails(t);
        }
    }

    /**
     * setError, setException and report each delegate straight to showError and give identical
     * results.
     */
    public void setError(Throwable e) {
        showError(e);
    }

    public void setException(Throwable e) {
        showError(e);
    }

    public void report(Throwable e) {
        showError(e);
    }

    @Override
    protected String getTitle() {
        return resources.getString(STRINGS[8]);
    }

    @Override
    protected String getCloseButtonText() {
        return resources.getString(STRINGS[6]);
    }

    @Override
    protected char getCloseButtonMnemonic() {
        return resources.getChar(STRINGS[10]);
    }

    @Override
    protected String getHideDetailsText() {
        return resources.getString(STRINGS[7]);
    }

    @Override
    protected String getShowDetailsText() {
        return resources.getString(STRINGS[9]);
    }

    // Prepares an obfuscated string for decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
