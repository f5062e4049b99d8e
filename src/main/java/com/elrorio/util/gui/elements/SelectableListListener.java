/*
 * Lets the user flip an Element's checked state in a JList by mouse or keyboard: a double left
 * click toggles the row under the pointer, and Enter or Space toggles the highlighted row. The
 * listener registers itself on the list in its constructor, and subclasses can veto a change by
 * overriding changeAllowed. It toggles the Element directly and repaints, without firing a model
 * event.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.SwingUtilities;

public class SelectableListListener extends MouseAdapter implements KeyListener {

    protected final JList list;

    /**
     * Because the constructor does the registration, the returned object need not be kept.
     */
    public static SelectableListListener bind(JList list) {
        return new SelectableListListener(list);
    }

    public SelectableListListener(JList list) {
        Assert.notNull(list);
        this.list = list;
        this.list.addMouseListener(this);
        this.list.addKeyListener(this);
    }

    public void mouseClicked(MouseEvent event) {
        if (event.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(event)) {
            // locationToIndex gives -1 only for an empty list; otherwise it returns the nearest
            // row, even for a click below the last one.
            int index = list.locationToIndex(event.getPoint());
            if (index == -1) {
                return;
            }
            SelectableList.Element element = (SelectableList.Element) list.getModel().getElementAt(index);
            if (changeAllowed(element)) {
                element.toggleSelection();
                list.repaint();
            }
        }
    }

    public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ENTER || event.getKeyCode() == KeyEvent.VK_SPACE) {
            // Acts on the highlighted row, not on the mouse position.
            int index = list.getSelectedIndex();
            if (index == -1) {
                return;
            }
            SelectableList.Element element = (SelectableList.Element) list.getModel().getElementAt(index);
            if (changeAllowed(element)) {
                element.toggleSelection();
                list.repaint();
            }
        }
    }

    public void keyReleased(KeyEvent event) {
    }

    public void keyTyped(KeyEvent event) {
    }

    /**
     * The default allows every change, including on disabled elements; override to check the
     * element's enabled flag or other rules.
     */
    protected boolean changeAllowed(SelectableList.Element selectableListEntry) {
        return true;
    }
}
