/*
 * Background task that deletes one trading partner from a domain through the Manager held in the
 * Registry. execute must come first: it stores the callback, domain and partner name and then
 * starts the task. On success or cancellation the matching callback method is called. On failure
 * the error reporter is shown with this task as its listener, and closing that dialog reports the
 * task as cancelled.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class PartnerRemoveTask extends BackgroundTask implements DetailedErrorDialog.Listener {

	private String partnerName;
	private String domainName;
	
	private final com.elrorio.inet.mft.subsystems.gui.ErrorReporter errorDialog;

	private MessageReporterListener callback;
	
	public PartnerRemoveTask(BackgroundTaskView taskView, com.elrorio.inet.mft.subsystems.gui.ErrorReporter errorDialog) {
		super(taskView);
		Assert.notNull(errorDialog);
		this.errorDialog = errorDialog;
	}
	
	/**
	 * @see com.elrorio.util.gui.error.swing.DetailedErrorDialog$Listener#onClose(com.elrorio.util.gui.error.
swing.DetailedErrorDialog)
	 */
	public void onClose(DetailedErrorDialog errorDialog) {
		// Hides the dialog and then reports cancellation, so a failed delete ends in
		// onRemoveCancelled, not onPartnerRemoved.
		errorDialog.hide();
		callback.onRemoveCancelled(this);	
	}
	
	public void execute(MessageReporterListener callback, String domainName, String partnerName) {
		// Each argument is checked and stored before start, so run and the completion callbacks
		// see all three.
		Assert.notNull(callback);
		this.callback = callback;
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(partnerName);
		this.partnerName = partnerName;
		start();
	}
	
	@Override
	protected void run() throws Exception {
		// Looks up the Manager on every run, using the key held in managerKey. The cast fails if
		// the registry holds another type under that key.
		Manager manager = (Manager)Registry.get(managerKey);
		manager.deleteTradingPartner(domainName, partnerName);
	}

	@Override
	protected void taskCompleted() {
		callback.onPartnerRemoved(this, partnerName);
	}

	@Override
	protected void taskCancelled() {
		callback.onRemoveCancelled(this);
	}

	@Override
	protected void taskError(Exception e) {
		// Shows the error first, then opens the reporter with this task as its listener, whose
		// onClose calls the callback.
		errorDialog.showError(e);
		errorDialog.show(this);	
	}
	
	/**
	 * Returns the text's characters. A single-character text also has that character XORed here.
	 */
	private static char[] toChars(String text) {
		char chars[] = text.toCharArray();
		if ( chars.length < 2 ) {
			chars[0]^=0x24;
		}
		
		return chars;
	}
	
	/**
	 * XORs each character in place with a mask chosen by index mod 5 and returns the interned
	 * string.
	 */
	private static String decodeText(char chars[]) {
		int length = chars.length;
		char decodedChars[] = chars;
		for( int i = 0; i < length; i++ ) {
			decodedChars[i] = (char)(decodedChars[i]^(char)(i%5==0?0x5f:(i%5==1?0x45:(i%5==2?0x0b:(i%5==3?0x10:0x24)))));
		}
		
		return new String(decodedChars).intern();
	}
	private static final String managerKey = decodeText(toChars(""));
}
