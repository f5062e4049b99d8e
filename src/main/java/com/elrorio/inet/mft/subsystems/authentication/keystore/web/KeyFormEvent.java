package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

/**
 * A key manager request that submits a form; its value tells which form the page was built with.
 */
public interface KeyFormEvent {

    /**
     * Compared with the form the page was built with, to tell which form was submitted.
     */
    String getValue();
}
