/*
 * Callbacks that a MessageView invokes after its dialog closes, one for each show method.
 * onConfirmedWith and onDeclined cover the two outcomes of confirm, and every callback receives
 * the view that showed the dialog.
 */
package com.elrorio.inet.mft.subsystems;

public interface MessageViewListener {

	void onAcknowledged(final MessageView messageView);
	
	void onDismissed(final MessageView messageView);
	
	void onWarned(final MessageView messageView);
	
	void onFailed(final MessageView messageView);
	
	void onConfirmedWith(final MessageView messageView, String text);
	
	void onDeclined(final MessageView messageView);
	
	void onNotified(final MessageView messageView);
}
