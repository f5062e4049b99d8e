package com.elrorio.inet;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PasswordPolicyTest {

    @Test
    void complianceErrorTellsBothViewsWhatThePolicyRequires() {
        PasswordComplianceError error = new PasswordComplianceError(8, 1, 0, null, 2);
        PolicyException ftpView = error;
        assertEquals(Integer.valueOf(8), ftpView.getValue());
        assertTrue(ftpView.hasFlags());
        assertTrue(ftpView.hasFirstFlag());
        assertFalse(ftpView.hasSecondFlag());
        assertFalse(ftpView.hasThirdFlag());
        assertTrue(error.requiresSpecialCharacters());
        assertFalse(error.requiresDigits());

        PasswordPolicyException lengthOnly = new PasswordComplianceError(null, 0, 0, 0, 0);
        assertNull(lengthOnly.getMinimumLength());
        assertFalse(lengthOnly.hasCharacterRequirements());
    }
}
