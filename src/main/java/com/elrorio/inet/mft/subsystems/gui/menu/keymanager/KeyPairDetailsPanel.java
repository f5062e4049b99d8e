/*
 * Builds a read-only detail view of one named key pair as a tree item whose component is a panel
 * with a single tab titled by the alias. The constructor creates every label and field, then
 * initialize lays them out in label/field rows, attaches the clipboard menu to each field and
 * fills them from the record. Values come from the public key's algorithm and the record's first
 * certificate; the X.509-only fields stay empty for other certificate types. Label texts and
 * layout constraints come from a static string table, with labels resolved through a Resources
 * bundle.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.ComponentTree;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.BorderLayout;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyPairDetailsPanel implements ComponentTree.Item {

  /**
   * Shared by every instance and set once in the static initializer.
   */
  private static Icon icon;

  private final String title;
  private final KeyPairRecord keyPairRecord;
  private final Resources resources;

  private final JPanel panel;
  private final JTabbedPane tabs;

  private final JLabel publicKeyLabel;
  private final JTextField publicKeyField;
  private final JLabel typeLabel;
  private final JTextField typeField;
  private final JLabel versionLabel;
  private final JTextField versionField;
  private final JLabel serialLabel;
  private final JTextField serialField;
  private final JLabel issuerLabel;
  private final JTextField issuerField;
  private final JLabel subjectLabel;
  private final JTextField subjectField;
  private final JLabel validFromLabel;
  private final JTextField validFromField;
  private final JLabel validToLabel;
  private final JTextField validToField;
  private final JLabel signatureLabel;
  private final JTextField signatureField;

  public KeyPairDetailsPanel(String title, KeyPairRecord keyPairRecord) {
    Assert.notNull(title);
    this.title = title;
    Assert.notNull(keyPairRecord);
    this.keyPairRecord = keyPairRecord;
    // The strings table is filled during class initialization, so it is ready here even though it
    // is declared at the end of the class.
    resources = new Resources(strings[1]);

    this.panel = new JPanel();
    this.tabs = new JTabbedPane();

    this.publicKeyLabel = new JLabel();
    this.publicKeyField = new LabelField();
    this.typeLabel = new JLabel();
    this.typeField = new LabelField();
    this.versionLabel = new JLabel();
    this.versionField = new LabelField();
    this.serialLabel = new JLabel();
    this.serialField = new LabelField();
    this.issuerLabel = new JLabel();
    this.issuerField = new LabelField();
    this.subjectLabel = new JLabel();
    this.subjectField = new LabelField();
    this.validFromLabel = new JLabel();
    this.validFromField = new LabelField();
    this.validToLabel = new JLabel();
    this.validToField = new LabelField();
    this.signatureLabel = new JLabel();
    this.signatureField = new LabelField();

    // initialize must come last, because it uses every component created above.
    initialize();
  }

  /**
   * getAlias, getText and getTitle all return the constructor's title; getKeyPair and
   * getKeyPairRecord both return the same record.
   */
  public String getAlias() {
    return title;
  }

  public KeyPairRecord getKeyPair() {
    return keyPairRecord;
  }

  /**
   * The name is a fixed prefix from the string table followed by the title.
   */
  public String getName() {
    return strings[13] + title;
  }

  public String getText() {
    return title;
  }

  public Icon getIcon() {
    return icon;
  }

  /**
   * The same icon serves both the expanded and the collapsed state.
   */
  public Icon getExpandedIcon() {
    return icon;
  }

  public JComponent asJComponent() {
    return panel;
  }

  public String getTitle() {
    return title;
  }

  public KeyPairRecord getKeyPairRecord() {
    return keyPairRecord;
  }

  /**
   * Runs once from the constructor: layout first, then clipboard binding, then contents.
   */
  private void initialize() {
    setupTabs();
    bindClipboard();
    populateFields();
  }

  /**
   * Each of the nine value fields gets its own binding, so the clipboard menu is available on
   * every one.
   */
  private void bindClipboard() {
    Registry.getClipboardMenuController().bind(publicKeyField);
    Registry.getClipboardMenuController().bind(typeField);
    Registry.getClipboardMenuController().bind(versionField);
    Registry.getClipboardMenuController().bind(serialField);
    Registry.getClipboardMenuController().bind(issuerField);
    Registry.getClipboardMenuController().bind(subjectField);
    Registry.getClipboardMenuController().bind(validFromField);
    Registry.getClipboardMenuController().bind(validToField);
    Registry.getClipboardMenuController().bind(signatureField);
  }

  private void setupTabs() {
    panel.setLayout(new BorderLayout(0, 0));
    tabs.addTab(title, createDetailsPanel());
    // strings[0] is the BorderLayout constraint under which the tab pane is added.
    panel.add(tabs, strings[0]);
  }

  private void populateFields() {
    // Each label's text is looked up in the bundle under its own key from the string table.
    publicKeyLabel.setText(resources.getString(strings[2]));
    typeLabel.setText(resources.getString(strings[4]));
    versionLabel.setText(resources.getString(strings[8]));
    serialLabel.setText(resources.getString(strings[9]));
    issuerLabel.setText(resources.getString(strings[11]));
    subjectLabel.setText(resources.getString(strings[7]));
    validFromLabel.setText(resources.getString(strings[3]));
    validToLabel.setText(resources.getString(strings[12]));
    signatureLabel.setText(resources.getString(strings[6]));

    publicKeyField.setText(keyPairRecord.getKeyPair().getPublic().getAlgorithm());
    // Only the first certificate is shown. An empty chain throws here, so the panel cannot be
    // constructed for such a record.
    Certificate certificate = keyPairRecord.getCertificates()[0];
    typeField.setText(certificate.getType());
    // For a non-X.509 certificate only the algorithm and type are filled, and the other seven
    // fields stay empty.
    if (certificate instanceof X509Certificate) {
      X509Certificate x509Certificate = (X509Certificate) certificate;
      versionField.setText(Integer.toString(x509Certificate.getVersion()));
      serialField.setText(x509Certificate.getSerialNumber().toString());

      issuerField.setText(x509Certificate.getIssuerDN().toString());
      subjectField.setText(x509Certificate.getSubjectDN().toString());

      // The dates are passed as arguments to bundle strings, so the bundle text decides how they
      // are formatted.
      validFromField.setText(resources.getString(strings[10], x509Certificate.getNotBefore()));
      validToField.setText(resources.getString(strings[5], x509Certificate.getNotAfter()));

      // The raw signature bytes are shown as text produced by HexFormat.formatData.
      signatureField.setText(HexFormat.formatData(x509Certificate.getSignature()));
    }

  }

  private JPanel createDetailsPanel() {
    // MigLayout receives layout, column and row constraints from strings 15, 17 and 16. Each label
    // below is followed by its field with constraint strings[14], producing one label/field row
    // per value.
    JPanel detailsPanel = new JPanel(new MigLayout(strings[15], strings[17], strings[16]));

    detailsPanel.add(publicKeyLabel);
    detailsPanel.add(publicKeyField, strings[14]);
    detailsPanel.add(typeLabel);
    detailsPanel.add(typeField, strings[14]);
    detailsPanel.add(versionLabel);
    detailsPanel.add(versionField, strings[14]);
    detailsPanel.add(serialLabel);
    detailsPanel.add(serialField, strings[14]);
    detailsPanel.add(issuerLabel);
    detailsPanel.add(issuerField, strings[14]);
    detailsPanel.add(subjectLabel);
    detailsPanel.add(subjectField, strings[14]);
    detailsPanel.add(validFromLabel);
    detailsPanel.add(validFromField, strings[14]);
    detailsPanel.add(validToLabel);
    detailsPanel.add(validToField, strings[14]);
    detailsPanel.add(signatureLabel);
    detailsPanel.add(signatureField, strings[14]);

    detailsPanel.setBorder(UITools.createRecommendedBorder());
    return detailsPanel;
  }

  static {
    // Runs once when the class is loaded, before any panel is built, and loads the icon from a
    // class-path resource.
    icon = new ImageIcon(KeyPairDetailsPanel.class.getResource(decodeString(toXorChars(
        ""))),
        "");
  }

  /**
   * For a one-character input, that character is XORed with 119 before decodeString runs; longer
   * inputs pass through unchanged.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] = (char) (((int) chars[0]) ^ 119);
    }
    return chars;
  }

  /**
   * XORs each character in place with a five-entry key picked by index modulo 5, then interns the
   * result.
   */
  private static String decodeString(char[] cs) {
    for (int i = 0, n = cs.length; i < n; i++) {
      cs[i] = (char) (((int) cs[i]) ^ (new int[] {58, 63, 92, 20, 119})[i % 5]);
    }
    return new String(cs).intern();
  }

  /**
   * Eighteen entries, and the code above reads every index from 0 to 17.
   */
  private static final String[]
      strings =
      new String[] {
          decodeString(
              toXorChars("")),
          decodeString(
              toXorChars("")),
          decodeString(
              toXorChars("")),
          decodeString(
              toXorChars("")),
          decodeString(
              toXorChars(
                  "")),
          decodeString(
              toXorChars("")),
          decodeString(
              toXorChars("")),
          decodeString(
              toXorChars("")),
          decodeString(
              toXorChars(
                  "")),
          decodeString(
              toXorChars("")),
          decodeString(
              toXorChars("")),
          decodeString(
              toXorChars(
                  "")),
          decodeString(
              toXorChars("")),
          decodeString(
              toXorChars("")),
          decodeString(
              toXorChars("")),
          decodeString(
              toXorChars("")),
          decodeString(
              toXorChars("")),
          decodeString(
              toXorChars(""))};
}
