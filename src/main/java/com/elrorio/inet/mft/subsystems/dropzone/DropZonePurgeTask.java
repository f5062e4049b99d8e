/*
 * Purges a drop zone on a host as a background task and reports how it ended to a
 * DropZoneRenameListener. execute stores the callback, the drop zone name and the host name, then
 * calls start. run fetches the Manager from the Registry and asks it to purge that zone on that
 * host. Completion and cancellation go straight to the callback; an error goes to the
 * ErrorReporter, and closing its dialog reaches onClose, which reports a cancellation.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class DropZonePurgeTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter owner;
    private DropZoneRenameListener callback;
    private String dropZoneName;
    private String hostName;
    private static final String MANAGER_KEY = xorDecode(toXorChars(""));

    public DropZonePurgeTask(BackgroundTaskView view, ErrorReporter owner) {
        super(view);
        Assert.notNull(owner);
        this.owner = owner;
    }

    /**
     * Hides the error dialog and reports a cancellation, so to the callback a failed purge ends
     * the same way as a cancelled one.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.taskCancelled(this);
    }

    /**
     * All three fields are null-checked and assigned before start because run and the completion
     * hooks read them.
     */
    public void execute(DropZoneRenameListener callback, String name, String hostName) {
        Assert.notNull(callback);
        this.callback = callback;
        Assert.notNull(name);
        dropZoneName = name;
        Assert.notNull(hostName);
        this.hostName = hostName;
        start();
    }

    /**
     * Looks up the Manager under MANAGER_KEY on each run; the cast fails if the registry holds
     * another type under that key.
     */
    @Override
    protected void run() throws Exception {
        ((Manager)Registry.get(MANAGER_KEY)).purgeDropZone(dropZoneName, hostName);
    }

    @Override
    protected void taskCompleted() {
        callback.taskCompleted(this);
    }



    @Override
    protected void taskCancelled() {
         callback.taskCancelled(this);
    }

    /**
     * The task passes itself to the reporter, since it is the DetailedErrorDialog.Listener whose
     * onClose finishes the run.
     */
    @Override
    protected void taskError(Exception e) {
        owner.setError(e);
        owner.show(this);
    }

    private static char [] toXorChars(String s) {
        // Subtraction is applied before XOR, so this evaluates to 0x12.
        int mask = '\u0012' ^ 0x12 - 0x12;
        char [] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= mask;
        }
        return chars;
    }

    // Decodes a string constant masked with a repeating five-value XOR key.
    private static String xorDecode(char [] chars) {
        for (int i = 0, l = chars.length; l > i; i++) {
            char c = chars[i];
            int d;
            switch (i % 5) {
                // These divisions fold to constants: 564 / 6 = 94, 507 / 13 = 39, 212 / 8 = 26 and
                // 342 / 19 = 18.
                case 0: d = (564 / 6); break;
                case 1: d = (507 / 13); break;
                case 2: d = 77; break;
                case 3: d = (212 / 8); break;
                default: d = (342 / 19); break;
            }
            chars[i] = (char)(c ^ d);
        }
        return new String(chars).intern();
    }
}
