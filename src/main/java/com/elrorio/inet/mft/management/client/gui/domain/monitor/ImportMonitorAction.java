/*
 * Provides a context action that imports directory monitors for one domain and puts the result
 * into a monitor table model. The import operation is built once, with a busy dialog and an error
 * reporter on the main frame, and each run passes this action as its listener. On completion the
 * imported monitors are given to the table model; on cancel nothing changes.
 */
package com.elrorio.inet.mft.management.client.gui.domain.monitor;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.operation.ImportMonitorsOperation;
import com.elrorio.inet.mft.subsystems.gui.operation.ImportMonitorsOperationListener;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

public class ImportMonitorAction extends ContextAction implements ImportMonitorsOperationListener {

    /**
     * Name and description strings are handed to the ContextAction constructor.
     */
    private static final String ACTION_NAME = xorToString(xorChars(""));
    private static final String ACTION_DESCRIPTION = xorToString(xorChars(""));

    private final DirectoryMonitorTableModel monitors;
    private final ImportMonitorsOperation operation;
    private final String domainName;

    /**
     * The domain name and table model must not be null; both are checked before the operation is
     * created.
     */
    public ImportMonitorAction(EventContext context, String domainName, DirectoryMonitorTableModel monitors) {
        super(context, ACTION_NAME, ACTION_DESCRIPTION);

        Assert.notNull(monitors);
        this.monitors = monitors;
        Assert.notNull(domainName);
        this.domainName = domainName;

        this.operation = createOperation();
    }

    public void actionPerformed(ActionEvent e) {
        // Reuses the single operation created in the constructor for every run, with this action
        // receiving its callbacks.
        operation.execute(this, domainName);
    }

    public void onCompleted(ImportMonitorsOperation operation, DirectoryMonitor[] result) {
        // Hands the whole imported array to the table model through setMonitors.
        monitors.setMonitors(result);
    }

    /**
     * A cancelled import leaves the table model as it was.
     */
    public void onCancelled(ImportMonitorsOperation operation) {
    }

    private ImportMonitorsOperation createOperation() {
        return new ImportMonitorsOperation(new BusyDialog(Registry.getFrame()),
                new ErrorReporter(Registry.getFrame())
        );
    }

    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2)
            c[0] = (char) (c[0] ^ 0x2B);
        return c;
    }

    // Decodes an obfuscated string constant with a repeating five-value key.
    private static String xorToString(char[] s) {
        for (int i = 0, l = s.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 43;
                    break;
            }
            s[i] = (char) (s[i] ^ key);
        }
        return new String(s).intern();
    }
}
