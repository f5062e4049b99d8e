/*
 * Builds the read-only details view for one certificate entry, shown as a node in a component
 * tree. The constructor checks and stores the alias and record, creates every label and field,
 * then initComponents builds the tab layout, attaches clipboard menus and fills in the text.
 * Labels come from a Resources bundle, and values come from the record's public key and
 * certificate. X.509-specific values are filled only when the certificate is an X509Certificate.
 * The static string table is decoded once at class load and read by index throughout.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.ComponentTree;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateRecord;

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

public class CertificateItem implements ComponentTree.Item {

    /**
     * One icon instance is shared by every CertificateItem and is loaded at class initialisation
     * from a resource relative to this class.
     */
    private static Icon ICON = new ImageIcon(CertificateItem.class
            .getResource(decodeString(toXorChars(""))), "");

    private final String alias;
    private final CertificateRecord record;
    private final Resources resources;

    private final JPanel panel;
    private final JTabbedPane tabbedPane;
    private final JLabel headerLabel;
    private final JTextField algorithmField;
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
    private final JLabel notBeforeLabel;
    private final JTextField notBeforeField;
    private final JLabel notAfterLabel;
    private final JTextField notAfterField;
    private final JLabel signatureLabel;
    private final JTextField signatureField;
    
    /**
     * Decoded once when the class loads and read by position everywhere else, so reordering
     * entries changes every lookup that uses an index.
     */
    private static final String[] strings = {
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    /**
     * Both arguments are checked with Assert before being stored. Every component is created
     * before initComponents, because layout, clipboard binding and text population all read these
     * final fields.
     */
    public CertificateItem(String alias, CertificateRecord record) {
        Assert.notNull(alias);
        this.alias = alias;

        Assert.notNull(record);
        this.record = record;

        // Must be created before initComponents, since populateFields reads every label through
        // it.
        resources = new Resources(strings[5]);

        panel = new JPanel();
        tabbedPane = new JTabbedPane();
        headerLabel = new JLabel();
        algorithmField = new LabelField();
        typeLabel = new JLabel();
        typeField = new LabelField();
        versionLabel = new JLabel();
        versionField = new LabelField();
        serialLabel = new JLabel();
        serialField = new LabelField();
        issuerLabel = new JLabel();
        issuerField = new LabelField();
        subjectLabel = new JLabel();
        subjectField = new LabelField();
        notBeforeLabel = new JLabel();
        notBeforeField = new LabelField();
        notAfterLabel = new JLabel();
        notAfterField = new LabelField();
        signatureLabel = new JLabel();
        signatureField = new LabelField();

        initComponents();
    }


    /**
     * The name is the alias with the strings[4] prefix, while getText returns the bare alias.
     */
    public String getName() {
        return strings[4] + alias;
    }

    public String getText() {
        return alias;
    }

    public Icon getIcon() {
        return ICON;
    }

    /**
     * Returns the same icon as getIcon, so the node looks the same whether expanded or collapsed.
     */
    public Icon getExpandedIcon() {
        return ICON;
    }

    public JComponent asJComponent() {
        return panel;
    }

    public String getAlias() {
        return alias;
    }

    public CertificateRecord getRecord() {
        return record;
    }

    /**
     * First the layout adds the already-created components to panels, then clipboard menus are
     * bound, then text is filled in. Each step only configures existing fields.
     */
    private void initComponents() {
        initLayout();
        bindClipboard();
        populateFields();
    }

    private void initLayout() {
        panel.setLayout(new BorderLayout(0, 0));
        // A single tab titled with the alias holds the details grid.
        tabbedPane.addTab(alias, createDetailsPanel());

        panel.add(tabbedPane, strings[6]);
    }


    /**
     * Only the value fields get the shared clipboard menu controller from Registry; the labels are
     * left unbound.
     */
    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(algorithmField);
        Registry.getClipboardMenuController().bind(typeField);
        Registry.getClipboardMenuController().bind(versionField);
        Registry.getClipboardMenuController().bind(serialField);
        Registry.getClipboardMenuController().bind(issuerField);
        Registry.getClipboardMenuController().bind(subjectField);
        Registry.getClipboardMenuController().bind(notBeforeField);
        Registry.getClipboardMenuController().bind(notAfterField);
        Registry.getClipboardMenuController().bind(signatureField);
    }


    private void populateFields() {
        headerLabel.setText(resources.getString(strings[8]));
        typeLabel.setText(resources.getString(strings[11]));
        versionLabel.setText(resources.getString(strings[16]));
        serialLabel.setText(resources.getString(strings[15]));
        issuerLabel.setText(resources.getString(strings[7]));
        subjectLabel.setText(resources.getString(strings[9]));
        notBeforeLabel.setText(resources.getString(strings[14]));
        notAfterLabel.setText(resources.getString(strings[12]));
        signatureLabel.setText(resources.getString(strings[17]));

        // The algorithm is read from the record's public key, not from the certificate.
        algorithmField.setText(record.getPublicKey().getAlgorithm());

        Certificate certificate = record.getCertificate();
        typeField.setText(certificate.getType());

        // For any other certificate type, only the algorithm and type fields receive text, and the
        // remaining seven fields are not set here.
        if (certificate instanceof X509Certificate) {
            X509Certificate x509Certificate = (X509Certificate) certificate;
            versionField.setText(Integer.toString(x509Certificate.getVersion()));
            serialField.setText(x509Certificate.getSerialNumber().toString());
            issuerField.setText(x509Certificate.getIssuerDN().toString());
            subjectField.setText(x509Certificate.getSubjectDN().toString());
            // The date is passed as an argument to the resource lookup together with the
            // strings[13] key; the notAfter line uses the same pattern with strings[10].
            notBeforeField.setText(resources.getString(strings[13], x509Certificate.getNotBefore()));
            notAfterField.setText(resources.getString(strings[10], x509Certificate.getNotAfter()));
            // The raw signature bytes are rendered as text by HexFormat.formatData.
            signatureField.setText(HexFormat.formatData(x509Certificate.getSignature()));
        }
    }


    private JPanel createDetailsPanel() {
        // The MigLayout arguments are layout, column and row constraints, in that order.
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[1], strings[0]));
        panel.add(headerLabel);
        // Each label is added bare and its field follows with the strings[3] constraint. The rows
        // appear in the same order that populateFields fills them, with headerLabel captioning the
        // algorithm field.
        panel.add(algorithmField, strings[3]);
        panel.add(typeLabel);
        panel.add(typeField, strings[3]);
        panel.add(versionLabel);
        panel.add(versionField, strings[3]);
        panel.add(serialLabel);
        panel.add(serialField, strings[3]);
        panel.add(issuerLabel);
        panel.add(issuerField, strings[3]);
        panel.add(subjectLabel);
        panel.add(subjectField, strings[3]);
        panel.add(notBeforeLabel);
        panel.add(notBeforeField, strings[3]);
        panel.add(notAfterLabel);
        panel.add(notAfterField, strings[3]);
        panel.add(signatureLabel);
        panel.add(signatureField, strings[3]);

        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }


    /**
     * Copies the string into a new char array. For a single-character input, that character is
     * first XORed with 33; longer inputs are returned unchanged for decodeString to process.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 33);
        }
        return chars;
    }

    // XORs each char with a key chosen by its position modulo 5
    private static String decodeString(char[] chars) {
        // The array is changed in place. For example, index 7 gives 7 % 5 = 2, so it uses key 65,
        // and index 5 gives 0, so it uses key 109.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0 -> 109;
                case 1 -> 44;
                case 2 -> 65;
                case 3 -> 94;
                default -> 33;
            });
        }
        // Interning makes equal decoded values share one String instance.
        return new String(chars).intern();
    }

}
