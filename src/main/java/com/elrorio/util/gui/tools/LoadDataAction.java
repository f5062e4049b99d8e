package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Lets the user choose a file and hands its bytes to a holder. When the file can't be read, the
 * notification is shown with the file name and the error message as arguments.
 */
public class LoadDataAction extends AbstractAction {

    private final DataHolder holder;
    private final JFileChooser chooser;
    private final Notification errorNotification;

    public LoadDataAction(EventContext context, String nameCode, DataHolder holder, JFileChooser chooser,
                          Notification errorNotification) {
        // The name is resolved once, here. Later changes to the resources do not rename the
        // action.
        super(new StringResource(context, nameCode).toString());
        Assert.notNull(holder);
        this.holder = holder;
        Assert.notNull(chooser);
        this.chooser = chooser;
        Assert.notNull(errorNotification);
        this.errorNotification = errorNotification;
    }

    public void actionPerformed(ActionEvent e) {
        // The dialogs open over the source component when there is one. A null parent centres them
        // on screen.
        Component parent = e != null && e.getSource() instanceof Component ? (Component) e.getSource() : null;
        // Cancel, closing the dialog and ERROR_OPTION all skip loading.
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        try {
            // Reads the whole file into memory. The holder is not called when reading fails.
            holder.setData(Files.readAllBytes(file.toPath()));
        } catch (IOException ex) {
            // getMessage() may be null, and MessageFormat then puts in the text "null".
            errorNotification.show(parent, file.getName(), ex.getMessage());
        }
    }

    /**
     * Receives the loaded bytes.
     */
    public interface DataHolder {

        void setData(byte[] data);
    }
}
