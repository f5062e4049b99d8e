/*
 * Writes a PKCS#10 certificate signing request for one key pair to a file path typed into a
 * dialog. start stores the listener and key pair, clears the dialog and shows it with this object
 * as its callback. onExport or onSubmit then build the request from the first certificate's
 * subject and the pair's keys, and write it through a shared Pkcs10Writer. On success the dialog
 * closes and the listener's handleNode is called, while failures appear as warnings through the
 * companion dialogs object. start must run before any export, because the write reads the stored
 * record.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataWriter;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.files.Pkcs10Writer;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;

public class CertificateRequestExporter
    implements KeyOperationHandler, ExportViewListener {

  /**
   * Compared case-insensitively against the public key's algorithm name to choose between the two
   * signature algorithm names below.
   */
  private static final String matchingKeyAlgorithm = decodeString(toXorChars(""));
  private static final String matchingSignatureName = decodeString(toXorChars(""));
  private static final String
      defaultSignatureName =
      decodeString(toXorChars(""));
  /**
   * One writer instance is held statically and shared by every exporter.
   */
  private static final DataWriter<PKCS10CertificationRequest>
      writer =
      new Pkcs10Writer();

  private final KeyImportDialog dialog;
  private final KeyImportDialogs dialogs;
  /**
   * listener and keyPairRecord are only set by start and stay null before it, so any dialog
   * callback that reaches them needs start to have run first.
   */
  private KeyNodeHandler listener;
  private KeyPairRecord keyPairRecord;

  public static CertificateRequestExporter create(Component owner) {
    KeyImportDialog dialog = new KeyImportDialog(owner);
    return new CertificateRequestExporter(dialog, new KeyImportDialogs(dialog.getDialog()));
  }

  public CertificateRequestExporter(KeyImportDialog dialog, KeyImportDialogs dialogs) {
    Assert.notNull(dialog);
    this.dialog = dialog;
    Assert.notNull(dialogs);
    this.dialogs = dialogs;
  }

  /**
   * Both arguments are required. Clearing the input first keeps the path from an earlier export
   * out of the new dialog.
   */
  public void start(KeyNodeHandler listener, KeyPairRecord keyPairRecord) {
    Assert.notNull(listener);
    this.listener = listener;
    Assert.notNull(keyPairRecord);
    this.keyPairRecord = keyPairRecord;
    dialog.clearInput();
    dialog.show(this);
  }

  /**
   * Opens the key file chooser, passing this exporter as its callback.
   */
  public void onImport(KeyImportDialog keyImportDialog) {
    dialogs.showKeyFileChooser(this);
  }

  /**
   * The steps run in order: the empty-path check comes first and turns into the missing-key
   * warning, then an existing file triggers the overwrite confirmation. Any other exception,
   * including a write or signing failure, shows the invalid-key warning and leaves the dialog
   * open.
   */
  public void onExport(KeyImportDialog keyImportDialog) {
    try {
      validateTarget();
      if (fileExists()) {
        confirmOverwrite();
        // If KeyManagerPanel.flag is zero once the confirmation returns, the export stops here
        // with nothing written and the dialog still open.
        if (KeyManagerPanel.flag == 0) {
          return;
        }
      }
      writeRequest();
      dialog.close();
      listener.handleNode(this);
    } catch (KeyLoadException e) {
      dialogs.showMissingKeyWarning(this);
    } catch (Exception e) {
      dialogs.showInvalidKeyWarning(this);
    }
  }

  /**
   * Closes without writing anything, but still calls the listener exactly as a successful export
   * does.
   */
  public void onDelete(KeyImportDialog keyImportDialog) {
    dialog.close();
    listener.handleNode(this);
  }

  public void onInputChanged(String input) {
    dialog.setInput(input);
  }

  public void onCancel() {
  }

  /**
   * Unlike onExport, this skips the empty-path and overwrite checks and writes straight to the
   * current input.
   */
  public void onSubmit() {
    try {
      writeRequest();
      dialog.close();
      listener.handleNode(this);
    } catch (Exception e) {
      dialogs.showInvalidKeyWarning(this);
    }
  }

  public void onShow() {
  }

  public void onHide() {
  }

  private void validateTarget() throws KeyLoadException {
    checkNotEmpty();
  }

  /**
   * The output file is opened before the request is built, so a signing failure still leaves a
   * created or truncated file at the path. The finally block closes the stream in every case.
   */
  private void writeRequest() throws Exception {
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(dialog.getInput());
      PKCS10CertificationRequest request = createRequest();
      writer.write(request, out);
    } finally {
      IOTools.close(out);
    }
  }

  private void checkNotEmpty() throws KeyLoadException {
    if (dialog.getInput().length() == 0) {
      throw new KeyLoadException();
    }
  }

  private boolean fileExists() {
    return new File(dialog.getInput()).exists();
  }

  private void confirmOverwrite() {
    dialogs.confirmKeyRemoval(this, dialog.getInput());
  }

  /**
   * Only the first certificate of the record's chain supplies the subject. An empty chain or a
   * non-X.509 certificate throws here, and onExport reports that as the invalid-key warning. The
   * null argument builds the request without attributes.
   */
  private PKCS10CertificationRequest createRequest() throws Exception {
    X500Principal
        subjectPrincipal =
        ((X509Certificate) keyPairRecord.getCertificates()[0]).getSubjectX500Principal();
    String signatureAlgorithm = signatureAlgorithm();
    return new PKCS10CertificationRequest(
        signatureAlgorithm,
        subjectPrincipal,
        keyPairRecord.getKeyPair().getPublic(),
        null,
        keyPairRecord.getKeyPair().getPrivate());
  }

  /**
   * If the public key's algorithm equals matchingKeyAlgorithm ignoring case, matchingSignatureName
   * is used; every other algorithm gets defaultSignatureName.
   */
  private String signatureAlgorithm() {
    return keyPairRecord.getKeyPair().getPublic().getAlgorithm().equalsIgnoreCase(matchingKeyAlgorithm)
           ? matchingSignatureName : defaultSignatureName;
  }

  /**
   * For a one-character input, that character is XORed with 3 before decodeString runs; longer
   * inputs pass through unchanged.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] = (char) (((int) chars[0]) ^ 3);
    }
    return chars;
  }

  /**
   * XORs each character in place with a five-entry key picked by index modulo 5, then interns the
   * result.
   */
  private static String decodeString(char[] cs) {
    for (int i = 0, n = cs.length; i < n; i++) {
      cs[i] = (char) (((int) cs[i]) ^ (new int[] {17, 48, 84, 62, 3})[i % 5]);
    }
    return new String(cs).intern();
  }
}
