package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

import com.elrorio.util.Visitable;

/**
 * An element of an upload form: a named field that the uploader fills in.
 */
public interface FormElement<V extends Visitable.VisitorBase> extends Visitable<V> {

    /**
     * FormsPresenter keeps names unique within a form, compared case-sensitively after trimming.
     */
    String getName();

    boolean isRequired();
}
