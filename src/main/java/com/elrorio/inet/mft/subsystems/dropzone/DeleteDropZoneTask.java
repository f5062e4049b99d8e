/*
 * Deletes a drop zone by name and owner through a Manager fetched from the Registry, as a
 * BackgroundTask that reports its outcome to a DropZoneCallback. startDeletion stores the callback
 * and both names before calling start, so the outcome handlers rely on it having run first.
 * Completion and cancellation go straight to the callback. An error is shown in the error view,
 * and closing that dialog is what reports the deletion as aborted.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class DeleteDropZoneTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorView;
    private DropZoneCallback callback;
    private String dropZoneName;
    private String ownerName;
    private final static String registryKey = xorToString(toXorChars(""));

    public DeleteDropZoneTask(BackgroundTaskView backgroundTaskView, ErrorReporter errorView) {
        super(backgroundTaskView);
        Assert.notNull(errorView);
        this.errorView = errorView;
    }

    @Override
    public void onClose(DetailedErrorDialog detailedErrorDialog) {
        // The dialog is hidden before the callback hears of the abort.
        detailedErrorDialog.hide();
        callback.onDeletionAborted(this);
    }

    public void startDeletion(DropZoneCallback callback, String name, String ownerName) {
        Assert.notNull(callback);
        this.callback = callback;
        Assert.notNull(name);
        this.dropZoneName = name;
        Assert.notNull(ownerName);
        this.ownerName = ownerName;
        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(registryKey);
        // The Manager is fetched from the Registry on every run rather than kept in a field.
        manager.deleteDropZone(dropZoneName, ownerName);
    }

    @Override
    protected void taskCompleted() {
        // Only the owner name is passed back with the task, not the zone name.
        callback.onDeletionCompleted(this, ownerName);
    }

    @Override
    protected void taskCancelled() {
        callback.onDeletionAborted(this);
    }

    @Override
    protected void taskError(Exception ex) {
        errorView.setError(ex);
        // The task passes itself as the dialog listener, so onClose above handles the dismissal.
        errorView.show(this);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x45);
        }
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String xorToString(char[] chars) {
        int length = chars.length;
        int i = 0;
        while (true) {
            if (length <= i) {
                break;
            }
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 'P' : (i % 5) == 1 ? 'T' : (i % 5) == 2 ? '`' : (i % 5) == 3 ? '4' : 'E'));
            i++;
        }
        String result = new String(chars).intern();
        return result;
    }
}
