/*
 * Function that maps a phone authentication subview to its name, returning getName() as it is.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.util.functor.UnaryFunction;

class SubviewMapper extends UnaryFunction<PhoneAuthenticationSubview, String> {

    public String evaluate(PhoneAuthenticationSubview subview) {
        return subview.getName();
    }
}
