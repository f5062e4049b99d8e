package com.elrorio.util.gui;

/**
 * Item of a combo box: a value shown by a text.
 */
public class ComboBoxItem {

    public final Object value;
    private final String text;

    public ComboBoxItem(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    @Override
    public String toString() {
        // The combo box shows this text; value is what the selection carries.
        return text;
    }
}
