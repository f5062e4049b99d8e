/*
 * Wizard step for entering a name and a detail text, with a NameFieldsPanel as its body. The
 * constructor sets the header title and hint from keys built when the class loads and gives the
 * body the recommended border. Each accessor and isCorrect casts body and delegates to it, so
 * validation messages and focus handling come from NameFieldsPanel. initFlag is static state
 * shared with NameFieldsPanel's constructor.
 */
package com.elrorio.inet.mft.management.client.gui.domain.name;

import com.elrorio.inet.mft.management.client.gui.common.WizardStepPanel;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

public final class NamePanel extends WizardStepPanel {

    /**
     * Mutable and shared by every instance; NameFieldsPanel reads it, and this constructor may
     * overwrite it.
     */
    public static boolean initFlag;
    private static final String titleText;
    private static final String hintText = decodeString(xorChars(""));

    static {
        titleText = decodeString(xorChars(""));
    }

    public NamePanel(EventContext context) {
        // The body is built first, so any change it makes to AbstractEvent.flipped is visible
        // below.
        super(context, new NameFieldsPanel(context));
        boolean flag = initFlag;
        header.setMessage(new StringResource(this.context, titleText).toString(),
                new StringResource(this.context, hintText).toString());
        configure();
        // Sets initFlag to the negation of the value read above, but only when flipped is true.
        if (AbstractEvent.flipped) initFlag = !flag;
    }

    public void clear() {
        ((NameFieldsPanel) body).clear();
    }

    public String getText() {
        return ((NameFieldsPanel) body).getText();
    }

    public void setText(String text) {
        ((NameFieldsPanel) body).setText(text);
    }

    public String getDetailText() {
        return ((NameFieldsPanel) body).getDetailText();
    }

    public void setDetailText(String text) {
        ((NameFieldsPanel) body).setDetailText(text);
    }

    public boolean isCorrect() {
        // A false result means the body has already shown the error and focused the field.
        return ((NameFieldsPanel) body).isCorrect();
    }

    public String toString() {
        return body.toString();
    }

    private void configure() {
        applyBorder();
    }

    private void applyBorder() {
        body.setBorder(UITools.createRecommendedBorder());
    }

    /**
     * Same single-character rule as in the body panel, with key 43.
     */
    private static char[] xorChars(String source) {
        char[] result = source.toCharArray();
        if (result.length < 2) result[0] ^= 43;
        return result;
    }

    /**
     * Overwrites the argument in place, using a five-position repeating key, and interns the
     * result.
     */
    private static String decodeString(char[] encoded) {
        for (int i = 0, n = encoded.length; i < n; i++) {
            char mask;
            switch (i % 5) {
                case 0: {
                    mask = 33;
                    break;
                }
                case 1: {
                    mask = 41;
                    break;
                }
                case 2: {
                    mask = 99;
                    break;
                }
                case 3: {
                    mask = 62;
                    break;
                }
                default: {
                    mask = 43;
                }
            }
            encoded[i] ^= mask;
        }
        return new String(encoded).intern();
    }
}
