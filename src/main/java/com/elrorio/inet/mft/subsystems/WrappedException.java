/*
 * An exception that holds the AddressBookSubsystem it was created with, built from outside the
 * class through the two-argument constructor.
 */
package com.elrorio.inet.mft.subsystems;

class WrappedException extends Exception {
    final AddressBookSubsystem addressBook;

    private WrappedException(AddressBookSubsystem addressBook) {
        this.addressBook = addressBook;
    }

    WrappedException(AddressBookSubsystem addressBook, Placeholder marker) {
        this(addressBook);
    }
}
