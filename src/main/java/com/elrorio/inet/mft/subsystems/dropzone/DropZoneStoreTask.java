/*
 * Saves a drop zone descriptor under a name as a background task and reports the result to a
 * DropZoneTaskListener. execute stores the callback, the name and the descriptor, then starts the
 * task. run fetches the Manager from the Registry and stores the descriptor through it. On success
 * the callback receives the descriptor, and a cancellation is passed on; an error is shown by the
 * ErrorReporter, and closing its dialog reaches onClose, which ends the run as a cancellation.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class DropZoneStoreTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorDialog;
    private DropZoneTaskListener callback;
    private String dropZoneName;
    private DropZoneDescriptor descriptor;
    private static final String MANAGER_KEY = xorDecode(toXorChars(""));

    public DropZoneStoreTask(BackgroundTaskView view, ErrorReporter errorDialog) {
        super(view);
        Assert.notNull(errorDialog);
        this.errorDialog = errorDialog;
    }

    /**
     * Hides the error dialog and reports a cancellation, so the callback sees a failed store the
     * same way as a cancelled one.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.taskCancelled(this);
    }

    /**
     * Each argument must be non-null, and all are stored before start because run and
     * taskCompleted read them.
     */
    public void execute(DropZoneTaskListener callback, String name, DropZoneDescriptor descriptor) {
        Assert.notNull(callback);
        this.callback = callback;
        Assert.notNull(name);
        dropZoneName = name;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        start();
    }

    /**
     * The Manager is looked up under MANAGER_KEY on every run.
     */
    @Override
    protected void run() throws Exception {
       ((Manager)Registry.get(MANAGER_KEY)).storeDropZone(dropZoneName, descriptor);
    }

    /**
     * Hands back the same descriptor object that was passed to execute and stored.
     */
    @Override
    protected void taskCompleted() {
       callback.taskCompleted(this, descriptor);
    }



    @Override
    protected void taskCancelled() {
        callback.taskCancelled(this);
    }

    /**
     * Passes itself as the dialog listener, so closing the error dialog ends in onClose.
     */
    @Override
    protected void taskError(Exception e) {
        errorDialog.setError(e);
        errorDialog.show(this);
    }

    private static char [] toXorChars(String s) {
        int mask = 0x1f;
        char [] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= mask; 
        }
        return chars;
    }

    // Decodes a string constant masked with a repeating five-value XOR key.
    private static String xorDecode(char [] chars) {
        // Character i is XORed with the value for i % 5; the divisions fold to 381 / 3 = 127, 292
        // / 4 = 73 and 310 / 10 = 31.
        for (int i = 0, l = chars.length; l > i; i++) {
            char c = chars[i];
            int d;
            switch (i % 5) {
                case 0: d = 48; break;
                case 1: d = 60; break;
                case 2: d = (381 / 3); break;
                case 3: d = (292 / 4); break;
                default: d = (310 / 10); break;
            }
            chars[i] = (char)(c ^ d);
        }
        return new String(chars).intern();
    }
}
