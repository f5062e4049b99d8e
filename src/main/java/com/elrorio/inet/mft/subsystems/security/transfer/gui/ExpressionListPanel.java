/*
 * Shows a list of expression strings in a Swing panel and serves as the view for a
 * BannedFilesPresenter. The Add and Delete buttons only forward to the presenter, passing this
 * panel. The presenter then calls back into the panel's getters, setter and dialog methods to read
 * input and report results. The list model is the only store of expressions, and both the JList
 * and getSelection read it by index. The Delete action is recomputed on every selection change and
 * on a watched list property change.
 */
package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ApplicationAction;
import com.elrorio.util.gui.tools.EnablingController;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class ExpressionListPanel
        extends JPanel
        implements ExpressionsView {

    /**
     * Receives every Add and Delete press with this panel as the argument; the constructor asserts
     * it is not null.
     */
    private final BannedFilesPresenter presenter;
    /**
     * Bundle name is BannedFilesPanel's class name plus a suffix, so this panel looks its texts up
     * in a bundle tied to that panel's name.
     */
    private final Resources resources;

    /**
     * Raw-typed store of the expressions in display order; setExpressions only adds Strings, which
     * the cast in getSelection relies on.
     */
    private final DefaultListModel model;
    private final JList view;


    public ExpressionListPanel(BannedFilesPresenter presenter) {
        Assert.notNull(presenter);
        this.presenter = presenter;
        this.resources = new Resources(BannedFilesPanel.class.getName() + strings[15]);

        this.model = new DefaultListModel();
        this.view = new JList(model);

        // Must run after model and view are assigned, because it wraps the view in a scroll pane
        // and registers listeners on it.
        init();
    }

    
    /**
     * An empty model yields the shared immutable empty list, so callers must not add to the
     * result; otherwise the elements are copied into a new list, so later edits to it do not touch
     * the model.
     */
    public List<String> getExpressions() {
        if (model.size() == 0) {
            return Collections.emptyList();
        } 
        
        Enumeration enumeration = model.elements();
        List elems = new ArrayList();
        while (enumeration.hasMoreElements()) {
            Object object = enumeration.nextElement();            
            elems.add(object);
            if(BannedFilesPanel.breakFlag) {
				break;
			}
        }
        return elems;
    }

    
    public void setExpressions(List<String> expressions) {
        // Clearing first makes this a full replacement rather than an append; a null list fails on
        // iterator() after the model is already empty.
        model.clear();
        
        
        List list = expressions;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            String expression = (String) iterator.next();
            model.addElement(expression);
            if(BannedFilesPanel.breakFlag) {
				break;
			}
        }
    }

    
    public List<String> getSelection() {
        // -1 means no row is selected, so the empty list is returned without reading the model.
        if (view.getSelectedIndex() == -1) {
            return Collections.emptyList();
        } 
        
        // getSelectedIndices returns indices in increasing order, so the result follows the list's
        // display order, not the order of clicking.
        int[] selectedRows = view.getSelectedIndices();
        List elems = new ArrayList(selectedRows.length);
        for (int index : selectedRows) {
            Object object = model.getElementAt(index);
            elems.add((String) object);
            if(BannedFilesPanel.breakFlag) {
				break;
			}
        }
        
        return elems;
    }

    
    /**
     * Returns the text the user typed, or null if the dialog is cancelled; the expression argument
     * pre-fills the field, so a rejected entry can be offered again for editing.
     */
    public String displayAddForm(String expression) {
        String s = resources.getString(strings[9]);
        Object message2 = s;
        String s1 = resources.getString(strings[10]);
        Object message3 = s1;
        String s2 = expression;
        // Message type 3 is JOptionPane.QUESTION_MESSAGE; passing null selection values gives a
        // free-text field instead of a combo box.
        String s3 = (String) JOptionPane.showInputDialog(
                this,
                message2,
                s1,
                3,
                null,
                null,
                s2);
        return s3;
    }

    
    public void displayAlreadyContains() {
        // Modal warning (type 2, WARNING_MESSAGE); the call blocks until the user dismisses it.
        JOptionPane.showMessageDialog(
                this,
                resources.getString(strings[0]),
                resources.getString(strings[1]),
                2);
    }

    
    public void displayExpressionError(String expression) {
        // Modal error dialog (type 0, ERROR_MESSAGE) with the offending expression formatted into
        // the message text.
        JOptionPane.showMessageDialog(
                this,
                resources.getString(strings[12], expression),
                resources.getString(strings[11]),
                0);
    }

    private void init() {
        setLayout(
                new BorderLayout(12, 12));
        // Added without a constraint, so BorderLayout puts the scrolled list in the centre; 12
        // pixel gaps separate it from the button bar.
        add(
                new JScrollPane(view));
        add(
                createButtonsBar(),
                strings[13]);
        // createButtonsBar has already stored the delete action in the ActionMap by this point, so
        // the updateButtons call in initEvents finds it.
        initEvents();
    }

    private void initEvents() {
        new EnablingController(this, view);
        
        view.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        });
        
        view.addPropertyChangeListener(strings[14], new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                updateButtons();
            }
        });
        
        // Sets the initial state before any event arrives. An empty list starts with Delete
        // disabled.
        updateButtons();
    }

    /**
     * Both actions are stored in this panel's ActionMap. updateButtons later fetches the delete
     * action by the same key, strings[8], so the two keys must stay equal.
     */
    private JPanel createButtonsBar() {
        ApplicationAction addAction = new ApplicationAction(resources, strings[6]) {
            public void actionPerformed(ActionEvent e) {
                addButtonActionPerformed();
            }
        };
        
        ApplicationAction deleteAction = new ApplicationAction(resources, strings[3]) {
            public void actionPerformed(ActionEvent e) {
                deleteButtonActionPerformed();
            }
        };
        
        ActionMap actionMap = getActionMap();
        actionMap.put(strings[4], addAction);
        actionMap.put(strings[8], deleteAction);
        
        JButton addButton = new JButton(addAction);
        JButton deleteButton = new JButton(deleteAction);
        
        JPanel panel = new JPanel(new MigLayout(strings[5]));
        panel.add(addButton, strings[2]);
        panel.add(deleteButton, strings[7]);
        
        new EnablingController(this, addButton);
        
        return panel;
    }

    private void addButtonActionPerformed() {
        presenter.add(this);
    }

    private void deleteButtonActionPerformed() {
        presenter.delete(this);
    }

    private void updateButtons() {
        Action action = getActionMap().get(strings[8]);
        // Both conditions are required. For example, a disabled list that still has a selected row
        // gives false, and an enabled list with no selection also gives false.
        boolean enable = view.isEnabled() && view.getSelectedIndex() != -1;
        action.setEnabled(enable);
    }

    // Decodes the encoded string constants below.
    private static char[] stringToChars(String arg) {
        // toCharArray gives a fresh array, so decode can overwrite it in place; a one-character
        // input is XORed with 42 here and again by decode.
        char[] chars = arg.toCharArray();
        int length = chars.length;
        if (length < 2) {
            int f = 42;
            int unobf = chars[0];
            int val = unobf ^ f;
            chars[0] = (char) val;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        char[] decoded = chars;

        // Each char is XORed with a key picked by its index modulo 5 (88, 46, 127, 70, 42), so
        // index 5 reuses 88. The result is interned, so equal constants share one instance.
        for (int i = 0; ( length = decoded.length ) > i;) {
            int f = 0;
            switch (  i  % 5) {
                case 0:
                    f = 88;
                    break;
                case 1:
                    f = 46;
                    break;
                case 2:
                    f = 127;
                    break;
                case 3:
                    f = 70;
                    break;
                default:
                    f = 42;
                    break;
            }
            int unobf = decoded[i];
            int val = unobf ^ f;
            decoded[i] = (char) val;
            i++;
        }
        String str = new String(decoded);
        return str.intern();
    }

    /**
     * Built once at class initialisation. Each index is used as a fixed resource key, layout
     * constraint or action key across the class, so reordering entries changes what every use
     * receives.
     */
    private static final String[] strings = new String[] {
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars(""))
    };

}
