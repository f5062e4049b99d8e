/*
 * Shows a single text message in an undecorated modal dialog while a background task runs; there
 * is no progress display. The constructor builds the dialog completely. setMessage posts a rebuild
 * to the event thread: a new label in a new bordered panel, a dialog width of the text width plus
 * 100 pixels, and a re-centred position. A close request on the window goes to the listener's
 * onCancel. Progress, indeterminate and cancelling calls are ignored.
 */
package com.elrorio.util.gui.background.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Modal dialog with a static message.
 *
 * @see BackgroundTaskView
 */
public class StaticMessageDialog implements BackgroundTaskView {

	/**
	 * Initial size; the 40-pixel height is kept when setMessage resizes the dialog.
	 */
	private static final Dimension SIZE = new Dimension(200, 40);

	private final JLabel messageLabel = new JLabel("", JLabel.CENTER);
	private final JDialog dialog;

	private BackgroundTaskView.Listener listener;

	public StaticMessageDialog(Component parent) {
		dialog = UITools.createDialog(parent);
		initComponents();
	}

	/**
	 * Because the dialog is modal, setVisible(true) returns only after the dialog has been hidden,
	 * so hide and setMessage are expected to be called from elsewhere while this call waits.
	 */
	public void show(Listener listener) {
		Assert.notNull(listener);

		this.listener = listener;
		dialog.setVisible(true);
	}

	/**
	 * Hides first and then disposes, releasing the dialog's native window resources.
	 */
	public void hide() {
		dialog.setVisible(false);
		dialog.dispose();
	}

	public boolean isVisible() {
		return dialog.isVisible();
	}

	/**
	 * A fresh label is measured for each message; for example, a preferred text width of 120
	 * pixels gives a dialog of 220 by 40.
	 */
	public void setMessage(final String value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				boolean on = BusyDialog.toggled;
				JLabel lbl = new JLabel(value, JLabel.CENTER);
				int width = lbl.getPreferredSize().width;
				dialog.setContentPane(createContentPanel(lbl));
				dialog.setSize(new Dimension(width + 100, SIZE.height));
				dialog.setLocationRelativeTo(dialog.getParent());
				dialog.repaint();
				if (on) {
					AbstractEvent.flipped = !AbstractEvent.flipped;
				}
			}
		});
	}

	public void setProgress(int percentage) {
	}

	public void setIndeterminate(boolean indeterminate) {
	}

	public void setCancelling() {
	}

	/**
	 * Starts with an empty label at the fixed SIZE and no title bar, so messages appear only
	 * through the label that setMessage installs.
	 */
	private void initComponents() {
		dialog.setContentPane(createContentPanel(new JLabel()));
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// Even without decorations, a close request such as a keyboard shortcut reaches this
		// listener, which notifies the cancel listener instead of closing.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				StaticMessageDialog.this.windowClosing();
			}
		});
		dialog.setResizable(false);
		dialog.setModal(true);
		dialog.setSize(SIZE);
		dialog.setLocationRelativeTo(dialog.getParent());
		dialog.setUndecorated(true);
	}

	private JPanel createContentPanel() {
		JPanel panel = new JPanel(new BorderLayout(0, 0));
		panel.add(messageLabel, layoutConstraint);
		panel.setBorder(BorderFactory.createEtchedBorder());

		return panel;
	}

	/**
	 * Places the given label in a BorderLayout using layoutConstraint and draws an etched border
	 * around it.
	 */
	private JPanel createContentPanel(JLabel lbl) {
		JPanel panel = new JPanel(new BorderLayout(0, 0));
		panel.add(lbl, layoutConstraint);
		panel.setBorder(BorderFactory.createEtchedBorder());
		return panel;
	}

	/**
	 * Relies on show having stored a non-null listener before any close request arrives.
	 */
	private void windowClosing() {
		listener.onCancel(this);
	}

	/**
	 * Arrays shorter than two characters have their first character XORed with 30; longer input is
	 * returned as its plain char array.
	 */
	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();

		if (chars.length < 2) {
			chars[0] = (char)(chars[0] ^ 30);
		}

		return chars;
	}
	/**
	 * XORs each character in place with a key chosen by its index modulo 5, cycling through 'Y',
	 * 20, 'O', 24, 30, then returns the interned string.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, length = chars.length; length > i; i++) {
			char c = chars[i];

			switch (i % 5) {
				case 0:
				c = (char)(c ^ 'Y');
				break;

				case 1:
				c = (char)(c ^ 20);
				break;

				case 2:
				c = (char)(c ^ 'O');
				break;

				case 3:
				c = (char)(c ^ 24);
				break;

				default:
				c = (char)(c ^ 30);
			}

			chars[i] = c;
		}

		return new String(chars).intern();
	}
	/**
	 * Computed once during class initialization and used as the BorderLayout constraint for the
	 * message label.
	 */
	private static final String layoutConstraint = decodeString(toKeyChars(""));
}
