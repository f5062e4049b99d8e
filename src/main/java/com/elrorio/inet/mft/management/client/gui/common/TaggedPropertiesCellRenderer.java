/*
 * A list cell renderer that shows a TaggedProperties value by its display name, falling back to
 * its tag, or to a resource text when the tag is empty. The resource text is resolved once in the
 * constructor and reused for each such row. Other value types keep the default rendering.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class TaggedPropertiesCellRenderer
        extends DefaultListCellRenderer {

    /**
     * Resolved once per renderer, so a language change after construction is not reflected here.
     */
    private final String fallbackText;
    private static final String resourceKey = decodeString(encodeChars(""));

    public TaggedPropertiesCellRenderer(EventContext context) {
        this.fallbackText = new StringResource(context, resourceKey).toString();
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Text and icon both override what the superclass call just set on this same reused
        // component.
        if (value instanceof TaggedProperties) {
            TaggedProperties clientDescriptor = (TaggedProperties)value;
            setText(displayTextFor(clientDescriptor));
            setIcon(null);
        }
        return c;
    }


    //
    // private helpers
    //

    private String displayTextFor(TaggedProperties clientDescriptor) {
        // An empty tag takes priority over a display name: a value with an empty tag and the
        // display name Main still shows the fallback text.
        return hasEmptyTag(clientDescriptor) ? fallbackText : getDisplayedName(clientDescriptor);
    }

    private String getDisplayedName(TaggedProperties clientDescriptor) {
        // Display name first, then tag: a value with an empty display name and the tag sftp1
        // renders as sftp1.
        return clientDescriptor.getDisplayName().length() != 0 ? clientDescriptor.getDisplayName() : clientDescriptor.getTag();
    }

    private boolean hasEmptyTag(TaggedProperties clientDescriptor) {
        // Calling equals on the literal means a null tag gives false, so a null tag is not treated
        // as empty.
        return "".equals(clientDescriptor.getTag());
    }

    private static char[] encodeChars(String value) {
        char[] cs = value.toCharArray();
        if (cs.length < 2) {
            // strings shorter than two chars get an extra XOR on the first char
            cs[0] ^= 47;
        }
        return cs;
    }

    private static String decodeString(char[] value) {
        // Each char is XORed in place with a key picked by its index mod 5; for example, index 2
        // uses 0x6A. The result is interned.
        for (int i = 0; i < value.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x4B;
                    break;
                case 1:
                    key = 0x0D;
                    break;
                case 2:
                    key = 0x6A;
                    break;
                case 3:
                    key = 0x09;
                    break;
                default:
                    key = 0x2F;
                    break;
            }
            value[i] = (char)((int)value[i] ^ key);
        }
        return new String(value).intern();
    }
}
