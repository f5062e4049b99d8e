/*
 * Checked exception whose message names a selected service the license rejects.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.services;

class ServiceException extends Exception {
    private ServiceException(String s) {
        super(s);
    }

	/**
	 * The tag argument is ignored; only the message is kept.
	 */
	ServiceException(String s, ServiceExceptionTag serviceTag) {
		this(s);
	}
}
