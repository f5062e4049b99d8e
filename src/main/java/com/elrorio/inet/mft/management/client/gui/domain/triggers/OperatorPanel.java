/*
 * A combo box of comparison operators for a condition, hidden until setOperandType fills it with
 * the operator table that fits the operand type. Selection changes are reported through
 * OperatorChangeListener to the owning ConditionEditor, and getOperator and setOperator read and
 * set the chosen BinaryFunction.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.BinaryFunction;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class OperatorPanel extends JPanel {
	private final JComboBox operatorBox = new JComboBox();
	final ConditionEditor editor;

	public OperatorPanel(ConditionEditor editor) {
		super(new FlowLayout(FlowLayout.LEFT));

		this.editor = editor;

		operatorBox.addItemListener(new OperatorChangeListener(this, editor));
		add(operatorBox);
		setVisible(false);
	}

	/**
	 * The do-while(false) runs once and exists only so that break can skip to the model update.
	 * With the flag clear, boolean, the four integral primitives and String each pick their table
	 * from ConditionEditor and leave the loop; any other class reaches the
	 * IllegalArgumentException. A null class fails the assertion first.
	 */
	public void setOperandType(Class c) {
		boolean x = TriggersPanel.singleEntry;

		Assert.notNull(c);
		BinaryFunction[] functions;
		do {
			if (c == boolean.class) {
				functions = ConditionEditor.booleanOperators;
				if (!x) {
					break;
				}
			}

			if (isIntegralType(c)) {
				functions = ConditionEditor.integerOperators;
				if (!x) {
					break;
				}
			}

			if (c == String.class) {
				functions = ConditionEditor.stringOperators;
				if (!x) {
					break;
				}
			}

			throw new IllegalArgumentException(errorPrefix + c);
		} while (false);

		operatorBox.setModel(new DefaultComboBoxModel(functions));
		setVisible(true);
	}

	public BinaryFunction<Object, Object, Object> getOperator() {
		return (BinaryFunction<Object, Object, Object>) operatorBox.getSelectedItem();
	}

	public void setOperator(BinaryFunction<Object, Object, Object> c) {
		operatorBox.setSelectedItem(c);
	}

	/**
	 * Only the primitive forms count, so a boxed Integer is not treated as integral.
	 */
	private boolean isIntegralType(Class c) {
		return c == byte.class || c == short.class || c == int.class || c == long.class;
	}

	@Override
	public void setEnabled(boolean enabled) {
		operatorBox.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	private static final String errorPrefix;

	static {
		errorPrefix = decode(prepare(""));
	}

	// Restores the obfuscated string constants of this class.
	private static char[] prepare(String s) {
		char[] cs = s.toCharArray();
		if (cs.length < 2) {
			cs[0] ^= 0x35;
		}
		return cs;
	}

	private static String decode(char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 5;
				break;
			case 1:
				key = 69;
				break;
			case 2:
				key = 13;
				break;
			case 3:
				key = 54;
				break;
			default:
				key = 53;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}
