/*
 * Opens a VariableContext selector for the configured variable types and, acting as its listener,
 * receives the chosen variable. ActionFocusAdapter sets the target from outside when a
 * FocusHandlingButton gains focus, so the target is the component that held focus before the
 * button. A selected variable is formatted with insertFormat and inserted at that component's
 * caret. A target that is not a JTextComponent, including null, is ignored.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableContext;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableListener;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableSelectorAdapter;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Shows a variable selector and inserts the chosen variable into the target text component.
 */
public class InsertVariableAction extends ContextAction implements VariableListener {

	private static final String actionName =
    xorToString(xorChars(""));
	private static final String actionDescription =
    xorToString(xorChars(""));
  private static final String insertFormat =
    xorToString(xorChars(""));

	//--------------------------------------------------------------------------
	// Fields 
	//--------------------------------------------------------------------------
	
	private final String[] variables;
	/**
	 * Built once per action, wrapping a VariableSelectorAdapter for the frame from
	 * Registry.getFrame(); each actionPerformed call reuses it.
	 */
	private final VariableContext variableChooser;
	/**
	 * Null until setTarget is called; after that it keeps the last reported component between
	 * actions.
	 */
	private Component target;
	
	//--------------------------------------------------------------------------
	// Constructors 
	//--------------------------------------------------------------------------

	
	public InsertVariableAction(EventContext context, String[] types) {
		super(context, actionName, actionDescription);
		Assert.notNull(types);
		this.variables = types;
		this.variableChooser = new VariableContext(new VariableSelectorAdapter(Registry.getFrame()));
	}

	
	//--------------------------------------------------------------------------
	// Public methods 
	//--------------------------------------------------------------------------

	public void setTarget(Component target) {
		this.target = target;
	}
	
	
	public void actionPerformed(ActionEvent e) {
		// Passes this action as the listener, so the result arrives later through
		// onVariableSelected rather than as a return value.
		variableChooser.open(this, variables);
	}
	
	
	public void onVariableSelected(VariableContext source, String variable) {
		// instanceof is false for a null target, so nothing is inserted before setTarget has
		// supplied a component.
		if (target instanceof JTextComponent) {
			insertText(variable);
		}
	}
	
	/**
	 * Closing the selector needs no cleanup here.
	 */
	public void onVariableClosed(VariableContext source) {
		
	}

	
	private void insertText(String variable) {
		JTextComponent pane = (JTextComponent) target;
		int position = pane.getCaretPosition();
		Document document = pane.getDocument();
		try {
			// Any exception from the insertion, such as BadLocationException for an invalid
			// offset, is caught below and leaves the text as it was.
			document.insertString(position, String.format(insertFormat, variable), null);
			// The caret moves to the end of the whole document, not just after the inserted text;
			// e.g. inserting 5 characters at offset 3 of a 10-character text puts it at 15.
			pane.setCaretPosition(document.getLength());
			// Focus goes back to the text component, away from the button that triggered the
			// action.
			pane.requestFocus();
		} catch (Exception e) {
			return;
		} 
	}

  private static char[] xorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 101;
    }
    return chars;
  }

  private static String xorToString(char[] values) {
    char[] array = values;
    int i = 0;
    char[] arrayToUse = array;
    for (int length = arrayToUse.length; i < length; i++)
    {
      int key = i % 5;
      int code = 101;
      switch (key)
      {
        case 0: 
          code = 124;
          break;
        case 1: 
          code = 65;
          break;
        case 2: 
          code = 111;
          break;
        case 3: 
          code = 85;
      }
      array[i] = ((char)(array[i] ^ code));
    }
    return new String(array).intern();
  }



}
