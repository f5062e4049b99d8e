package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;

import javax.swing.JComponent;

/**
 * A phone authentication subview shown as one card of the phone authentication panel.
 */
public interface CardSubview extends PhoneAuthenticationSubview {

    /**
     * The Swing component placed in this subview's card of the panel.
     */
    JComponent getComponent();
}
