/*
 * Runs the administrator's editing of upload forms: showForms loops over an option dialog listing
 * the forms, and editForm opens a FormView on one form, whose add and edit callbacks call
 * editElement to open an ElementView on one element. Each editor is shown with this presenter as
 * its listener, and the validated result comes back through shared fields: submitted for a form,
 * element for an element, with editedForm, editedElement and formView telling the submit callbacks
 * what is being edited. The edit methods read those fields right after show, so they rely on show
 * returning only once the view is closed.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.DropdownElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MemoElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MultiselectElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.RadioElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.TextElement;
import com.elrorio.util.CancellationException;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Lets the administrator add, edit and delete the upload forms of the HTTP service: the list of forms, with
 * {@link FormView} for a form and {@link ElementView} for an element of it.
 */
public class FormsPresenter implements FormView.Listener, ElementView.Listener {

    /**
     * Button labels in option dialog order; showOptionDialog returns the index of the pressed one,
     * so showForms tests 0 to 4 against this order, and ACTIONS[3], OK, is the default button.
     */
    private static final String[] ACTIONS = {"Add", "Edit", "Delete", "OK", "Cancel"};
    private static final String[] TYPES = {"Text", "Memo", "Dropdown", "Radio", "Multiselect"};

    /**
     * The forms being edited; the JList in showForms displays this model, so its adds,
     * replacements and removals show in the list.
     */
    private final DefaultListModel<Form> forms = new DefaultListModel<Form>();
    /**
     * The form open in the FormView, or null for a new one; FormView.onSubmit skips this instance
     * when checking names.
     */
    private Form editedForm;
    private int editedElement;
    /**
     * Set by FormView.onSubmit once the form passes validation; editForm saves the form only when
     * it is true.
     */
    private boolean submitted;
    private FormView formView;
    private FormElement element;

    public void showForms(Form[] initialForms, Listener listener) {
        forms.clear();
        // A null array is treated as no forms.
        for (Form form : initialForms == null ? new Form[0] : initialForms) {
            forms.addElement(form);
        }
        JList<Form> list = new JList<Form>(forms);
        while (true) {
            // Closing the window returns a negative value, which is handled as Cancel below; Edit
            // or Delete with nothing selected matches no branch, and the dialog opens again.
            int action = JOptionPane.showOptionDialog(Registry.getFrame(), new JScrollPane(list), "",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, ACTIONS, ACTIONS[3]);
            int index = list.getSelectedIndex();
            if (action == 0) {
                editForm(null, -1);
            } else if (action == 1 && index >= 0) {
                editForm(forms.get(index), index);
            } else if (action == 2 && index >= 0) {
                forms.remove(index);
            } else if (action == 3) {
                Form[] result = new Form[forms.size()];
                forms.copyInto(result);
                listener.onCompleted(this, result);
                return;
            } else if (action == 4 || action < 0) {
                listener.onCancelled(this);
                return;
            }
        }
    }

    private void editForm(Form form, int index) {
        FormView view = new FormDialog();
        // Collects each distinct non-null group of the current forms, sorted, as the view's group
        // choices.
        TreeSet<String> groups = new TreeSet<String>();
        for (int i = 0; i < forms.size(); i++) {
            if (forms.get(i).getGroup() != null) {
                groups.add(forms.get(i).getGroup());
            }
        }
        view.setGroups(groups.toArray(new String[groups.size()]));
        view.setNew(form == null);
        // A form's name can be typed only while it is new; an existing form keeps its name.
        view.setNameEditable(form == null);
        if (form != null) {
            view.setName(form.getName());
            view.setEnabled(form.isEnabled());
            view.setDescription(form.getDescription());
            view.setBatch(form.isBatch());
            view.setGroup(form.getGroup());
            view.setElements(form.getElements());
        } else {
            view.setEnabled(true);
        }
        editedForm = form;
        // Reset before showing so that a submit from an earlier edit cannot save this one.
        submitted = false;
        view.show(this);
        if (submitted) {
            // A new Form is built from the view's fields, including the trimmed name onSubmit
            // wrote back; it is appended when index is -1 and otherwise replaces the old instance
            // at its index.
            Form result = new Form(view.getName(), view.getDescriptiron(), view.getEnabled(), view.getBatch(),
                    view.getGroup(), view.getElements());
            if (index < 0) {
                forms.addElement(result);
            } else {
                forms.set(index, result);
            }
        }
    }

    // FormView.Listener

    public void onAdd(FormView view) {
        editElement(view, null, -1);
    }

    public void onEdit(FormView view, FormElement element, int index) {
        editElement(view, element, index);
    }

