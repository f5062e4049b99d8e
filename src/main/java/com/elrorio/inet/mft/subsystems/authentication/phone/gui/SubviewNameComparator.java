/*
 * Orders phone authentication subviews by name ignoring case, so "beta" sorts after "Alpha"; names
 * must not be null.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;

import java.util.Comparator;

class SubviewNameComparator implements Comparator<PhoneAuthenticationSubview> {

    public int compare(PhoneAuthenticationSubview first, PhoneAuthenticationSubview second) {
        return first.getName().compareToIgnoreCase(second.getName());
    }
}
