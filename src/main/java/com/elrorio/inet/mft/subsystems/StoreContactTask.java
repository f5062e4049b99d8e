/*
 * Background task that stores one contact under a name through the Manager looked up in Registry,
 * then reports the outcome to a ContactFormListener. Success passes the stored contact to
 * onContactAdded, and cancellation calls onAddCancelled. On an error, the error reporter is shown
 * with this task as its listener, and closing it also calls onAddCancelled. startStoring must come
 * first, because it fills callback, name and contact before starting the task.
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

class StoreContactTask extends BackgroundTask
        implements DetailedErrorDialog.Listener
{
    private final ErrorReporter errorDialog;
    private ContactFormListener callback;
    private String contactName;
    private Contact contact;
    /**
     * Registry key of the Manager, computed once when the class loads.
     */
    private static final String managerKey = unscramble(scrambleChars(""));

    public StoreContactTask(final BackgroundTaskView view, final ErrorReporter dialog)
    {
        super(view);
        Assert.notNull(dialog);
        errorDialog = dialog;
    }

    public void onClose(final DetailedErrorDialog dialog)
    {
        // After the error dialog is hidden, the callback sees a failed store exactly as it would
        // see a cancelled one.
        dialog.hide();
        callback.onAddCancelled(this);
    }

    public void startStoring(final ContactFormListener inCallback, final String inContactName,
                             final Contact inContact)
    {
        Assert.notNull(inCallback);
        callback = inCallback;
        Assert.notNull(inContactName);
        contactName = inContactName;
        Assert.notNull(inContact);
        contact = inContact;
        // All three values are assigned before start(), so run and the completion hooks see them.
        start();
    }

    /**
     * Any exception thrown by storeContact is left to BackgroundTask to handle.
     */
    protected void run()
            throws Exception
    {
        ((Manager) Registry.get(managerKey)).storeContact(contactName, contact);
    }

    protected void taskCompleted()
    {
        callback.onContactAdded(this, contact);
    }

    protected void taskCancelled()
    {
        callback.onAddCancelled(this);
    }

    protected void taskError(final Exception error)
    {
        errorDialog.showError(error);
        // The error is set first, then the dialog is shown with this task as listener, so closing
        // it reaches onClose.
        errorDialog.show(this);
    }
    private static char[] scrambleChars(final String chars)
    {
        char[] charArray;
        charArray = chars.toCharArray();
        if (charArray.length < 2)
        {
            charArray[0] = (char)(charArray[0] ^ 15);
        }
        return charArray;
    }
    /**
     * Each character is XOR-ed with one of five keys chosen by its position modulo 5, and the
     * resulting string is interned.
     */
    private static String unscramble(char[] charArray)
    {
        int length = charArray.length;
        for (int i = 0; i < length; i++)
        {
            char[] referenceArray = charArray;
            int index = i;
            char c = referenceArray[index];
            int keyChar;
            switch (i % 5)
            {
                case 0:
                    keyChar = 17;
                    break;
                case 1:
                    keyChar = 94;
                    break;
                case 2:
                    keyChar = 97;
                    break;
                case 3:
                    keyChar = 20;
                    break;
                default:
                    keyChar = 15;
                    break;
            }
            referenceArray[index] = (char)(c ^ keyChar);
        }
        return (new String(charArray)).intern();
    }
}
