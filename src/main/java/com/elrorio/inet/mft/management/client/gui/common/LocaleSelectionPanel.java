/*
 * A wizard step whose body is a grid-bag form with one labeled combo box of the given locales,
 * shown by language name. The constructor resolves the label, title and description through
 * resource keys, puts the title and description into the inherited header, and then borders the
 * body. getSelectedLocale reads the combo, isCorrect always returns true so allowsNext never
 * blocks, and toString returns the resolved title.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public final class LocaleSelectionPanel
        extends WizardStepPanel {

    /**
     * Filled from the constructor array; JComboBox preselects the first entry when that array is
     * not empty.
     */
    private final JComboBox localeCombo;
    private final String title;
    private final String description;

    /**
     * Public resource keys for the header title and description, resolved through the event
     * context in the constructor.
     */
    public static final String labelKey = decodeString(xorChars(""));
    public static final String descriptionKey = decodeString(xorChars(""));
    private static final String localeLabelKey = decodeString(xorChars(""));

    public LocaleSelectionPanel(final EventContext context, Locale[] locales) {
        super(context, new GridBagPanel());
        boolean flipped = TabbedContextPanel.suppressFlag;
        // body is the GridBagPanel handed to the super call, so this cast holds.
        GridBagPanel panel = (GridBagPanel)body;
        localeCombo = new JComboBox(locales);
        localeCombo.setRenderer(new LocaleCellRenderer());
        // Uses this.context, the context the superclass stored, to resolve the label text.
        panel.addLine(new JLabel(new StringResource(this.context, localeLabelKey).toString()), localeCombo);
        title = new StringResource(this.context, labelKey).toString();
        description = new StringResource(this.context, descriptionKey).toString();
        // header and body are protected fields that the WizardStepPanel constructor has already
        // set by this point.
        header.setMessage(title, description);
        init();
        if (flipped) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    private void init() {
        applyBorder();
    }

    private void applyBorder() {
        body.setBorder(UITools.createRecommendedBorder());
    }


    //
    // accessors
    //

    public String getDescription() {
        return description;
    }

    public Locale getSelectedLocale() {
        return (Locale)localeCombo.getSelectedItem();
    }


    //
    // Object methods
    //

    public String toString() {
        return title;
    }

    @Override
    public boolean isCorrect() {
        // No validation: any state of the combo, including no selection, lets the wizard move on.
        return true;
    }

    private static char[] xorChars(String value) {
        char[] cs = value.toCharArray();
        if (cs.length < 2) {
            // strings shorter than two chars get an extra XOR on the first char
            cs[0] ^= 94;
        }
        return cs;
    }

    private static String decodeString(char[] value) {
        // Each char is XORed in place with a key picked by its index mod 5; for example, index 6
        // is case 1 and uses 0x58. The interned result lets equal keys share one instance.
        for (int i = 0; i < value.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x5A;
                    break;
                case 1:
                    key = 0x58;
                    break;
                case 2:
                    key = 0x7E;
                    break;
                case 3:
                    key = 0x29;
                    break;
                default:
                    key = 0x5E;
                    break;
            }
            value[i] = (char)((int)value[i] ^ key);
        }
        return new String(value).intern();
    }
}
