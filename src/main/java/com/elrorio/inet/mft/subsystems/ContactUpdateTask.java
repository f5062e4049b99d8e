/*
 * Background task that replaces a contact in a domain by deleting the old contact and then storing
 * the new one, using a Manager taken from the Registry. execute records the listener, the domain
 * and both contacts before starting, and run and the callbacks read those fields. On success the
 * listener gets both contacts, and on cancellation it gets contactDeleted. An error is shown in
 * the ErrorReporter panel, and closing that error dialog also sends contactDeleted to the
 * listener.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

class ContactUpdateTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter panel;

    private ContactChangeListener listener;
    private String domain;
    private Contact oldContact;
    private Contact newContact;

    private static final String encodedString = decode(toXorChars(""));

    public ContactUpdateTask(BackgroundTaskView view, ErrorReporter panel) {
        super(view);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.contactDeleted(this);
    }

    /**
     * All four arguments are asserted non-null and stored before start() is called, so the task
     * never runs with a missing value.
     */
    public void execute(ContactChangeListener listener, String domain, Contact oldContact, Contact newContact) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(oldContact);
        this.oldContact = oldContact;
        Assert.notNull(newContact);
        this.newContact = newContact;
        start();
    }

    /**
     * The delete runs before the store, so if storeContact throws, the old contact has already
     * been removed from the domain.
     */
    protected void run() throws Exception {
        Manager m = (Manager) Registry.get(encodedString);
        m.deleteContact(domain, oldContact);
        m.storeContact(domain, newContact);
    }

    protected void taskCompleted() {
        listener.contactUpdated(this, oldContact, newContact);
    }

    protected void taskCancelled() {
        listener.contactDeleted(this);
    }

    protected void taskError(Exception e) {
        panel.setException(e);
        panel.show(this);
    }

    /**
     * When the array is shorter than two characters, the first character is XORed with 87 before
     * decoding.
     */
    private static char[] toXorChars(String value) {
        final char[] chars = value.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 87);
        }

        return chars;
    }

    // XOR-decodes the characters with a five-value key
    private static String decode(char[] value) {
        // Each character is XORed in place with a key picked by its index modulo 5: 52, 49, 120,
        // 76, then 87. The result is interned.
        char[] chars = value;
        int index = 0;

        while (index < chars.length) {
            char key;

            switch (index % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 87;
                    break;
            }

            chars[index] = (char) (chars[index] ^ key);
            index += 1;
        }

        return new String(chars).intern();
    }
}
