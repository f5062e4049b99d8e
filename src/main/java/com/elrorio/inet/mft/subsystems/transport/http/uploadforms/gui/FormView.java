/*
 * Declares the editor of one upload form: the caller fills its fields, group choices and element
 * list, then shows it with a listener. The listener's add, edit and delete callbacks change the
 * list through add, replace and delete, and its submit callback either reports a name error or
 * hides the view.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.util.CancellationException;

/**
 * The editor of an upload form and its elements.
 */
public interface FormView {

    void show(Listener listener);

    void hide();

    void setNew(boolean value);

    String getName();

    void setName(String name);

    void setNameEditable(boolean nameEditable);

    boolean getEnabled();

    void setEnabled(boolean enabled);

    String getDescriptiron();

    void setDescription(String description);

    boolean getBatch();

    void setBatch(boolean batch);

    String getGroup();

    void setGroup(String group);

    void setGroups(String[] groups);

    void add(FormElement element);

    void replace(FormElement element);

    void delete(int index);

    FormElement[] getElements();

    void setElements(FormElement[] elements);

    /**
     * FormsPresenter.onDelete deletes the element only when this returns normally; a
     * CancellationException leaves the element in the list.
     */
    void confirmDeletion(FormElement element) throws CancellationException;

    void showBadNameError();

    void showNameExistsError(String name);

    interface Listener {

        void onAdd(FormView view);

        void onEdit(FormView view, FormElement element, int index);

        void onDelete(FormView view, FormElement element, int index);

        void onSubmit(FormView view);

        void onCancel(FormView view);
    }
}
