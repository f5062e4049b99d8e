/*
 * Builds a Swing settings panel with an editable host combo box, a port spinner and a timeout
 * spinner, each preceded by a label, and exposes typed getters and setters that
 * ServerManagementServicePresenter uses to fill and read it. The constructor creates every
 * component, then initComponents makes the host box editable, lays the rows out with MigLayout and
 * sets label texts from a Resources bundle. The bundle name, layout constraints and resource keys
 * all come from the static labels array, which is built once when the class loads. Timeouts enter
 * and leave in milliseconds, but the spinner holds whole seconds.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Manager service form contents.
 */
public class ServerManagementForm implements TabContent {
    /**
     * Converts between the seconds shown in the timeout spinner and the milliseconds used by
     * getTimeoutMillis and setTimeoutMillis.
     */
    private static final long MILLIS_PER_SECOND = 1000L;

    /**
     * Opened from labels[5]; supplies the title and the three label texts.
     */
    private final Resources resources;

    private final JPanel panel;
    private final JLabel hostLabel;
    /**
     * Raw JComboBox whose items are the Strings added by setHosts; getHost casts the selection
     * back to String.
     */
    private final JComboBox hostBox;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel timeoutLabel;
    /**
     * Holds the timeout in whole seconds.
     */
    private final IntegerSpinner timeoutSpinner;
	/**
	 * Each entry passes through scrambleChars and then unscrambleString at class load. Index 5
	 * names the bundle, 0 and 6 to 8 are resource keys, 1, 2 and 4 are MigLayout constraints, and
	 * 3 is the constraint for each field.
	 */
	private final static String[] labels = {ServerManagementForm.unscrambleString(ServerManagementForm.scrambleChars("")),
            ServerManagementForm.unscrambleString(ServerManagementForm.scrambleChars("")),
            ServerManagementForm.unscrambleString(ServerManagementForm.scrambleChars("")),
            ServerManagementForm.unscrambleString(ServerManagementForm.scrambleChars("")),
            ServerManagementForm.unscrambleString(ServerManagementForm.scrambleChars("")),
            ServerManagementForm.unscrambleString(ServerManagementForm.scrambleChars("")),
            ServerManagementForm.unscrambleString(ServerManagementForm.scrambleChars("")),
            ServerManagementForm.unscrambleString(ServerManagementForm.scrambleChars("")),
            ServerManagementForm.unscrambleString(ServerManagementForm.scrambleChars(""))};

    /**
     * Creates a new instance.
     */
    public ServerManagementForm() {
        // Read before any component is built; if nonzero, the constructor toggles the shared
        // AbstractEvent.flag at the end, which ServerManagementServicePresenter.create checks
        // before incrementing instanceCount.
        int count = ServerManagementServicePresenter.instanceCount;
        this.resources = new Resources(labels[5]);
        this.panel = new JPanel();
        this.hostLabel = new JLabel();
        this.hostBox = new JComboBox();
        this.portLabel = new JLabel();
        this.portSpinner = new PortSpinner();
        this.timeoutLabel = new JLabel();
        this.timeoutSpinner = new IntegerSpinner(1L, MILLIS_PER_SECOND, 1L, 30L);

        // Must run after every field is assigned, because layout and labelling touch all
        // components.
        initComponents();
        if (count != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * Returns the UI title.
     *
     * @return the title
     */
    public String getTitle() {
        // Looked up in the bundle under labels[0] on each call.
        return resources.getString(labels[0]);
    }

    /**
     * Returns the UI component.
     *
     * @return the component
     */
    public JComponent getComponent() {
        return panel;
    }

    /**
     * Sets the host choices.
     *
     * @param hosts the host choices
     */
    public void setHosts(String[] hosts) {
        int count = ServerManagementServicePresenter.instanceCount;
        // Clears earlier choices so that a repeated call replaces the list instead of appending to
        // it.
        hostBox.removeAllItems();
        // Adds hosts in array order, and an empty array leaves the box empty. When the presenter's
        // instanceCount is nonzero, the loop stops after the first host.
        for (String host : hosts) {
            hostBox.addItem(host);
            if (count != 0) {
                break;
            }
        }
    }

    /**
     * Returns the host.
     *
     * @return the host
     */
    public String getHost() {
        // Because the box is editable, this can be typed text that is not in the host list; it is
        // null when nothing is selected.
        return (String) hostBox.getSelectedItem();
    }

    /**
     * Sets the host.
     *
     * @param host the host
     */
    public void setHost(String host) {
        // An editable combo box accepts a value that is not among its choices.
        hostBox.setSelectedItem(host);
    }

    /**
     * Returns the port.
     *
     * @return the port
     */
    public int getPort() {
        return portSpinner.getIntValue();
    }

    /**
     * Sets the port.
     *
     * @param port the port
     */
    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    /**
     * Returns the timeout in milliseconds.
     *
     * @return the timeout
     */
    public long getTimeoutMillis() {
        // Spinner seconds times 1000; for example, 30 gives 30000.
        return timeoutSpinner.getLongValue() * MILLIS_PER_SECOND;
    }

    /**
     * Sets the timeout in milliseconds.
     *
     * @param millis the timeout
     */
    public void setTimeoutMillis(long millis) {
        // Integer division drops any fraction of a second: 2500 sets 2, which getTimeoutMillis
        // then reports as 2000.
        timeoutSpinner.setLongValue(millis / MILLIS_PER_SECOND);
    }

    /**
     * The host box is made editable first, then laid out, then labelled.
     */
    private void initComponents() {
        makeHostEditable();
        layoutComponents();
        setLabels();
    }

    private void makeHostEditable() {
        hostBox.setEditable(true);
    }

    private void layoutComponents() {
        // MigLayout takes layout, column and row constraints in that order.
        panel.setLayout(new MigLayout(labels[2], labels[4], labels[1]));

        // Three label and field pairs in host, port and timeout order, each field added with
        // labels[3].
        panel.add(hostLabel);
        panel.add(hostBox, labels[3]);
        panel.add(portLabel);
        panel.add(portSpinner, labels[3]);
        panel.add(timeoutLabel);
        panel.add(timeoutSpinner, labels[3]);

        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void setLabels() {
        // Keys labels[6], [7] and [8] give the host, port and timeout texts.
        hostLabel.setText(resources.getString(labels[6]));
        portLabel.setText(resources.getString(labels[7]));
        timeoutLabel.setText(resources.getString(labels[8]));
    }
	/**
	 * XORs the first character with 25 only when the array holds fewer than two characters; longer
	 * arrays come back unchanged.
	 */
	private static char[] scrambleChars(String s){
		char[] chars = s.toCharArray();
		if(chars.length < 2)
			chars[0] ^= 25;
		return chars;
	}

	/**
	 * XORs each character with a key chosen by its position modulo 5 (91, 103, 33, 58, 25); for
	 * example, index 7 gives 7 % 5 = 2 and uses 33.
	 */
	private static String unscrambleString(char[] chars) {
		int length = chars.length;
		// Same array as the argument, so the caller's array is changed in place.
		char[] buffer = chars;
		for(int i=0; length > i; ++i) {
			switch(i % 5) {
				case 0 : buffer[i] ^= 91; break;
				case 1 : buffer[i] ^= 103; break;
	            case 2 : buffer[i] ^= 33; break;
	            case 3 : buffer[i] ^= 58; break;
	            default: buffer[i] ^= 25;       
			}
		}
		// Interned, so equal results share one String instance.
		return (new String(buffer)).intern();
	}
}
