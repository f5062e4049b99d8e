/*
 * Writes a PGP public key ring to a file named in a text dialog, using an armored writer. start
 * stores the callback and the ring, clears the dialog and shows it. handleConfirm checks the path,
 * asks before overwriting an existing file, writes the ring, then closes the dialog and calls
 * callback.onSelect. Cancelling also closes the dialog and calls onSelect, so the callback is
 * notified the same way whether or not anything was written.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataWriter;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;

import org.bouncycastle.openpgp.PGPPublicKeyRing;

public class PublicKeyRingExporter
    implements KeyEntryCallback, KeyManagerListener3 {

  private final TextInputDialog dialog;
  private final KeyFileDialogs2 fileDialogs;
  private final DataWriter<PGPPublicKeyRing> writer;

  private KeyImportCallback callback;
  private PGPPublicKeyRing keyRing;

  public static PublicKeyRingExporter create(Component owner) {
    TextInputDialog dialog = new TextInputDialog(owner);
    return new PublicKeyRingExporter(dialog, new KeyFileDialogs2(dialog.getDialog()));
  }

  public PublicKeyRingExporter(TextInputDialog dialog, KeyFileDialogs2 fileDialogs) {
    Assert.notNull(dialog);
    this.dialog = dialog;
    Assert.notNull(fileDialogs);
    this.fileDialogs = fileDialogs;
    writer = new ArmoredPublicKeyRingWriter();
  }

  public void start(KeyImportCallback callback, PGPPublicKeyRing keyRing) {
    Assert.notNull(callback);
    this.callback = callback;
    Assert.notNull(keyRing);
    this.keyRing = keyRing;
    dialog.clearText();
    dialog.show(this);
  }

  /**
   * An empty file name shows the error dialog, while any other exception, including a write
   * failure, shows the info dialog. In both cases the text dialog stays open.
   */
  public void handleConfirm(TextInputDialog dialog) {
    try {
      validateTarget();
      if (fileExists()) {
        confirmOverwrite();
        // If KeyManagerPanel.flag is zero after the confirmation, nothing is written and the
        // dialog stays open.
        if (KeyManagerPanel.flag == 0) {
          return;
        }
      }
      writeKey();
      this.dialog.close();
      callback.onSelect(this);
    } catch (EmptyPgpFileNameException e) {
      fileDialogs.showError(this);
    } catch (Exception e) {
      fileDialogs.showInfo(this);
    }
  }

  public void handleCancel(TextInputDialog dialog) {
    this.dialog.close();
    callback.onSelect(this);
  }

  public void handleBrowse(TextInputDialog dialog) {
    fileDialogs.chooseFile(this);
  }

  public void onError(String message) {
    dialog.setText(message);
  }

  public void onAddSecret() {
  }

  /**
   * Writes without the empty-name or overwrite checks that handleConfirm makes.
   */
  public void onAddPublic() {
    try {
      writeKey();
      dialog.close();
      callback.onSelect(this);
    } catch (Exception e) {
      fileDialogs.showInfo(this);
    }
  }

  public void onImport() {
  }

  public void onExport() {
  }

  private void validateTarget() throws EmptyPgpFileNameException {
    checkNotEmpty();
  }

  private boolean fileExists() {
    return new File(dialog.getText()).exists();
  }

  private void confirmOverwrite() {
    fileDialogs.confirmRemove(this, dialog.getText());
  }

  /**
   * The file is created or truncated before the ring is written, and the finally block closes it
   * even when writing fails.
   */
  private void writeKey() throws Exception {
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(dialog.getText());
      writer.write(keyRing, out);
    } finally {
      IOTools.close(out);
    }
  }

  private void checkNotEmpty() throws EmptyPgpFileNameException {
    if (dialog.getText().length() == 0) {
      throw new EmptyPgpFileNameException(null);
    }
  }
}
