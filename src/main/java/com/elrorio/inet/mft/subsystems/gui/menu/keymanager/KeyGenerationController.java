/*
 * Runs the key-pair generation workflow around a KeyGenerationDialog. start resets the dialog,
 * fills it with fixed algorithm and key-size choices and shows it with this controller as its
 * listener. When the user accepts, the entered name is checked for blank input and against the
 * names passed to start. Only then is a KeyPairGenerationTask configured from the dialog's fields
 * and started; a failed check opens an error message instead and leaves the dialog open. On
 * success the dialog closes and the new record goes to the KeyPairListener3 given to start, so
 * start must run before any callback arrives.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.Component;
import java.util.Collection;

public class KeyGenerationController implements KeyGenerationDialogListener, KeyPairListener, Dismissible {

    /**
     * Key sizes offered in the dialog's size chooser, in this order.
     */
    private static final Integer[] keySizes = {1024, 2048};
    /**
     * Algorithm names offered in the dialog, produced by decode when the class loads.
     */
    private static final String[] algorithms = {
            decode(toChars("")), decode(toChars(""))
    };
    private final KeyGenerationDialog dialog;
    private final KeyPairGenerationTask generationTask;
    private final KeyMessageDialogs messages;
    /**
     * Set by start and used when generation succeeds; it is null until start has run.
     */
    private KeyPairListener3 resultListener;
    /**
     * Names already in use, set by start; checkName rejects a new key whose name this collection
     * contains.
     */
    private Collection<String> existingNames;
    
	/**
	 * Binds the generation task and the message dialogs to the new dialog's window, so that they
	 * appear over it rather than over parent.
	 */
	public static KeyGenerationController create(Component parent) {
	    KeyGenerationDialog generationDialog = new KeyGenerationDialog(parent);
		return new KeyGenerationController(
	        generationDialog,
	        KeyPairGenerationTask.create(generationDialog.getDialog()), 
	        new KeyMessageDialogs(generationDialog.getDialog())
	    );
	}

	public KeyGenerationController(KeyGenerationDialog dialog, KeyPairGenerationTask generationTask, KeyMessageDialogs messages) {
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(generationTask);
        this.generationTask = generationTask;
        Assert.notNull(messages);
        this.messages = messages;
    }

    /**
     * Each call replaces the listener and the name collection, clears the dialog's earlier input
     * and shows the dialog again.
     */
    public void start(KeyPairListener3 resultListener, Collection<String> existingNames) {
        Assert.notNull(resultListener);
        this.resultListener = resultListener;
        Assert.notNull(existingNames);
        this.existingNames = existingNames;
        dialog.reset();
        dialog.setAlgorithms(algorithms);
        dialog.setKeySizes(keySizes);
        dialog.show(this);
    }

    /**
     * Validation runs before the task starts, so a blank or duplicate name never reaches
     * generation; either failure shows a message and keeps the dialog open.
     */
    public void onAccept(KeyGenerationDialog source) {
        try {
            validate();
            generationTask.configureAndStart(
                    this, dialog.getSelectedAlgorithm(), dialog.getSelectedKeySize(),
                    dialog.getValidityMillis(), dialog.getOrganization(), dialog.getOrganizationUnit(),
                    dialog.getCity(), dialog.getState(), dialog.getCountry(), dialog.getEmail()
            );
        } catch (KeyOperationException4 e) {
            // Raised for a name that is empty or only whitespace.
            messages.showError(this);
        } catch (KeyManagerException9 e) {
            // Raised for a name that already exists; the message is given the entered name.
            messages.showErrorDetail(this, dialog.getName());
        }
    }

    public void onReject(KeyGenerationDialog source) {
        dialog.close();
    }

    /**
     * A cancelled generation closes nothing and notifies no listener, so the dialog stays as it
     * was.
     */
    public void onGenerationCancelled(KeyPairGenerationTask source) {
    }

    /**
     * Closes the dialog, then passes the entered name and the generated record to the listener
     * from start.
     */
    public void onKeyPairGenerated(KeyPairGenerationTask source, KeyPairRecord record) {
        dialog.close();
        resultListener.onKeyPairCreated(this, dialog.getName(), record);
    }

    public void onClose() {
    }

    private void validate() throws KeyOperationException4, KeyManagerException9 {
        checkName();
        checkName();
    }

    /**
     * Only the blank check trims the name; the duplicate check uses the raw text, so " key" does
     * not match an existing "key".
     */
    private void checkName() throws KeyOperationException4, KeyManagerException9 {
        if (dialog.getName().trim().length() == 0) {
            throw new KeyOperationException4();
        } else if (existingNames.contains(dialog.getName())) {
            throw new KeyManagerException9(null);
        }
    }

    /**
     * For input shorter than two characters, XORs the first character with 82; longer input is
     * returned unchanged.
     */
    private static char[] toChars(String original) {
        char[] chars = original.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 82;
        }
        return chars;
    }

    /**
     * Rewrites the array in place, XORing each character with one of five constants chosen by
     * index mod 5 (index 0 uses 114, 1 uses 32, 2 uses 108, 3 uses 27, 4 uses 82, and index 5
     * starts again at 114), then returns the interned string.
     */
    private static String decode(char[] chars) {
        char[] decoded = chars;
        char[] buffer = decoded;
        char[] target = buffer;
        int length = target.length;
        for (int i = 0; (length = length) > i; i++) {
            target = buffer;
            int index = i;
            char value = target[index];
            switch (i % 5) {
                case 0:
                    value = (char) (value ^ 114);
                    break;
                case 1:
                    value = (char) (value ^ 32);
                    break;
                case 2:
                    value = (char) (value ^ 108);
                    break;
                case 3:
                    value = (char) (value ^ 27);
                    break;
                default:
                    value = (char) (value ^ 82);
                    break;
            }
            target[index] = value;
        }
        return new String(buffer).intern();
    }

}
