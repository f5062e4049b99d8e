/*
 * Checks how FormData maps file names to entered form values. In batch mode one FileUploadData
 * answers for every file name. Otherwise each name keeps its own entry, and asking for a name that
 * was never set gives a different object.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

class FormDataTest {

    @Test
    void batchFormValuesHoldForEveryFileOfTheBatch() {
        FormData batch = new FormData("invoice", true);
        FileUploadData entered = new FileUploadData("invoice");
        batch.setFileData("a.pdf", entered);
        assertSame(entered, batch.getFileData("b.pdf"));

        FormData single = new FormData("invoice", false);
        single.setFileData("a.pdf", entered);
        assertSame(entered, single.getFileData("a.pdf"));
        assertNotSame(entered, single.getFileData("b.pdf"));
    }
}
