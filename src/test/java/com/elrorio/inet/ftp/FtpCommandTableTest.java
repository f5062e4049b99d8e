package com.elrorio.inet.ftp;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FtpCommandTableTest {

    // XhEvent reaches FileSystemCommandHandler.onXhEvent, which makes the directory and answers 257.
    @Test
    void theCodecOfTheMakeDirectoryHandlerSpeaksMkd() throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        new XhCodec().write(new XhEvent(null, "reports"), line);

        assertEquals("MKD reports", line.toString(StandardCharsets.UTF_8));
    }
}
