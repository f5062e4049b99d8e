/*
 * Checks that every expression type is found by its own name, that an unknown name throws, and
 * that the positive matcher accepts an empty string.
 */
package com.elrorio.util.regex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ExpressionTypeTest {

    @Test
    void typesAreFoundByTheNameTheyShow() {
        for (ExpressionType type : ExpressionType.values()) {
            assertSame(type, ExpressionType.forName(type.getName()));
        }
        assertThrows(IllegalArgumentException.class, () -> ExpressionType.forName("glob"));
        assertTrue(new PositiveMatcher().matches(""));
    }
}
