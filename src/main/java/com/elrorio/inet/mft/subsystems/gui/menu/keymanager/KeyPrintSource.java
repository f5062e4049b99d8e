/*
 * Builds a read-only text view, with one button under it, that summarises the server key pairs,
 * the client certificates and public keys, and the PGP keys held by a Keys object. loadKeys takes
 * a template from resources, fills three placeholders with lists from describeKeyPairs,
 * describeCertificates and describePgpKeys, and puts the result in the text pane. Each list is
 * ordered through a TreeSet with AliasDateComparator, and describeEntries renders every entry,
 * using a separate format when no expiry date is known. The button reaches fireApply through
 * AliasListBuilder, and fireApply calls the controller, so setController must be called before the
 * button is used. getPrintable wraps the same text pane for printing.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.Keys;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.PrintableComponent;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.print.Printable;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPPublicKey;

public class KeyPrintSource implements KeyEntryView {

    /**
     * The bundle name comes from strings, which is declared at the end of the class; being static,
     * strings is already initialized before any instance field runs.
     */
    private final Resources resources = new Resources(strings[2]);
    private final JPanel panel = new JPanel();
    private final JTextPane textPane = new JTextPane();
    private final JButton button = new JButton();
    /**
     * Null until setController is called; fireApply depends on it.
     */
    private KeyChoiceListener controller;

    /**
     * The whole component is built here; loadKeys can then be called any number of times, and each
     * call replaces the text.
     */
    public KeyPrintSource() {
        initialize();
    }

    public String getTitle() {
        return resources.getString(strings[3]);
    }

    public JComponent getContent() {
        return panel;
    }

    public void setController(KeyChoiceListener controller) {
        Assert.notNull(controller);
        this.controller = controller;
    }

    /**
     * A new wrapper is made on each call, always around the same text pane, so it prints whatever
     * loadKeys last put there.
     */
    public Printable getPrintable() {
        return new PrintableComponent(textPane);
    }

    /**
     * setText runs last, so an exception from a key store or a cast leaves the previous text in
     * place and reaches the caller. Each replace substitutes every occurrence of its placeholder.
     */
    public void loadKeys(Keys keys) throws Exception {
        String buffer = resources.getString(strings[5]);
        String pte = describeKeyPairs(keys.getServerKeyPairs());
        buffer = buffer.replace(strings[7], pte);
        pte = describeCertificates(keys.getClientCertificates(), keys.getClientPublicKeys());
        buffer = buffer.replace(strings[6], pte);
        pte = describePgpKeys(keys.getPgpKeys());
        buffer = buffer.replace(strings[8], pte);
        textPane.setText(buffer);
    }

    protected void fireApply() {
        controller.onKeyChosen(this);
    }

    /**
     * The text pane is set up before the layout that embeds it, and the button gets its text
     * before its listener is attached.
     */
    private void initialize() {
        configureText();
        buildLayout();
        configureButton();
        attachListeners();
    }

    private void configureText() {
        // The content type, taken from strings, decides how the template text from resources is
        // rendered.
        textPane.setContentType(strings[4]);
        textPane.setEditable(false);
    }

    private void buildLayout() {
        // The text area and the button row go into two BorderLayout regions whose keys come from
        // strings.
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(createTextPanel(), strings[9]);
        panel.add(createButtonPanel(), strings[14]);
    }

    private void configureButton() {
        button.setText(resources.getString(strings[1]));
        // The mnemonic is read from resources as a single character.
        button.setMnemonic(resources.getChar(strings[0]));
    }

    private void attachListeners() {
        button.addActionListener(new AliasListBuilder(this));
    }

    /**
     * The scroll pane lets long key lists scroll instead of growing the panel.
     */
    private Component createTextPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(new JScrollPane(textPane), strings[9]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // MigLayout takes layout, column and row constraints; the first two come from strings and
        // the row constraints are empty.
        JPanel panel = new JPanel(new MigLayout(strings[13],
                strings[12], ""));
        panel.add(button);
        panel.setBorder(UITools.createButtonsBorder());
        return panel;
    }

    /**
     * Only the first certificate of each chain supplies the expiry date, and it must be an
     * X509Certificate, otherwise the cast throws ClassCastException.
     */
    private String describeKeyPairs(KeyPairMap keys) {
        // The TreeSet orders entries by AliasDateComparator and also drops any entry the
        // comparator ranks equal to one already present.
        Set<Pair<String, Date>> entries = new TreeSet<Pair<String, Date>>(new AliasDateComparator(null));
        for (String alias : keys.getAliases()) {
            entries.add(Pair.pair(alias, ((X509Certificate) keys.get(alias).getCertificates()[0]).getNotAfter()));
            // Collection stops early when KeyManagerPanel.flag is nonzero, which leaves a partial
            // list.
            if (KeyManagerPanel.flag != 0) {
                break;
            }
        }
        return describeEntries(entries);
    }

    /**
     * Entries with a date use one format that takes the alias and the date; entries without one
     * use another that takes the alias alone. Results are joined with no separator beyond what the
     * formats contain.
     */
    private String describeEntries(Set<Pair<String, Date>> entries) {
        StringBuilder builder = new StringBuilder();
        for (Pair<String, Date> pair : entries) {
            String entry = pair.second != null ? resources.getString(strings[11],
                    pair.first, pair.second) : resources.getString(strings[10], pair.first);
            builder.append(entry);
            if (KeyManagerPanel.flag != 0) {
                break;
            }
        }
        return builder.toString();
    }

    /**
     * Certificates supply their notAfter date, while plain public keys are added with a null date
     * and so take the dateless format. Both kinds share one sorted set.
     */
    private String describeCertificates(CertificateMap certificates, PublicKeyMap publicKeys) {
        Set<Pair<String, Date>> entries = new TreeSet<Pair<String, Date>>(new AliasDateComparator(null));
        for (String alias : certificates.getAliases()) {
            entries.add(Pair.pair(alias, ((X509Certificate) certificates.get(alias).getCertificate()).getNotAfter()));
            if (KeyManagerPanel.flag != 0) {
                break;
            }
        }
        for (String alias : publicKeys.getAliases()) {
            entries.add(Pair.pair(alias, (Date) null));
            if (KeyManagerPanel.flag != 0) {
                break;
            }
        }
        return describeEntries(entries);
    }

    /**
     * Public and secret keys go into one set; the expiry of a secret key is read from its public
     * part.
     */
    private String describePgpKeys(PgpKeystore keys) {
        Set<Pair<String, Date>> entries = new TreeSet<Pair<String, Date>>(new AliasDateComparator(null));
        for (String alias : keys.getPublicAliases()) {
            PGPPublicKey key = keys.findPublicKey(alias).getPublicKey();
            long secondsToExpire = key.getValidSeconds();
            // A validity of 0 is treated as no expiry and gives a null date. Otherwise the expiry
            // is creation time plus the seconds converted to milliseconds in long arithmetic:
            // 86400 seconds yields a date one day after creation.
            Date expiration = secondsToExpire != 0 ? new Date(key.getCreationTime().getTime() + (secondsToExpire * 1000)) : null;
            entries.add(Pair.pair(alias, expiration));
            if (KeyManagerPanel.flag != 0) {
                break;
            }
        }
        for (String alias : keys.getSecretAliases()) {
            PGPPublicKey key = keys.findSecretKey(alias).getPublicKey();
            long secondsToExpire = key.getValidSeconds();
            Date expiration = secondsToExpire != 0 ? new Date(key.getCreationTime().getTime() + (secondsToExpire * 1000)) : null;
            entries.add(Pair.pair(alias, expiration));
            if (KeyManagerPanel.flag != 0) {
                break;
            }
        }
        return describeEntries(entries);
    }

    /**
     * For input shorter than two characters, XORs the first character with 14; longer input is
     * returned unchanged.
     */
    private static char[] toChars(String original) {
        char[] chars = original.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 14;
        }
        return chars;
    }

    /**
     * Rewrites the array in place, XORing each character with one of five constants chosen by
     * index mod 5 (0→95, 1→10, 2→6, 3→43, 4→14, repeating) and returns the interned string.
     */
    private static String decode(char[] chars) {
        char[] decoded = chars;
        char[] buffer = decoded;
        char[] target = buffer;
        int length = target.length;
        for (int i = 0; (length = length) > i; i++) {
            target = buffer;
            int index = i;
            char value = target[index];
            switch (i % 5) {
                case 0:
                    value = (char) (value ^ 95);
                    break;
                case 1:
                    value = (char) (value ^ 10);
                    break;
                case 2:
                    value = (char) (value ^ 6);
                    break;
                case 3:
                    value = (char) (value ^ 43);
                    break;
                default:
                    value = (char) (value ^ 14);
                    break;
            }
            target[index] = value;
        }
        return new String(buffer).intern();
    }

    /**
     * Initialized when the class loads, before any constructor runs. The code above reads it by
     * position, so reordering the entries changes which text each call gets.
     */
    private static final String[] strings = {
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))
    };

}
