/*
 * Thrown when the requested domain name is already registered; it carries no message.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

class DomainExistsException extends Exception {

    DomainExistsException() {}

}
