/*
 * Declares the editor of one upload form element: the caller fills its fields and type list, shows
 * it with a listener and reads the fields back on onSubmit, then either calls a show...Error
 * method to keep it open or calls hide.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

/**
 * The editor of one element of an upload form.
 */
public interface ElementView {

    void show(Listener listener);

    void hide();

    void setNew(boolean aNew);

    String getName();

    void setName(String name);

    String getType();

    void setType(String type);

    void setTypes(String[] types);

    String getValue();

    void setValue(String value);

    boolean getRequired();

    void setRequired(boolean required);

    void showBadNameError();

    void showNameExistsError(String name);

    void showUnsupportedTypeError(String type);

    interface Listener {

        void onSubmit(ElementView view);

        void onCancel(ElementView view);
    }
}
