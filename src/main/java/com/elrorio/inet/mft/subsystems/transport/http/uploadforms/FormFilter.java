package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Set;

/**
 * Upload forms filter - selects only enabled upload forms that have no group or match the given collection of groups.
 * 
 * @see Form
 */
public class FormFilter extends UnaryPredicate<Form> {

    private final Set<String> groups;

    public FormFilter(Set<String> groups) {
        Assert.notNull(groups);
        this.groups = groups;
    }

    @Override
    public boolean evaluate(Form form) {
        return form.isEnabled() &&
                (form.getGroup() == null || groups.contains(form.getGroup()));
    }
}
