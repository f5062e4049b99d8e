/*
 * Orders locales by a plain String comparison of their display language names, so two locales with
 * the same language compare as equal.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import java.util.Comparator;
import java.util.Locale;

class LocaleNameComparator implements Comparator<Locale> {

	final AddLocaleAction owner;
	
	private LocaleNameComparator(AddLocaleAction owner) {
		this.owner = owner;
	}
	
	public int compare(Locale first, Locale second) {
		return first.getDisplayLanguage().compareTo(second.getDisplayLanguage());
	}

	/**
	 * Package-visible entry point; the marker argument is ignored and only tells this constructor
	 * apart from the private one.
	 */
	LocaleNameComparator(AddLocaleAction owner, ConstructorMarker marker) {
		this(owner);
	}

}
