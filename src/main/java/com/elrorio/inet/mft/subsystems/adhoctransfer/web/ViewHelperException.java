/*
 * Unchecked exception that keeps the ViewHelper it was raised for, besides the usual message and
 * cause.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public class ViewHelperException
extends RuntimeException {

    final ViewHelper viewHelper;

    public ViewHelperException(ViewHelper viewHelper, String msg, Throwable cause) {
        super(msg, cause);
        this.viewHelper = viewHelper;
    }

    public ViewHelperException(ViewHelper viewHelper, Throwable cause) {
        super(cause);
        this.viewHelper = viewHelper;
    }

}
