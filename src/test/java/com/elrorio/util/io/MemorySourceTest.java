/*
 * Writes properties to an in-memory source and reads them back twice: once through a new source
 * built on its buffer and once from the same source. Both reads must give equal properties.
 */
package com.elrorio.util.io;

import java.io.OutputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MemorySourceTest {

    @Test
    void propertiesWrittenToMemoryReadBack() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("host", "localhost");
        MemorySource source = new MemorySource();
        OutputStream out = source.getOutputStream();
        new PropertiesCodec().write(settings, out);
        out.close();

        assertEquals(settings, new PropertiesCodec().read(new MemorySource(source.getBuffer()).getInputStream()));
        assertEquals(settings, new PropertiesCodec().read(source.getInputStream()));
    }
}
