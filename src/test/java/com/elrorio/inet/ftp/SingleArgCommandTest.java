package com.elrorio.inet.ftp;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertThrows;

class SingleArgCommandTest {

    // SingleArgFormat.read builds the command inside CommandStream's try, which answers a throw with 501.
    @Test
    void aMissingArgumentIsRejectedWhereTheCommandIsRead() {
        // A null argument throws in the constructor, before any command exists.
        assertThrows(IllegalArgumentException.class, () -> new SingleArgCommand(null, null));
    }
}
