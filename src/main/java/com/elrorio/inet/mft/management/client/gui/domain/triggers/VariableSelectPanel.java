/*
 * A combo box listing the properties a condition can test. setProperties and setVariable update
 * the selection and ask the owning ConditionEditor to refresh, and user changes go to it through
 * OperandChangeListener.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.VariableExpression;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class VariableSelectPanel extends JPanel {
	private final JComboBox propertyBox = new JComboBox();
	private ObjectProperty[] properties;
	final ConditionEditor editor;

	public VariableSelectPanel(ConditionEditor editor) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.editor = editor;
		propertyBox.addItemListener(new OperandChangeListener(this, editor));
		add(propertyBox);
		setVisible(true);
	}

	public void setProperties(ObjectProperty[] properties) {
		this.properties = properties;
		propertyBox.setModel(new DefaultComboBoxModel(properties));
		editor.refresh();
	}

	public ObjectProperty[] getProperties() {
		return properties;
	}

	public ObjectProperty getSelectedProperty() {
		return (ObjectProperty)propertyBox.getSelectedItem();
	}

	public void setVariable(VariableExpression e) {
		String variableName = e.getVariableName();
		// The selection is resolved by name through the editor, so the property must be among
		// those the editor can find.
		propertyBox.setSelectedItem(editor.findProperty(variableName));
		editor.refresh();
	}

	@Override
	public void setEnabled(boolean enabled) {
		propertyBox.setEnabled(enabled);
		super.setEnabled(enabled);
	}
}
