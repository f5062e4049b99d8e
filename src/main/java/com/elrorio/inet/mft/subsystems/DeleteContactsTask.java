/*
 * Runs the deletion of a batch of contacts from one domain as a background task and reports the
 * outcome to a ContactSourceListener. startDeletion stores the listener, domain and contacts, then
 * calls start(), so the callback fields are null until it is called. run hands each contact to a
 * Manager taken from the Registry. Completion calls onContactsDeleted, cancellation calls
 * onDeleteCancelled, and an error goes to the ErrorReporter. Closing the error dialog is then
 * reported as a cancellation.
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

class DeleteContactsTask extends BackgroundTask implements DetailedErrorDialog.Listener {
    private final ErrorReporter errorHandler;
    /**
     * Set by startDeletion, and read by the completion, cancel and dialog-close hooks.
     */
    private ContactSourceListener callback;
    private String domainName;
    private Contact[] contacts;

    public DeleteContactsTask(BackgroundTaskView delegate, ErrorReporter errorHandler) {
        super(delegate);
        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;
    }

    /**
     * After an error, taskError never notifies the callback, so closing the error dialog is what
     * tells the listener that the deletion ended.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.onDeleteCancelled(this);
    }

    /**
     * An empty varargs call is accepted: run then deletes nothing and the listener receives an
     * empty array.
     */
    public void startDeletion(ContactSourceListener callback, String domainName, Contact... contacts) {
        Assert.notNull(callback);
        this.callback = callback;

        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(contacts);
        this.contacts = contacts;

        start();
    }

    protected void run() throws Exception {
        // The Manager is looked up by a constant key built once when the class loads.
        Manager manager = (Manager) Registry.get(strings);
        // Contacts are deleted one at a time in array order. An exception stops the loop and
        // leaves the remaining contacts in place, while earlier deletions stay done.
        for (Contact contact : contacts) {
            manager.deleteContact(domainName, contact);
        }
    }

    protected void taskCompleted() {
        callback.onContactsDeleted(this, contacts);
    }

    protected void taskCancelled() {
        callback.onDeleteCancelled(this);
    }

    /**
     * Passing this task, itself a DetailedErrorDialog.Listener, lets the error display lead back
     * to onClose.
     */
    protected void taskError(Exception e) {
        errorHandler.showError(e);
        errorHandler.show(this);
    }

    private static final String strings = decryptString(xorChars(""));

    private static char[] xorChars(String msg) {
        char key = 'w';
        char[] array = msg.toCharArray();
        if (array.length < 2)
            array[0] = (char)(array[0] ^ key);
        return array;
    }

    private static String decryptString(char[] mask) {
        char[] array = mask;
        for (int i = 0, l = mask.length; i < l; i++)
            array[i] = (char)(array[i] ^ (i % 5 == 1 ? '_' : (i % 5 == 0 ? 'N' : (i % 5 == 2 ? 'L' : (i % 5 == 3 ? 24 : 119)))));
        return new String(array).intern();
    }
}
