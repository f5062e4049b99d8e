/*
 * A field type with a string default value, fixed at construction; the no-argument constructor
 * uses the empty string as the default.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

public class StringField extends FieldType {

    public final String defaultValue;

    public StringField(String defaultValue) {
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    public StringField() {
        this("");
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
