/*
 * Edits the action context shown in the selected row of a table and writes the edited context back
 * into that row. actionPerformed reads the row's ActionContext from the table's
 * ActionContextTableModel. It passes that context to an EditActionController taken from the
 * Registry, together with the context name, the sorted property names and the resources, and
 * registers this object as the controller's listener. The controller answers through onCompleted,
 * which stores the result in the table model, or through onCancelled, which leaves the table as it
 * is.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.triggers.gui.EditActionController;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;

final class EditTriggerAction extends ContextAction implements EditActionController.Listener {

    /**
     * Key used to look up the EditActionController in the Registry each time the action runs.
     */
    private static final String registryKey = decode(toChars(""));
    private static final String actionName = decode(toChars(""));
    private static final String actionDescription = decode(toChars(""));
    private final String contextName;
    private final JTable table;
    private List<String> propertyNames;
    private Resources resources;

    public EditTriggerAction(EventContext context, String contextName, JTable table) {
        super(context, actionName, actionDescription);
        Assert.notNull(contextName);
        this.contextName = contextName;
        Assert.notNull(table);
        this.table = table;
    }

    /**
     * Takes each property's name, copies the names into a new list and sorts it in natural string
     * order, so ["port", "host"] is passed on as ["host", "port"]. Until this method runs, the
     * names and resources handed to the controller are null.
     */
    public void setProperties(List<ObjectProperty> properties, Resources resources) {
        propertyNames = Algorithms.copy(TransformIterator.iterator(properties, new ObjectProperty.NameExtractor()));
        Collections.sort(propertyNames);
        this.resources = resources;
    }

    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        // -1 means no row is selected, so the action does nothing.
        if (row == -1) return;
        ActionContext actionContext = ((ActionContextTableModel)table.getModel()).getContext(row);
        ((EditActionController)Registry.get(registryKey)).start(this, contextName, actionContext, propertyNames, resources);
    }

    public void onCompleted(EditActionController controller, ActionContext actionContext) {
        // The row is read again here rather than kept from actionPerformed, so the result goes to
        // whichever row is selected when the controller finishes.
        int row = table.getSelectedRow();
        ((ActionContextTableModel)table.getModel()).setContext(row, actionContext);
    }

    public void onCancelled(EditActionController controller) {
        
    }

    // Decoding of the masked string constants
    private static char[] toChars(String s) {
        // A one-character input also has its first character XORed with a further value before
        // decode applies the cycling keys.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6f;
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by its index modulo 5, so indexes 0, 5 and
     * 10 share the first key. The result is interned, so equal constants share one String
     * instance.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
