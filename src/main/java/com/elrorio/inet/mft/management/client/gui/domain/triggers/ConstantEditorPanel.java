/*
 * A panel holding the value editor for the constant side of a condition, hidden until
 * setOperandTypes asks ConditionEditor.editorFactory for an editor that matches the operand types
 * and swaps it in.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.workflow.ConstantExpression;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public final class ConstantEditorPanel extends JPanel {
	private ConstantEditor editor;

	public ConstantEditorPanel() {
		super(new FlowLayout(FlowLayout.LEFT));
		setVisible(false);
	}

	public void setOperandTypes(Class operandType, Class secondOperandType) {
		removeAll();
		editor = ConditionEditor.editorFactory.create(operandType, secondOperandType);
		add(editor.getComponent());
		revalidate();
		repaint();
		setVisible(true);
	}

	/**
	 * The editor field is null until setOperandTypes runs, so this, setConstantExpression and
	 * setEnabled must be called after it.
	 */
	public ConstantExpression getConstantExpression() {
		Object value = editor.getValue();
		return new ConstantExpression(value);
	}

	public void setConstantExpression(ConstantExpression e) {
		Object value = e.getValue();
		editor.setValue(value);
	}

	@Override
	public void setEnabled(boolean enabled) {
		editor.getComponent().setEnabled(enabled);
		super.setEnabled(enabled);
	}
}
