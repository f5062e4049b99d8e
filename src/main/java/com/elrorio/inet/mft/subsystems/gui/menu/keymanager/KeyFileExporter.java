/*
 * Lets the user enter or browse for a path and writes one held value there with a DataWriter. open
 * must run first, because it stores the writer and value that onAddPublic later writes. On
 * confirm, an empty path goes to fileDialogs.showError, an existing file's name goes to
 * fileDialogs.confirmRemove, and any other path is written at once. finished runs after a
 * successful write or a cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataWriter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Asks for a file name and writes one key or certificate to it, as {@link PublicKeyRingExporter} does.
 */
abstract class KeyFileExporter<T> implements KeyEntryCallback, KeyManagerListener3 {

    private final TextInputDialog dialog;
    private final KeyFileDialogs2 fileDialogs;
    private DataWriter<T> writer;
    private T value;

    KeyFileExporter(TextInputDialog dialog, KeyFileDialogs2 fileDialogs) {
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(fileDialogs);
        this.fileDialogs = fileDialogs;
    }

    /** Called when the value is written, or the dialog is cancelled. */
    protected abstract void finished();

    void open(DataWriter<T> writer, T value) {
        Assert.notNull(writer);
        this.writer = writer;
        Assert.notNull(value);
        this.value = value;
        dialog.clearText();
        dialog.show(this);
    }

    public void handleConfirm(TextInputDialog source) {
        // The text is read again on each branch and inside onAddPublic, so all of them see the
        // path as it stands at confirm time.
        if (dialog.getText().length() == 0) {
            fileDialogs.showError(this);
        } else if (new File(dialog.getText()).exists()) {
            fileDialogs.confirmRemove(this, dialog.getText());
        } else {
            onAddPublic();
        }
    }

    public void handleCancel(TextInputDialog source) {
        dialog.close();
        finished();
    }

    public void handleBrowse(TextInputDialog source) {
        fileDialogs.chooseFile(this);
    }

    public void onError(String fileName) {
        dialog.setText(fileName);
    }

    public void onAddSecret() {
    }

    public void onAddPublic() {
        // Try-with-resources closes the stream even when write throws; FileOutputStream creates
        // the file or truncates an existing one.
        try (FileOutputStream out = new FileOutputStream(dialog.getText())) {
            writer.write(value, out);
        } catch (Exception e) {
            // Any failure, including a runtime exception from the writer, keeps the dialog open
            // and skips finished, so the user can try another path.
            fileDialogs.showInfo(this);
            return;
        }
        dialog.close();
        finished();
    }

    public void onImport() {
    }

    public void onExport() {
    }
}
