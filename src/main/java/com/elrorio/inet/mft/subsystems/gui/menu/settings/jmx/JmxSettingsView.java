/*
 * A Swing tab that shows the JMX settings form: an editable address combo, a port spinner and an
 * enabled check box, laid out with MigLayout. Labels and layout constraints come from a decoded
 * key table, with text looked up in a resource bundle named by one of those keys. The presenter
 * writes values in through the setters and reads them back through the getters; the view keeps no
 * copy of its own. The constructor builds the components first, then configures and labels them in
 * initComponents.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.jmx;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class JmxSettingsView implements TabContent {

	/**
	 * Index 6 names the resource bundle, 0 is the title key, 7 to 9 are label keys, and 1 to 5 are
	 * MigLayout constraint strings.
	 */
	private static final String[] labelKeys = {
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
	};

	// Shared state flag, toggled together with AbstractEvent.switchFlag.
	public static boolean branchFlag;

	private final Resources resources;

	private final JPanel panel;
	private final JLabel addressLabel;
	private final JComboBox addressCombo;
	private final JLabel portLabel;
	private final PortSpinner portSpinner;
	private final JCheckBox enabledBox;

	public JmxSettingsView() {
		// The flag is read before the components are built, and that captured value decides
		// whether switchFlag is toggled at the end.
		boolean flag = branchFlag;
		resources = new Resources(labelKeys[6]);

		panel = new JPanel();
		addressLabel = new JLabel();
		addressCombo = new JComboBox();
		portLabel = new JLabel();
		portSpinner = new PortSpinner(30050);
		enabledBox = new JCheckBox();

		initComponents();
		if (flag) {
			AbstractEvent.switchFlag = !AbstractEvent.switchFlag;
		}
	}

	public String getTitle() {
		return resources.getString(labelKeys[0]);
	}

	public JComponent getComponent() {
		return panel;
	}

	/**
	 * Clears the combo before refilling it, so repeated calls replace the list instead of
	 * appending to it. When branchFlag is set on entry, the loop stops after adding the first
	 * address.
	 */
	public void setAddresses(String[] addresses) {
		boolean flag = branchFlag;
		addressCombo.removeAllItems();
		for (String address : addresses) {
			addressCombo.addItem(address);
			if (flag) {
				break;
			}
		}
		if (AbstractEvent.switchFlag) {
			branchFlag = !flag;
		}
	}

	/**
	 * Because the combo is editable, this can return text typed by the user rather than one of the
	 * listed addresses, or null if nothing is selected.
	 */
	public String getSelectedAddress() {
		return (String) addressCombo.getSelectedItem();
	}

	/**
	 * The combo is editable, so an address missing from the list is still shown as the current
	 * value.
	 */
	public void selectAddress(String address) {
		addressCombo.setSelectedItem(address);
	}

	public int getPort() {
		return portSpinner.getIntValue();
	}

	public void setPort(int port) {
		portSpinner.setIntValue(port);
	}

	public boolean isEnabled() {
		return enabledBox.isSelected();
	}

	public void setEnabled(boolean enabled) {
		enabledBox.setSelected(enabled);
	}

	/**
	 * The order matters: the combo is set up before it is placed in the panel, and the labels are
	 * set last, once all components exist.
	 */
	private void initComponents() {

		setupAddressCombo();

		layoutComponents();

		setLabels();
	}

	private void setupAddressCombo() {
		addressCombo.setEditable(true);
	}

	private void layoutComponents() {

		// The layout, column and row constraints come from keys 5, 2 and 3. The address combo and
		// the port spinner share constraint 1, and the check box uses 4.
		panel.setLayout(new MigLayout(labelKeys[5], labelKeys[2], labelKeys[3]));

		panel.add(addressLabel);
		panel.add(addressCombo, labelKeys[1]);
		panel.add(portLabel);
		panel.add(portSpinner, labelKeys[1]);
		panel.add(enabledBox, labelKeys[4]);

		panel.setBorder(UITools.createRecommendedBorder());
	}

	private void setLabels() {
		addressLabel.setText(resources.getString(labelKeys[7]));
		portLabel.setText(resources.getString(labelKeys[8]));
		enabledBox.setText(resources.getString(labelKeys[9]));
	}

	// Masks a single-character value before decoding.
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x67;
		}
		return chars;
	}

	// Decodes an XOR-masked string.
	private static String decode(char[] chars) {
		// Each character is XORed with one of five keys picked by position modulo 5, so index 6
		// uses key 65, the same key as index 1.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 37;
					break;
				case 1:
					key = 65;
					break;
				case 2:
					key = 19;
					break;
				case 3:
					key = 30;
					break;
				default:
					key = 103;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
