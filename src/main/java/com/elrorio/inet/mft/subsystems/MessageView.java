/*
 * Shows modal JOptionPane dialogs over a parent component and reports each result to a
 * MessageViewListener. Each show method returns only after its dialog closes, then calls the
 * listener method that belongs to it. Message and title texts come from a Resources bundle, and
 * the bundle name and keys are held in the messages array.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class MessageView {

	private final Component parent;
	
	private final Resources resources;
	
	/**
	 * Decoded once when the class loads. Index 2 names the resource bundle, indexes 0 and 8 are
	 * title keys, and the rest are message keys.
	 */
	private static final String messages[] = new String[] {decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")) };
	
	public MessageView(Component parent) {
		this.parent = parent;
		// Each view builds its own Resources instance from the bundle name.
		this.resources = new Resources(messages[2]);
	}

	public void showInfo(MessageViewListener listener) {
		JOptionPane.showMessageDialog(parent, resources.getString(messages[3]), resources.getString(messages[0]), JOptionPane.ERROR_MESSAGE);
		listener.onAcknowledged(this);
	}
	
	public void showInfoWithText(MessageViewListener listener, String message) {
		// The caller's text goes to Resources.getString as an extra argument next to the message
		// key.
		JOptionPane.showMessageDialog(parent, resources.getString(messages[4], message), resources.getString(messages[0]), JOptionPane.ERROR_MESSAGE);
		listener.onDismissed(this);
	}
	
	public void showWarning(MessageViewListener listener) {
		JOptionPane.showMessageDialog(parent, resources.getString(messages[6]), resources.getString(messages[0]), JOptionPane.ERROR_MESSAGE);	
		listener.onWarned(this);
	}
	
	public void showError(MessageViewListener listener, Exception e) {
		// The exception itself is passed to the message lookup as an argument.
		JOptionPane.showMessageDialog(parent, resources.getString(messages[1], e), resources.getString(messages[0]), JOptionPane.ERROR_MESSAGE);	
		listener.onFailed(this);
	}
	
	public void confirm(MessageViewListener listener, String name) {
		// Only YES_OPTION counts as confirmation. NO_OPTION and CLOSED_OPTION, which covers
		// closing the dialog, both lead to onDeclined.
		if (JOptionPane.showConfirmDialog(parent, resources.getString(messages[7], name), resources.getString(messages[8]), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
			listener.onConfirmedWith(this, name);
		} else {
			listener.onDeclined(this);
		}
	}
	
	public void showNotice(MessageViewListener listener, String notice) {
		JOptionPane.showMessageDialog(parent, resources.getString(messages[5], notice), resources.getString(messages[0]), JOptionPane.ERROR_MESSAGE);
		listener.onNotified(this);
	}
	
	/**
	 * Returns the text's characters. A single-character text also has that character XORed here
	 * before decodeText runs.
	 */
	private static char[] toChars(String text) {
		char chars[] = text.toCharArray();
		if ( chars.length < 2 ) {
			chars[0]^=0x61;
		}
		
		return chars;
	}
	
	/**
	 * XORs each character in place with a mask that cycles every five positions, then returns the
	 * interned string.
	 */
	private static String decodeText(char chars[]) {
		int length = chars.length;
		char decodedChars[] = chars;
		for( int i = 0; i < length; i++ ) {
			decodedChars[i] = (char)(decodedChars[i]^(char)(i%5==0?0x19:(i%5==1?0x08:(i%5==2?0x2b:(i%5==3?0x2d:0x61)))));
		}
		
		return new String(decodedChars).intern();
	}
}
