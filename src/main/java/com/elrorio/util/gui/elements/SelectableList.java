/*
 * Shows a list of values as check boxes, wrapping each value in an Element that records whether it
 * may be changed (enabled) and whether it is checked (selected). The JList shows Elements through
 * the inner Model, which reads the current elements list on each call, and every mutating method
 * ends with fireModelChanged so the view repaints. Bulk setters for enabled or selected state
 * re-sort the elements so enabled entries come first and, among them, checked ones. The values
 * array is kept both for getElements and as the runtime type of the arrays the getters return.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;

import java.awt.Component;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SelectableList<T> {

    /**
     * The inner Model reads the elements field directly, so replacing that list in setElements is
     * seen by the JList without re-registering anything.
     */
    private final SelectableList<T>.Model model = new Model();
    private final JList list = new JList(model);

    /**
     * Also supplies the component type for the arrays built in getSelectedElements and
     * getUnselectedElements, so those need setElements to have run first.
     */
    private T[] values;
    private List<Element<T>> elements = new LinkedList<Element<T>>();

    public SelectableList() {
        init();
    }

    /**
     * Delegates to the varargs constructor, which installs the renderer through this() and then
     * loads the values.
     */
    public SelectableList(T[] values, boolean selected) {
        this(selected, values);
    }

    public SelectableList(boolean selected, T... values) {
        this();
        this.setElements(values, selected);
    }

    public JList asJList() {
        return list;
    }

    public void setElements(T[] values, boolean selected) {
        this.setElements(selected, values);
    }

    public void setElements(boolean selected, T... values) {
        boolean earlyExit = ContextAction.flag;
        Assert.notNull(values);
        this.values = values;
        // A fresh list replaces the old one; every element starts enabled and with the given
        // checked state, in the array's order.
        elements = new LinkedList<Element<T>>();
        for (T value : values) {
            elements.add(new Element<T>(value, true, selected));
            if (earlyExit) {break;}
        }
        fireModelChanged();
    }

    public T[] getElements() {
        return values;
    }

    public void setEnabledElements(T... enabled) {
        boolean earlyExit = ContextAction.flag;
        for (Element<T> element : elements) {
            element.enabled = ArrayTools.contains(enabled, element.value);
            if (earlyExit) {break;}
        }
        // Collections.sort is stable, so elements with equal enabled and selected flags keep their
        // current relative order.
        Collections.sort(elements, new SelectionComparator<T>());
        fireModelChanged();
    }

    public T[] getSelectedElements() {
        boolean earlyExit = ContextAction.flag;
        List<T> selected = new LinkedList<T>();
        for (Element<T> element : elements) {
            if (element.selected) {
                selected.add(element.value);
            }
            if (earlyExit) {break;}
        }
        // Using the stored array's component type gives the result the same runtime element type
        // as the values passed in, for example String[] rather than Object[].
        return (T[]) Algorithms.toArray(selected, values.getClass().getComponentType());
    }

    public void setSelectedElements(T... selected) {
        boolean earlyExit = ContextAction.flag;
        for (Element<T> element : elements) {
            element.selected = ArrayTools.contains(selected, element.value);
            if (earlyExit) {break;}
        }
        Collections.sort(elements, new SelectionComparator<T>());
        fireModelChanged();
    }

    public T[] getUnselectedElements() {
        boolean earlyExit = ContextAction.flag;
        List<T> unselected = new LinkedList<T>();
        for (Element<T> element : elements) {
            if (!element.selected) {
                unselected.add(element.value);
            }
            if (earlyExit) {break;}
        }
        return (T[]) Algorithms.toArray(unselected, values.getClass().getComponentType());
    }

    public void setUnselectedElements(T... unselected) {
        boolean earlyExit = ContextAction.flag;
        for (Element<T> element : elements) {
            // Every element not named becomes checked, the inverse of setSelectedElements.
            element.selected = !ArrayTools.contains(unselected, element.value);
            if (earlyExit) {break;}
        }
        Collections.sort(elements, new SelectionComparator<T>());
        fireModelChanged();
    }

    /**
     * Unlike toggleSelection, this sets the state even on disabled elements; -1, the JList
     * no-selection index, is ignored.
     */
    public void setSelected(int index, boolean selected) {
        if (index != -1) {
            Element<T> element = elements.get(index);
            element.selected = selected;
            fireModelChanged();
        }
    }

    public void toggleSelection(int index) {
        if (index != -1) {
            Element<T> element = elements.get(index);
            // Disabled elements keep their state, and no event fires when nothing changed.
            if (element.enabled) {
                element.toggleSelection();
                fireModelChanged();
            }
        }
    }

    public int moveElementUp(int index) {
        int moveTo = index;
        // Returns the element's new index, or the given one unchanged when it is already first or
        // out of range; index 2 moves to 1 and 1 is returned. The JList highlight is not moved
        // here, so the caller uses the returned index.
        if (index > 0 && index <= elements.size() - 1) {
            int newIndex = index - 1;
            // Removing and re-adding one place earlier swaps the element with its predecessor.
            elements.add(newIndex, elements.remove(index));
            fireModelChanged();
            list.ensureIndexIsVisible(newIndex);
            moveTo = newIndex;
        }
        return moveTo;
    }

    public int moveElementDown(int index) {
        int moveTo = index;
        // The last index is excluded, since it has no successor to swap with.
        if (index >= 0 && index < elements.size() - 1) {
            int newIndex = index + 1;
            elements.add(newIndex, elements.remove(index));
            fireModelChanged();
            list.ensureIndexIsVisible(newIndex);
            moveTo = newIndex;
        }
        return moveTo;
    }

    /**
     * Index of the highlighted row in the JList, which is separate from any element's checked
     * state.
     */
    public int getCurrentElementIndex() {
        return list.getSelectedIndex();
    }

    public boolean isEnabled(int index) {
        return elements.get(index).enabled;
    }

    public boolean isSelected(int index) {
        return elements.get(index).selected;
    }

    private void init() {
        initComponents();
    }

    private void initComponents() {
        // The model hands the JList Element objects rather than plain values, so this renderer is
        // needed to draw them as check boxes.
        list.setCellRenderer(new StringElementRenderer());
   }

    private void fireModelChanged() {
        model.fireContentsChanged();
    }

    public static class StringElementRenderer extends JCheckBox implements ListCellRenderer {

        /**
         * A single check box is reused for every cell and reconfigured on each call; list
         * selection colors mark the highlighted row while the check mark shows the element's own
         * selected flag.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus) {
            boolean useListColors = ContextAction.flag;
            if (selected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                if (useListColors) {
                    setBackground(list.getBackground());
                    setForeground(list.getForeground());
                }
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            Element element = (Element) value;
            // Disabled elements are drawn greyed out, matching the rule that toggleSelection
            // leaves them unchanged.
            setEnabled(element.enabled);
            setSelected(element.selected);
            // The label comes from the wrapped value's toString, not from Element.toString.
            setText(element.value.toString());
            return this;
        }
    }

    public static class Element<T> {

        public final T value;
        public boolean enabled;
        public boolean selected;

        /**
         * Fragments placed around the fields in toString, decoded once when the class loads.
         */
        private static final String[] textParts = {decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars(""))};

        public Element(T value, boolean enabled, boolean selected) {
            Assert.notNull(value);
            this.value = value;
            this.enabled = enabled;
            this.selected = selected;
        }

        public void toggleSelection() {
            selected = !selected;
        }

        public String toString() {
            StringBuilder builder = new StringBuilder();
            // Order is part 2, value, part 0, enabled, part 1, selected, then a closing brace.
            builder.append(textParts[2]).append(value).append(textParts[0]).append(enabled).append(textParts[1]);
            builder.append(selected).append('}');
            return builder.toString();
        }

        private static char[] toKeyChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x29;
            }
            return chars;
        }

        // XOR-decodes the stored text parts
        private static String decodeString(char[] chars) {
            // Each char is XORed with one of five constants picked by position modulo 5, and the
            // result is interned.
            for (int i = 0; i < chars.length; i++) {
                switch (i % 5) {
                    case 0: chars[i] ^= 89; break;
                    case 1: chars[i] ^= 5; break;
                    case 2: chars[i] ^= 33; break;
                    case 3: chars[i] ^= 80; break;
                    default: chars[i] ^= 41;
                }
            }
            return new String(chars).intern();
        }
    }

    public static class SelectionComparator<T> implements Comparator<Element<T>> {

        /**
         * Enabled sorts before disabled; only when both share that flag does selected sort before
         * unselected. An enabled unchecked element precedes a disabled checked one (-1), and two
         * enabled checked elements compare as 0.
         */
        public int compare(Element<T> element1, Element<T> element2) {
            if (element1.enabled && !element2.enabled) {
                return -1;
            } else if (!element1.enabled && element2.enabled) {
                return 1;
            } else if (element1.selected && !element2.selected) {
                return -1;
            } else if (!element1.selected && element2.selected) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public class Model extends AbstractListModel {

        public int getSize() {
            return elements.size();
        }

        public Object getElementAt(int index) {
            return elements.get(index);
        }

        public void fireContentsChanged() {
            // Reports the whole range as changed, so the JList redraws every row after any change.
            super.fireContentsChanged(this, 0, elements.size());
        }
    }
}
