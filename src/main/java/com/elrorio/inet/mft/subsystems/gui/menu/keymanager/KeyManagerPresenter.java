/*
 * Drives the key-pair creation dialog. start fills the view with algorithm labels and key sizes
 * and shows it. onConfirm builds the alias from the dialog fields, validates it, and hands the
 * settings to a PgpKeyRingTask. onSecretKeyRing closes the view and passes the generated ring to
 * the PgpKeyListener. start must run first, because the later callbacks use the listener, password
 * and alias collection it stores; validation failures go to MessageDialogs without closing the
 * view.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.Collection;

import org.bouncycastle.openpgp.PGPSecretKeyRing;


public class KeyManagerPresenter implements KeyPanelListener2, KeyRingCallback, KeyPairRefreshListener {

    private final KeyDetailsDialog2 view;
    private final PgpKeyRingTask keyGenerator;
    private final MessageDialogs errorPresenter;
    private PgpKeyListener listener;
    /**
     * Passed unchanged to every generation request; the field holds the caller's array, not a
     * copy.
     */
    private char[] password;
    /**
     * Aliases already in use; checkUnique tests the composed alias against this collection with
     * contains.
     */
    private Collection<String> existingAliases;

    private static final Integer[] keySizes = new Integer[]{1024, 2048};
    private static final String[] labels = new String[]{xorToString(toXorChars("")), xorToString(toXorChars(""))};
    /**
     * Applied to the alias and the description when the description is non-empty.
     */
    private static final String aliasFormat = xorToString(toXorChars(""));

    /**
     * Builds the generator and the error dialogs with the view's dialog as their parent component.
     */
    public static KeyManagerPresenter create(Component parent) {
        KeyDetailsDialog2 panel = new KeyDetailsDialog2(parent);
        return new KeyManagerPresenter(
            panel, PgpKeyRingTask.create(panel.getDialog()), new MessageDialogs(panel.getDialog())
        );
    }

    public KeyManagerPresenter(
        KeyDetailsDialog2 view, PgpKeyRingTask keyGenerator, MessageDialogs errorPresenter
    ) {
        Assert.notNull(view);
        this.view = view;

        Assert.notNull(keyGenerator);
        this.keyGenerator = keyGenerator;

        Assert.notNull(errorPresenter);
        this.errorPresenter = errorPresenter;
    }

    /**
     * All three arguments must be non-null. clearFields runs before show so the view opens without
     * earlier input, then the algorithm and size choices are set and the view is shown with this
     * as its listener.
     */
    public void start(PgpKeyListener listener, char[] password, Collection<String> existingAliases) {
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(password);
        this.password = password;

        Assert.notNull(existingAliases);
        this.existingAliases = existingAliases;

        view.clearFields();
        view.setAlgorithms(labels);
        view.setKeySizes(keySizes);
        view.show(this);
    }

    /**
     * Example: alias "work" with description "laptop" becomes String.format(aliasFormat, "work",
     * "laptop"), while an empty description leaves "work" unchanged. A blank-alias error shows the
     * plain message; a duplicate shows the composed alias as detail.
     */
    public void onConfirm(KeyDetailsDialog2 dialog) {
        String inputAlias = view.getFirstValue();
        String inputDescription = view.getSecondValue();
        String newAlias = inputDescription.length() > 0 ? String.format(aliasFormat, inputAlias, inputDescription) : inputAlias;
        try {
            validate(newAlias);
            keyGenerator.configure(
                this, newAlias, view.getSelectedAlgorithm(), view.getSelectedKeySize(), password
            );
        } catch (KeyManagerException5 ignore) {
            errorPresenter.showError(this);
        } catch (KeyManagerException4 ignore) {
            errorPresenter.showErrorWithDetail(this, newAlias);
        }
    }

    public void onCancel(KeyDetailsDialog2 dialog) {
        view.close();
    }

    /**
     * The view is closed before the listener receives the ring.
     */
    public void onSecretKeyRing(PgpKeyRingTask source, String alias, PGPSecretKeyRing pgpSecretKeyRing) {
        view.close();
        listener.putGeneratedSecretKeyRing(this, alias, pgpSecretKeyRing);
    }

    public void onKeyEntry(PgpKeyRingTask source) {
    }

    public void onDone() {
    }

    /**
     * Emptiness is checked first, so a blank alias reports the empty error even if the composed
     * alias is also taken.
     */
    private void validate(String alias) throws KeyManagerException5, KeyManagerException4 {
        checkNotEmpty();
        checkUnique(alias);
    }

    /**
     * Reads the raw alias field rather than the composed alias, and trims it, so "   " counts as
     * empty even when a description was entered.
     */
    private void checkNotEmpty() throws KeyManagerException5 {
        if (view.getFirstValue().trim().length() == 0) {
            throw new KeyManagerException5(null);
        }
    }

    /**
     * Matching follows the collection's contains, so it is exact and case-sensitive for ordinary
     * string collections.
     */
    private void checkUnique(String alias) throws KeyManagerException4 {
        if (existingAliases.contains(alias)) {
            throw new KeyManagerException4(null);
        }
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char[] chars) {
        // Each char is XORed with a key picked by its position modulo 5, then the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
