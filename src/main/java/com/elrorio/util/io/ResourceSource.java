package com.elrorio.util.io;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrapper class for resources or streams.
 * This class allows streams to be opened on resources on the classpath.
 *
 * @see DataSource
 */
public class ResourceSource implements DataSource {

    // Fields --------------------------------------------------------------------------------------

    /** The name of the resource to load */
    private final String resourceName;

    /** The ClassLoader used to load the resource */
    private final ClassLoader classLoader;

    private static final String[] strings = {
        xorDecode(toCharArrayXored("")),
        xorDecode(toCharArrayXored("")),
        xorDecode(toCharArrayXored(""))
        };

    //------------------------------------------------------------- Constructors --

    /**
     * Create a ResourceSource for seeking resources.
     *
     * @param name The name of the resource to load
     * @param classLoader The class loader to load the resource. If this value is <code>null</code>, the ClassLoader for this class is used
     */
    public ResourceSource(String name, ClassLoader classLoader) {
        Assert.notNull(name);
        this.resourceName = name;
        this.classLoader = classLoader != null ? classLoader : getClass().getClassLoader();
    }

    /** Create a ResourceSource for seeking resources */
    public ResourceSource(String name) { this(name, null); }

    //------------------------------------------------------------------- Access --

    public boolean writeAllowed() { return false; }

    public boolean readAllowed() {
        try {
            getInputStream().close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get a stream to the given resource on the classpath.
     *
     * @throws IOException The requested resource was not found
     */
    public InputStream getInputStream() throws IOException {

        final InputStream is = classLoader.getResourceAsStream(resourceName);

        if (is == null) {
            throw new IOException(String.format(strings[0],
                                                resourceName,
                                                classLoader));
        }

        return is;
    }

    /** Resources cannot be written - this always throws an IOException */
    public OutputStream getOutputStream() throws IOException { throw new IOException(strings[2]); }

    public String toString() {
        return new StringBuilder().append(strings[1])
                                  .append(resourceName)
                                  .append('\'').append("").toString();
    }

    private static char[] toCharArrayXored(final String s) {
        final char[] c = s.toCharArray();
        if (c.length < 2) {
            c[0] ^= 122;
        }
        return c;
    }

    /** Decodes a string of the string table with a repeating five-value XOR key. */
    private static String xorDecode(final char[] c) {
        for (int i = 0, len = c.length; i < len; ++i) {
            int key;
            switch (i % 5) {
                case 0: key = 94; break;
                case 1: key = 59; break;
                case 2: key = 82; break;
                case 3: key = 45; break;
                default: key = 122; break;
            }
            c[i] = (char) (c[i] ^ key);
        }
        return new String(c).intern();
    }
}
