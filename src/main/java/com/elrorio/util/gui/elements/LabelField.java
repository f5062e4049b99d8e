/*
 * A read-only, borderless text field used as a label whose text can still be selected, with a
 * tooltip that repeats the full text.
 */
package com.elrorio.util.gui.elements;

import javax.swing.JTextField;

public class LabelField extends JTextField {

    public LabelField() {
        super();
        init();
    }

    public LabelField(String text) {
        super(text);
        init();
    }

    public LabelField(int columns) {
        super(columns);
        init();
    }

    public LabelField(String text, int columns) {
        super(text, columns);
        init();
    }

    @Override
    public void updateUI() {
        // init runs again after the look-and-feel is reinstalled, to remove the border that
        // updateUI may put back.
        super.updateUI();
        init();
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // Moving the caret to 0 keeps the start of long text in view instead of its end.
        setCaretPosition(0);
        setToolTipText(text);
    }


    private void init() {
        setEditable(false);
        setBorder(null);
        setCaretPosition(0);
        setToolTipText(getText());
    }
}
