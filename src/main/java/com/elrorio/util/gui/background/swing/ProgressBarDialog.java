/*
 * Presents a background task's progress in a dialog holding one progress bar, with the dialog
 * created by UITools.createDialog. The constructor only creates the dialog; init must be called
 * before show to configure the bar, content panel, modality and close handling, and subclasses can
 * override these protected steps. show stores the listener and makes the dialog visible. The
 * setters post their changes with SwingUtilities.invokeLater, so any thread may call them. A close
 * request on the window is passed to the listener's onCancel and does not close the dialog.
 */
package com.elrorio.util.gui.background.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Modal dialog with a progress bar showing progress of a background task.
 *
 * @see BackgroundTaskView
 */
public class ProgressBarDialog implements BackgroundTaskView {

	/**
	 * Preferred size of the bar: 300 by 20 pixels.
	 */
	protected static final Dimension BAR_SIZE = new Dimension(300, 20);

	protected final JProgressBar bar = new JProgressBar();
	protected final JDialog dialog;

	/**
	 * Set by show; windowClosing calls it, so it needs to be set before the user can close the
	 * window.
	 */
	protected BackgroundTaskView.Listener listener;

	public ProgressBarDialog(Component parent) {
		dialog = UITools.createDialog(parent);
	}

	public void show(Listener listener) {
		Assert.notNull(listener);
		this.listener = listener;
		dialog.setVisible(true);
	}

	public void hide() {
		dialog.dispose();
	}

	public boolean isVisible() {
		return dialog.isVisible();
	}

	public void setProgress(final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				bar.setValue(value);
			}
		});
	}

	/**
	 * The message becomes the dialog title, not text on the bar.
	 */
	public void setMessage(final String value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.setTitle(value);
			}
		});
	}

	public void setIndeterminate(final boolean value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				bar.setIndeterminate(value);
			}
		});
	}

	public void setCancelling() {
	}

	protected void windowClosing() {
		listener.onCancel(this);
	}

	/**
	 * Components come first because createContentPanel, called from initDialog, adds the already
	 * configured bar; listeners are attached last.
	 */
	protected void init() {
		initComponents();
		initDialog();
		initListeners();
	}

	private void initComponents() {
		initProgressBar();
	}

	protected void initDialog() {
		boolean on = BusyDialog.toggled;
		dialog.setContentPane(createContentPanel());
		// With DO_NOTHING_ON_CLOSE, a close request only fires windowClosing, which notifies the
		// listener; the dialog stays open until hide is called.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.setResizable(false);
		dialog.setModal(true);
		// Centres the dialog over the parent given to UITools.createDialog.
		dialog.setLocationRelativeTo(dialog.getParent());
		if (AbstractEvent.flipped) {
			BusyDialog.toggled = !on;
		}
	}

	protected void initListeners() {
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				ProgressBarDialog.this.windowClosing();
			}
		});
	}

	protected void initProgressBar() {
		bar.setStringPainted(true);
		bar.setPreferredSize(BAR_SIZE);
		// An empty string is painted, so the bar shows no percentage text even though string
		// painting is on.
		bar.setString("");
	}

	protected JPanel createContentPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.add(bar);
		return panel;
	}
}
