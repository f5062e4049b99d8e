/*
 * Converts Properties to and from the standard properties text format, creating a new Properties
 * object on each read.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * {@link DataCodec} for {@link Properties} in the properties file format.
 */
public class PropertiesCodec implements DataCodec<Properties> {

    public Properties read(InputStream in) throws IOException {
        Properties properties = new Properties();
        properties.load(in);
        return properties;
    }

    public void write(Properties properties, OutputStream out) throws IOException {
        // A null comment skips the comment line, though store still writes its timestamp line
        // first.
        properties.store(out, null);
    }
}
