/*
 * Context action that creates a new action context and appends it to a table. configure records a
 * sorted list of property names and a Resources object. Invoking the action hands these and the
 * domain name to a NewActionController looked up in the Registry, with this object as listener. On
 * completion the resulting context is added to the table's ActionContextTableModel; cancellation
 * leaves the table unchanged.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.triggers.gui.NewActionController;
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

final class NewActionAction extends ContextAction implements NewActionController.Listener {
    
    private final String domainName;
    private final JTable table;

    /**
     * Both stay null until configure runs, and actionPerformed passes them on as they are, so
     * configure is expected to be called first.
     */
    private List<String> names;
    private Resources resources;
    
    public NewActionAction(EventContext context, String domainName, JTable table) {
        super(context, actionName, tooltip);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(table);
        this.table = table;
    }

    public void configure(List<ObjectProperty> properties, Resources resources) {
        // Names are extracted into a new list and sorted in natural String order; the properties
        // list itself is not sorted here.
        names = Algorithms.copy(TransformIterator.iterator(properties, new ObjectProperty.NameExtractor()));
        Collections.sort(names);
        this.resources = resources;
    }

    /**
     * The controller is fetched from the Registry under a fixed key on each invocation and must be
     * a NewActionController, since it is cast.
     */
    public void actionPerformed(ActionEvent e) {
        ((NewActionController) Registry.get(registryKey)).start(this, domainName, names, resources);
    }

    public void onCompleted(NewActionController controller, ActionContext resultContext) {
        // The table must hold an ActionContextTableModel; the result is appended through
        // addContext.
        ActionContextTableModel model = (ActionContextTableModel) table.getModel();
        model.addContext(resultContext);
    }

    public void onCancelled(NewActionController controller) {
        // nop
    }

    /**
     * Fixed key and labels built at class load by the helpers below.
     */
    private static final String registryKey = xorToString(xorChars(""));

    private static final String tooltip = xorToString(xorChars(""));

    private static final String actionName = xorToString(xorChars(""));

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (((int) (chars[0]) ^ 67));
            return chars;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by its index modulo 5, and the interned result
     * is returned.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] = (char) (chars[i] ^ 66);
                    break;
                }
                case 1: {
                    chars[i] = (char) (chars[i] ^ 17);
                    break;
                }
                case 2: {
                    chars[i] = (char) (chars[i] ^ 105);
                    break;
                }
                case 3: {
                    chars[i] = (char) (chars[i] ^ 107);
                    break;
                }
                default: {
                    chars[i] = (char) (chars[i] ^ 67);
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
}
