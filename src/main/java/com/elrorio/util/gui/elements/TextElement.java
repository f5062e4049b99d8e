/*
 * Abstracts a target that text can be inserted into, with a version that discards the text and one
 * that inserts at the caret of a Swing text component.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public interface TextElement {

    void insertText(String text);

    public static class NullElement implements TextElement {

        public void insertText(String text) {

        }
    }

    public static class JTextComponentElement implements TextElement {

        private final JTextComponent base;

        public JTextComponentElement(JTextComponent base) {
            Assert.notNull(base);
            this.base = base;
        }

        public void insertText(String text) {
        	// Disabled or read-only components receive nothing. After a successful insert the
        	// caret sits just past the new text, so caret 4 plus 3 chars moves it to 7; if
        	// insertString throws, the caret and focus stay as they were.
        	if(base.isEnabled() && base.isEditable()){
	            int cursorPos = base.getCaretPosition();
	            Document document = base.getDocument();
	            try {
	                document.insertString(cursorPos, text, null);
	                base.setCaretPosition(cursorPos + text.length());
	                base.requestFocus();
	
	            } catch (Exception ex) {
	
	            }
        	}
        }
    }
}
