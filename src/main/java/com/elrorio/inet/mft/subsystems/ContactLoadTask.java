/*
 * Background task that fetches one domain's contacts from a Manager found in Registry and reports
 * the result to a ContactListener. load stores the listener and domain, clears contacts, and calls
 * start. run fills contacts. taskCompleted hands the array to the listener. Both taskCancelled and
 * a closed error dialog report a cancelled import. taskError sends the exception to the
 * ErrorReporter. The callbacks use listener, which only load sets, so load must come before them.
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

public class ContactLoadTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorReporter;
    private ContactListener listener;
    private String domainName;
    private Contact[] contacts;
    /**
     * Registry key under which run looks up the Manager; it is computed once, when the class
     * loads.
     */
    private static final String managerKey = decode(prepare(""));

    public ContactLoadTask(BackgroundTaskView taskView, ErrorReporter errorReporter) {
        super(taskView);
        Assert.notNull(errorReporter);
        this.errorReporter = errorReporter;
    }

    /**
     * Closing the error dialog hides it and reports the import as cancelled. The listener hears
     * the same outcome as for a user cancel.
     */
    @Override
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onImportCancelled(this);
    }

    /**
     * Resetting contacts to an empty array drops any result from an earlier load before the new
     * run starts.
     */
    public void load(ContactListener listener, String domainName) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domainName);
        this.domainName = domainName;
        contacts = new Contact[0];
        start();
    }

    protected void run() throws Exception {
        // The registry value is cast to Manager. A wrong type, like any failure of getContacts,
        // leaves run as an exception and leaves contacts at the empty array set by load.
        contacts = ((Manager) Registry.get(managerKey)).getContacts(domainName);
    }

    protected void taskCompleted() {
        listener.onContactsImported(this, contacts);
    }

    protected void taskCancelled() {
        listener.onImportCancelled(this);
    }

    protected void taskError(Exception exception) {
        // The exception is shown first. Then this task is passed to show, and since the task
        // implements DetailedErrorDialog.Listener, onClose can be reached from there.
        errorReporter.showError(exception);
        errorReporter.show(this);
    }

    // Restores an obfuscated string constant.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed in place with a key chosen by index % 5, so the key pattern repeats
        // every five chars. The result is interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
