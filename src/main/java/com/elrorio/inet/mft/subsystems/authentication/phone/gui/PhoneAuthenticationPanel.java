/*
 * Presents a set of PhoneAuthenticationSubview instances behind a combo box and a card panel, and
 * hands every decision to a SubviewHost. The constructor indexes the subviews in a map, builds the
 * layout, fills the combo and cards in name order with only the CardSubview instances, and finally
 * calls host.initialize. The package-private hooks forward the combo's current text to the host,
 * so combo items, card names and map keys must all use the same string. descriptor and subviewName
 * are plain state the host can read and write.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.gui.containers.CardPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class PhoneAuthenticationPanel extends JPanel implements SubviewContainer {

    private final SubviewHost host;
    private final Map<String, PhoneAuthenticationSubview> subviews;

    private final Resources resources;
    private final JLabel subviewLabel;
    private final JComboBox subviewCombo;
    private final CardPanel cards;
    private final JButton saveButton;
    private final JButton cancelButton;

    private ServiceDescriptor descriptor;
    private String subviewName;

    /**
     * Positional table: entries 0–4 are resource keys, 5–7 and 12–13 MigLayout constraints, 8, 9
     * and 11 BorderLayout positions, and 10 the resource bundle name.
     */
    private static final String[] strings = new String[]{
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

    public PhoneAuthenticationPanel(SubviewHost host, ServiceDescriptor descriptor, PhoneAuthenticationSubview... subviews) {
        super();
        Assert.notNull(host);
        this.host = host;
        // Keys come from applying SubviewMapper to each subview, and the values are the subviews
        // themselves. openSubview finds a subview only when its key equals the name shown in the
        // combo.
        this.subviews = CollectionTools.map(Algorithms.copy(TransformIterator.iterator(subviews, new SubviewMapper())), CollectionTools.list(subviews));
        this.resources = new Resources(strings[10]);
        this.subviewLabel = new JLabel();
        this.subviewCombo = new JComboBox();
        this.cards = new CardPanel();
        this.saveButton = new JButton();
        this.cancelButton = new JButton();
        buildLayout();
        // The host is called only after layout, so it sees a populated combo and card panel.
        this.host.initialize(this, descriptor);
    }

    public PhoneAuthenticationSubview[] getSubviews() {
        Collection<PhoneAuthenticationSubview> values = subviews.values();
        // The array follows the map's value order, not the sorted order of the combo. It also
        // includes subviews that are not CardSubview.
        return values.toArray(new PhoneAuthenticationSubview[values.size()]);
    }

    public void selectSubview(String subviewName) {
        // The combo and the cards are both keyed by the same name, so one call keeps them in step.
        subviewCombo.setSelectedItem(subviewName);
        cards.show(subviewName);
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public String getSubviewName() {
        return subviewName;
    }

    public void setSubviewName(String subviewName) {
        this.subviewName = subviewName;
    }

    private void buildLayout() {
        setLayout(new BorderLayout(0, 0));
        add(createTopPanel(), strings[9]);
        add(createActionPanel(), strings[11]);
        applyResources();
        populateSubviews();
    }

    private JComponent createTopPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(createSelectorPanel(), strings[8]);
        panel.add(cards.asJComponent(), strings[9]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JComponent createSelectorPanel() {
        subviewCombo.setEditable(false);
        subviewCombo.addItemListener(new SelectionListener(this));
        JPanel panel = new JPanel(new MigLayout(strings[7], strings[12], strings[13]));
        panel.add(subviewLabel);
        panel.add(subviewCombo);
        return panel;
    }

    private JComponent createActionPanel() {
        saveButton.addActionListener(new SaveActionListener(this));
        cancelButton.addActionListener(new CancelActionListener(this));
        JPanel panel = new JPanel(new MigLayout(strings[7], strings[6], ""));
        panel.add(saveButton, strings[5]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * The host receives the selected item's text, not the subview object.
     */
    final void onSubviewChanged() {
        host.onSubviewChanged(this, subviewCombo.getSelectedItem().toString());
    }

    final void openSubview() {
        // The selected text is resolved through the map before being handed to the host.
        host.openSubview(this, subviews.get(subviewCombo.getSelectedItem().toString()));
    }

    final void cancel() {
        host.cancel(this);
    }

    private void populateSubviews() {
        // Sorting a copy leaves the map untouched. Subviews that are not CardSubview are skipped,
        // so they never appear in the combo. The first added item becomes the combo's selection.
        List<PhoneAuthenticationSubview> list = new ArrayList<>(subviews.values());
        Collections.sort(list, new SubviewNameComparator());
        for (PhoneAuthenticationSubview subview : list) {
            if (subview instanceof CardSubview) {
                CardSubview cardSubview = (CardSubview) subview;
                subviewCombo.addItem(subview.getName());
                cards.add(cardSubview.getComponent(), subview.getName());
            }
        }
    }

    private void applyResources() {
        // Mnemonics come from single-character resources. Both buttons are then given equal width.
        subviewLabel.setText(resources.getString(strings[4]));
        saveButton.setText(resources.getString(strings[1]));
        saveButton.setMnemonic(resources.getChar(strings[0]));
        cancelButton.setText(resources.getString(strings[2]));
        cancelButton.setMnemonic(resources.getChar(strings[3]));
        UITools.makeSameWidth(saveButton, cancelButton);
    }

    /**
     * Only inputs shorter than two characters are changed: their first char is XORed with 3.
     * Longer inputs are returned untouched.
     */
    private static char[] encodeChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 3);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeString(char[] chars) {
        for (int keyIdx = 0, charsLength = chars.length; keyIdx < charsLength; ++keyIdx) {
            // The key repeats every five positions: remainder 0→21, 1→32, 2→45, 3→48, 4→3. For
            // example, index 6 has remainder 1, so it uses 32.
            chars[keyIdx] ^= keyIdx % 5 == 0 ? 21 : (keyIdx % 5 == 1 ? 32 : (keyIdx % 5 == 2 ? 45 : (keyIdx % 5 == 3 ? 48 : 3)));
        }
        // Interning returns the pooled instance, so equal results share one String.
        return new String(chars).intern();
    }
}
