package com.elrorio.inet.mft;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** What a refused password tells the password change and the web forms about the domain's rules. */
class PasswordRulesTest {

    @Test
    void eachRequiredKindOfCharacterIsNeededAtLeastOnce() {
        PasswordComplianceException refused = new PasswordComplianceException(8, true, false, true, false);
        assertEquals(Integer.valueOf(8), refused.getMinimumLength());
        assertTrue(refused.hasCharacterRequirements());
        assertEquals(Integer.valueOf(1), refused.getMinimumUpperCase());
        assertNull(refused.getMinimumLowerCase());
        assertEquals(Integer.valueOf(1), refused.getMinimumDigits());
        assertNull(refused.getMinimumSpecial());
    }

    @Test
    void aLengthRuleAloneHasNoCharacterRequirements() {
        assertFalse(new PasswordComplianceException(6, false, false, false, false).hasCharacterRequirements());
    }

    @Test
    void aRepeatedPasswordIsAnAuthenticationFailureThatTellsTheHistoryLength() {
        AuthenticationException2 refused = new HistoryRepeatedResponse(5);
        assertEquals(5, ((HistoryRepeatedResponse) refused).getHistoryCount());
        assertEquals(0, new HistoryRepeatedResponse(null).getHistoryCount());
    }
}
