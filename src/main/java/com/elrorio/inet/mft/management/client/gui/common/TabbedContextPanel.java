/*
 * An abstract context panel whose whole area is a JTabbedPane, which subclasses fill through the
 * protected tabs field. Under a BorderLayout, the pane is added with the constraint held in
 * centerConstraint. wrapInScrollPane gives subclasses a bordered, scrollable wrapper for tab
 * contents. The class also holds the public static suppressFlag, which other panels in this
 * package read.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public abstract class TabbedContextPanel
        extends ContextPanel {

    /**
     * Created during field initialization, so it exists before this constructor and any subclass
     * constructor use it.
     */
    protected final JTabbedPane tabs = new JTabbedPane();
    private static final String centerConstraint = decodeString(xorChars(""));
    /**
     * One value shared by all instances in the JVM and false until set; LocaleSelectionPanel,
     * ServiceSelectionPanel and ServiceListDialog read it, and ServiceListDialog also writes it.
     */
    public static boolean suppressFlag;

    protected TabbedContextPanel(EventContext context) {
        super(context);
        setLayout(new BorderLayout());
        add(tabs, centerConstraint);
    }

    protected JComponent wrapInScrollPane(JComponent component) {
        JPanel panel = new JPanel(new BorderLayout());
        // Adding without a constraint places the scroll pane in BorderLayout's center, so it grows
        // with the tab.
        panel.add(new JScrollPane(component));
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }


    //
    // String encryption helpers
    //

    private static char[] xorChars(String value) {
        char[] cs = value.toCharArray();
        if (cs.length < 2) {
            // strings shorter than two chars get an extra XOR on the first char
            cs[0] ^= 42;
        }
        return cs;
    }

    private static String decodeString(char[] value) {
        // Each char is XORed in place with a key chosen by its index mod 5; for example, index 4
        // takes the default branch and uses 0x2A. The result is interned.
        for (int i = 0; i < value.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x73;
                    break;
                case 1:
                    key = 0x7D;
                    break;
                case 2:
                    key = 0x4C;
                    break;
                case 3:
                    key = 0x46;
                    break;
                default:
                    key = 0x2A;
                    break;
            }
            value[i] = (char)((int)value[i] ^ key);
        }
        return new String(value).intern();
    }
}
