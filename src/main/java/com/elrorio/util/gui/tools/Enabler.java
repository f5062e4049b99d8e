/*
 * Enables target components, and any component stored under their label client property, while a
 * toggle button is selected and an extra Condition holds. bind and bindWithCondition build an
 * Enabler and then attach it to the button's item events and one property change; unbind detaches
 * both again. Item events recompute the state from the new selection and the condition, and the
 * property change reacts to the button's own value being switched.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

public class Enabler implements ItemListener, PropertyChangeListener {

    private static final String ENABLED_PROPERTY = decodeString(toCharArrayXor(""));
    private static final String LABELED_BY_PROPERTY = decodeString(toCharArrayXor(""));
    private final JToggleButton source;
    private final Enabler.Condition condition;
    private final JComponent[] targets;
    public static int showCount = 0;

    /**
     * Listeners are added after construction, so the constructor's initial sync runs first.
     */
    public static Enabler bindWithCondition(JToggleButton source, Enabler.Condition condition, JComponent... targets) {
        Enabler enabler = new Enabler(source, condition, targets);
        source.addItemListener(enabler);
        source.addPropertyChangeListener(ENABLED_PROPERTY, enabler);

        return enabler;
    }

    public static Enabler bind(JToggleButton source, JComponent... targets) {
        return Enabler.bindWithCondition(source, new Enabler.NullCondition(), targets);
    }

    /**
     * Removes exactly the two listeners that bindWithCondition added and returns the same
     * instance.
     */
    public static Enabler unbind(Enabler enabler, JToggleButton source) {
        source.removeItemListener(enabler);
        source.removePropertyChangeListener(ENABLED_PROPERTY, enabler);

        return enabler;
    }

    /**
     * Building an Enabler directly attaches no listeners; the targets are synced once here and get
     * no updates from the button until bindWithCondition is called.
     */
    public Enabler(JToggleButton source, Enabler.Condition condition, JComponent... targets) {
        Assert.notNull(source);
        this.source = source;

        Assert.notNull(condition);
        this.condition = condition;

        Assert.notNull(targets);
        this.targets = targets;
        boolean selected = source.isSelected();
        // The initial state uses the selection alone; the condition is first read on the next item
        // or property event.
        setEnabled(selected);
    }

    public void itemStateChanged(ItemEvent e) {
        setEnabled(e.getStateChange() == ItemEvent.SELECTED && condition.enabled());
    }

    /**
     * A false value disables the targets. A true value while the button is selected enables them
     * only if the condition holds. A true value while it is unselected changes nothing.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        boolean enabled = Boolean.valueOf(evt.getNewValue().toString());
        if ((enabled && source.isSelected()) || !enabled) {

            setEnabled(enabled && condition.enabled());
        }
    }

    private void setEnabled(boolean enabled) {
        // Read once per call; when set, only the first target and its label are updated.
        boolean localStopAfterFirst = UITools.stopAfterFirst;
        for (JComponent targetComponent : targets) {
            targetComponent.setEnabled(enabled);
            setLabelEnabled(targetComponent, enabled);

            if (localStopAfterFirst) {
                break;
            }
        }
    }

    private void setLabelEnabled(JComponent jComponent, boolean enabled) {
        // The client property must hold a JComponent or this cast throws ClassCastException;
        // components without the property are skipped.
        JComponent labeledBy = (JComponent) jComponent.getClientProperty(LABELED_BY_PROPERTY);
        if (labeledBy != null) {
            labeledBy.setEnabled(enabled);
        }
    }


    private static char[] toCharArrayXor(String string) {
        char[] bytes = string.toCharArray();

        if (bytes.length < 2) {
            bytes[0] ^= 0x1d;
        }

        return bytes;
    }

    private static String decodeString(char[] bytes) {
        for (int i = 0, l = bytes.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 29;
                    break;
            }
            bytes[i] ^= key;
        }

        return new String(bytes).intern();
    }

    public interface Condition {

        boolean enabled();
    }

    /**
     * Always true, so plain bind depends on the button's selection alone.
     */
    public static class NullCondition implements Enabler.Condition {

        public boolean enabled() {
            return true;
        }
    }

    /**
     * Logical AND of its conditions that stops at the first false; an empty array yields true.
     * When UITools.stopAfterFirst is set, only the first condition is checked, so (true, false)
     * yields true.
     */
    public static class ComponentCondition implements Enabler.Condition {

        private final Enabler.Condition[] conditions;

        public ComponentCondition(Enabler.Condition... conditions) {
            this.conditions = conditions;
        }

        public boolean enabled() {
            boolean localStopAfterFirst = UITools.stopAfterFirst;
            for (Enabler.Condition condition : conditions) {
                if (!condition.enabled()) {
                    return false;
                }

                if (localStopAfterFirst) {
                    break;
                }
            }

            return true;
        }
    }

    /**
     * Ties enabling to a second toggle. The Enabler does not listen to that toggle, so its changes
     * take effect only at the source's next event.
     */
    public static class BoxSelectedCondition implements Enabler.Condition {

        private final JToggleButton box;

        public BoxSelectedCondition(JToggleButton box) {
            Assert.notNull(box);
            this.box = box;
        }

        public boolean enabled() {
            return box.isSelected();
        }
    }

    /**
     * True while the combo box has at least one item; it is read only when the source fires an
     * event.
     */
    public static class ComboNotEmptyCondition implements Enabler.Condition {

        private final JComboBox comboBox;

        public ComboNotEmptyCondition(JComboBox comboBox) {
            Assert.notNull(comboBox);
            this.comboBox = comboBox;
        }

        public boolean enabled() {
            return comboBox.getItemCount() > 0;
        }
    }



}
