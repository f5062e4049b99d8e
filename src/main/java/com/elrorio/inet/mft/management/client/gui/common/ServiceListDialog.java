/*
 * A dialog over the registry's frame that lists client names in a single-selection list with the
 * first entry preselected. The list sits in a scroll pane inside a BorderLayout content panel, and
 * a DoubleClickAdapter given this dialog receives its mouse events. getSelectedValueText returns
 * the text of the chosen name.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class ServiceListDialog
        extends StandardDialog {

    /**
     * Holds the names passed to the constructor, in array order.
     */
    private final JList list;

    private static final String titleKey = decodeString(encodeChars(""));
    private static final String centerConstraint = decodeString(encodeChars(""));
    /**
     * A fixed 400 by 270 pixel size, applied with setSize after the list is added.
     */
    private static final Dimension defaultSize = new Dimension(400, 270);

    public ServiceListDialog(EventContext context, String[] clientNames) {
        super(Registry.getFrame(), new StringResource(context, titleKey).toString(), new JPanel(new BorderLayout()), context);
        boolean suppressed = TabbedContextPanel.suppressFlag;
        list = new JList(clientNames);
        // 0 is ListSelectionModel.SINGLE_SELECTION, so at most one name can be chosen.
        list.setSelectionMode(0);
        // Preselecting index 0 means a selection exists whenever the array is not empty; with an
        // empty array, JList ignores the call and nothing is selected.
        list.setSelectedIndex(0);
        list.addMouseListener(new DoubleClickAdapter(this));
        // The scroll pane is added with the constraint held in centerConstraint.
        getContent().add(new JScrollPane(list), centerConstraint);
        packed = false;
        setSize(defaultSize);
        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes of the dialog
        // instead of only hiding it.
        setDefaultCloseOperation(2);
        if (AbstractEvent.flipped) {
            TabbedContextPanel.suppressFlag = !suppressed;
        }
    }

    public String getSelectedValueText() {
        // Throws NullPointerException when nothing is selected, as with an empty name array; the
        // empty literals only turn the expression into string concatenation.
        return "" + list.getSelectedValue().toString()
                + "";
    }

    private static char[] encodeChars(String value) {
        char[] cs = value.toCharArray();
        if (cs.length < 2) {
            // strings shorter than two chars get an extra XOR on the first char
            cs[0] ^= 9;
        }
        return cs;
    }

    private static String decodeString(char[] value) {
        // Each char is XORed in place with a key picked by its index mod 5; for example, index 9
        // falls on the default branch and uses 0x09. The result is interned.
        for (int i = 0; i < value.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x4B;
                    break;
                case 1:
                    key = 0x59;
                    break;
                case 2:
                    key = 0x07;
                    break;
                case 3:
                    key = 0x7B;
                    break;
                default:
                    key = 0x09;
                    break;
            }
            value[i] = (char)((int)value[i] ^ key);
        }
        return new String(value).intern();
    }
}
