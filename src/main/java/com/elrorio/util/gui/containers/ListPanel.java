/*
 * A panel that shows a SelectableList of strings in a scroll pane, with optional up and down
 * buttons that move the selected element by one row. Each button's action listens to the list's
 * selection model and enables itself only when that move is possible. After a move, the action
 * reselects the element at its new index, so repeated clicks keep moving the same item. The
 * selection getters cast the list's Object arrays to String arrays. Layout is a BorderLayout with
 * 12-pixel gaps, and the two regions take their constraints from encodedStrings.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListPanel extends JPanel {

    private final SelectableList<String> list;

    /**
     * Both buttons stay null when createButtons is false, and compose checks upButton to decide
     * whether to add the button panel.
     */
    private JButton upButton;
    private JButton downButton;

    // Constructors ========================================================

    public ListPanel(EventContext context, String[] elements) {
        this(context, elements, true);
    }

    public ListPanel(EventContext context, String[] elements, boolean createButtons) {

        this.list = new SelectableList<String>(elements, true);

        if (createButtons) {
            // Passing true makes each action listen to the list's selection, so each button keeps
            // its own enabled state current.
            this.upButton = new JButton(new RowUpAction(context, list, true));
            this.downButton = new JButton(new RowDownAction(context, list, true));
        }

        compose();
    }

    /**
     * Returns the live list, not a copy, so callers can change it directly.
     */
    public SelectableList getList() {
        return list;
    }

    public String[] getElements() {
        return list.getElements();
    }

    public void setElements(String[] elements) {
        list.setElements(elements, true);
    }

    public String[] getSelectedElements() {
        int breakFlag = ContextPanel.breakAfterFirst;
        Object[] objects = list.getSelectedElements();
        // The result has the same length as the selected Objects, and each element is cast to
        // String, so a non-String element would throw ClassCastException.
        String[] elements = new String[objects.length];

        for (int cnt=0; cnt < elements.length; cnt++) {
            elements[cnt] = (String) objects[cnt];
            if (breakFlag != 0) break;
        }

        return elements;
    }

    public void setSelectedElements(String[] elements) {
        list.setSelectedElements(elements);
    }

    public String[] getUnselectedElements() {
        int breakFlag = ContextPanel.breakAfterFirst;
        Object[] objects = list.getUnselectedElements();
        // Works the same way as getSelectedElements, but on the unselected elements.
        String[] elements = new String[objects.length];

        for (int cnt=0; cnt < elements.length; cnt++) {
            elements[cnt] = (String) objects[cnt];
            if (breakFlag != 0) break;
        }

        return elements;
    }

    public void setUnselectedElements(String[] elements) {
        list.setUnselectedElements(elements);
    }

    private void compose() {

        // Gaps of 12 pixels both horizontally and vertically between regions.
        setLayout(new BorderLayout(12, 12));

        add(createDataPanel(), encodedStrings[1]);
        if (upButton != null) {
            add(createButtonsPanel(), encodedStrings[0]);
        }

        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createDataPanel() {

        JPanel jp = new JPanel(new BorderLayout());

        // Added without a constraint, so the scroll pane takes BorderLayout's center and fills the
        // panel.
        jp.add(new JScrollPane(list.asJList()));

        return jp;
    }

    private JPanel createButtonsPanel() {

        // Giving both buttons the same width keeps the stacked pair aligned.
        UITools.makeSameWidth(upButton, downButton);

        GridBagPanel topPanel = new GridBagPanel();

        topPanel.addLine(upButton);
        topPanel.addLine(downButton);

        return topPanel;
    }

    /**
     * Moves the selected element down one row. ID and MNEMONIC go to ContextAction's constructor
     * and are built by this class's XOR helpers when the class loads.
     */
    private final static class RowDownAction extends ContextAction implements ListSelectionListener {

        private static final String ID;
        private static final String MNEMONIC = xorToString(xorChars(""));

        private final SelectableList list;

        public RowDownAction(EventContext context, SelectableList list) {
            this(context, list, false);
        }

        public RowDownAction(EventContext context, SelectableList list, boolean selectionChangeListener) {

            // When listening, registering and calling selectionChanged once gives the right
            // enabled state at once, before any selection event. With the two-argument constructor
            // the action never tracks the selection.
            super(context, ID, MNEMONIC);

            Assert.notNull(list);
            this.list = list;

            if (selectionChangeListener) {
                this.list.asJList().getSelectionModel().addListSelectionListener(this);
                selectionChanged();
            }
        }

        public void actionPerformed(ActionEvent e) {

            // getSelectedIndex gives the lowest selected index, or -1 when nothing is selected.
            // The index returned by moveElementDown is then selected, so the moved element stays
            // highlighted.
            int index = list.asJList().getSelectedIndex();
            int newIndex = list.moveElementDown(index);
            list.asJList().getSelectionModel().setSelectionInterval(newIndex, newIndex);
        }

        public void valueChanged(ListSelectionEvent e) {
            // Runs on every selection event, including those caused by actionPerformed's own
            // setSelectionInterval.
            selectionChanged();
        }

        private void selectionChanged() {

            int index = list.asJList().getSelectedIndex();
            // Enabled only when a row other than the last is selected. For example, with 4
            // elements indices 0 to 2 enable the button and index 3 disables it.
            boolean enable = (index != -1) && (index < (list.getElements().length - 1));
            setEnabled(enable);
        }

        private static char[] xorChars(String s) {

            char[] chars = s.toCharArray();

            if (chars.length < 2) {
                chars[0] ^= 107;
            }

            return chars;
        }

        private static String xorToString(char[] chars) {

            // XORs each char in place with a key chosen from its position modulo 5, then interns
            // the result.
            char[] result = chars;
            int len = result.length;

            for (int i = 0; i < len; i++) {
                result[i] = (char) (result[i] ^ xorKey(i));
            }

            return new String(result).intern();
        }

        private static int xorKey(int mod) {
            switch (mod % 5) {
                case 0 :
                    return 2;
                case 1 :
                    return 100;
                case 2 :
                    return 104;
                case 3 :
                    return 49;
                default:
                    return 107;
            }
        }

        static {
            ID = xorToString(xorChars(""));
        }

    }

    /**
     * Moves the selected element up one row; it mirrors RowDownAction and uses its own XOR helpers
     * for ID and MNEMONIC.
     */
    private final static class RowUpAction extends ContextAction implements ListSelectionListener {

        private static final String ID = xorToString(xorChars(""));
        private static final String MNEMONIC = xorToString(xorChars(""));

        private final SelectableList list;

        public RowUpAction(EventContext context, SelectableList list) {
            this(context, list, false);
        }

        public RowUpAction(EventContext context, SelectableList list, boolean selectionChangeListener) {

            super(context, ID, MNEMONIC);

            Assert.notNull(list);
            this.list = list;

            if (selectionChangeListener) {
                this.list.asJList().getSelectionModel().addListSelectionListener(this);
                selectionChanged();
            }
        }

        public void actionPerformed(ActionEvent e) {

            int index = list.asJList().getSelectedIndex();
            // moveElementUp returns the element's new index, and selecting it keeps the moved
            // element highlighted for the next click.
            int newIndex = list.moveElementUp(index);
            list.asJList().getSelectionModel().setSelectionInterval(newIndex, newIndex);
        }

        public void valueChanged(ListSelectionEvent e) {
            selectionChanged();
        }

        private void selectionChanged() {

            int index = list.asJList().getSelectedIndex();
            // A check of index > 0 alone would already exclude -1. Index 0 disables the button,
            // because the top row cannot move up.
            boolean enable = (index != -1) && (index > 0);
            setEnabled(enable);
        }

        private static char[] xorChars(String s) {

            char[] chars = s.toCharArray();

            if (chars.length < 2) {
                chars[0] ^= 45;
            }

            return chars;
        }

        private static String xorToString(char[] chars) {

            // Same scheme as the other XOR helpers, with this class's own key values.
            char[] result = chars;
            int len = result.length;

            for (int i = 0; i < len; i++) {
                result[i] = (char) (result[i] ^ xorKey(i));
            }

            return new String(result).intern();
        }

        private static int xorKey(int mod) {
            switch (mod % 5) {
                case 0 :
                    return 76;
                case 1 :
                    return 121;
                case 2 :
                    return 69;
                case 3 :
                    return 70;
                default:
                    return 45;
            }
        }


    }



    // static ==============================================================

    private static char[] toXorChars(String string) {

        char[] chars = string.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 91;
        }

        return chars;
    }

    private static String xorDecode(char[] chars) {

        char[] result = chars;
        int len = result.length;

        for (int i = 0; i < len; i++) {
            // Each char is XORed in place with the key for its position modulo 5 before the string
            // is interned.
            result[i] = (char) (result[i] ^ xorKey(i));
        }

        return new String(result).intern();
    }

    private static int xorKey(int mod) {
        switch (mod % 5) {
            case 0 :
                return 76;
            case 1 :
                return 91;
            case 2 :
                return 44;
            case 3 :
                return 109;
            default:
                return 91;
        }
    }

    /**
     * Filled by the static block below when the class loads, so it is ready before any constructor
     * calls compose, which reads it.
     */
    private static final String[] encodedStrings;

    static {
        encodedStrings = new String[] {
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
    }

}