    public void onDelete(FormView view, FormElement element, int index) {
        try {
            // confirmDeletion throws CancellationException when declined, and the catch below then
            // leaves the element in place.
            view.confirmDeletion(element);
            view.delete(index);
        } catch (CancellationException e) {
            // kept
        }
    }

    public void onSubmit(FormView view) {
        String name = view.getName().trim();
        if (name.length() == 0) {
            view.showBadNameError();
            return;
        }
        for (int i = 0; i < forms.size(); i++) {
            // Compares by reference so the form being edited may keep its own name; for a new form
            // editedForm is null and every existing name counts. Example: editing Inbox and
            // submitting Inbox passes, but adding a second Inbox shows the error.
            if (forms.get(i) != editedForm && forms.get(i).getName().equals(name)) {
                view.showNameExistsError(name);
                return;
            }
        }
        view.setName(name);
        submitted = true;
        view.hide();
    }

    public void onCancel(FormView view) {
        view.hide();
    }

    private void editElement(FormView view, FormElement edited, int index) {
        formView = view;
        // Cleared so that a cancelled element edit leaves element null and nothing is added or
        // replaced.
        element = null;
        editedElement = index;
        ElementView elementView = new ElementDialog();
        elementView.setTypes(TYPES);
        elementView.setNew(edited == null);
        elementView.setType(TYPES[0]);
        if (edited != null) {
            elementView.setName(edited.getName());
            elementView.setRequired(edited.isRequired());
            elementView.setType(TYPES[typeOf(edited)]);
            elementView.setValue(valueOf(edited));
        }
        elementView.show(this);
        if (element != null) {
            if (index < 0) {
                view.add(element);
            } else {
                view.replace(element);
            }
        }
    }

    // ElementView.Listener

    public void onSubmit(ElementView view) {
        String name = view.getName().trim();
        if (name.length() == 0) {
            view.showBadNameError();
            return;
        }
        FormElement[] elements = formView.getElements();
        for (int i = 0; i < elements.length; i++) {
            // Skips the element's own index so it may keep its name; for a new element
            // editedElement is -1 and no index is skipped.
            if (i != editedElement && elements[i].getName().equals(name)) {
                view.showNameExistsError(name);
                return;
            }
        }
        String type = view.getType();
        String value = view.getValue() == null ? "" : view.getValue();
        String[] values = splitValues(value);
        boolean required = view.getRequired();
        // Text and Memo keep the value as typed, with null read as empty text; the list types get
        // its trimmed, non-blank lines as choices.
        if (TYPES[0].equals(type)) {
            element = new TextElement(name, value, required);
        } else if (TYPES[1].equals(type)) {
            element = new MemoElement(name, value, required);
        } else if (TYPES[2].equals(type)) {
            element = new DropdownElement(name, values, required);
        } else if (TYPES[3].equals(type)) {
            element = new RadioElement(name, values, required);
        } else if (TYPES[4].equals(type)) {
            element = new MultiselectElement(name, values, required);
        } else {
            // An unknown type keeps the editor open with an error and leaves element unchanged.
            view.showUnsupportedTypeError(type);
            return;
        }
        view.hide();
    }

    public void onCancel(ElementView view) {
        view.hide();
    }

    private static int typeOf(FormElement element) {
        if (element instanceof TextElement) return 0;
        if (element instanceof MemoElement) return 1;
        if (element instanceof DropdownElement) return 2;
        if (element instanceof RadioElement) return 3;
        // Anything that is none of the first four types is reported as Multiselect, index 4.
        return 4;
    }

    /**
     * The value of a text element, or the choices of a list element one a line.
     */
    private static String valueOf(FormElement element) {
        if (element instanceof TextElement) return ((TextElement) element).getValue();
        if (element instanceof MemoElement) return ((MemoElement) element).getValue();
        String[] values = element instanceof DropdownElement ? ((DropdownElement) element).getValues()
                : element instanceof RadioElement ? ((RadioElement) element).getValues()
                : ((MultiselectElement) element).getValues();
        return values == null ? "" : String.join("\n", values);
    }

    private static String[] splitValues(String value) {
        List<String> values = new ArrayList<String>();
        // Example: Red, a carriage return and newline, an empty line, then " Blue " gives the
        // lines "Red" plus the carriage return, "" and " Blue "; trim removes the carriage return
        // and the spaces, and the empty line is skipped, so the choices are Red and Blue.
        for (String line : value.split("\n")) {
            if (line.trim().length() > 0) {
                values.add(line.trim());
            }
        }
        return values.toArray(new String[values.size()]);
    }

    public interface Listener {

        void onCompleted(FormsPresenter presenter, Form[] forms);

        void onCancelled(FormsPresenter presenter);
    }
}
