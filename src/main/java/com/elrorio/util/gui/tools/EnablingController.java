/*
 * Ties the enabled state of target components, and of labels stored under their label client
 * property, to a source component. For a toggle button, selection changes drive the targets while
 * the button is enabled. Disabling the button disables them, and enabling it again restores them
 * only if it is selected. For other components the targets simply follow the source's enabled
 * state. bind picks the constructor by the source's runtime type.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

public class EnablingController implements ItemListener, PropertyChangeListener {

    private static final String ENABLED_PROPERTY = decodeString(toCharArrayXor(""));
    private static final String LABELED_BY_PROPERTY = decodeString(toCharArrayXor(""));
    public static boolean selectionFlag = false;
    private final JComponent[] targets;
    
    public static EnablingController bind(JComponent source, JComponent... targets) {
        // Checks the runtime class, so a toggle button passed as a plain JComponent still gets
        // selection handling.
        if (JToggleButton.class.isAssignableFrom(source.getClass())) {
            return new EnablingController((JToggleButton) source, targets);
        } else {
            return new EnablingController(source, targets);
        }
    }

    /**
     * Chains to the general constructor for the property listener, then adds the item listener and
     * syncs the targets to the current selection.
     */
    public EnablingController(JToggleButton source, JComponent... targets) {
        this((JComponent) source, targets);
        source.addItemListener(this);
        updateSubjectComponents(source.isSelected());
    }

    /**
     * Used alone, this constructor does no initial sync, so the targets keep their state until the
     * source's enabled state next changes.
     */
    public EnablingController(JComponent source, JComponent... targets) {
        Assert.notNull(targets);
        this.targets = targets;
        source.addPropertyChangeListener(ENABLED_PROPERTY, this);
    }

    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        if (source instanceof Component) {
            // Ignores selection changes on a disabled source, so they cannot enable the targets
            // while the source is off.
            if (!((Component) source).isEnabled()) {
                return;
            }
        }
        updateSubjectComponents(e.getStateChange() == ItemEvent.SELECTED);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        boolean enabled = Boolean.valueOf(evt.getNewValue().toString());
        Object source = evt.getSource();
        if (enabled && source instanceof AbstractButton) {
            if (!((AbstractButton) source).isSelected()) {
                return;
            }
        }

        // The source's own label is updated as well, before the targets.
        if (source instanceof JComponent) {
            updateSubjectLabel((JComponent) source, enabled);
        }
        updateSubjectComponents(enabled);
    }

    private void updateSubjectComponents(boolean enabled) {
        // Read once per call; when set, only the first target is updated.
        boolean localStopAfterFirst = UITools.stopAfterFirst;
        for (JComponent targetComponent : targets) {
            targetComponent.setEnabled(enabled);
            updateSubjectLabel(targetComponent, enabled);

            if (localStopAfterFirst) {
                break;
            }
        }
    }

    private void updateSubjectLabel(JComponent component, boolean enabled) {
        // The cast requires the client property to hold a JLabel; components without the property
        // are skipped.
        JLabel subjectLabel = (JLabel) component.getClientProperty(LABELED_BY_PROPERTY);
        if (subjectLabel != null) {
            subjectLabel.setEnabled(enabled);
        }
    }

    private static char[] toCharArrayXor(String string) {
        char[] bytes = string.toCharArray();

        if (bytes.length < 2) {
            bytes[0] ^= 0x56;
        }

        return bytes;
    }

    private static String decodeString(char[] bytes) {
        for (int i = 0, l = bytes.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 86;
                    break;
            }
            bytes[i] ^= key;
        }

        return new String(bytes).intern();
    }

}
